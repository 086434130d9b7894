/*
 * Runs a seven-slide introduction in a ViewPager whose slides are built on demand from numbered
 * resources. A page-change listener keeps the page indicators and the three buttons in step with
 * the current slide, and onCreate sets the same state for the first slide. Skipping or finishing
 * calls session.markWhatsNewSeen. It then either goes back, when opened with GO_TO_HOME, or opens
 * StartActivity and closes this screen.
 */
package services.singularity.securepass.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.binding.IntroBinding;

import services.singularity.securepass.R;

public class IntroActivity extends BaseActivity {

    private SlidePagerAdapter pagerAdapter;
    private IntroBinding binding;
    /**
     * Drives the pager's page count, the indicator loop and the first/last slide checks; slide
     * resources are looked up for indices 0 to slideCount - 1.
     */
    private int slideCount = 7;
    private boolean fromHome = false;

    private void finishIntro(){
        // Opened from home: return there through the back handling instead of starting
        // StartActivity.
        if(fromHome){
            onBackPressed();
            return;
        }

        Intent startIntent = new Intent(this, StartActivity.class);
        startActivity(startIntent);
        finish();
    }
    /**
     * prevButton is the forward button and nextButton the backward one, as their click listeners
     * show. With 7 slides, position 6 labels prevButton finish and hides skip, and position 0
     * labels it start and hides nextButton.
     */
    private void updateButtons(int position){
        if(position == slideCount - 1){
            binding.prevButton.setText(getString(R.string.intro_slide_finish));
        }
        else if(position == 0){
            binding.prevButton.setText(getString(R.string.intro_slide_start));
        }
        else{
            binding.prevButton.setText(getString(R.string.intro_slide_next));
        }

        if(position == slideCount - 1){
            binding.skipButton.setVisibility(View.INVISIBLE);
        }
        else{
            binding.skipButton.setVisibility(View.VISIBLE);
        }

        if(position == 0){
            binding.nextButton.setVisibility(View.INVISIBLE);
        }
        else{
            binding.nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs rootLayout to have at least slideCount children. The first slideCount children are all
     * reset to inactive before the current one is marked active, and any children past slideCount
     * are hidden, e.g. at position 2 only the third indicator is active.
     */
    private void updatePageIndicators(int position){
        for(int i=0; i<slideCount; i++){
            binding.rootLayout.getChildAt(i).setVisibility(View.VISIBLE);
            binding.rootLayout.getChildAt(i).setBackgroundResource(R.drawable.intro_button_bg_inactive);
        }

        binding.rootLayout.getChildAt(position).setBackgroundResource(R.drawable.intro_button_bg_active);
        for(int i = slideCount; i < binding.rootLayout.getChildCount(); i++){
            binding.rootLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicators(position);
            updateButtons(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro);

        fromHome = getIntent().getBooleanExtra("GO_TO_HOME", false);
        pagerAdapter = new SlidePagerAdapter();
        binding.introPager.setAdapter(pagerAdapter);
        binding.introPager.addOnPageChangeListener(pageChangeListener);

        binding.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping counts as seeing the intro, just like finishing from the last slide.
                session.markWhatsNewSeen();
                finishIntro();
            }
        });

        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = binding.introPager.getCurrentItem();
                // Goes back one slide; on the first slide nothing happens.
                if(currentItem > 0){
                    binding.introPager.setCurrentItem(currentItem - 1);
                }
            }
        });


        binding.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = binding.introPager.getCurrentItem();
                // Advances until the last slide; from there the same button finishes the intro.
                if(currentItem < slideCount - 1){
                    binding.introPager.setCurrentItem(currentItem + 1);
                }
                else{
                    session.markWhatsNewSeen();
                    finishIntro();
                }
            }
        });

        // The listener only reacts to page changes, so the first slide's indicators and buttons
        // are set here.
        updatePageIndicators(0);
        updateButtons(0);
    }

    /**
     * Creates each slide when the pager asks for it and removes it when discarded; the slide view
     * itself is the page key, compared by identity in isViewFromObject.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slideCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View layout = LayoutInflater.from(IntroActivity.this)
                    .inflate(R.layout.intro_slide, container, false);

            container.addView(layout);

            TextView textView = (TextView) layout.findViewById(R.id.intro_text);
            ImageView imageView = (ImageView) layout.findViewById(R.id.intro_image);

            // Slide images and texts are looked up by their numbered resource names
            int drawableID = getResources()
                    .getIdentifier("ic_screen_" + position, "drawable", getPackageName());

            int stringID = getResources()
                    .getIdentifier("intro_slide_" + position, "string", getPackageName());

            if(drawableID != 0){
                imageView.setImageResource(drawableID);
            }

            if(stringID != 0){
                textView.setText(stringID);
            }
            return layout;
        }
    }
}

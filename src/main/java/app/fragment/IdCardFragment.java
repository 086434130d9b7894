package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.support.Logger;

import l7.c0_2;
import l7.s_2;
import l7.t_2;

import l9.d0_2;
import l9.w_2;
import l9.z_2;

import services.singularity.securepass.R;

public class IdCardFragment extends DialogFragment {

    String nodeId;
    String authToken;
    z_2 httpClient;

    ImageView contentView;
    t_2 imageLoader;
    boolean frontSide = true;
    Context context;

    RoundedTransformation transformation;

    /**
     * Call this before onCreate, which puts authToken into the request header and passes context
     * to the image loader.
     */
    public void init(String nodeId, String authToken, Context context) {
        this.nodeId = nodeId;
        this.authToken = authToken;
        this.context = context;
    }

    public static IdCardFragment newInstance() {
        return new IdCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Corners are 10 dp, converted to pixels, with no margin.
        transformation = new RoundedTransformation((int)Logger.dpToPx(10.0F), 0);
        httpClient = new z_2.a_2().a(new w_2() {
            @Override
            public d0_2 a(w_2.a_2 interceptorChain) {
                 // authToken is read from the field each time this callback runs, not captured
                 // when it is created.
                 return interceptorChain.a(interceptorChain.h().i().a("Authorization", "Bearer " + authToken).b());
            }
        }).b();
        setStyle(STYLE_NORMAL, R.style.IDCardDialogStyle);
        imageLoader = new t_2.b_2(context)
                .b(new s_2(httpClient))
                .a();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View idCardLayout = inflater.inflate(R.layout.id_card_layout, container, false);
        contentView = idCardLayout.findViewById(R.id.id_card_content);
        contentView.setOnClickListener(this::onContentClicked);
        TextView tv = idCardLayout.findViewById(R.id.tv_unlock_done);
        tv.setOnClickListener(this::onCloseClicked);
        loadImage();
        return idCardLayout;
    }

    private void onContentClicked(View v) {
        // Each tap flips between the front and back of the card and reloads the image.
        frontSide = !frontSide;
        loadImage();
    }

    private void onCloseClicked(View v) {
        J1();
    }

    @Override
    public void K0() {
        super.K0();

        // While FLAG_SECURE is set, the card stays out of screenshots and off non-secure displays.
        // L0 clears the flag before calling super.
        i().getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
    }

    @Override
    public void L0() {

        i().getWindow().clearFlags(LayoutParams.FLAG_SECURE);

        super.L0();
    }

    void loadImage() {
        // nodeId is appended as is, so it must already be URL-safe.
        if (frontSide) {
            imageLoader.i("https://api.idcard.example/v2/user/IDCard/front?nodeId=" + nodeId)
                    .h(R.drawable.ic_id_card_front_ph).d().j(transformation).c(R.drawable.ic_id_card_front_ph).f(contentView);
        } else {
            imageLoader.i("https://api.idcard.example/v2/user/IDCard/back?nodeId=" + nodeId)
                    .h(R.drawable.ic_id_card_back_ph).d().j(transformation).c(R.drawable.ic_id_card_back_ph).f(contentView);
        }
    }

    /**
     * The source is drawn into a rounded rectangle of the same size, and pixels outside the
     * corners stay transparent.
     */
    public class RoundedTransformation implements c0_2 {
        private final int margin;
        private final int radius;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public android.graphics.Bitmap a(final android.graphics.Bitmap source) {
            final android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAntiAlias(true);
            paint.setShader(new android.graphics.BitmapShader(source, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
            android.graphics.Bitmap output = android.graphics.Bitmap.createBitmap(source.getWidth(), source.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(output);
            // The rectangle is inset by margin on every side. For example, 200x100 with margin 4
            // gives 4..196 by 4..96, and margin 0 fills the bitmap.
            canvas.drawRoundRect(new android.graphics.RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
            if (source != output) {
                // The source is recycled after drawing, so nothing may use it once this returns.
                source.recycle();
            }
            return output;
        }

        @Override
        public String b() {
            // This returns the same string for every radius and margin.
            return "rounded";
        }
    }

}

/*
 * Shows an ID card image in a dialog, fetched over HTTP with a bearer token, and flips between the
 * front and back image each time the image is tapped. onCreate builds an OkHttp client whose
 * interceptor adds the Authorization header, and a Picasso loader that downloads through that
 * client, so every image request carries the token. loadImage picks the side from frontSide and
 * loads it into contentView through a rounded-corner transformation. A new instance needs init
 * before onCreate runs, because the context it sets is used to build the loader. The window is
 * marked secure only between onResume and onPause.
 */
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
import app.support.PreferenceStore;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import services.singularity.securepass.R;

public class IdCardFragment extends DialogFragment {

    /**
     * Node, token and context come from init on first creation, or from saved state and the app's
     * stores when the system recreates the fragment.
     */
    String nodeId;
    String authToken;
    OkHttpClient httpClient;

    ImageView contentView;
    Picasso imageLoader;
    boolean frontSide = true;
    Context context;

    RoundedTransformation transformation;

    /**
     * Call before the fragment is created; on a fresh instance nothing else sets context, which
     * onCreate passes to Picasso.Builder.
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
        if (savedInstanceState != null) {
            // Recreated by the system without init: the node comes back from the saved state, the
            // token and the context from the app
            nodeId = savedInstanceState.getString("nodeId");
            authToken = PreferenceStore.getInstance().getAccessToken();
            context = requireContext();
        }
        // Corner radius is Logger.dpToPx(10.0F) cast to int, with margin 0, so the rounding covers
        // the whole image.
        transformation = new RoundedTransformation((int)Logger.dpToPx(10.0F), 0);
        // The interceptor reads the authToken field at each request, not when the client is built,
        // so the header uses whatever token the field holds at that moment.
        httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain interceptorChain) throws java.io.IOException {
                 return interceptorChain.proceed(interceptorChain.request().newBuilder().addHeader("Authorization", "Bearer " + authToken).build());
            }
        }).build();
        setStyle(STYLE_NORMAL, R.style.IDCardDialogStyle);
        // Each fragment gets its own Picasso instance; using the shared default instance would
        // drop the Authorization header.
        imageLoader = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(httpClient))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View idCardLayout = inflater.inflate(R.layout.id_card_layout, container, false);
        contentView = idCardLayout.findViewById(R.id.id_card_content);
        // Tapping the card image flips sides; tapping the tv_unlock_done text closes the dialog.
        contentView.setOnClickListener(this::onContentClicked);
        TextView tv = idCardLayout.findViewById(R.id.tv_unlock_done);
        tv.setOnClickListener(this::onCloseClicked);
        // The first load happens here, once contentView exists, because Picasso's into() needs the
        // target view.
        loadImage();
        return idCardLayout;
    }

    private void onContentClicked(View v) {
        // Each tap starts a new request for the other side; the side's placeholder shows until it
        // arrives.
        frontSide = !frontSide;
        loadImage();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only nodeId goes into the bundle; onCreate reads the token from PreferenceStore instead.
        outState.putString("nodeId", nodeId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While FLAG_SECURE is set, the card stays out of screenshots and off non-secure displays.
        // onPause clears the flag before calling super.
        getDialog().getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onPause() {

        getDialog().getWindow().clearFlags(LayoutParams.FLAG_SECURE);

        super.onPause();
    }

    void loadImage() {
        // nodeId is appended as is, so it must already be URL-safe. The card's server is the
        // id_card_base_url setting, or the system property securepass.id_card_base_url.
        String host = System.getProperty("securepass.id_card_base_url", getString(R.string.id_card_base_url));
        // The host is concatenated directly with the path, so the base URL must end with a slash.
        if (frontSide) {
            // The placeholder and error drawables are the same per side, so a failed load looks
            // like a load still in progress.
            imageLoader.load(host + "v2/user/IDCard/front?nodeId=" + nodeId)
                    .placeholder(R.drawable.ic_id_card_front_ph).noFade().transform(transformation).error(R.drawable.ic_id_card_front_ph).into(contentView);
        } else {
            imageLoader.load(host + "v2/user/IDCard/back?nodeId=" + nodeId)
                    .placeholder(R.drawable.ic_id_card_back_ph).noFade().transform(transformation).error(R.drawable.ic_id_card_back_ph).into(contentView);
        }
    }

    /**
     * Inner class because it is only used for the card; it draws the source through a rounded
     * rectangle inset by margin.
     */
    public class RoundedTransformation implements Transformation {
        private final int margin;
        private final int radius;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public android.graphics.Bitmap transform(final android.graphics.Bitmap source) {
            final android.graphics.Paint paint = new android.graphics.Paint();
            paint.setAntiAlias(true);
            paint.setShader(new android.graphics.BitmapShader(source, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
            android.graphics.Bitmap output = android.graphics.Bitmap.createBitmap(source.getWidth(), source.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(output);
            canvas.drawRoundRect(new android.graphics.RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            if (source != output) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key; it is a constant, so every radius and margin
            // maps to the same key.
            return "rounded";
        }
    }

}

/*
 * Checks DashboardActivity's WebView under Robolectric: the page URL built from the stored token
 * and intent extras, the progress bar, downloads of blob URLs through the JavaScript bridge, and
 * back navigation. open builds a fresh activity for each intent, and web returns the ShadowWebView
 * that records loaded URLs, clients, listeners and interfaces.
 */
package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.support.BlobDownloadBridge;
import app.support.PreferenceStore;
import services.singularity.securepass.R;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        // Every page URL carries this token as the AT query parameter.
        new PreferenceStore(app).setAccessToken("tok1");
        // base comes from the app's resources, so the expected URLs follow whatever address it
        // holds.
        base = app.getString(R.string.dashboard_base_url);
    }

    private DashboardActivity open(Intent intent) {
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(DashboardActivity dashboard) {
        return shadowOf((WebView) dashboard.findViewById(R.id.webView));
    }

    @Test
    public void eachPageCarriesTheTokenAndTheVisitorPageTheSite() {
        Intent intent = new Intent(app, DashboardActivity.class);
        assertEquals(base + "?AT=tok1", web(open(intent)).getLastLoadedUrl());
        assertEquals(base + "access?AT=tok1", web(open(new Intent(intent).putExtra("GO_TO_ZONES", true))).getLastLoadedUrl());
        // INVITE_VISITOR wins over GO_TO_ZONES, and the NODE_ID extra becomes the nodeId
        // parameter.
        assertEquals(base + "vms?AT=tok1&nodeId=N1", web(open(new Intent(intent).putExtra("GO_TO_ZONES", true)
                .putExtra("INVITE_VISITOR", true).putExtra("NODE_ID", "N1"))).getLastLoadedUrl());
        // Without NODE_ID the nodeId parameter is still sent, empty.
        assertEquals(base + "vms?AT=tok1&nodeId=", web(open(new Intent(intent).putExtra("INVITE_VISITOR", true))).getLastLoadedUrl());
    }

    @Test
    public void theProgressBarHidesWhenThePageHasLoaded() {
        DashboardActivity dashboard = open(new Intent(app, DashboardActivity.class));
        WebView view = dashboard.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.progressBar).getVisibility());
        // onPageFinished is called directly on the WebViewClient, as a finished load would.
        web(dashboard).getWebViewClient().onPageFinished(view, base);
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aCsvBlobIsSavedAndOpenedThroughTheFileProvider() throws Exception {
        DashboardActivity dashboard = open(new Intent(app, DashboardActivity.class));
        // For a blob URL the listener loads script into the page that hands the data back through
        // the Android bridge's getBase64FromBlobData.
        web(dashboard).getDownloadListener().onDownloadStart("blob:" + base + "1", "", "", "text/csv", 20);
        assertTrue(web(dashboard).getLastLoadedUrl().contains("Android.getBase64FromBlobData"));

        byte[] csv = "site,attendance\nHead Office,true\n".getBytes();
        ((BlobDownloadBridge) web(dashboard).getJavascriptInterface("Android"))
                .getBase64FromBlobData("data:text/plain;base64," + Base64.encodeToString(csv, Base64.NO_WRAP));
        // The decoded bytes are saved and shared through a content URI ending in .csv, opened with
        // ACTION_VIEW.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith(".csv"));
        // The saved file lies under the app's external files dir with the URI's last path segment
        // as its name, and holds exactly the CSV sent.
        assertArrayEquals(csv, Files.readAllBytes(new File(app.getExternalFilesDir(null), view.getData().getLastPathSegment()).toPath()));
        assertEquals("Downloaded file successfully !!", ShadowToast.getTextOfLatestToast());

        ((BlobDownloadBridge) web(dashboard).getJavascriptInterface("Android")).getBase64FromBlobData("data:image/png;base64,AAAA");
        // An image data URL opens no viewer.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        DashboardActivity dashboard = open(new Intent(app, DashboardActivity.class));
        WebView view = dashboard.findViewById(R.id.webView);
        // Two pages in the history: the first back goes to the earlier one and keeps the screen
        // open.
        web(dashboard).pushEntryToHistory(base + "?AT=tok1");
        web(dashboard).pushEntryToHistory(base + "access?AT=tok1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(base + "?AT=tok1", view.getUrl());
        assertFalse(dashboard.isFinishing());
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With no page left to go back to, the second back closes the screen.
        assertTrue(dashboard.isFinishing());
    }
}

/*
 * Shows the web dashboard in a WebView. onCreate reads the intent extras, then init configures the
 * WebView, builds one of three URLs carrying the stored access token, and loads it. File downloads
 * are passed to a JavaScript bridge exposed to the page as Android, and the back key walks the
 * WebView history before closing the screen.
 */
package services.singularity.securepass.view.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.support.BlobDownloadBridge;
import app.support.Logger;
import app.support.PreferenceStore;

import services.singularity.securepass.R;

public class DashboardActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Set from the GO_TO_ZONES extra, which AddDeviceActivity's success dialog passes as true.
     */
    boolean openZones = false;

    ProgressBar progressBar;
    boolean inviteVisitor = false;
    /**
     * Never null after onCreate, which swaps a missing NODE_ID extra for an empty string.
     */
    String nodeId = "";
    PreferenceStore tokenStore;

    /**
     * Shows the progress bar when a link navigation starts from the page and hides it when a page
     * finishes loading; the other overrides only call the default behaviour.
     */
    private class DashboardWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            progressBar.setVisibility(View.VISIBLE);
            // The default returns false, so the WebView still loads the URL itself.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }


    private void init() {
        tokenStore = new PreferenceStore(this);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DashboardWebClient());


        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This client replaces the one set above, so it is the one in effect; it keeps the default
        // SSL handling, which cancels the load.
        webView.setWebViewClient(new DashboardWebClient() {
            @Override
            public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webview, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so the WebView does not log
                // them itself.
                return true;
            }
        });

        // A system property of this name, when set, takes precedence over the base URL from
        // resources.
        String dashboard = System.getProperty("securepass.dashboard_base_url", getString(R.string.dashboard_base_url));
        // With base B the default page is B + "?AT=" + token and the zones page is B +
        // "access?AT=" + token.
        String URLString = openZones ? dashboard + "access?AT=" + tokenStore.getAccessToken() :
                dashboard + "?AT=" + tokenStore.getAccessToken();

        // Checked after the zones choice, so the visitor page wins when both extras are set;
        // nodeId 7 gives B + "vms?AT=" + token + "&nodeId=7".
        if(inviteVisitor){
            URLString = dashboard + "vms?AT=" + tokenStore.getAccessToken() + "&nodeId=" + nodeId;
        }

        webView.loadUrl(URLString);
        // The query carries the access token, so only the part before it is logged
        Logger.log("Opening URL : " + URLString.split("\\?")[0]);

        // Downloads are handed to the JavaScript bridge registered below
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                webView.loadUrl(BlobDownloadBridge.buildBlobFetchScript(url));
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Page scripts reach this bridge through the global name Android.
        webView.addJavascriptInterface(new BlobDownloadBridge(this), "Android");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);

        openZones = getIntent().getBooleanExtra("GO_TO_ZONES", false);
        inviteVisitor = getIntent().getBooleanExtra("INVITE_VISITOR", false);
        nodeId = getIntent().getStringExtra("NODE_ID");

        if(nodeId == null){
            nodeId = "";
        }

        Logger.log("Open Zones : " + openZones);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, so the activity's default back handling never runs
        // for it.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Saves files that a WebView page exposes as blob URLs, then opens them in another app.
 * buildBlobFetchScript returns a javascript: URL that fetches the blob, turns it into a base64
 * data URL and passes it to getBase64FromBlobData, which page scripts can call; that method hands
 * the data on to saveAndOpenDownload. The data URL's prefix selects a .csv or .xlsx file, which is
 * written to the app's external files directory, shared through a FileProvider URI and opened with
 * an ACTION_VIEW intent.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlobDownloadBridge {
    /**
     * The application context is used for file paths, the provider URI and toasts, while the
     * activity is kept only to start the viewer.
     */
    private Context appContext;
    private Activity activity;

    public BlobDownloadBridge(Activity activity){
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
    }

   /**
    * Decodes one data URL into a file named from a fixed prefix, the current time in seconds and
    * the extension, then launches a viewer for it.
    */
   private void saveAndOpenDownload(String base64Data) throws IOException {
       String ext;
       File f;
       byte[] pdfAsBytes;

       String onlyId = Long.toString(Logger.currentTimeSeconds());

       // Plain-text data URLs are saved with a .csv extension, so the viewer is chosen by the csv
       // MIME type.
       if (base64Data.contains("data:text/plain;base64,")) {
           f = new File(appContext.getExternalFilesDir(null) +
             "/"+
             "SecurePass_"+
             onlyId +
             ".csv");
           ext = "csv";
           // The data URL prefix is stripped before decoding, and flag 0 is Base64.DEFAULT.
           pdfAsBytes = Base64.decode(
             base64Data.replaceFirst(
               "^data:text/plain;base64,",
               ""
             ),
             0
           );
       }
       else if (base64Data.contains("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,")) {
           f = new File(appContext.getExternalFilesDir(null) +
             "/"+
             "SecurePass_"+
             onlyId +
             ".xlsx");
           ext = "xlsx";
           pdfAsBytes = Base64.decode(
             base64Data.replaceFirst(
               "^data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,",
               ""
             ),
             0
           );
       }
       else {
           // Any other MIME type is dropped here with no file written and no toast.
           return;
       }

       FileOutputStream os;
       os = new FileOutputStream(f, false);
       // The finally block closes the stream even when the write fails, and the IOException then
       // reaches the JavaScript bridge caller.
       try {
           os.write(pdfAsBytes);
           os.flush();
       } finally {
           os.close();
       }

       if(f.exists()){

           Intent intent = new Intent();
           intent.setAction(android.content.Intent.ACTION_VIEW);

           // The authority is the package name plus ".provider", which must match a FileProvider
           // declared by the app with a path covering the external files directory, or
           // getUriForFile throws IllegalArgumentException.
           Uri apkURI = FileProvider.getUriForFile(
                   appContext,
                   appContext
                           .getApplicationContext()
                           .getPackageName() + ".provider", f);

           MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
           String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
           intent.setDataAndType(apkURI, mimeType);
           // The read grant lets the receiving app open the content URI, which it could not read
           // from this app's storage otherwise.
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

           activity.startActivity(intent);
       }
       // The toast follows every completed write, whether or not the existence check above passed.
       showToast("Downloaded file successfully !!");
   }

   /**
    * Returns a script for WebView.loadUrl, because a blob URL can only be read from inside the
    * page that created it.
    */
   public static String buildBlobFetchScript(String url){
       if (url.startsWith("blob")) {
           String javascript = "javascript: var xhr = new XMLHttpRequest();";
           javascript += "xhr.open('GET', '" + url + "', true);";
           javascript += "xhr.setRequestHeader('Content-type','text/csv');";
           javascript += "xhr.responseType = 'blob';";
           javascript += "xhr.onload = function(e) {";
           javascript += "    if (this.status == 200) {";
           javascript += "        var blobPdf = this.response;";
           javascript += "        var reader = new FileReader();";
           javascript += "        reader.readAsDataURL(blobPdf);";
           javascript += "        reader.onloadend = function() {";
           javascript += "            base64data = reader.result;";
           // The script calls getBase64FromBlobData on a JavaScript object named Android, so this
           // bridge must be added to the WebView under that exact name for the data to arrive.
           javascript += "            Android.getBase64FromBlobData(base64data);";
           javascript += "        }";
           javascript += "    }";
           javascript += "};";
           javascript += "xhr.send();";
           return javascript;
       } else {
           // For URLs not starting with "blob", the script only logs to the page console and
           // nothing is downloaded.
           return "javascript: console.log('It is not a Blob URL');";
       }
   }

    private void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The annotation lets page JavaScript call this method once the object is registered through
     * addJavascriptInterface.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
        Logger.log("base64Data received as : " + base64Data);
        saveAndOpenDownload(base64Data);
    }
}

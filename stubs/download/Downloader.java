// Replacement for a PRDownloader-style downloader (not served): downloads a URL into a file with
// OkHttp on a background thread and reports on the main thread.
package download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Downloader {
    private static OkHttpClient client = new OkHttpClient();
    private static Handler main;

    private final String url;
    private final File file;

    private Downloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public static void initialize(Context context) {
        main = new Handler(context.getMainLooper());
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static final class Builder {
        private final String url;
        private final File file;

        Builder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Downloader build() {
            return new Downloader(url, file);
        }
    }

    /**
     * Gives no download id, progress, pause or cancel; PRDownloader's start returns an int
     * download id, and its request builder also takes progress, start-or-resume, pause and cancel
     * listeners.
     */
    public void start(DownloadListener listener) {
        Handler handler = main != null ? main : new Handler(Looper.getMainLooper());
        new Thread(() -> {
            DownloadError error = null;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    error = new DownloadError("HTTP " + response.code() + " for " + url);
                } else {
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                error = new DownloadError(e.getMessage());
            }
            DownloadError failure = error;
            handler.post(() -> {
                if (failure == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(failure);
                }
            });
        }).start();
    }
}

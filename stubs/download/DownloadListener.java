// Replacement for a PRDownloader-style downloader (not served): the result of a download.
package download;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(DownloadError error);
}

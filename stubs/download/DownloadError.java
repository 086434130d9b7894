// Replacement for a PRDownloader-style downloader (not served): why a download failed.
package download;

public class DownloadError {
    private final String description;

    DownloadError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

package lib.core.app.download;

/** Progress of a file download. */
public interface DownloadListener {

    void onStart(long fileSize);

    void onProgress(long downloaded);

    void onComplete();

    void onFailed(int reason);
}

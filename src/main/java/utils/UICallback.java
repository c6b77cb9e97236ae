package utils;

/**
 * Result hook for work done off the UI thread; called on the UI thread.
 */
public interface UICallback {

    /**
     * Downloader passes true only when the whole file was saved.
     */
    public void OnUICallback(Boolean result);
}

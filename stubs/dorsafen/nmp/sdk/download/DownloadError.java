/* Stand-in for the player SDK's DownloadError (dorsafen.nmp.sdk.download): why a download failed. */
package dorsafen.nmp.sdk.download;

public enum DownloadError {
    ERROR_MISFORMATTED_URI,
    ERROR_MISFORMATTED_MANIFEST,
    ERROR_LIVE_CONTENT_NOT_SUPPORTED,
    ERROR_NO_STORAGE_ACCESS,
    ERROR_INSUFFICIENT_SPACE,
    ERROR_HTTP_DATA_ERROR,
    ERROR_HTTP_TOO_MANY_REDIRECTS,
    ERROR_HTTP_UNHANDLED_CODE
}

package br.com.lanvonix.now.dorsafen.pak;

/**
 *
 *     error reported through DRMHandlerResponse.finishedWithError when an operation may not be
 *     processed.
 */
public class DRMHandlerError extends Exception {

    public DRMHandlerError(String message) {
        super(message);
    }

    public DRMHandlerError(String message, Throwable cause) {
        super(message, cause);
    }
}

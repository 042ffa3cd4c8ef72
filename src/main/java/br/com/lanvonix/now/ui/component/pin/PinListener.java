/*
 * Callbacks through which PIN dialogs report each check outcome.
 */
package br.com.lanvonix.now.ui.component.pin;

public interface PinListener {

    void onPinSuccess();

    void onPinFail(PinErrorCode errorCode);

    void onPinError();

    void onPinCanceled();
}

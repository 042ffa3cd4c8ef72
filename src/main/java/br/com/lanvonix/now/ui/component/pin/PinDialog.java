/*
 * Asks the user for a 4-digit PIN, or for a fingerprint that decrypts a stored PIN, checks it with
 * AVSApi, and reports the result to a PinListener. show decides between three paths: a fingerprint
 * dialog, a PIN entry dialog, or a silent check of the saved PIN. Typing four characters or a
 * successful fingerprint leads to checkPin, which dismisses the dialog. On success it branches on
 * pinMode and stored preferences; on failure it shows a new dialog through show. The fields
 * forcePin, fingerprintDisposable and fingerprintInvalidated carry state across these repeated
 * show calls, and preferences live in the NetPreferenceManager singleton.
 */
package br.com.lanvonix.now.ui.component.pin;

import android.content.Context;
import android.content.DialogInterface;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.FingerprintHelper;
import br.com.lanvonix.now.FingerprintListener;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.ButterKnife;

import com.google.gson.internal.LinkedTreeMap;
import com.mtramin.rxfingerprint.data.FingerprintAuthenticationException;
import com.mtramin.rxfingerprint.data.FingerprintDecryptionResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.TimeUnit;

import rx.Observable;

import timber.log.Timber;

public class PinDialog {

    /**
     * Key read from the result map of a wrong-PIN response to get how many tries are left.
     */
    private static final String REMAINING_ATTEMPTS = "remainingAttempts";
    /**
     * When the field reaches exactly this many characters, the PIN is sent for checking without a
     * confirm button.
     */
    protected static final int PIN_CHARACTER_LENGTH = 4;
    protected Context context;
    protected PinListener pinListener;

    /**
     * Null when one of the first two constructors is used; checkPin then takes the default path,
     * because neither the DISABLE nor the ENABLE branch matches.
     */
    private PinMode pinMode;

    /**
     * Subscription that listens for a fingerprint. It starts out empty, so dismissing a dialog
     * before any fingerprint request has begun is harmless.
     */
    private Disposable fingerprintDisposable = Disposables.empty();

    /**
     * Set when the fingerprint key has been permanently invalidated. It is private and nothing in
     * this class resets it, so later fingerprint-path shows always fall back to the PIN.
     */
    private boolean fingerprintInvalidated = false;

    /**
     * Remembered from the last show call so that restartDialog reopens the dialog in the same mode
     * after a failed check.
     */
    private boolean forcePin = false;

    public PinDialog(Context context) {
        this.context = context;
    }

    public PinDialog(Context context, PinListener pinListener) {
        this.context = context;
        this.pinListener = pinListener;
    }

    public PinDialog(Context context, PinListener pinListener, PinMode pinMode) {
        this.context = context;
        this.pinListener = pinListener;
        this.pinMode = pinMode;
    }

    /**
     * Uses the parental-control title and message strings.
     */
    public AlertDialog show(boolean delete) {
        return show(context.getResources().getString(R.string.alert_pin_title_parental),
                context.getResources().getString(R.string.alert_pin_message_parental));
    }

    public AlertDialog show(String title, String message) {
        return show(title, message, false);
    }

    /**
     * Example: fingerprint available, fingerprint setup done, PIN enabled and forcePin false gives
     * the fingerprint dialog. The same settings with forcePin true give PIN entry. With the PIN
     * disabled and forcePin false, the saved PIN is checked and no dialog appears.
     */
    public AlertDialog show(String title, String message, boolean forcePin) {

        this.forcePin = forcePin;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setNegativeButton(R.string.all_alert_pin_negative, (dialog, which) -> dialog.cancel());

        AlertDialog dialog;
        // The fingerprint path is skipped if any single condition fails, including when no PIN is
        // required at all.
        if (!FingerprintHelper.checkAvailability(context) || !isFingerprintSetupDone() || forcePin || !isPinNeeded()) {
            if (isPinNeeded() || forcePin) {
                dialog = pinDialog(builder, title, message);
            } else {
                // PIN not required: validate the saved PIN without showing the dialog
                dialog = pinDialog(builder, title, message);
                // The dialog is built only so checkPin has something to dismiss. It is never
                // shown, and the early return leaves it without dismiss or cancel listeners.
                checkPin(getSavedPin(), dialog, pinListener, title, message);
                return dialog;
            }
        } else {
            dialog = fingerprintDialog(builder, title, message);
            // After an earlier key-invalidation error, the fingerprint dialog is replaced by PIN
            // entry, and the stored fingerprint data is cleared so the fingerprint path is not
            // offered again.
            if (fingerprintInvalidated) {
                dialog = pinDialog(builder, title, message);
                clearSavedPin();
            }
        }

        // Opens the keyboard with the dialog so the PIN can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Any dismissal, whether after a check, an error or a cancel, stops the fingerprint
        // listening started in fingerprintDialog.
        dialog.setOnDismissListener(dialogInterface -> fingerprintDisposable.dispose());
        // Only a cancel (the negative button or back) reports onPinCanceled. The dismiss calls in
        // checkPin do not trigger this listener.
        dialog.setOnCancelListener(dialogInterface -> {
            pinListener.onPinCanceled();
            Timber.d("onPinCanceled");
        });

        dialog.show();
        return dialog;
    }

    /**
     * The fingerprint request is subscribed here, before the caller shows the dialog. The positive
     * button opens a forced PIN entry dialog through show.
     */
    private AlertDialog fingerprintDialog(AlertDialog.Builder builder, String title, String message) {
        builder.setMessage(message);
        builder.setPositiveButton(R.string.fingerprint_dialog_pin_positive_button, (dialog, which) -> {

            show(title, message, true);
        });
        AlertDialog dialog = builder.create();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fingerprint_request, null);
        ImageView circle = ButterKnife.findById(layout, R.id.fingerprint_request_circle);
        ImageView fingerprintImage = ButterKnife.findById(layout, R.id.fingerprint_request_image);
        TextView fingerprintText = ButterKnife.findById(layout, R.id.fingerprint_request_text);
        dialog.setView(layout);

        // FAILED and HELP only update the icon and text so the user can try again. AUTHENTICATED
        // locks the dialog and checks the decrypted PIN one second later.
        fingerprintDisposable =
                getFingerprintDecryptionPin()
                        .subscribe(
                                result -> {
                                    switch (result.getResult()) {
                                        case FAILED:
                                            fingerprintText.setText(R.string.fingerprint_request_save_pin_fail_text);
                                            fingerprintText.setTextColor(ContextCompat.getColor(context, R.color.fingerprint_fail));
                                            circle.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.fingerprint_circle_error, null));
                                            break;
                                        case HELP:
                                            fingerprintText.setText(result.getMessage());
                                            fingerprintText.setTextColor(ContextCompat.getColor(context, R.color.fingerprint_fail));
                                            circle.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.fingerprint_circle_error, null));
                                            break;
                                        case AUTHENTICATED:
                                            circle.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_check_circle_blue_24dp, null));
                                            fingerprintImage.setVisibility(View.GONE);
                                            fingerprintText.setText(R.string.fingerprint_dialog_authenticated_text);
                                            fingerprintText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                                            // Locking the buttons and cancel stops the user from
                                            // closing the dialog during the one-second wait, which
                                            // would call onPinCanceled while a check is under way.
                                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                            dialog.setCancelable(false);

                                            Observable.timer(1, TimeUnit.SECONDS)
                                                    .subscribe(t -> {
                                                        // fingerAuth true means that if the server rejects
                                                        // this PIN, the stored PIN and fingerprint data are
                                                        // wiped, because they no longer match.
                                                        checkPin(result.getDecrypted(), dialog, pinListener, title, message, true);
                                                        GtmUtils.pushFingerprintEvent(GTMHelper.Category.FINGERPRINT_USED);
                                                    });

                                            break;
                                    }
                                },
                                throwable -> {
                                    fingerprintDisposable.dispose();
                                    dialog.dismiss();
                                    show(title, message, true);
                                    if (throwable instanceof FingerprintAuthenticationException) {
                                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
                                    } else {
                                        if (throwable instanceof KeyPermanentlyInvalidatedException) {
                                            Toast.makeText(context, R.string.fingerprint_dialog_error_credentials_changed, Toast.LENGTH_LONG).show();
                                            // Makes later show calls swap the fingerprint dialog
                                            // for PIN entry.
                                            fingerprintInvalidated = true;
                                        } else {
                                            Timber.e(throwable, "fingerprintDialog: %s", throwable.getMessage());
                                        }
                                    }
                                });

        return dialog;
    }


    /**
     * Protected so subclasses can change the PIN entry view. The watcher below starts the check
     * itself, so this dialog needs no confirm button.
     */
    protected AlertDialog pinDialog(AlertDialog.Builder builder, String title, String message) {
        builder.setMessage(message);

        AlertDialog dialog = builder.create();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pinView = inflater.inflate(R.layout.pin_dialog_view, null);
        EditText pinEditText = ButterKnife.findById(pinView, R.id.pin_edit_text);

        dialog.setView(pinView);

        pinEditText.addTextChangedListener(getEditTextWatcher(dialog, pinListener, title, message));

        // Focusing the field lets the visible soft-input mode set in show type straight into it.
        pinEditText.requestFocus();

        return dialog;
    }

    protected TextWatcher getEditTextWatcher(AlertDialog dialog, PinListener pinListener, String title, String message) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Equality, not at least: "123" does nothing, "1234" checks. Deleting back down to
                // four characters checks again.
                if (editable.length() == PIN_CHARACTER_LENGTH) {
                    hideKeyboard();
                    String pin = editable.toString();
                    checkPin(pin, dialog, pinListener, title, message);
                }
            }
        };
    }

    private void checkPin(String pin, AlertDialog dialog, PinListener pinListener, String title, String message) {
        checkPin(pin, dialog, pinListener, title, message, false);
    }

    /**
     * The dialog is always dismissed first. On "OK", pinMode and preferences choose the next step.
     * Otherwise the server error description picks retry, limit reached, or an unhandled code, and
     * each of these ends with onPinFail.
     */
    private void checkPin(String pin, AlertDialog dialog, PinListener pinListener, String title, String message, boolean fingerAuth) {
        getCheckPinObservable(pin).subscribe(avsApiResponse -> {
            String dialogTitle = title;
            String dialogMessage = message;
            dialog.dismiss();
            if (avsApiResponse.getResultCode().equals("OK")) {

                // DISABLE stores the encrypted PIN, which also mutes fingerprint prompts, and
                // ENABLE only reports success. Both skip the fingerprint and preference steps
                // below.
                if (pinMode == PinMode.DISABLE) {
                    encryptPin(pin);
                    pinListener.onPinSuccess();
                    return;
                } else if (pinMode == PinMode.ENABLE) {
                    pinListener.onPinSuccess();
                    return;
                }

                // Fingerprint registration is offered only when hardware is available, setup is
                // not done, prompts are not muted, and a PIN is still required.
                if (FingerprintHelper.checkAvailability(context) && !isFingerprintSetupDone() && !isFingerprintMuted() && isPinNeeded()) {
                    registerFingerprint(pin, pinListener);
                } else {
                    // isPinPreferenceSetted is true while the stored flag is still unset, so the
                    // removal modal appears until that modal itself sets the flag.
                    if (isPinPreferenceSetted()) {
                        displayRemovePinModal(context, pin);
                    } else {
                        // A purchase dialog with the PIN turned off asks for a one-click
                        // confirmation instead of reporting success directly.
                        if ((!NetPreferenceManager.getInstance().isPurchasePinEnabled()) && this instanceof PurchasePinDialog) {
                            ((PurchasePinDialog) this).oneClickConfirmation(pinListener);
                        } else {
                            pinListener.onPinSuccess();
                        }
                    }
                }
            } else {

                if (PinErrorCode.PIN_RETRYS_ERROR_CODE.getCode().equals(avsApiResponse.getErrorDescription())) {
                    try {

                        if (avsApiResponse.result instanceof LinkedTreeMap) {
                            // Gson maps JSON numbers inside a LinkedTreeMap to Double. For
                            // example, 2.0 becomes the text "2" in the retry message. A missing
                            // key or a different type ends in the catch block, which keeps the
                            // original text.
                            double remainingAttempts = (Double) ((LinkedTreeMap) avsApiResponse.result).get(REMAINING_ATTEMPTS);

                            if (remainingAttempts >= 0) {
                                dialogTitle = context.getResources().getString(R.string.all_attention);
                                dialogMessage = context.getResources().getString(R.string.pin_dialog_wrong_pin_retrys_message,
                                        String.valueOf((int) remainingAttempts));
                            }
                        }
                    } catch (Exception e) {
                        Timber.e(e, "checkPin: %s", e.getMessage());
                    }

                    // Outside ENABLE mode, a rejected PIN that came from a fingerprint or from
                    // saved data means that stored data is stale. It is wiped, and the generic
                    // wrong-PIN text replaces the attempts-left text.
                    if (pinMode != PinMode.ENABLE && (fingerAuth || getSavedPin() != null)) {
                        clearSavedPinWithoutFingerprint();
                        clearSavedPin();
                        dialogTitle = context.getResources().getString(R.string.all_attention);
                        dialogMessage = context.getResources().getString(R.string.pin_dialog_wrong_pin_message);
                    }

                    Toast.makeText(context, R.string.all_permission_error_pin, Toast.LENGTH_LONG).show();

                    // A fresh dialog is opened before the listener is told of the failure.
                    restartDialog(dialogTitle, dialogMessage, forcePin);

                    pinListener.onPinFail(PinErrorCode.PIN_RETRYS_ERROR_CODE);
                } else if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED.getCode().equals(avsApiResponse.getErrorDescription())) {
                    dialog.dismiss();
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.pin_dialog_wrong_pin_attempts_limit_reached_title)
                            .setMessage(R.string.pin_dialog_wrong_pin_attempts_limit_reached_message)
                            .setPositiveButton(R.string.pin_dialog_wrong_pin_attempts_limit_reached_positive_button, (d, i) -> {
                                pinListener.onPinFail(PinErrorCode.PIN_RETRYS_LIMIT_REACHED_RESET_CLICK);
                                ActivityRoutes.getInstance().openChangePasswordWebView(context);
                                d.dismiss();
                            })
                            .setNegativeButton(R.string.pin_dialog_wrong_pin_attempts_limit_reached_negative_button, (d, i) -> d.dismiss())
                            .show();
                    pinListener.onPinFail(PinErrorCode.PIN_RETRYS_LIMIT_REACHED);
                } else {
                    Toast.makeText(context, R.string.all_permission_error_pin, Toast.LENGTH_LONG).show();

                    restartDialog(dialogTitle, dialogMessage, forcePin);

                    // Writes the server's description into the shared enum constant so the
                    // listener can read the actual code from it.
                    PinErrorCode.PIN_ERROR_CODE_NOT_HANDLED.setCode(avsApiResponse.getErrorDescription());

                    pinListener.onPinFail(PinErrorCode.PIN_ERROR_CODE_NOT_HANDLED);

                }

            }
        }, throwable -> {
            dialog.dismiss();
            if (NetPreferenceManager.getInstance().isParentalControlEnabled()) {
                restartDialog(title, message, forcePin);
            }
            pinListener.onPinError();
            Timber.e(throwable, "pinDialogError: %s", throwable.getMessage());
            ErrorHandler.showToastErrorMessage(context, throwable);
        });
    }


    /**
     * Besides storing the PIN in encrypted form, this mutes the fingerprint purchase prompt so it
     * is not offered again.
     */
    public void encryptPin(String pin) {
        NetPreferenceManager.getInstance().setSavedPurchasePin(NetPreferenceManager.encryptPin(pin.getBytes()));
        NetPreferenceManager.getInstance().setFingerprintPurchaseMuted(true);
    }


    /**
     * Every outcome reports onPinSuccess except muting and saving, because the PIN itself was
     * already accepted. Saving the fingerprint also records the preference flag if it was not yet
     * set.
     */
    private void registerFingerprint(String pin, PinListener pinListener) {
        FingerprintHelper.savePinRequest(pin, context,
                new FingerprintListener() {
                    @Override
                    public void onFingerprintFail() {
                        pinListener.onPinSuccess();
                    }

                    @Override
                    public void onFingerprintSuccess() {
                        encryptPin(pin);
                        if (isPinPreferenceSetted()) {
                            setPinPreferenceWithFingerprint();
                        }
                        pinListener.onPinSuccess();
                    }

                    @Override
                    public void onFingerprintCanceled() {
                        // Cancelling registration still offers the PIN-removal choice, except in
                        // FINGERPRINT mode.
                        if (isPinPreferenceSetted() && pinMode != PinMode.FINGERPRINT) {
                            displayRemovePinModal(context, pin);
                        } else {
                            pinListener.onPinSuccess();
                        }
                    }

                    @Override
                    public void onFingerprintMuted() {
                        setFingerprintMuted();
                    }

                    @Override
                    public void onFingerprintSavePin(String savePin) {
                        // The PIN data produced by the fingerprint helper is stored under the
                        // purchase-specific key.
                        NetPreferenceManager.getInstance().savePreference(getPinSaveName(), savePin);
                    }
                },
                pinMode);
    }

    /**
     * Clears the saved purchase PIN preference. clearSavedPin below clears the fingerprint side,
     * and checkPin calls both.
     */
    public void clearSavedPinWithoutFingerprint() {
        NetPreferenceManager.getInstance().clearPurchaseSavedPinWithoutFingerprint();
    }


    public void clearSavedPin() {
        FingerprintHelper.clearPurchaseFingerprint();
    }

    public void displayRemovePinModal(Context context, String pin) {
        displayPurchaseRemovalModal(context, pin);
    }

    /**
     * The flag is set first so this choice is asked only once. The choice dialog cannot be
     * cancelled, and each of its buttons leads to the result alert, whose OK button reports
     * onPinSuccess.
     */
    private void displayPurchaseRemovalModal(Context context, String pin) {
        NetPreferenceManager.getInstance().setPurchasePinPreferenceSetted(true);

        final AlertDialog alert = new AlertDialog.Builder(context).create();

        alert.setMessage(context.getString(R.string.one_click_to_buy_dialog_removal_modal_configuration_message));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.all_dialog_default_positive), (dialog, which) -> {
            alert.dismiss();
            pinListener.onPinSuccess();
        });

        new AlertDialog.Builder(context)
                .setTitle(R.string.one_click_to_buy_dialog_removal_modal_title)
                .setMessage(R.string.one_click_to_buy_dialog_removal_modal_message)
                .setCancelable(false)
                .setPositiveButton(R.string.one_click_to_buy_dialog_removal_modal_enable_button, (dialog, which) -> {
                    // Choosing to remove the PIN turns off the purchase PIN requirement and keeps
                    // the encrypted PIN for later silent checks.
                    NetPreferenceManager.getInstance().setPurchasePinEnabled(false);
                    encryptPin(pin);
                    GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.DISABLE);
                    alert.setTitle(R.string.all_option_success_title);
                    alert.show();
                })
                .setNegativeButton(R.string.one_click_to_buy_dialog_removal_modal_disable_button, (dialog, which) -> {
                    alert.setTitle(R.string.all_attention);
                    alert.show();
                })
                .show();
    }


    /**
     * Returns the inverse of the stored flag: true means the user has not yet made the removal
     * choice.
     */
    public boolean isPinPreferenceSetted() {
        return !NetPreferenceManager.getInstance().isPurchasePinPreferenceSetted();
    }

    public String getPinSaveName() {
        return FingerprintHelper.getPurchasePinSaveName();
    }


    public void setFingerprintMuted() {
        NetPreferenceManager.getInstance().setFingerprintPurchaseMuted(true);
    }

    public boolean isFingerprintMuted() {
        return FingerprintHelper.isFingerprintPurchaseMuted();
    }

    /**
     * Goes back through show, so a new dialog is built and the fingerprint path can be chosen
     * again unless forcePin is set.
     */
    private void restartDialog(String title, String message, boolean forcePin) {
        show(title, message, forcePin);
    }


    /**
     * The check runs on the schedulers set by ObserverHelper and is retried after timeouts before
     * any result reaches checkPin.
     */
    private Observable<AvsApiResponse> getCheckPinObservable(String pin) {
        return AVSApi.getInstance().checkPin(FlavorApp.getInstance().getDeviceType(), pin)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().applyTimeOutRetry());
    }

    public boolean isFingerprintSetupDone() {
        return FingerprintHelper.isFingerprintPurchaseSetupDone();
    }

    boolean isPinNeeded() {
        return NetPreferenceManager.getInstance().isPurchasePinEnabled();
    }

    String getSavedPin() {
        return NetPreferenceManager.decryptPin(NetPreferenceManager.getInstance().getSavedPurchasePin());
    }

    public void setPinPreferenceWithFingerprint() {
        NetPreferenceManager.getInstance().setPurchasePinPreferenceSetted(true);
    }

    /**
     * Returns an io.reactivex stream, while the PIN check uses rx.Observable, so the two are
     * subscribed separately.
     */
    public io.reactivex.Observable<FingerprintDecryptionResult> getFingerprintDecryptionPin() {
        return FingerprintHelper.decryptPurchasePin(context);
    }

    /**
     * Must be set before a check finishes, because checkPin reads pinMode when the server's answer
     * arrives.
     */
    public void setPinMode(PinMode pinMode) {
        this.pinMode = pinMode;
    }

    /**
     * Uses toggleSoftInput with SHOW_IMPLICIT before the typed PIN is sent for checking.
     */
    protected void hideKeyboard() {
        InputMethodManager im = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

    }
}

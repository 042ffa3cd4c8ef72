/*
 * Stores a purchase or parental PIN behind the fingerprint sensor and reads it back later.
 * savePinRequest shows a non-cancelable dialog while an RxFingerprint AES encryption waits for a
 * finger. It updates the dialog on failure or help results and, on success, hands the ciphertext
 * to the listener. Decryption uses the same key and reads the ciphertext from NetPreferenceManager
 * under a per-account name. The key and the names both come from the logged-in user's CRM account
 * id, so a user must be present and the id must be the same at encryption and decryption. The one
 * static disposable tracks the enrollment in progress.
 */
package br.com.lanvonix.now;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.ui.component.pin.PinMode;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import butterknife.ButterKnife;

import com.mtramin.rxfingerprint.EncryptionMethod;
import com.mtramin.rxfingerprint.RxFingerprint;
import com.mtramin.rxfingerprint.data.FingerprintDecryptionResult;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import timber.log.Timber;

public class FingerprintHelper
{
    /**
     * Shared by every call; it starts empty, so disposing it before any enrollment does nothing.
     */
    static Disposable fingerprintDisposable = Disposables.empty();

    public static boolean checkAvailability(Context context)
    {
        return RxFingerprint.isAvailable(context);
    }

    public static void savePinRequest(String newPin, Context context, FingerprintListener listener, PinMode pinMode)
    {
        Context wrapper = context;
        // In FINGERPRINT mode the "never" button is left out, so skip is the only way out.
        boolean shouldShowNeverAskButton = pinMode != PinMode.FINGERPRINT;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.fingerprint_request, null);

        ImageView imageViewIcon = ButterKnife.findById(ll, R.id.fingerprint_request_circle);
        TextView textViewStatus = ButterKnife.findById(ll, R.id.fingerprint_request_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setView(ll);
        builder.setCancelable(false);
        builder.setMessage(R.string.fingerprint_pin_setup_message);
        builder.setTitle(R.string.fingerprint_pin_setup_title);

        // cancel() also dismisses the dialog, which fires the dismiss listener and stops the
        // pending encryption.
        builder.setPositiveButton(R.string.fingerprint_pin_setup_skip, (dialog, which) ->
        {
            dialog.cancel();
            listener.onFingerprintCanceled();
        });

        if (shouldShowNeverAskButton)
        {
            // Mutes before canceling, so the listener stores the preference before it hears of the
            // cancel.
            builder.setNegativeButton(R.string.fingerprint_pin_setup_never, (dialog, which) ->
            {
                listener.onFingerprintMuted();
                dialog.cancel();
                listener.onFingerprintCanceled();
            });
        }

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // The lambda reads the static field when the dialog closes, so it disposes the
        // subscription assigned on the next statement, not the empty one held now.
        dialog.setOnDismissListener((DialogInterface popUp) -> fingerprintDisposable.dispose());

        fingerprintDisposable = RxFingerprint.encrypt(EncryptionMethod.AES, wrapper, getPinEncryptKey(), newPin)
                .subscribe(result ->
                {
                    // FAILED and HELP keep the dialog open and change only its text, color and
                    // icon; only AUTHENTICATED closes it.
                    switch (result.getResult())
                    {
                        case FAILED:
                        {
                            Timber.d("FAILED" + result.toString());
                            textViewStatus.setText(R.string.fingerprint_request_save_pin_fail_text);
                            textViewStatus.setTextColor(ContextCompat.getColor(wrapper, R.color.fingerprint_fail));
                            imageViewIcon.setImageDrawable(ResourcesCompat.getDrawable(wrapper.getResources(), R.drawable.fingerprint_circle_error, null));
                        }
                        break;
                        case HELP:
                        {
                            Timber.d("HELP" + result.toString());
                            textViewStatus.setText(result.getMessage());
                            textViewStatus.setTextColor(ContextCompat.getColor(wrapper, R.color.fingerprint_fail));
                            imageViewIcon.setImageDrawable(ResourcesCompat.getDrawable(wrapper.getResources(), R.drawable.fingerprint_circle_error, null));
                        }
                        break;
                        case AUTHENTICATED:
                        {
                            Timber.d("AUTHENTICATED" + result.toString());
                            Toast.makeText(wrapper, R.string.fingerprint_request_save_pin_success_text, android.widget.Toast.LENGTH_SHORT).show();
                            // Dismissing also disposes this subscription through the dismiss
                            // listener, so no further results are handled.
                            dialog.dismiss();
                            // Only the ciphertext is handed out; storing it is up to the listener.
                            listener.onFingerprintSavePin(result.getEncrypted());
                            listener.onFingerprintSuccess();

                            GtmUtils.pushFingerprintEvent(GTMHelper.Category.FINGERPRINT_REGISTERED);
                        }
                        break;
                    }
                }, throwable ->
                {
                    // An error ends the stream, so the dialog is closed and the listener is told
                    // of the failure.
                    Toast.makeText(wrapper, throwable.getLocalizedMessage(), android.widget.Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    listener.onFingerprintFail();

                    Timber.e(throwable, "savePinRequest: %s", throwable.getMessage());
                });
    }

    public static Observable<FingerprintDecryptionResult> decryptPurchasePin(Context context)
    {
        // Reads the ciphertext stored under the current account's purchase name and decrypts it
        // with the key used at enrollment.
        return RxFingerprint.decrypt(EncryptionMethod.AES, context, getPinEncryptKey(), NetPreferenceManager.getInstance().getEncryptedPin(getPurchasePinSaveName()));
    }

    public static Observable<FingerprintDecryptionResult> decryptParentalPin(Context context)
    {
        return RxFingerprint.decrypt(EncryptionMethod.AES, context, getPinEncryptKey(), NetPreferenceManager.getInstance().getEncryptedPin(getParentalPinSaveName()));
    }

    public static String getPurchasePinSaveName()
    {
        // The name is the resource prefix followed by the account id, so each account has its own
        // stored PIN; for example, prefix P and id 42 give "P42".
        return NetNowApp.getInstance().getApplicationContext().getString(R.string.fingerprint_purchase_pin_name) + AuthorizationManager.getInstance().getUser().getCrmAccountId();
    }

    public static String getParentalPinSaveName()
    {
        return NetNowApp.getInstance().getApplicationContext().getString(R.string.fingerprint_parental_pin_name) + AuthorizationManager.getInstance().getUser().getCrmAccountId();
    }

    private static String getPinEncryptKey()
    {
        // The key is the decimal text of String.hashCode() of the account id. For id "abc" that is
        // 97*31*31 + 98*31 + 99 = 96354, giving "96354"; a negative hash keeps its minus sign.
        return Integer.toString(AuthorizationManager.getInstance().getUser().getCrmAccountId().hashCode());
    }

    public static boolean isFingerprintPurchaseSetupDone()
    {
        // Setup counts as done whenever any value is stored under the current account's name; the
        // value is not checked.
        return NetPreferenceManager.getInstance().getEncryptedPin(FingerprintHelper.getPurchasePinSaveName()) != null;
    }

    public static boolean isFingerprintParentalSetupDone()
    {
        return NetPreferenceManager.getInstance().getEncryptedPin(FingerprintHelper.getParentalPinSaveName()) != null;

    }

    public static boolean isFingerprintPurchaseMuted()
    {
        return NetPreferenceManager.getInstance().isFingerprintPurchaseMuted();
    }

    public static boolean isFingerprintParentalMuted()
    {
        return NetPreferenceManager.getInstance().isFingerprintParentalMuted();
    }

    public static void clearParentalFingerprint()
    {
        // Removing the stored ciphertext makes isFingerprintParentalSetupDone return false again.
        NetPreferenceManager.getInstance().removePreference(getParentalPinSaveName());
    }

    public static void clearPurchaseFingerprint()
    {
        NetPreferenceManager.getInstance().removePreference(getPurchasePinSaveName());
    }
}

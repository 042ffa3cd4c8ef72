/*
 * Collects a PIN twice and sends it through AVSApi.updateProfile once both entries are long enough
 * and equal. The button click does all the checking: first the lengths, then the match, and only
 * then the network call, whose subscription drives the button's progress indicator. On success the
 * hosting LoginActivity is told to show its welcome fragment, and on error its failure state. The
 * activity reference is set only by newInstance, and every call on it uses ?., so nothing is
 * reported while it is null.
 */
package br.com.lanvonix.now.ui.login.pin

import br.com.lanvonix.now.extensions.requireView
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.avsApi.AVSApi
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse
import br.com.lanvonix.now.ui.component.buttons.LoginSignInButton
import br.com.lanvonix.now.ui.login.LoginActivity

import rx.Observable

class CreatePinFragment : Fragment() {
    /**
     * Set directly by newInstance rather than read from the arguments bundle.
     */
    private var referenceActivity: LoginActivity? = null
    private val DEFAULT_PIN_VALUE = "0000"
    private val DEFAULT_LANGUAGE = "English"
    /**
     * Minimum length for both fields; the check uses >=, so longer PINs also pass.
     */
    private val MAX_PIN_LENGHT = 4

    /**
     * Builds and returns a new fragment with an empty bundle; the instance it is called on is left
     * unchanged.
     */
    fun newInstance(referenceActivity: LoginActivity): CreatePinFragment {
        val bundle = Bundle()
        val fragment = CreatePinFragment()
        fragment.arguments = bundle
        fragment.referenceActivity = referenceActivity
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_pin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // letterSpacing needs API 21, so older versions set textScaleX from the same dimension
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_password).letterSpacing = resources.getDimension(R.dimen.pin_letter_spacing)
            requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_confirm_password).letterSpacing = resources.getDimension(R.dimen.pin_letter_spacing)
        } else {
            requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_password).textScaleX = resources.getDimension(R.dimen.pin_letter_spacing)
            requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_confirm_password).textScaleX = resources.getDimension(R.dimen.pin_letter_spacing)
        }

        requireView().findViewById<LoginSignInButton>(R.id.create_pin_next_button).setOnClickListener {
            // Length is checked before equality, so "123" against "1234" shows the minimum-length
            // error rather than the mismatch error.
            if (requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_password).length() >= MAX_PIN_LENGHT
                    && requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_confirm_password).length() >= MAX_PIN_LENGHT) {
                // Both error messages are set on the confirm field's TextInputLayout, not on the
                // first field.
                if (requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_password).text.toString() != requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_confirm_password).text.toString()) {
                    requireView().findViewById<TextInputLayout>(R.id.create_pin_input_layout_confirm_password).error = getString(R.string.create_pin_fragment_not_equal_password_error_message)
                } else {
                    // The success handler ignores the response body and only moves the activity on
                    // to the welcome fragment.
                    updateProfile().subscribe({
                        referenceActivity?.setupWelcomeFragment()
                    }, { referenceActivity?.setupFail() })
                }
            } else {
                requireView().findViewById<TextInputLayout>(R.id.create_pin_input_layout_confirm_password).error = getString(R.string.create_pin_fragment_minimum_characteres_error_message)
            }
        }
        // Hides the activity's close menu item while this screen is shown.
        referenceActivity?.closeItem?.isVisible = false
    }

    /**
     * Sends the fixed language and DEFAULT_PIN_VALUE in the first, second and fourth arguments,
     * and the first field's text in the third and fifth. doOnSubscribe shows the button's progress
     * indicator, and doOnTerminate hides it on both completion and error.
     */
    private fun updateProfile(): Observable<AvsApiResponse<Any>> {
        return AVSApi.getInstance().updateProfile(DEFAULT_LANGUAGE, DEFAULT_PIN_VALUE,
                requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_password).text.toString(), DEFAULT_PIN_VALUE,
                requireView().findViewById<EditText>(R.id.create_pin_edit_text_layout_password).text.toString())
                .doOnSubscribe { requireView().findViewById<LoginSignInButton>(R.id.create_pin_next_button).setProgressVisibility(true) }
                .doOnTerminate { requireView().findViewById<LoginSignInButton>(R.id.create_pin_next_button).setProgressVisibility(false) }
    }
}

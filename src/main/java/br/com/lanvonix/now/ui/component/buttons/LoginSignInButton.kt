/*
 * A compound button that reads its label from a styled attribute, inflates its own layout and puts
 * that label on the inner text view. Callers grey it out and disable it, or recolour it yellow and
 * enable it, with an animated colour change. They can swap the label for a progress spinner, and
 * click listeners go to the inner button rather than to this layout.
 */
package br.com.lanvonix.now.ui.component.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.lanvonix.now.R
import com.rey.material.widget.ProgressView
import com.transitionseverywhere.Recolor
import com.transitionseverywhere.TransitionManager
import kotlinx.android.synthetic.main.login_sign_in_button.view.*

class LoginSignInButton : RelativeLayout {

    // Assigned in defineAttrs before init runs, because init copies it straight into the inflated
    // label.
    private lateinit var text: CharSequence

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        defineAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        defineAttrs(attrs)
    }

    private fun defineAttrs(attrs: AttributeSet) {
        // Both constructors route here, so each inflated instance reads its label once, from the
        // first attribute of the TextComponent styleable.
        val values = context.obtainStyledAttributes(attrs, R.styleable.TextComponent)

        // A missing attribute gives null, which falls back to an empty label; the TypedArray is
        // recycled only after the read.
        text = values.getText(0) ?: ""
        values.recycle()
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.login_sign_in_button, this)
        loginSignInButtonText.text = text
    }

    // beginDelayedTransition is called before the colour and enabled changes, so Recolor animates
    // the text colour from its old value to its new one.
    @SuppressLint("RestrictedApi")
    fun changeColorButton(enableButton: Boolean) {
        val transition = Recolor()
        TransitionManager.beginDelayedTransition(this, transition)
        if (enableButton) {
            loginSignInButtonText.setTextColor(ContextCompat.getColor(context, R.color.black))
            loginSignInButton.supportBackgroundTintList = ContextCompat.getColorStateList(context,
                    R.color.yellow)
            loginSignInButton.isEnabled = true
        } else {
            loginSignInButtonText.setTextColor(ContextCompat.getColor(context, R.color
                    .login_gray_button_text))
            loginSignInButton.supportBackgroundTintList = ContextCompat.getColorStateList(context,
                    R.color.login_gray_button)
            loginSignInButton.isEnabled = false
        }
    }

    // Label and spinner are toggled in opposite directions, so at most one of them is visible
    // after any call.
    fun setProgressVisibility(visible: Boolean) {
        if (visible) {
            loginSignInButtonText.visibility = View.GONE
            loginSignInButtonProgressBar.visibility = View.VISIBLE
        } else {
            loginSignInButtonProgressBar.visibility = View.GONE
            loginSignInButtonText.visibility = View.VISIBLE
        }
    }

    // The listener sits on the inner button, so when changeColorButton disables that button, taps
    // no longer reach it.
    override fun setOnClickListener(l: OnClickListener?) {
        loginSignInButton.setOnClickListener(l)
    }

}

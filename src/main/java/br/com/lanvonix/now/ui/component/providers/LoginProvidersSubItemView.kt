/*
 * One row of the login provider list. The four-argument constructor inflates the row layout, shows
 * the provider's detail lines and link label, and sends taps on the button holder to the
 * ProviderSelectListener along with the provider and flow type. The other constructors only build
 * an empty ConstraintLayout.
 */
package br.com.lanvonix.now.ui.component.providers

import android.content.Context
import android.graphics.Paint
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.config.model.Provider
import br.com.lanvonix.now.ui.login.LoginNativeDisambiguationFragment
import br.com.lanvonix.now.ui.login.listeners.ProviderSelectListener

class LoginProvidersSubItemView : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    constructor(context: Context, provider: Provider, listener: ProviderSelectListener, disambiguationFlowType: LoginNativeDisambiguationFragment.DisambiguationFlowType) : super(context) {

        View.inflate(context, R.layout.login_provider_subitem_view, this)
        // The detail entries are joined with newlines, so ["a", "b"] shows as two lines. A null
        // detail passes null as the text.
        findViewById<TextView>(R.id.login_provider_sub_item_title).text = provider.detail?.joinToString("\n")
        findViewById<TextView>(R.id.login_provider_sub_item_button).text = provider.linkLabel
        // The underline flag is OR-ed into the current paint flags, so any flags already set are
        // kept.
        findViewById<TextView>(R.id.login_provider_sub_item_button).paintFlags = findViewById<TextView>(R.id.login_provider_sub_item_button).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The click listener sits on the holder layout, not on the label TextView, so the whole
        // holder area reacts to taps.
        findViewById<LinearLayout>(R.id.login_provider_sub_item_button_holder).setOnClickListener { listener.setOnClickListener(provider, disambiguationFlowType) }

    }

}

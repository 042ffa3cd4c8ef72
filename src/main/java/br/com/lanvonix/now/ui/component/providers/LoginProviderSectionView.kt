/*
 * Container view for one section of login providers. setText fills the section title, and
 * setProvidersView appends one LoginProvidersSubItemView per Provider to an inner LinearLayout.
 * None of the constructors inflates a layout, so the title and sub-item views must already be
 * children of this view when either method runs.
 */
package br.com.lanvonix.now.ui.component.providers

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.config.model.Provider
import br.com.lanvonix.now.ui.login.LoginNativeDisambiguationFragment
import br.com.lanvonix.now.ui.login.listeners.ProviderSelectListener

class LoginProviderSectionView : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    fun setText(title: String) {
        findViewById<TextView>(R.id.login_provider_section_title).text = title
    }

    /**
     * The method appends without clearing first, so a second call adds the items again, and an
     * empty list adds nothing. Every item shares the same listener and flow type.
     */
    fun setProvidersView(providers: List<Provider>, listener: ProviderSelectListener, disambiguationFlowType: LoginNativeDisambiguationFragment.DisambiguationFlowType) {
        for (provider in providers) {
            val item = LoginProvidersSubItemView(context, provider, listener, disambiguationFlowType)

            findViewById<LinearLayout>(R.id.login_provider_sub_item).addView(item)
        }
    }

}

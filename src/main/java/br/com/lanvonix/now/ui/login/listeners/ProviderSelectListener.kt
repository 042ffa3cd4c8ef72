/*
 * Callback that receives a Provider together with a
 * LoginNativeDisambiguationFragment.DisambiguationFlowType value, so a handler can act differently
 * depending on the flow.
 */
package br.com.lanvonix.now.ui.login.listeners

import br.com.lanvonix.now.data.api.config.model.Provider
import br.com.lanvonix.now.ui.login.LoginNativeDisambiguationFragment

interface ProviderSelectListener {
        fun setOnClickListener(provider : Provider,
                               disambiguationFlowType: LoginNativeDisambiguationFragment.DisambiguationFlowType)
}

/*
 * Opens the intervention screen 2500 ms later through an RxJava timer, but only when the
 * preference flag allows it, an API config exists and its tooltip flag is set.
 */
package br.com.lanvonix.now.ui.intervention

import android.content.Context
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.ui.ActivityRoutes
import java.util.concurrent.TimeUnit
import rx.Observable

private const val INTERVENTION_DELAY_MS = 2500
class GotInterventionContextImpl : GotInterventionContext {
    override fun showIntervention(context: Context) {
        val apiConfig = NetPreferenceManager.getInstance().apiConfigSettings
        if (!NetPreferenceManager.getInstance().showGotIntervention() || apiConfig == null) {
            return
        }

        // The flag must be exactly true, so a null tooltip or a null got value counts as off.
        if (apiConfig.tooltip?.got == true) {
            val delay = Observable.timer(INTERVENTION_DELAY_MS.toLong(), TimeUnit.MILLISECONDS)
            delay.subscribe {
                ActivityRoutes.getInstance().openGotIntervention(context)
            }
        }
    }
}

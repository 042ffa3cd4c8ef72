/*
 * Contract for conditionally showing an intervention screen from a Context.
 */
package br.com.lanvonix.now.ui.intervention

import android.content.Context

interface GotInterventionContext {
    fun showIntervention(context: Context)
}

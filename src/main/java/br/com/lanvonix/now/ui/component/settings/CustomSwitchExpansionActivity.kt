/*
 * Detail screen for a settings switch. onCreate reads a title and a SettingCustomSwitchStateType
 * from the intent extras, sets the content view, sets up the action bar and then renders the
 * state. setContentView must run before setState, because setState looks up its views in that
 * layout. The up button is handled as back.
 */
package br.com.lanvonix.now.ui.component.settings

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.FlavorActivity

open class CustomSwitchExpansionActivity : FlavorActivity() {

    companion object {
        /**
         * These are the intent extra keys. Callers put a String under TITLE and a
         * SettingCustomSwitchStateType under SWITCH_STATE.
         */
        const val TITLE = "Title"
        const val SWITCH_STATE = "SwitchState"
    }

    private var title: String? = null
    private lateinit var state: SettingCustomSwitchStateType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry extras. If SWITCH_STATE is missing or holds another type, the cast
        // throws during onCreate.
        with(intent.extras) {
            title = getString(TITLE)
            state = getSerializable(SWITCH_STATE) as SettingCustomSwitchStateType
        }
        setContentView(R.layout.settings_custom_switch_component_expansion)
        setupActionBar()
        setState(state)
    }

    /**
     * Each branch sets the same six views, so a later call with a different state leaves nothing
     * from the previous one. DISABLE hides the options and both checkers and shows the disabled
     * message. PIN and FINGERPRINT show the options and only their own checker.
     */
    open fun setState(state: SettingCustomSwitchStateType) {
        when (state) {
            SettingCustomSwitchStateType.DISABLE -> {
                findViewById<TextView>(R.id.switchText).text = getString(R.string.custom_switch_activity_settings_switch_disabled_text)
                findViewById<SwitchCompat>(R.id.switchButton).isChecked = false
                findViewById<LinearLayout>(R.id.optionsHolder).visibility = View.GONE
                findViewById<ImageView>(R.id.pinChecker).visibility = View.GONE
                findViewById<ImageView>(R.id.fingerprintChecker).visibility = View.GONE
                findViewById<FrameLayout>(R.id.settingsCustomSwitchComponentDisabledMessagePlaceholder).visibility = View.VISIBLE
            }

            SettingCustomSwitchStateType.PIN -> {
                findViewById<TextView>(R.id.switchText).text = getString(R.string.custom_switch_activity_settings_switch_enabled_text)
                findViewById<SwitchCompat>(R.id.switchButton).isChecked = true
                findViewById<ImageView>(R.id.fingerprintChecker).visibility = View.GONE
                findViewById<FrameLayout>(R.id.settingsCustomSwitchComponentDisabledMessagePlaceholder).visibility = View.GONE
                findViewById<LinearLayout>(R.id.optionsHolder).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.pinChecker).visibility = View.VISIBLE
            }

            SettingCustomSwitchStateType.FINGERPRINT -> {
                findViewById<TextView>(R.id.switchText).text = getString(R.string.custom_switch_activity_settings_switch_enabled_text)
                findViewById<SwitchCompat>(R.id.switchButton).isChecked = true
                findViewById<ImageView>(R.id.pinChecker).visibility = View.GONE
                findViewById<FrameLayout>(R.id.settingsCustomSwitchComponentDisabledMessagePlaceholder).visibility = View.GONE
                findViewById<LinearLayout>(R.id.optionsHolder).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.fingerprintChecker).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Sets up the support action bar, if there is one.
     */
    private fun setupActionBar() {
        // Passes the title extra to the action bar, and that title is null when the extra was
        // absent.
        supportActionBar?.let {
            supportActionBar?.title = title
        }

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // android.R.id.home is the up arrow that setupActionBar enables. It is treated as a back
        // press and consumed by returning true. Any other item goes to the superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

/*
 * Settings row that shows a titled switch reflecting a SettingCustomSwitchStateType. Construction
 * first reads the title from the TextComponent styleable and then runs init. init inflates the
 * layout, fills the title, records whether a fingerprint is available and shows the divider only
 * in that case. setState stores the state, checks the switch for PIN or FINGERPRINT and unchecks
 * it for DISABLE.
 */
package br.com.lanvonix.now.ui.component.settings

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import br.com.lanvonix.now.FingerprintHelper
import br.com.lanvonix.now.R

open class CustomSwitch : FrameLayout {
    /**
     * This field stays uninitialised until setState runs, and reading it earlier throws.
     */
    lateinit var currentState: SettingCustomSwitchStateType
    private lateinit var text: CharSequence
    var hasFingerprint = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        defineAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        defineAttrs(attrs)
    }

    /**
     * text must be assigned before init is called, because init copies it into the title view. A
     * missing attribute becomes an empty string.
     */
    private fun defineAttrs(attrs: AttributeSet) {
        with(context.obtainStyledAttributes(attrs, R.styleable.TextComponent)) {
            text = getText(0) ?: ""
            recycle()
        }
        init()
    }

    /**
     * init is called from the base constructor, so an override runs before the subclass's own
     * properties are initialised.
     */
    open fun init() {
        View.inflate(context, R.layout.settings_custom_switch_component, this)
        findViewById<TextView>(R.id.settingsCustomSwitchComponentTitle).text = text
        hasFingerprint = FingerprintHelper.checkAvailability(context)
        findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).visibility = View.VISIBLE
        if (hasFingerprint) {
            findViewById<FrameLayout>(R.id.divisor).visibility = View.VISIBLE
        }
    }

    open fun setState(state: SettingCustomSwitchStateType) {
        currentState = state
        when (state) {
            SettingCustomSwitchStateType.DISABLE -> {
                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).isChecked = false
            }

            SettingCustomSwitchStateType.PIN -> {
                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).isChecked = true

            }

            SettingCustomSwitchStateType.FINGERPRINT -> {
                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).isChecked = true

            }
        }
    }
}

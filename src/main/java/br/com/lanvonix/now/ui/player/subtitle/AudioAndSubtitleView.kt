/*
 * Draws one row of the option list: the label of a (identifier, label) pair, plus a check mark
 * when its position equals the adapter's selected index. bindTo stores the pair, position and type
 * for the click handler. The handler ignores taps on the row that is already selected. Otherwise
 * it asks the adapter to move the selection and then reports the tap to the listener.
 */
package br.com.lanvonix.now.ui.player.subtitle

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvonix.now.R

import kotlin.Pair

class AudioAndSubtitleView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    private var position: Int = 0
    private lateinit var configType: ConfigType
    lateinit var trackInfo: Pair<String,String>

    fun bindTo(optionText: Pair<String,String>, position: Int,
               listener: AudioAndSubtitleConfigListener, configType: ConfigType,
               selectedItem: Int, audioAndSubtitleAdapter: AudioAndSubtitleAdapter) {
        this.position = position
        trackInfo = optionText
        this.configType = configType
        findViewById<TextView>(R.id.electronicSubtitleTextView)?.text = optionText.second
        if (position == selectedItem) {
            findViewById<ImageView>(R.id.electronicSubtitleCheckView).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so labels line up across rows.
            findViewById<ImageView>(R.id.electronicSubtitleCheckView).visibility = View.INVISIBLE
        }

        findViewById<LinearLayout>(R.id.electronicSubtitleClickableArea).setOnClickListener{
            if (selectedItem != position) {
                audioAndSubtitleAdapter.updateSelectedItem(position)
                // selectedItem is the index captured at this bind, so the listener receives the
                // previous selection as a string.
                listener.onIdiomOrSubtitleClickItem(this.position, trackInfo, this.configType, selectedItem.toString())
            }
        }

    }

}

/*
 * Shows a list of (identifier, label) pairs as rows and keeps the index of the selected one. The
 * holder passes each row its pair, its position, the listener, the config type, the current
 * selected index and this adapter. With these the row draws its check mark and, on click, calls
 * updateSelectedItem before notifying the listener.
 */
package br.com.lanvonix.now.ui.player.subtitle

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import br.com.lanvonix.now.R

import kotlin.Pair

class AudioAndSubtitleAdapter(
        val context: Context?,
        private val optionsList: List<Pair<String, String>>,
        val listener: AudioAndSubtitleConfigListener,
        private val configType: ConfigType,
        private var selectedItem: Int): RecyclerView.Adapter<AudioAndSubtitleAdapter.AudioAndSubtitleViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioAndSubtitleViewHolder {
        // The cast requires the layout's root to be an AudioAndSubtitleView; any other root throws
        // ClassCastException.
        val  audioAndSubtitleListItem = LayoutInflater.from(parent.context).inflate(R.layout.eletronic_subtitle_item, parent, false)
                as AudioAndSubtitleView
        return AudioAndSubtitleViewHolder(audioAndSubtitleListItem)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

    override fun onBindViewHolder(holder: AudioAndSubtitleViewHolder, position: Int) {
        holder.bindTo(optionsList[position], position, listener, configType, selectedItem, this)
    }

    fun updateSelectedItem(position: Int) {
        // Refreshing both the old and the new row moves the check mark: with 2 selected and row 5
        // clicked, rows 2 and 5 rebind.
        notifyItemChanged(selectedItem)
        selectedItem = position
        notifyItemChanged(selectedItem)
    }

    inner  class AudioAndSubtitleViewHolder(var item: AudioAndSubtitleView): RecyclerView.ViewHolder(item) {
        fun bindTo(
                option: Pair<String, String>, position: Int,
                listener: AudioAndSubtitleConfigListener, configType: ConfigType,
                selectedItem: Int, audioAndSubtitleAdapter: AudioAndSubtitleAdapter) {
            item.bindTo(option, position, listener, configType, selectedItem, audioAndSubtitleAdapter)
        }
    }
}

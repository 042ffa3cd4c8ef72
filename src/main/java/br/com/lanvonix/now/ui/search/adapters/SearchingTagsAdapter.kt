/*
 * Shows a fixed list of tag strings in a RecyclerView, one row per string, by inflating
 * search_tag_list_item and writing each string into its tagName TextView.
 */
package br.com.lanvonix.now.ui.search.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.lanvonix.now.R

class SearchingTagsAdapter(private val items: List<String>, private val content: Context) : RecyclerView.Adapter<SearchingTagsAdapter.SearchingTagsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchingTagsAdapter.SearchingTagsViewHolder {
        val inflater = LayoutInflater.from(content)
        // Passing the parent with attachToRoot false gives the row its layout parameters and
        // leaves RecyclerView to attach it.
        val view = inflater.inflate(R.layout.search_tag_list_item, parent, false)

        return SearchingTagsViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SearchingTagsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class SearchingTagsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The TextView is looked up again on every bind instead of being kept in the holder.
         */
        fun bind(tag: String) {
            (itemView.findViewById(R.id.tagName) as TextView).text = tag
        }
    }
}

/*
 * Supplies the rows of a search suggestion list, showing each Suggestion title with the first
 * case-insensitive match of the current query set in bold. Both autoCompleteList and currentQuery
 * are lateinit, so they must be assigned before the list asks for a count or a row. Each row is
 * inflated once and then reused, and its TextView is kept in a holder stored in the view's tag.
 */
package br.com.lanvonix.now.ui.search.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Suggestion

class SearchAutoCompleteAdapter(val context: Context) : BaseAdapter() {

    lateinit var autoCompleteList: List<Suggestion>

    lateinit var currentQuery: String

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mConvertView = convertView
        val holder: AutoCompleteViewHolder
        if (mConvertView == null) {
            mConvertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_list_item, parent, false)
            holder = AutoCompleteViewHolder(mConvertView)
            mConvertView!!.tag = holder
        } else {
            holder = mConvertView.tag as AutoCompleteViewHolder
        }

        val currentItem = autoCompleteList[position].title
        // The field itself is lowercased, so every later call sees the lowered query.
        currentQuery = currentQuery.toLowerCase()
        if (currentItem.toLowerCase().contains(currentQuery)) {
            val boldItem = convertToBold(currentItem)
            holder.label.setText(boldItem)
        } else {
            holder.label.setText(currentItem)
        }

        return mConvertView
    }

    /**
     * The bold span starts at the query's first index in the lowercased title and ends at that
     * index plus the query length; for the title "Breaking News" and the query "news", the span
     * runs from 9 to 13 and covers "News".
     */
    private fun convertToBold(currentItem: String): Spannable {
        val newItemString = SpannableString(currentItem)
        val bss = StyleSpan(Typeface.BOLD)
        newItemString.setSpan(bss, currentItem.toLowerCase().indexOf(currentQuery.toLowerCase()),
                currentItem.toLowerCase().indexOf(currentQuery.toLowerCase()) + currentQuery.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return newItemString
    }

    override fun getItem(position: Int): Any {
        return autoCompleteList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return autoCompleteList.size
    }

    private class AutoCompleteViewHolder(view: View?) {
        val label: TextView

        init {
            label = view?.findViewById(R.id.search_auto_complete_item_view) as TextView
        }
    }
}

/*
 * Feeds contract descriptions to a RecyclerView as radio-button rows and tracks which single row
 * is checked. A tap on a row calls updateSelectedItem, which stores the position and rebinds every
 * row so only that one shows as checked; the row itself then passes the tap on to the listener.
 */
package br.com.lanvonix.now.ui.login.contractSelection

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.login.listeners.ContractSelectListener

import java.util.ArrayList

class ContractSelectionAdapter(val context: Context?,
                               val contractList: ArrayList<String>,
                               val listener: ContractSelectListener): RecyclerView.Adapter<ContractSelectionAdapter.ContractSelectionViewHolder>() {

    /**
     * -1 matches no position, so no row is checked until the first tap.
     */
    private var selectedItemPosition: Int = -1

    class ContractSelectionViewHolder(var item: ContractSelectionView) : RecyclerView.ViewHolder(item) {
        internal fun bindTo(contract: String, position: Int, contractSelectionAdapter: ContractSelectionAdapter, selectedItemPosition: Int,
                   listener: ContractSelectListener) = item.bindTo(contract, position, contractSelectionAdapter, selectedItemPosition, listener)
    }

    /**
     * The root of contract_item_view must be a ContractSelectionView, or the cast fails when the
     * first row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContractSelectionViewHolder =
            ContractSelectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contract_item_view, parent, false) as ContractSelectionView)

    override fun getItemCount(): Int = contractList.size

    fun updateSelectedItem(position: Int) {
        selectedItemPosition = position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContractSelectionViewHolder, position: Int) {
        val contract = contractList[position]
        holder.bindTo(contract, position, this, selectedItemPosition, listener)
    }

}

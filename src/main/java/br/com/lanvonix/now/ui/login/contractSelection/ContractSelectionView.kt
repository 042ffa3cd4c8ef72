/*
 * Row view for the contract list that puts a description on its radio button and checks it only
 * when its position equals the adapter's selected one. A tap first tells the adapter, which
 * rebinds every row, and then reports the position to the listener.
 */
package br.com.lanvonix.now.ui.login.contractSelection

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton

import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.login.listeners.ContractSelectListener

class ContractSelectionView : LinearLayout {

    /**
     * Position of the current binding; the click listener reads this field, so a recycled view
     * reports its latest position.
     */
    private var itemSelectedPosition: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    fun bindTo(contractDescription: String, position: Int, contractSelectionAdapter: ContractSelectionAdapter, selectedItemPosition: Int, listener: ContractSelectListener) {

        findViewById<RadioButton>(R.id.contract_item_radio_button).text = contractDescription
        itemSelectedPosition = position

        // Rows are recycled, so a reused view may still show the check from an earlier position;
        // clearing it first leaves only the selected row checked.
        if (findViewById<RadioButton>(R.id.contract_item_radio_button).isChecked) {
            findViewById<RadioButton>(R.id.contract_item_radio_button).isChecked = false
        }

        if (selectedItemPosition == itemSelectedPosition)
            findViewById<RadioButton>(R.id.contract_item_radio_button).isChecked = true

        findViewById<RadioButton>(R.id.contract_item_radio_button).setOnClickListener {
            contractSelectionAdapter.updateSelectedItem(itemSelectedPosition)
            listener.onContractViewSelect(itemSelectedPosition)
        }
    }
}

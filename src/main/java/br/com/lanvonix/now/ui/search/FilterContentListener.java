/*
 * Callbacks from filter views. Sub-item taps arrive through onContentSubItemChecked.
 */
package br.com.lanvonix.now.ui.search;

import br.com.lanvonix.now.ui.filter.FilterType;

public interface FilterContentListener {

    void onContentSubItemChecked(FilterType.FilterSubItem subItem);

    void onFilterClick();

    void onCloseButtonClick();

}

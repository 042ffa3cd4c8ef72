/*
 * Live screen tabs in pager order, HIGHLIGHT first and GUIDE second. Each constant supplies its
 * tab title resource. Both getValue and getPosition give 0 for HIGHLIGHT and 1 for GUIDE.
 */
package br.com.lanvonix.now.ui.epg;

import android.support.annotation.StringRes;

import br.com.lanvonix.now.R;

public enum LiveListType {
    HIGHLIGHT,
    GUIDE;

    @StringRes
    public int getTitleResource() {
        switch (this) {
            case HIGHLIGHT:
                return R.string.live_epg_tab1;
            case GUIDE:
                return R.string.live_epg_tab2;
            default:
                return 0;
        }
    }

    public int getValue() {
        // Because this uses ordinal, reordering the constants changes the value.
        return this.ordinal();
    }

    public int getPosition() {
        switch (this) {
            case GUIDE:
                return 1;
            case HIGHLIGHT:
                return 0;
            default:
                return 0;
        }
    }
}

/*
 * Names the two live options tabs and maps each to its title string and to a number.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.support.annotation.StringRes;

import br.com.lanvonix.now.R;

public enum LiveOptionListType {

    FILTER, SEARCH;

    @StringRes
    public int getTitleResource() {
        switch (this) {
            case FILTER:
                return R.string.live_epg_live_options_filter;
            case SEARCH:
                return R.string.live_epg_live_options_search;
        }

        // Neither constant reaches this line; the compiler needs a return after the switch.
        return 0;
    }

    public int getValue() {
        return ordinal();
    }

    /**
     * FILTER gives 1 and SEARCH 0, the reverse of getValue.
     */
    public int getPosition() {
        switch (this) {
            case FILTER:
                return 1;
        }

        return 0;
    }
}

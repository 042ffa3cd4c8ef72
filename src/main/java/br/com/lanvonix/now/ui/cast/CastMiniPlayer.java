/*
 * Adjusts the cast mini controller's text: after the base fragment builds its layout, the title
 * and subtitle views found in it get fixed sizes of 15 and 12 sp.
 */
package br.com.lanvonix.now.ui.cast;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

/**
 * A mini-controller fragment with custom title and subtitle text sizes.
 */
public class CastMiniPlayer extends MiniControllerFragment {

    TextView title;
    TextView subtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up in the layout the base class returns, so their ids must come
        // from that layout; sizes in sp scale with the user's font setting.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        title = ButterKnife.findById(v, R.id.title_view);
        subtitle = ButterKnife.findById(v, R.id.subtitle_view);

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        return v;
    }
}

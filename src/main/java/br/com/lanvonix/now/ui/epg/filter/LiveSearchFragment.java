/*
 * Inflates the live search layout and binds it, adding no views or listeners of its own.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.BaseFragment;

import butterknife.ButterKnife;

public class LiveSearchFragment extends BaseFragment {

    public static LiveFilterFragment newInstance() {
        return new LiveFilterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_search, container, false);
        // This class declares no annotated fields to fill; the returned unbinder goes into the
        // inherited unbinder field.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }
}

/*
 * Shows a no-connection screen with a single retry button and forwards taps on it to whichever
 * NoConnectionListener has been set.
 */
package br.com.lanvonix.now.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.BindView;
import butterknife.ButterKnife;

public class NoConnectionFragment extends BaseFragment {

    private NoConnectionListener noConnectionListener;

    @BindView(R.id.fragment_no_connection_button)
    CenteredIconTextButton fragmentNoConnectionButton;

    /**
     * The arguments bundle is empty, because the fragment takes no parameters.
     */
    public static NoConnectionFragment newInstance() {
        Bundle args = new Bundle();

        NoConnectionFragment fragment = new NoConnectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_connection_fragment, container, false);
        ButterKnife.bind(this, view);

        fragmentNoConnectionButton.setOnClickListener(v -> {
            // Taps are ignored if no listener has been set or if it was set to null.
            if (noConnectionListener != null) {
                noConnectionListener.onRetry();
            }
        });

        return view;
    }

    /**
     * Can be called before or after the view exists, because the click handler reads the field at
     * tap time, not when it is attached.
     */
    public void setNoConnectionListener(NoConnectionListener noConnectionListener) {
        this.noConnectionListener = noConnectionListener;
    }
}

/*
 * Shows a network error message with a retry button. Pressing retry hides the message and the
 * button and emits an item on the shared ObserverHelper subject, which other code can observe to
 * try again.
 */
package br.com.lanvonix.now.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

public class NetworkErrorFragment extends BaseFragment {

    private static final String ERROR_MESSAGE = "ErrorMessage";

    @BindView(R.id.fragment_network_error_message)
    TextView errorMessage;

    @BindView(R.id.fragment_home_loading_view)
    ProgressView loadingView;

    @BindView(R.id.retry_button)
    Button retryButton;

    public NetworkErrorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_error_fragment, container, false);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // Requires arguments supplied by newInstance; the plain constructor leaves getArguments
        // null.
        errorMessage.setText(args.getString(ERROR_MESSAGE));

        retryButton.setOnClickListener(view1 -> {
            loadingView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            ObserverHelper.getInstance().getPublishSubject().onNext(this.onNext());
        });
        return view;
    }

    /**
     * Hides the loading view again and supplies the placeholder object emitted on the subject.
     */
    private Object onNext() {
        loadingView.setVisibility(View.GONE);
        return new Object();
    }

    /**
     * The message travels in the arguments bundle under ERROR_MESSAGE, which lets the system
     * restore it when it recreates the fragment.
     */
    public static NetworkErrorFragment newInstance(String errorMessage) {

        final Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE, errorMessage);
        NetworkErrorFragment networkErrorFragment = new NetworkErrorFragment();
        networkErrorFragment.setArguments(args);

        return networkErrorFragment;
    }
}

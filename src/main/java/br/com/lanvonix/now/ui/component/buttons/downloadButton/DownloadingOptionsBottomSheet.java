/*
 * Shows a bottom sheet of actions for a content item whose download is in progress. newInstance
 * stores the content in the fragment arguments, and onCreateView reads it back, inflates the
 * layout and binds the views. onViewCreated then sets the title and routes each button tap to the
 * listener set through setOnOptionSelectedListener. The listener is held only in a plain field and
 * is not saved, so taps made before it is set are ignored.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadingOptionsBottomSheetListener;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

public class DownloadingOptionsBottomSheet extends BottomSheetDialogFragment {
    @BindView(R.id.bottom_sheet_title)
    TextView bottomSheetTitle;
    @BindView(R.id.bottom_sheet_pause_button)
    TextView bottonSheetPauseButton;
    @BindView(R.id.bottom_sheet_stop_button)
    TextView bottonSheetStopButton;
    @BindView(R.id.bottom_sheet_open_offline_content_button)
    TextView bottonSheetOpenOfflineContentButton;

    private static final String CONTENT = "content";
    private DownloadingOptionsBottomSheetListener listener;
    private Content content;

    /**
     * Putting the content in the arguments lets the framework recreate the fragment with the same
     * Content. Callers must create the sheet here, because onCreateView reads getArguments()
     * without a null check.
     */
    public static DownloadingOptionsBottomSheet newInstance(Content content) {
        DownloadingOptionsBottomSheet bottomSheetFragment = new DownloadingOptionsBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT, content);
        bottomSheetFragment.setArguments(args);
        return bottomSheetFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = getArguments().getParcelable(CONTENT);
        View view = inflater.inflate(R.layout.fragment_downloading_options_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        // Forces the sheet fully open when the dialog appears, so every button shows at once
        // instead of only the collapsed peek height.
        getDialog().setOnShowListener(dialog -> {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    View bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
        );
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null content is not an Episode, so it takes the else branch and fails on getTitle;
        // newInstance must therefore receive a non-null value.
        if (content instanceof Episode) {
            bottomSheetTitle.setText(EpisodeHelper.getCompleteEpisodeSubtitle(getContext(), (Episode) content));
        } else {
            bottomSheetTitle.setText(content.getTitle());
        }
        bottonSheetPauseButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onPauseSelected();
            }
        });
        bottonSheetStopButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onStopSelected();
            }
        });
        bottonSheetOpenOfflineContentButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onOpenOfflineContentsSelected();
            }
        });
    }

    public void setOnOptionSelectedListener(DownloadingOptionsBottomSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dismisses the sheet and runs the removal immediately, before state is saved. This keeps
        // the sheet from being restored after recreation without its listener, which is not part
        // of the saved state.
        dismissAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        super.onSaveInstanceState(outState);
    }
}

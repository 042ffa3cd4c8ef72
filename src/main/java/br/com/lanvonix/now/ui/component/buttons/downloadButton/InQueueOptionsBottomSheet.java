/*
 * Shows a bottom sheet of actions for a content item waiting in the download queue. newInstance
 * puts the content into the fragment arguments, and onCreateView reads it back, inflates the
 * in-queue layout and binds the views. onViewCreated sets the title and forwards taps to the
 * listener given to setOnOptionSelectedListener. Unlike the downloading sheet, the view bound to
 * the pause button id reports onStartSelected.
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
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.InQueueOptionsBottomSheetListener;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

public class InQueueOptionsBottomSheet extends BottomSheetDialogFragment {
    @BindView(R.id.bottom_sheet_title)
    TextView bottomSheetTitle;
    @BindView(R.id.bottom_sheet_pause_button)
    TextView bottonSheetPauseButton;
    @BindView(R.id.bottom_sheet_stop_button)
    TextView bottonSheetStopButton;
    @BindView(R.id.bottom_sheet_open_offline_content_button)
    TextView bottonSheetOpenOfflineContentButton;

    private static final String CONTENT = "content";
    private InQueueOptionsBottomSheetListener listener;
    private Content content;

    /**
     * The Content travels in the arguments so that a recreated fragment still finds it. Callers
     * must create the sheet here, since onCreateView calls getArguments() without checking for
     * null.
     */
    public static InQueueOptionsBottomSheet newInstance(Content content) {
        InQueueOptionsBottomSheet bottomSheetFragment = new InQueueOptionsBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT, content);
        bottomSheetFragment.setArguments(args);
        return bottomSheetFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = getArguments().getParcelable(CONTENT);
        View view = inflater.inflate(R.layout.fragment_in_queue_options_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        // Expands the sheet as soon as the dialog is shown, so all three actions are visible
        // without dragging.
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
        // An episode gets a composed subtitle from EpisodeHelper, and any other content uses its
        // plain title. A null content fails here on getTitle.
        if (content instanceof Episode) {
            bottomSheetTitle.setText(EpisodeHelper.getCompleteEpisodeSubtitle(getContext(), (Episode) content));
        } else {
            bottomSheetTitle.setText(content.getTitle());
        }
        // Each tap does nothing until setOnOptionSelectedListener has been called.
        bottonSheetPauseButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onStartSelected();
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

    public void setOnOptionSelectedListener(InQueueOptionsBottomSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Removes the sheet and executes the removal at once, before the superclass saves state.
        // The sheet is therefore never restored without its listener, which lives only in a field.
        dismissAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        super.onSaveInstanceState(outState);
    }
}

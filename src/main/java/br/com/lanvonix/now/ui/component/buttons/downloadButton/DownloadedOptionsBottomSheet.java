/*
 * Bottom sheet offering watch, remove and open-offline-contents actions for one downloaded
 * content. newInstance stores the content in the fragment arguments, and onCreateView reads it
 * back, binds the views and makes the sheet open fully expanded. onViewCreated fills the title and
 * routes each button to the optional DownloadedOptionsBottomSheetListener. The sheet dismisses
 * itself when its state is saved, and the view bindings are released when its view is destroyed.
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
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadedOptionsBottomSheetListener;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 *  Bottom sheet to be shown after clicking on a downloaded video
 */

public class DownloadedOptionsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Argument key under which newInstance stores the content and onCreateView reads it back.
     */
    private static final String CONTENT = "content";

    @BindView(R.id.bottom_sheet_title) TextView bottomSheetTitle;
    @BindView(R.id.bottom_sheet_subtitle) TextView bottomSheetSubtitle;
    @BindView(R.id.bottom_sheet_watch_button) TextView bottomSheetWatchButton;
    @BindView(R.id.bottom_sheet_cancel_button) TextView bottomSheetCancelButton;
    @BindView(R.id.bottom_sheet_open_offline_content_button) TextView bottomSheetOpenOfflineContentButton;
    private Unbinder unbinder;
    private Content content;
    private DownloadedOptionsBottomSheetListener listener;

    public static DownloadedOptionsBottomSheet newInstance(Content content) {
        DownloadedOptionsBottomSheet fragment = new DownloadedOptionsBottomSheet();
        Bundle args = new Bundle();
        // The content is passed as a Parcelable so it travels in the arguments bundle.
        args.putParcelable(CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.content = getArguments().getParcelable(CONTENT);
        View view = inflater.inflate(R.layout.fragment_downloaded_options_bottom_sheet, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        // When shown, the sheet's design_bottom_sheet container is put in the expanded state, so
        // all options are visible without dragging.
        this.getDialog().setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Episodes get the full episode subtitle from EpisodeHelper as the title; other content
        // uses its own title.
        if (this.content instanceof Episode) {
            this.bottomSheetTitle.setText(EpisodeHelper.getCompleteEpisodeSubtitle(getContext(), (Episode) this.content));
        } else {
            this.bottomSheetTitle.setText(this.content.getTitle());
        }

        //Watch button - It starts video playback
        this.bottomSheetWatchButton.setOnClickListener(view1 -> {
            // Each button ignores clicks when no listener has been set, and none of them dismisses
            // the sheet here.
            if (DownloadedOptionsBottomSheet.this.listener != null) {
                DownloadedOptionsBottomSheet.this.listener.onPlaySelected();
            }
        });

        // Cancel button - It asks for the download removal
        this.bottomSheetCancelButton.setOnClickListener(view1 -> {
            if (DownloadedOptionsBottomSheet.this.listener != null) {
                DownloadedOptionsBottomSheet.this.listener.onRemoveSelected();
            }
        });

        // Open offline contents button - It opens offline downloads page
        this.bottomSheetOpenOfflineContentButton.setOnClickListener(view1 -> {
            if (DownloadedOptionsBottomSheet.this.listener != null) {
                DownloadedOptionsBottomSheet.this.listener.onOpenOfflineContentsSelected();
            }
        });
    }

    /**
     * Set listener
     *
     * @param listener Listener
     */
    public void setOnOptionSelectedListener(DownloadedOptionsBottomSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dismissing with state loss allowed and flushing pending transactions before saving keeps
        // the sheet from being restored. The listener lives only in a field and would not come
        // back with a restored sheet.
        dismissAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds after super, releasing the bound views once the view is gone.
        this.unbinder.unbind();
    }
}

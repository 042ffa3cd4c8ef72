/*
 * Lets the user pick a download quality for a content item from four buttons. newInstance stores
 * the content in the fragment arguments, and onCreateView restores it, inflates the layout, binds
 * the views and arranges for the sheet to open fully. onViewCreated sets the title and wires each
 * button to report a fixed level to the listener given to setOnQualityListener. Nothing is
 * reported if no listener has been set, and the sheet removes itself whenever its state is saved.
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
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.MediaQualitySelectorBottomSheetListener;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MediaQualitySelectionBottomSheet extends BottomSheetDialogFragment {
    @BindView(R.id.bottom_sheet_title)
    TextView bottomSheetTitle;
    @BindView(R.id.bottom_sheet_low_quality_button)
    TextView bottomSheetLowQualityButton;
    @BindView(R.id.bottom_sheet_medium_quality_button)
    TextView bottomSheetMediumQualityButton;
    @BindView(R.id.bottom_sheet_high_quality_button)
    TextView bottomSheetHighQualityButton;
    @BindView(R.id.bottom_sheet_very_high_quality_button)
    TextView bottomSheetVeryHighQualityButton;

    private static final String CONTENT = "content";
    private MediaQualitySelectorBottomSheetListener listener;
    private Content content;

    /**
     * Content must be non-null and the sheet must be created here. onCreateView reads
     * getArguments() directly, and onViewCreated calls getTitle on any non-episode content.
     */
    public static MediaQualitySelectionBottomSheet newInstance(Content content) {
        MediaQualitySelectionBottomSheet bottomSheetFragment = new MediaQualitySelectionBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT, content);
        bottomSheetFragment.setArguments(args);
        return bottomSheetFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = getArguments().getParcelable(CONTENT);
        View view = inflater.inflate(R.layout.fragment_media_quality_selection_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        // Runs each time the dialog is shown. It finds the support library's bottom sheet
        // container inside the dialog and sets its behavior to expanded, so the four quality
        // options are not cut off at the collapsed peek height.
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
        // For an episode, the title is the full subtitle from EpisodeHelper, not the content
        // title.
        if (content instanceof Episode) {
            bottomSheetTitle.setText(EpisodeHelper.getCompleteEpisodeSubtitle(getContext(), (Episode) content));
        } else {
            bottomSheetTitle.setText(content.getTitle());
        }
        // Quality levels: 0 low, 1 medium, 2 high, 3 very high
        bottomSheetLowQualityButton.setOnClickListener(v -> {
            // Each button passes its level as a literal tied to its view id. Reordering the
            // buttons in the layout therefore does not change what a tap reports; the mapping
            // lives only in these four lambdas.
            if (null != listener) {
                listener.onQualitySelected(0);
            }
        });
        bottomSheetMediumQualityButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onQualitySelected(1);
            }
        });
        bottomSheetHighQualityButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onQualitySelected(2);
            }
        });
        bottomSheetVeryHighQualityButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onQualitySelected(3);
            }
        });
    }

    public void setOnQualityListener(MediaQualitySelectorBottomSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dismissing the sheet and executing the pending removal before the superclass saves state
        // keeps it from being restored later without its listener, which is held only in a field.
        dismissAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        super.onSaveInstanceState(outState);
    }
}

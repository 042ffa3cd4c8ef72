/*
 * Shows and drives the download state of one piece of content. Construction inflates the layout
 * and binds the icon, label and both progress bars; init(context, content, product) must then be
 * called so a DownloadHelper is created, the click handler attached and the current state
 * requested. The helper reports back through onDownloadStateChanged, which routes each state to a
 * method that swaps icon, progress bar and label and records currentState, and taps are dispatched
 * on currentState back to the helper. Detaching from the window drops the helper and listener,
 * after which updateState does nothing until init runs again.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.dorsafen.download.DownloadHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadHelperListener;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadButtonListener;

import butterknife.ButterKnife;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.rey.material.widget.ProgressView;
import com.transitionseverywhere.TransitionManager;

public class DetailsDownloadButton extends LinearLayout implements DownloadHelperListener {

    // General
    private Drawable drawable;
    private CharSequence text;
    /**
     * Set by init; the preparing, queued and downloading states format their labels through it, so
     * those states rely on init having run.
     */
    private Context context;

    // Views
    private TextView centeredText;
    private ImageView centeredIcon;
    private ProgressView indeterminateProgressBar;
    private CircleProgressBar determinateProgressBar;
    private PercentRelativeLayout button;

    // Button logic
    private DownloadHelper downloadHelper;
    /**
     * Starts as AVAILABLE_TO_DOWNLOAD, so a first report of that state changes nothing and the XML
     * icon and text stay; the progress states compare against it to skip repeated layout changes.
     */
    private DownloadButtonStateType currentState = DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD;
    private Content content;

    //Listeners
    protected DownloadButtonListener downloadButtonListener;

    public DetailsDownloadButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defineAttrs(attrs);
    }

    public DetailsDownloadButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    /**
     * Reads the label from index 0 and the icon from index 1, recycles the array, then inflates
     * and binds the views through init.
     */
    protected void defineAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        text = a.getText(0);
        drawable = a.getDrawable(1);
        a.recycle();

        init();
    }

    public void init() {
        // Inflate the view from the layout resource
        View view = inflate(getContext(), R.layout.details_download_button, this);
        centeredText = ButterKnife.findById(view, R.id.details_custom_button_text);
        centeredText.setText(text);
        centeredIcon = ButterKnife.findById(view, R.id.centered_icon);
        button = ButterKnife.findById(view, R.id.details_download_button);
        centeredIcon.setImageDrawable(drawable);
        indeterminateProgressBar = ButterKnife.findById(view, R.id.indeterminate_progress_bar);
        determinateProgressBar = ButterKnife.findById(view, R.id.determinate_progress_bar);
        setClickable(true);
    }

    /**
     * Init method to be called to setup the download button state based on the content & product information
     * @param context
     * @param newContent
     * @param product
     */
    public void init(Context context, Content newContent, Product product) {
        // Content and context are replaced on every call, but the helper is built only once, so a
        // later call with other content or product keeps the first helper and only asks it to
        // refresh the state.
        this.content = newContent;
        this.context = context;

        if (downloadHelper == null) {
            this.downloadHelper = new DownloadHelper(context, content, product, this);
            // Click handling is attached together with the first helper, so taps do nothing before
            // init.
            this.setupClickBehavior();
        }

        // The helper answers through onDownloadStateChanged, which applies the state to the views.
        downloadHelper.setupState();
    }

    @Override
    public void onDownloadStateChanged(DownloadButtonStateType downloadButtonState, int downloadPercentage, String remainingMinutes) {
        setupState(downloadButtonState, downloadPercentage, remainingMinutes);
    }

    @Override
    public void onDownloadRemoved() {
        Toast.makeText(getContext(), R.string.download_removed, Toast.LENGTH_LONG).show();
        if (downloadButtonListener != null) {
            downloadButtonListener.onDownloadRemoved();
        }
    }

    @Override
    public void onDownloadAdded(DownloadInfo downloadInfo) {
        // Not used in this case
    }

    /**
     * A null state is ignored. IN_QUEUE, DOWNLOADING and PAUSED pass the percentage to the
     * determinate bar, and IN_QUEUE and DOWNLOADING also format the remaining minutes into the
     * label; the other states ignore both values.
     */
    private void setupState(DownloadButtonStateType downloadButtonState, int downloadPercentage, String remainingMinutes) {
        if (downloadButtonState == null)
            return;

        switch (downloadButtonState) {
            case AVAILABLE_TO_DOWNLOAD:
                availableToDownloadState();
                break;
            case IN_QUEUE:
                inQueueState(downloadPercentage, remainingMinutes);
                break;
            case PREPARING:
                indeterminateDownloadingState();
                break;
            case DOWNLOADING:
                determinateDownloadingState(downloadPercentage, remainingMinutes);
                break;
            case FAILED:
                failedState();
                break;
            case PAUSED:
                pauseState(downloadPercentage);
                break;
            case DOWNLOADED:
                downloadedState();
                break;
            case DOWNLOADED_EXPIRED:
                downloadExpiredState();
                break;
        }
    }

    public void setDownloadButtonListener(DownloadButtonListener listener) {
        this.downloadButtonListener = listener;
    }

    private void setupClickBehavior() {
        // Each tap dispatches on currentState, the last state applied by setupState, so the action
        // matches what the button shows. PREPARING has no case, so taps while preparing do
        // nothing, as do taps after detach while the helper is null.
        button.setOnClickListener(v -> {
            if (downloadHelper == null)
                return;
            switch (currentState) {
                case AVAILABLE_TO_DOWNLOAD:
                    // Start download
                    downloadHelper.startDownload();
                    break;
                case IN_QUEUE:
                    // Show in queue options
                    downloadHelper.showInQueueOptionsBottomSheet();
                    break;
                case DOWNLOADING:
                    // Show downloading options
                    downloadHelper.showDownloadingOptionsBottomSheet();
                    break;
                case FAILED:
                    // Retry download
                    downloadHelper.retryDownload();
                    break;
                case PAUSED:
                    // Resume download
                    downloadHelper.resumeDownload();
                    break;
                case DOWNLOADED:
                    // Show downloaded options
                    downloadHelper.showDownloadedOptionsBottomSheet();
                    break;
                case DOWNLOADED_EXPIRED:
                    // Show remove download confirmation dialog
                    downloadHelper.showRemoveDownloadConfirmationDialog();
                    break;
            }
        });
    }

    private void availableToDownloadState() {
        // Resets the progress to 0 before hiding the determinate bar, so a later download starts
        // from an empty circle, and restores the download icon hidden by the progress states.
        if (currentState != DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD) {
            currentState = DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD;
            // Coming from another state, hide the progress bars
            indeterminateProgressBar.setVisibility(View.GONE);
            determinateProgressBar.setProgress(0);
            determinateProgressBar.setVisibility(View.GONE);
            // And show icon
            centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_download_white_24dp, null));
            centeredIcon.setVisibility(View.VISIBLE);
            // Last, prepare text for new state
            centeredText.setText(R.string.download_button_available_state);
        }
    }

    private void indeterminateDownloadingState() {
        // Entering PREPARING hides the icon and the determinate bar and reveals the spinner inside
        // a delayed transition on the button container; repeated PREPARING reports leave the views
        // alone.
        if (currentState != DownloadButtonStateType.PREPARING) {
            currentState = DownloadButtonStateType.PREPARING;

            // Hide icon to give space to progress bar
            centeredIcon.setVisibility(View.GONE);
            // Hide determinate progress bar
            determinateProgressBar.setVisibility(View.GONE);

            // Then, we show the progress view and give some time to the transation to complete
            TransitionManager.beginDelayedTransition(button);
            indeterminateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(button);

            // Last, prepare text for new state
            centeredText.setText(context.getResources().getString(R.string.download_button_preparing_state));
        }
    }

    private void determinateDownloadingState(int downloadPercentage, String remainingMinutes) {
        // Layout changes happen only on entry to DOWNLOADING, but the label and progress are
        // refreshed on every report. Example: a report of 42 with remaining minutes "5" passes 42
        // to setProgress and formats "5" into the downloading string.
        if (currentState != DownloadButtonStateType.DOWNLOADING) {
            currentState = DownloadButtonStateType.DOWNLOADING;

            // Hide icon to give space to progress bar
            centeredIcon.setVisibility(View.GONE);
            // Hide indeterminate progress bar
            indeterminateProgressBar.setVisibility(View.GONE);

            // Then, we show the progress view and give some time to the transation to complete
            TransitionManager.beginDelayedTransition(button);
            determinateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(button);
        }
        centeredText.setText(context.getResources().getString(R.string.download_button_downloading_state, remainingMinutes));

        determinateProgressBar.setProgress(downloadPercentage);
    }

    private void pauseState(int downloadPercentage) {
        // The paused label is set only on entry, unlike DOWNLOADING; later reports only move the
        // progress, and the determinate bar stays visible with the last value.
        if (currentState != DownloadButtonStateType.PAUSED) {
            currentState = DownloadButtonStateType.PAUSED;
            // Hide icon to give space to progress bar
            centeredIcon.setVisibility(View.GONE);
            // Hide indeterminate progress bar
            indeterminateProgressBar.setVisibility(View.GONE);

            // Then, we show the progress view and give some time to the transation to complete
            TransitionManager.beginDelayedTransition(button);
            determinateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(button);

            // Last, prepare text for new state
            centeredText.setText(R.string.download_button_pause_state);
        }
        determinateProgressBar.setProgress(downloadPercentage);
    }

    private void inQueueState(int downloadPercentage, String remainingMinutes) {
        // Queued items use the determinate bar, not the spinner, so earlier progress stays
        // visible; the label with remaining minutes and the progress are refreshed on every
        // report.
        if (currentState != DownloadButtonStateType.IN_QUEUE) {
            currentState = DownloadButtonStateType.IN_QUEUE;

            // Hide indeterminate progress bar
            indeterminateProgressBar.setVisibility(View.GONE);
            // Hide icon to give space to progress bar
            centeredIcon.setVisibility(View.GONE);

            // Then, we show the progress view and give some time to the transation to complete
            TransitionManager.beginDelayedTransition(button);
            determinateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(button);
        }
        centeredText.setText(context.getResources().getString(R.string.download_button_in_queue_state, remainingMinutes));

        determinateProgressBar.setProgress(downloadPercentage);
    }

    private void failedState() {
        // Has no change check, so every report reapplies icon, visibility and label. The
        // determinate bar is hidden but keeps its progress value, unlike the available state,
        // which resets it to 0.
        currentState = DownloadButtonStateType.FAILED;

        // Hide both progress bars
        indeterminateProgressBar.setVisibility(View.GONE);
        determinateProgressBar.setVisibility(View.GONE);

        // And show icon
        centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_refresh_yellow_24dp, null));
        TransitionManager.beginDelayedTransition(button);
        centeredIcon.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(button);

        // Last, prepare text for new state
        centeredText.setText(R.string.all_download_button_failed_state);
    }

    private void downloadedState() {
        // Applied on every report like the failed state; the checked icon is set before the bars
        // are hidden and the icon is shown.
        currentState = DownloadButtonStateType.DOWNLOADED;

        centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checked_blue, null));
        // Hide both progress bars
        indeterminateProgressBar.setVisibility(View.GONE);
        determinateProgressBar.setVisibility(View.GONE);

        // And show icon
        TransitionManager.beginDelayedTransition(button);
        centeredIcon.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(button);

        centeredText.setText(R.string.download_button_downloaded_state);
    }

    private void downloadExpiredState() {
        // Shows a delete icon and the remove label, matching the tap action for this state, which
        // asks to confirm removing the download.
        currentState = DownloadButtonStateType.DOWNLOADED_EXPIRED;

        centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_white_24dp, null));
        // Hide both progress bars
        indeterminateProgressBar.setVisibility(View.GONE);
        determinateProgressBar.setVisibility(View.GONE);

        // And show icon
        TransitionManager.beginDelayedTransition(button);
        centeredIcon.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(button);

        centeredText.setText(R.string.download_button_remove_state);
    }

    /**
     * Asks the helper for a fresh state report; does nothing before init or after detach.
     */
    public void updateState() {
        if (downloadHelper != null) {
            downloadHelper.setupState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes the helper and clears it and the listener, so no state reports reach a
        // detached view. The click listener stays on the button but returns early until init
        // builds a new helper.
        if (downloadHelper != null) {
            downloadHelper.unsubscribeSubjects();
            downloadHelper = null;
            downloadButtonListener = null;
        }
        super.onDetachedFromWindow();
    }
}

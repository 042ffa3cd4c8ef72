/*
 * Shows a download control with an icon, a caption and two progress indicators, and keeps it in
 * step with a DownloadHelper. The caption and icon come from XML attributes at inflation.
 * init(Context, Content, Product) then binds the content and product, creates the helper and wires
 * the click handler. The helper reports states through onDownloadStateChanged, which routes each
 * state to a method that swaps the visible views and records currentState. Clicks read
 * currentState to pick the helper action. Detaching releases the helper and attaching rebuilds it,
 * and an optional DownloadButtonListener hears about completion and removal.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class DownloadButton extends RelativeLayout implements DownloadHelperListener {

    private ProgressView indeterminateProgressBar;
    private CircleProgressBar determinateProgressBar;
    private RelativeLayout downloadButton;
    private ImageView centeredIcon;
    private TextView centeredText;
    private RelativeLayout relativeCenteredButton;
    private Content content;
    private Product product;
    /**
     * Set only by init(Context, Content, Product); the preparing, downloading and in-queue states
     * read their strings through it, so those states need the runtime init first.
     */
    private Context context;
    /**
     * Null before the runtime init and again after detach; updateState and the attach hook test
     * for that.
     */
    private DownloadHelper downloadHelper;
    private CharSequence text;
    private Drawable drawable;

    /**
     * Starts as AVAILABLE_TO_DOWNLOAD, so the first AVAILABLE_TO_DOWNLOAD report changes nothing
     * and the icon and caption from the XML attributes stay on screen; each guarded state method
     * compares against this value to decide whether to swap views.
     */
    private DownloadButtonStateType currentState = DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD;
    /**
     * Optional; it is cleared on detach when a helper existed, so it has to be set again after
     * reattaching to keep receiving completion and removal events.
     */
    protected DownloadButtonListener downloadButtonListener;

    public DownloadButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defineAttrs(attrs);
    }

    public DownloadButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    protected void defineAttrs(AttributeSet attrs) {
        // Index 0 of the IconTextButton styleable is read as the caption and index 1 as the icon;
        // either is null when its attribute is absent. The array is recycled before init()
        // inflates the layout.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        this.text = a.getText(0);
        this.drawable = a.getDrawable(1);
        a.recycle();
        init();
    }

    /**
     * Init when class is instantiated at the xml
     */
    public void init() {
        // Inflates into this layout itself, so the found views are children of this button.
        // relativeCenteredButton and downloadButton are both looked up by the download_button id:
        // the first takes the clicks, the second is the root of the transitions.
        View view = inflate(getContext(), R.layout.download_button, this);
        this.centeredText = (TextView) ButterKnife.findById(view, R.id.centered_text);
        this.centeredText.setText(this.text);
        this.centeredIcon = (ImageView) ButterKnife.findById(view, R.id.centered_icon);
        this.relativeCenteredButton = (RelativeLayout) ButterKnife.findById(view, R.id.download_button);
        this.centeredIcon.setImageDrawable(this.drawable);
        this.indeterminateProgressBar = (ProgressView) ButterKnife.findById(view, R.id.indeterminate_progress_bar);
        this.determinateProgressBar = (CircleProgressBar) ButterKnife.findById(view, R.id.determinate_progress_bar);
        this.downloadButton = (RelativeLayout) ButterKnife.findById(view, R.id.download_button);
        this.setClickable(true);
    }

    /**
     * Init when class is instantiated at the runtime
     *
     * @param context  Activity context
     * @param content  Content
     * @param product  Product
     */
    public void init(Context context, Content content, Product product){
        this.content = content;
        this.context = context;
        this.product = product;

        // The helper and the click listener are created on every call. A previous helper is
        // released first, so a rebound button follows the new content and product.
        if (downloadHelper != null) {
            downloadHelper.unsubscribeSubjects();
        }
        downloadHelper = new DownloadHelper(context, this.content, product, this);
        // The click handler reads currentState at click time rather than capturing it, so it keeps
        // working as later reports change the state.
        setupClickBehavior();
        downloadHelper.setupState();
    }

    @Override
    public void onDownloadStateChanged(DownloadButtonStateType downloadButtonType, int progress, String remainingTime) {
        // Every helper report passes through here; progress and remainingTime are used only by the
        // in-queue, downloading and paused states.
        setupState(downloadButtonType, progress, remainingTime);
    }

    @Override
    public void onDownloadAdded(DownloadInfo download) {
    }

    @Override
    public void onDownloadRemoved() {
        // Shows a long toast first, then tells the listener, if one is set, that the download was
        // removed.
        Toast.makeText(this.getContext(), R.string.download_removed, Toast.LENGTH_LONG).show();
        if (this.downloadButtonListener != null) {
            this.downloadButtonListener.onDownloadRemoved();
        }
    }

    /**
     * Changes the button state and define its text and progress.
     *
     * @param downloadButtonType State type.
     * @param progress           Download progress.
     */
    private void setupState(DownloadButtonStateType downloadButtonType, int progress, String remainingTime) {
        // A null state is ignored and leaves the button as it is.
        if (downloadButtonType != null) {
            switch (downloadButtonType) {
                case AVAILABLE_TO_DOWNLOAD:
                    this.availableToDownloadState();
                    break;
                case IN_QUEUE:
                    this.inQueueState(progress, remainingTime);
                    break;
                case PREPARING:
                    this.indeterminateDownloadingState();
                    break;
                case DOWNLOADING:
                    this.determinateDownloadingState(progress, remainingTime);
                    break;
                case FAILED:
                    this.failedState();
                    break;
                case PAUSED:
                    this.pauseState(progress);
                    break;
                case DOWNLOADED:
                    this.downloadedState();
                    break;
                case DOWNLOADED_EXPIRED:
                    this.downloadExpiredState();
                    break;
            }
        }
    }

    public void setDownloadButtonListener(DownloadButtonListener downloadButtonListener) {
        this.downloadButtonListener = downloadButtonListener;
    }

    /**
     * Set up the on click behavior.
     */
    private void setupClickBehavior() {
        // PREPARING has no branch, so clicks while preparing do nothing. Start, retry and resume
        // act on the helper directly; the queued, downloading, downloaded and expired states open
        // a sheet or dialog instead.
        relativeCenteredButton.setOnClickListener(view -> {
            switch (currentState) {
                case AVAILABLE_TO_DOWNLOAD:
                    downloadHelper.startDownload();
                    break;
                case IN_QUEUE:
                    downloadHelper.showInQueueOptionsBottomSheet();
                    break;
                case DOWNLOADING:
                    downloadHelper.showDownloadingOptionsBottomSheet();
                    break;
                case FAILED:
                    downloadHelper.retryDownload();
                    break;
                case PAUSED:
                    downloadHelper.resumeDownload();
                    break;
                case DOWNLOADED:
                    downloadHelper.showDownloadedOptionsBottomSheet();
                    break;
                case DOWNLOADED_EXPIRED:
                    downloadHelper.showRemoveDownloadConfirmationDialog();
                    break;
            }
        });
    }

    /**
     * The content is not downloaded and is ready to be downloaded.
     */
    private void availableToDownloadState() {
        // Runs only on a change into this state: it hides both progress bars, resets the
        // determinate progress to 0 and restores the download icon and caption.
        if (currentState != DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD) {
            currentState = DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD;
            indeterminateProgressBar.setVisibility(View.GONE);
            determinateProgressBar.setProgress(0);
            determinateProgressBar.setVisibility(View.GONE);
            centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_file_download_white_24dp, null));
            centeredIcon.setVisibility(View.VISIBLE);
            centeredText.setText(R.string.download_button_available_state);
        }
    }

    /**
     * The content is not being able to downloaded and it does not have a progress yet.
     */
    private void indeterminateDownloadingState() {
        if (currentState != DownloadButtonStateType.PREPARING) {
            currentState = DownloadButtonStateType.PREPARING;
            centeredIcon.setVisibility(View.GONE);
            determinateProgressBar.setVisibility(View.GONE);
            // Changes made after beginDelayedTransition are the ones animated when the layout next
            // draws, so the views hidden above simply disappear while the indeterminate bar is
            // animated in.
            TransitionManager.beginDelayedTransition(downloadButton);
            indeterminateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(downloadButton);
            // Uses the context from the runtime init, not getContext().
            centeredText.setText(context.getResources().getString(R.string.download_button_preparing_state));
        }
    }

    /**
     * The content is being downloaded and has a progress to be showed.
     *
     * @param progress      Download progress.
     * @param remainingTime Download remaining time.
     */
    private void determinateDownloadingState(int progress, String remainingTime) {
        // View swaps happen only when entering DOWNLOADING; the caption and progress below update
        // on every report. For example, reports of 30 and then 45 swap the views once, then set
        // the bar to 30 and to 45.
        if (currentState != DownloadButtonStateType.DOWNLOADING) {
            currentState = DownloadButtonStateType.DOWNLOADING;
            centeredIcon.setVisibility(View.GONE);
            indeterminateProgressBar.setVisibility(View.GONE);
            TransitionManager.beginDelayedTransition(downloadButton);
            determinateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(downloadButton);
        }
        // The remaining time is formatted into the downloading string on each report.
        centeredText.setText(context.getResources().getString(R.string.download_button_downloading_state, remainingTime));
        determinateProgressBar.setProgress(progress);
    }

    /**
     * The content download was paused.
     *
     * @param progress Download progress.
     */
    private void pauseState(int progress) {
        // On entering PAUSED the determinate bar stays shown with the paused caption; later pause
        // reports only move the bar.
        if (currentState != DownloadButtonStateType.PAUSED) {
            currentState = DownloadButtonStateType.PAUSED;
            centeredIcon.setVisibility(View.GONE);
            indeterminateProgressBar.setVisibility(View.GONE);
            TransitionManager.beginDelayedTransition(downloadButton);
            determinateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(downloadButton);
            centeredText.setText(R.string.download_button_pause_state);
        }
        determinateProgressBar.setProgress(progress);
    }

    /**
     * The content is in queue to be downloaded and has a progress.
     *
     * @param progress      Download progress.
     * @param remainingTime Download remaining time.
     */
    private void inQueueState(int progress, String remainingTime) {
        // IN_QUEUE uses the same visible views as DOWNLOADING, so switching between the two
        // changes only the caption and the progress.
        if (currentState != DownloadButtonStateType.IN_QUEUE) {
            currentState = DownloadButtonStateType.IN_QUEUE;
            indeterminateProgressBar.setVisibility(View.GONE);
            centeredIcon.setVisibility(View.GONE);
            TransitionManager.beginDelayedTransition(downloadButton);
            determinateProgressBar.setVisibility(View.VISIBLE);
            TransitionManager.beginDelayedTransition(downloadButton);
        }
        centeredText.setText(context.getResources().getString(R.string.download_button_in_queue_state, remainingTime));
        determinateProgressBar.setProgress(progress);
    }

    /**
     * The content download failed, it must be re-downloaded.
     */
    private void failedState() {
        // No guard: each FAILED report sets the refresh icon and caption again, and a later click
        // calls retryDownload.
        currentState = DownloadButtonStateType.FAILED;
        indeterminateProgressBar.setVisibility(View.GONE);
        determinateProgressBar.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(downloadButton);
        centeredIcon.setVisibility(View.VISIBLE);
        centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_refresh_yellow_24dp, null));
        TransitionManager.beginDelayedTransition(downloadButton);
        centeredText.setText(R.string.all_download_button_failed_state);
    }

    /**
     * The content was downloaded successfully and can be played offline.
     */
    private void downloadedState() {
        // Runs on every DOWNLOADED report, so onDownloadCompleted fires each time the helper
        // reports this state, not just once.
        currentState = DownloadButtonStateType.DOWNLOADED;
        centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checked_blue, null));
        indeterminateProgressBar.setVisibility(View.GONE);
        determinateProgressBar.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(downloadButton);
        centeredIcon.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(downloadButton);
        centeredText.setText(R.string.download_button_downloaded_state);
        if (this.downloadButtonListener != null) {
            this.downloadButtonListener.onDownloadCompleted();
        }
    }

    /**
     * The content downloaded has expired and it is not possible to play it offline anymore, so it
     * can be removed or be re-downloaded, if was rented.
     */
    private void downloadExpiredState() {
        // Unguarded like the failed and downloaded states; the delete icon matches the click
        // action for this state, which opens the removal confirmation.
        currentState = DownloadButtonStateType.DOWNLOADED_EXPIRED;
        centeredIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_black_24dp, null));
        indeterminateProgressBar.setVisibility(View.GONE);
        determinateProgressBar.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(downloadButton);
        centeredIcon.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(downloadButton);
        centeredText.setText(R.string.download_button_remove_state);
    }

    /**
     * Updates the state of this download button
     */
    public void updateState() {
        // Asks the helper to report its state again; does nothing before the runtime init or while
        // detached, since the helper is then null.
        if (this.downloadHelper != null) {
            this.downloadHelper.setupState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the helper dropped at detach, once init(Context, Content, Product) has run.
        if (this.downloadHelper == null && this.content != null) {
            init(this.context, this.content, this.product);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the helper's subscriptions and drops the helper and listener. Updates resume
        // when the view is attached again after a runtime init. The listener is cleared only when
        // a helper existed.
        if (this.downloadHelper != null) {
            this.downloadHelper.unsubscribeSubjects();
            this.downloadHelper = null;
            this.downloadButtonListener = null;
        }
        super.onDetachedFromWindow();
    }
}

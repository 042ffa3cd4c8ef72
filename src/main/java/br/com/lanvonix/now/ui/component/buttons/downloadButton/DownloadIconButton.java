/*
 * Compact circular download control for a known DownloadInfo: a progress ring with an action icon
 * in the middle. init(Context, Content, DownloadInfo, DownloadListener) creates a DownloadHelper
 * for the download's product, asks it for the current state and wires the click handler. Each
 * reported state updates the ring and icon and forwards the state, with the remaining time where
 * it has one, to the DownloadIconButtonListener. That listener must be set before any state is
 * reported, because the state methods call it without a null check. Additions and removals go to
 * the DownloadListener, and resetButton and removeSubscriptions release the helper.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadHelperListener;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadIconButtonListener;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadListener;

import butterknife.ButterKnife;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.transitionseverywhere.AutoTransition;
import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.TransitionManager;

public class DownloadIconButton extends FrameLayout implements DownloadHelperListener {

    private FrameLayout progressBarHolder;
    private CircleProgressBar progressBar;
    private ImageView progressBarAction;
    private FrameLayout progressBarClickableArea;
    protected DownloadIconButtonListener downloadButtonListener;
    private Content content;
    private Context context;
    private DownloadHelper downloadHelper;
    /**
     * Supplies the product for the helper and the UUID used to pause, so it must be non-null when
     * init runs.
     */
    private DownloadInfo download;
    /**
     * Null until the first handled state; clicks are ignored while it is null.
     */
    private DownloadButtonStateType currentState;
    /**
     * Required: onDownloadAdded and onDownloadRemoved call it without a null check.
     */
    private DownloadListener downloadListener;

    public DownloadIconButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defineAttrs(attrs);
    }

    public DownloadIconButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    protected void defineAttrs(AttributeSet attrs) {
        // The attribute set is not read; the layout is inflated straight away.
        init();
    }

    /**
     * Init when class is instantiated at the xml
     */
    public void init() {
        // The progress holder is the root of every transition. The download_button view takes the
        // clicks and is hidden for expired downloads.
        View view = inflate(getContext(), R.layout.download_button_from_page, this);
        this.progressBarHolder = (FrameLayout) ButterKnife.findById(view, R.id.progress_bar_holder);
        this.progressBar = (CircleProgressBar) ButterKnife.findById(view, R.id.progress_bar);
        this.progressBarAction = (ImageView) ButterKnife.findById(view, R.id.progress_bar_action);
        this.progressBarClickableArea = (FrameLayout) ButterKnife.findById(view, R.id.download_button);
        this.setClickable(true);
    }

    /**
     * Init when class is instantiated at the runtime
     *
     * @param context  Activity context
     * @param content  Content
     */
    public void init(Context context, Content content, DownloadInfo download, DownloadListener downloadListener) {
        this.content = content;
        this.context = context;
        this.download = download;
        this.downloadListener = downloadListener;

        // The product comes from the download's media, so both the download and its media must be
        // non-null here.
        downloadHelper = new DownloadHelper(context, this.content, this.download.getMedia().getProduct(), this);
        // The state is requested before the click handler is installed; until a handled state
        // arrives currentState stays null and clicks do nothing.
        downloadHelper.setupState();
        setupClickBehavior();
    }

    @Override
    public void onDownloadStateChanged(DownloadButtonStateType downloadButtonType, int progress, String remainingTime) {
        setupState(downloadButtonType, progress, remainingTime);
    }

    @Override
    public void onDownloadAdded(DownloadInfo download) {
        downloadListener.onDownloadAdded(download);
    }

    @Override
    public void onDownloadRemoved() {
        Toast.makeText(this.getContext(), R.string.download_removed, Toast.LENGTH_LONG).show();
        downloadListener.onDownloadRemoved(content);
    }

    /**
     * Changes the button state and define its text and progress.
     *
     * @param downloadButtonType State type.
     * @param progress           Download progress.
     */
    private void setupState(DownloadButtonStateType downloadButtonType, int progress, String remainingTime) {
        if (downloadButtonType != null) {
            // AVAILABLE_TO_DOWNLOAD has no branch here, so such a report leaves the ring and
            // currentState unchanged; a null state is ignored too.
            switch (downloadButtonType) {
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
                    this.downloadedExpiredState();
                    break;
            }
        }
    }

    public void setDownloadButtonListener(DownloadIconButtonListener downloadButtonListener) {
        this.downloadButtonListener = downloadButtonListener;
    }

    /**
     * Set up the on click behavior.
     */
    private void setupClickBehavior() {
        // A queued item is force-started, a downloading one is paused by the download's UUID, and
        // a downloaded one opens the offline player for the content. PREPARING,
        // AVAILABLE_TO_DOWNLOAD and DOWNLOADED_EXPIRED have no branch; for expired downloads the
        // area is hidden anyway.
        progressBarClickableArea.setOnClickListener(view -> {
            if (currentState == null) {
                return;
            }
            switch (currentState) {
                case IN_QUEUE:
                    downloadHelper.forceStart();
                    break;
                case DOWNLOADING:
                    downloadHelper.pauseDownload(download.getUUID());
                    break;
                case FAILED:
                    downloadHelper.retryDownload();
                    break;
                case PAUSED:
                    downloadHelper.resumeDownload();
                    break;
                case DOWNLOADED:
                    ActivityRoutes.getInstance().openOfflinePlayerActivity(this.context, content);
                    break;
            }
        });
    }

    /**
     * The content is being prepared to be downloaded and does not have a progress yet.
     */
    private void indeterminateDownloadingState() {
        if (currentState != DownloadButtonStateType.PREPARING) {
            currentState = DownloadButtonStateType.PREPARING;
            // Entering PREPARING shows the pause icon on an empty ring and reports an empty
            // remaining-time string.
            TransitionManager.beginDelayedTransition(progressBarHolder, new AutoTransition());
            progressBarAction.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_pause_32dp, null));
            progressBar.setProgress(0);
            downloadButtonListener.OnStateChanged(DownloadButtonStateType.PREPARING, "");
        }
    }

    /**
     * The content is being downloaded and has a progress to be showed.
     *
     * @param progress      Download progress.
     * @param remainingTime Download remaining time.
     */
    private void determinateDownloadingState(int progress, String remainingTime) {
        // The icon changes once on entry; progress and the listener call happen on every report,
        // so the listener receives each new remaining time.
        if (currentState != DownloadButtonStateType.DOWNLOADING) {
            currentState = DownloadButtonStateType.DOWNLOADING;
            TransitionManager.beginDelayedTransition(progressBarHolder, new AutoTransition());
            progressBarAction.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_pause_32dp, null));
        }
        progressBar.setProgress(progress);
        downloadButtonListener.OnStateChanged(DownloadButtonStateType.DOWNLOADING, remainingTime);
    }

    /**
     * The content download was paused.
     *
     * @param progress Download progress.
     */
    private void pauseState(int progress) {
        // The paused icon and the listener call, with a null time, happen only on entry; the
        // progress updates every time.
        if (currentState != DownloadButtonStateType.PAUSED) {
            currentState = DownloadButtonStateType.PAUSED;
            TransitionManager.beginDelayedTransition(progressBarHolder, new AutoTransition());
            progressBarAction.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_file_download_yellow_32dp, null));
            downloadButtonListener.OnStateChanged(DownloadButtonStateType.PAUSED, null);
        }
        progressBar.setProgress(progress);
    }

    /**
     * The content is in queue to be downloaded and has a progress.
     *
     * @param progress      Download progress.
     * @param remainingTime Download remaining time.
     */
    private void inQueueState(int progress, String remainingTime) {
        // Uses the same icon as paused, but unlike paused, the listener hears every in-queue
        // report with its remaining time.
        if (currentState != DownloadButtonStateType.IN_QUEUE) {
            currentState = DownloadButtonStateType.IN_QUEUE;
            TransitionManager.beginDelayedTransition(progressBarHolder, new AutoTransition());
            progressBarAction.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_file_download_yellow_32dp, null));
        }
        progressBar.setProgress(progress);
        downloadButtonListener.OnStateChanged(DownloadButtonStateType.IN_QUEUE, remainingTime);
    }

    /**
     * The content download failed, it must be re-downloaded.
     */
    private void failedState() {
        // Guarded, so repeated failures notify the listener once; the ring is cleared to 0 after
        // the listener call.
        if (currentState != DownloadButtonStateType.FAILED) {
            currentState = DownloadButtonStateType.FAILED;
            TransitionManager.beginDelayedTransition(progressBarHolder);
            progressBarAction.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_file_download_yellow_32dp, null));
            downloadButtonListener.OnStateChanged(DownloadButtonStateType.FAILED, null);
            progressBar.setProgress(0);
        }
    }

    /**
     * The content was downloaded successfully and can be played offline.
     */
    private void downloadedState() {
        // Not guarded: each DOWNLOADED report replays the transitions. Both ends of the ring
        // gradient and the icon tint become white, each change under its own Recolor transition,
        // and the ring is filled to 100.
        currentState = DownloadButtonStateType.DOWNLOADED;
        TransitionManager.beginDelayedTransition(progressBarHolder, new AutoTransition());
        progressBarAction.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_play_arrow_32dp, null));
        int colorId = ResourcesCompat.getColor(getResources(), R.color.white, null);
        TransitionManager.beginDelayedTransition(progressBarHolder, new Recolor());
        progressBar.setProgressStartColor(colorId);
        TransitionManager.beginDelayedTransition(progressBarHolder, new Recolor());
        progressBar.setProgressEndColor(colorId);
        TransitionManager.beginDelayedTransition(progressBarHolder, new Recolor());
        progressBarAction.setColorFilter(colorId);
        downloadButtonListener.OnStateChanged(DownloadButtonStateType.DOWNLOADED, null);
        progressBar.setProgress(100);
    }

    /**
     * The content downloaded has expired and it is not possible to play it offline anymore, so it
     * can only be removed.
     */
    private void downloadedExpiredState() {
        // Hiding the clickable area removes every click action for this item; removeDownload can
        // still open the removal dialog from outside.
        currentState = DownloadButtonStateType.DOWNLOADED_EXPIRED;
        TransitionManager.beginDelayedTransition(progressBarHolder);
        this.progressBarClickableArea.setVisibility(GONE);
        downloadButtonListener.OnStateChanged(DownloadButtonStateType.DOWNLOADED_EXPIRED, null);
    }

    public void removeDownload() {
        // Needs the runtime init, since the helper is used without a null check.
        downloadHelper.showRemoveDownloadConfirmationDialog();
    }

    public void resetButton() {
        // Releases the helper subscriptions, then restores the yellow ring and icon colours that
        // downloadedState turned white; the progress value and currentState are left as they are.
        removeSubscriptions();
        int colorId = ResourcesCompat.getColor(getResources(), R.color.yellow, null);
        progressBar.setProgressStartColor(colorId);
        progressBar.setProgressEndColor(colorId);
        progressBarAction.setColorFilter(colorId);
    }

    public void removeSubscriptions() {
        // Like removeDownload, this requires that init created the helper.
        downloadHelper.unsubscribeSubjects();
    }
}

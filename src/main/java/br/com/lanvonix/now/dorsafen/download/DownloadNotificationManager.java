/*
 * Drives a single ongoing download notification under one fixed id, fed by onAdded, onProgress,
 * stateChange and onRemoved. startNotification builds it only when no builder and manager exist.
 * Prepared or preparing downloads get a preparing layout tracked by preparingUUID. All others get
 * a progress layout tracked by currentUUID, whose progress events pass through a PublishSubject
 * that drops repeated percents and samples once a second before redrawing.
 * removeDownloadNotification cancels the notification, nulls the builder and manager that gate a
 * rebuild, and ends that subscription. Success and failure post their own auto-cancelling
 * notifications keyed by the UUID's hash. Cover images are fetched on an io thread and reposted
 * afterwards.
 */
package br.com.lanvonix.now.dorsafen.download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.download.DownloadState;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class DownloadNotificationManager {

    /**
     * Channel id, which getNotificationChannel creates lazily on Android O and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "883";
    private static final String CHANNEL_NAME = "Notificações de download";
    /**
     * Fixed id of the single progress notification, which every progress repost reuses; it is also
     * the request code of the content PendingIntent.
     */
    private static final int NOTIFICATION_ID = 883;

    private RemoteViews remoteViews;
    private RemoteViews remoteViewsExtended;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private NotificationChannel notificationChannel;
    /**
     * Set by the first RUNNING state change so that later RUNNING events don't redraw; PAUSED,
     * PREPARING and PREPARED clear it.
     */
    private boolean started;
    /**
     * UUID shown in progress mode. onProgress rebuilds the notification whenever an event arrives
     * for any other UUID, and the empty default never matches a real one.
     */
    private String currentUUID = "";
    /**
     * UUID shown in preparing mode; only onRemoved reads it, so removing a preparing download
     * still clears its notification.
     */
    private String preparingUUID = "";
    /**
     * While true, updateNotification leaves the posted notification untouched; startNotification
     * resets it to false.
     */
    private boolean removedDownloadBeforeStarted;

    /**
     * Receives every progress event for currentUUID; the subscription made in startNotification
     * thins these events before they are drawn.
     */
    private PublishSubject<DownloadInfo> debouncerSubject;
    private Subscription progressDelaySubscription;

    public DownloadNotificationManager() {
        started = false;
        removedDownloadBeforeStarted = false;
        progressDelaySubscription = null;
        debouncerSubject = PublishSubject.create();
    }

    public boolean isRemovedDownloadBeforeStarted() {
        return removedDownloadBeforeStarted;
    }

    public void setRemovedDownloadBeforeStarted(boolean removedDownloadBeforeStarted) {
        this.removedDownloadBeforeStarted = removedDownloadBeforeStarted;
    }

    /**
     * Acts only when both manager and builder are null, which means no notification is alive;
     * removeDownloadNotification reopens this gate. In the preparing branch the builder is set but
     * currentUUID is not, so the first onProgress afterwards tears down the preparing layout and
     * rebuilds it as the progress layout.
     */
    private void startNotification(DownloadInfo downloadInfo) {
        removedDownloadBeforeStarted = false;
        if (notificationManager == null && notificationBuilder == null) {
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (downloadInfo.getState() == DownloadState.STATE_PREPARED || downloadInfo.getState() == DownloadState.STATE_PREPARING) {
                startPreparingNotification(downloadInfo);
            } else {

                remoteViews = new RemoteViews(NetNowApp.getInstance().getPackageName(), R.layout.download_notification);
                remoteViews.setTextViewText(R.id.notification_download_title, getTitle(downloadInfo));
                // The bar stays indeterminate until updateNotificationProgress finds a rendition
                // with downloaded segments.
                remoteViews.setProgressBar(R.id.notification_download_progressbar, 0, 0, true);

                remoteViewsExtended = new RemoteViews(NetNowApp.getInstance().getPackageName(), R.layout.download_notification_extended);
                remoteViewsExtended.setTextViewText(R.id.notification_download_extended_title, getTitle(downloadInfo));
                remoteViewsExtended.setProgressBar(R.id.notification_download_extended_progressbar, 0, 0, true);

                currentUUID = downloadInfo.getUUID();
                notificationBuilder = getDefaultNotificationBuilder(notificationManager);

                notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
                notificationBuilder.setShowWhen(false);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(remoteViews)
                        .setCustomBigContentView(remoteViewsExtended);

                // Actions are set before the first post. Progress is drawn now only if a segment
                // is already stored; otherwise the first sampled event draws it.
                updateNotification(downloadInfo);
                updateNotificationProgress(downloadInfo);

                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                // The notification is posted first without a cover, and the image is added later
                // from the background fetch.
                updateNotificationImage(notificationManager, notificationBuilder, downloadInfo, NOTIFICATION_ID);

                // Redraws at most once a second. Consecutive events with the same percent are
                // dropped, then the latest survivor in each 1000 ms window is drawn. Only this
                // branch subscribes, so a preparing notification never receives throttled updates.
                progressDelaySubscription = debouncerSubject
                        .asObservable()
                        .distinctUntilChanged(DownloadInfo::getProgress)
                        .sample(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::updateNotificationProgress);
            }
        }
    }

    /**
     * Builds the same two layouts as progress mode, but with no action buttons. The subtitle shows
     * the episode text for episodes and the preparing message for other content, not a progress
     * figure.
     */
    private void startPreparingNotification(DownloadInfo downloadInfo) {
        remoteViews = new RemoteViews(NetNowApp.getInstance().getPackageName(), R.layout.download_notification);
        remoteViews.setTextViewText(R.id.notification_download_title, getTitle(downloadInfo));
        remoteViews.setProgressBar(R.id.notification_download_progressbar, 0, 0, true);

        remoteViewsExtended = new RemoteViews(NetNowApp.getInstance().getPackageName(), R.layout.download_notification_extended);
        remoteViewsExtended.setTextViewText(R.id.notification_download_extended_title, getTitle(downloadInfo));
        remoteViewsExtended.setProgressBar(R.id.notification_download_extended_progressbar, 0, 0, true);

        notificationBuilder = getDefaultNotificationBuilder(notificationManager);
        preparingUUID = downloadInfo.getUUID();

        notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViewsExtended);

        if (downloadInfo.getMedia().getContent() instanceof Episode) {
            remoteViews.setTextViewText(R.id.notification_download_subtitle, EpisodeHelper.getEpisodeSubtitleExtended(getContext(), (Episode) downloadInfo.getMedia().getContent()));
            remoteViewsExtended.setTextViewText(R.id.notification_download_extended_subtitle, EpisodeHelper.getEpisodeSubtitleExtended(getContext(), (Episode) downloadInfo.getMedia().getContent()));
        } else {
            remoteViews.setTextViewText(R.id.notification_download_subtitle, getContext().getResources().getString(R.string.download_notification_preparing));
            remoteViewsExtended.setTextViewText(R.id.notification_download_extended_subtitle, getContext().getResources().getString(R.string.download_notification_preparing));
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        updateNotificationImage(notificationManager, notificationBuilder, downloadInfo, NOTIFICATION_ID);

    }

    /**
     * An episode is titled by its series name; other content uses its own title.
     */
    private CharSequence getTitle(DownloadInfo downloadInfo) {
        if (downloadInfo.getMedia().getContent() instanceof Episode) {
            return ((Episode) downloadInfo.getMedia().getContent()).getSeriesTitle();
        }

        return downloadInfo.getMedia().getContent().getTitle();
    }

    /**
     * Returns the progress text, followed by the episode subtitle after a " | " separator when the
     * content is an episode.
     */
    private CharSequence getSubtitle(DownloadInfo downloadInfo) {
        if (downloadInfo.getMedia().getContent() instanceof Episode) {
            return DownloadHelper.getDownloadProgressString(getContext(), downloadInfo) + " | " + EpisodeHelper.getEpisodeSubtitleExtended(getContext(), (Episode) downloadInfo.getMedia().getContent());
        }

        return DownloadHelper.getDownloadProgressString(getContext(), downloadInfo);
    }

    /**
     * Returns the same text as getSubtitle, but puts the episode line on its own line for the
     * expanded layout.
     */
    private CharSequence getSubtitleExtended(DownloadInfo downloadInfo) {
        if (downloadInfo.getMedia().getContent() instanceof Episode) {
            return DownloadHelper.getDownloadProgressString(getContext(), downloadInfo) + "\n" + EpisodeHelper.getEpisodeSubtitleExtended(getContext(), (Episode) downloadInfo.getMedia().getContent());
        }

        return DownloadHelper.getDownloadProgressString(getContext(), downloadInfo);
    }

    /**
     * Fetches the cover on an io thread with a blocking Picasso get, then reposts the given
     * builder under the given id with the large icon. IOException is caught here; other errors
     * reach the subscriber's error handler.
     */
    private void updateNotificationImage(NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, DownloadInfo downloadInfo, int id) {
        Observable
                .just(null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(o -> {
                    try {
                        Bitmap bitmap = Picasso.with(getContext())
                                .load(downloadInfo.getMedia().getContent().getImages().getCoverLandscape())
                                .resize(getContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                                        getContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height))
                                .centerCrop()
                                .get();

                        // Takes the same monitor as the synchronized progress and removal methods,
                        // so the check and repost below cannot interleave with them.
                        synchronized (DownloadNotificationManager.this) {
                            // Under the progress id, this reposts only if the captured builder is
                            // still the live one. Otherwise a late image would bring back a
                            // notification that was removed or replaced. Result notifications use
                            // their UUID-hash id and are always reposted.
                            if (notificationBuilder != null && notificationManager != null && bitmap != null
                                    && (id != NOTIFICATION_ID || notificationBuilder == DownloadNotificationManager.this.notificationBuilder)) {
                                notificationBuilder.setLargeIcon(bitmap);
                                notificationManager.notify(id, notificationBuilder.build());
                            }
                        }
                    } catch (IOException e) {
                        Timber.e(e, "updateNotificationImage: %s", e.getMessage());
                    }
                }, e -> Timber.e(e, "updateNotificationImage: %s", e.getMessage()));
    }

    /**
     * Refreshes the icon and buttons for the download's current state, or starts the notification
     * instead when no builder or manager exists.
     */
    private void updateNotification(DownloadInfo downloadInfo) {
        if (notificationBuilder != null && notificationManager != null) {
            if (!removedDownloadBeforeStarted) {

                NotificationCompat.Action pauseAction = pauseNotification(downloadInfo);
                NotificationCompat.Action cancelAction = cancelNotification(downloadInfo);
                NotificationCompat.Action resumeAction = resumeNotification(downloadInfo);

                // Empties the builder's action list first so repeated calls don't stack duplicate
                // buttons.
                notificationBuilder.mActions.clear();

                // RUNNING offers pause and cancel, and PAUSED offers resume and cancel. Other
                // states repost with no buttons.
                switch (downloadInfo.getState()) {
                    case STATE_RUNNING:
                        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                        notificationBuilder.addAction(pauseAction);
                        notificationBuilder.addAction(cancelAction);
                        break;

                    case STATE_PAUSED:

                        notificationBuilder.setSmallIcon(R.drawable.notification_paused_state_24dp);
                        notificationBuilder.addAction(resumeAction);
                        notificationBuilder.addAction(cancelAction);
                        break;

                    default:
                        break;
                }

                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }
        } else {
            startNotification(downloadInfo);
        }
    }

    @NonNull
    private NotificationCompat.Action resumeNotification(DownloadInfo downloadInfo) {
        Intent intent = new Intent(getContext(), DownloadNotificationReceiver.class);
        intent.putExtra(DownloadNotificationReceiver.ACTION, DownloadNotificationReceiver.RESUME_DOWNLOAD);
        intent.putExtra(DownloadNotificationReceiver.UUID, downloadInfo.getUUID());
        intent.putExtra(DownloadNotificationReceiver.CONTENT, downloadInfo.getMedia().getContent());
        // Request codes 1, 2 and 3 keep the pause, cancel and resume PendingIntents apart, because
        // intents that differ only in extras would otherwise resolve to one PendingIntent.
        // FLAG_CANCEL_CURRENT replaces any earlier one so the extras always carry the current
        // download.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action(R.drawable.notification_resume_24dp, getContext().getResources().getString(R.string.download_notification_button_resume), pendingIntent);
    }

    @NonNull
    private NotificationCompat.Action cancelNotification(DownloadInfo downloadInfo) {
        Intent intent = new Intent(getContext(), DownloadNotificationReceiver.class);
        intent.putExtra(DownloadNotificationReceiver.ACTION, DownloadNotificationReceiver.CANCEL_DOWNLOAD);
        intent.putExtra(DownloadNotificationReceiver.UUID, downloadInfo.getUUID());
        intent.putExtra(DownloadNotificationReceiver.CONTENT, downloadInfo.getMedia().getContent());
        // Request code 2 is reserved for cancel; the intent carries the UUID the receiver passes
        // to removeDownload.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action(R.drawable.notification_cancel_24dp, getContext().getResources().getString(R.string.download_notification_button_cancel), pendingIntent);
    }

    @NonNull
    private NotificationCompat.Action pauseNotification(DownloadInfo downloadInfo) {
        Intent intent = new Intent(getContext(), DownloadNotificationReceiver.class);
        intent.putExtra(DownloadNotificationReceiver.ACTION, DownloadNotificationReceiver.PAUSE_DOWNLOAD);
        intent.putExtra(DownloadNotificationReceiver.UUID, downloadInfo.getUUID());
        intent.putExtra(DownloadNotificationReceiver.CONTENT, downloadInfo.getMedia().getContent());
        // Request code 1 is reserved for pause. The UUID is attached, but the receiver pauses
        // whichever download is running.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action(R.drawable.notification_pause_24dp, getContext().getResources().getString(R.string.download_notification_button_pause), pendingIntent);
    }

    @SuppressLint("RestrictedApi")
    private synchronized void updateNotificationProgress(DownloadInfo downloadInfo) {
        if (notificationBuilder != null && notificationManager != null && downloadInfo.getCurrentMediaInfo() != null) {
            notificationBuilder.getContentView().setProgressBar(R.id.notification_download_progressbar, 100, downloadInfo.getProgress(), false);
            notificationBuilder.getContentView().setTextViewText(R.id.notification_download_subtitle, getSubtitle(downloadInfo));

            notificationBuilder.getBigContentView().setProgressBar(R.id.notification_download_extended_progressbar, 100, downloadInfo.getProgress(), false);
            notificationBuilder.getBigContentView().setTextViewText(R.id.notification_download_extended_subtitle, getSubtitleExtended(downloadInfo));

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Cancels the progress notification and clears the manager, builder and both UUIDs so the next
     * event rebuilds from scratch. It also stops the throttled subscription. It does nothing
     * unless both manager and builder are set.
     */
    public synchronized void removeDownloadNotification() {
        if (notificationManager != null && notificationBuilder != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager = null;
            notificationBuilder = null;
            currentUUID = "";
            preparingUUID = "";

            if (progressDelaySubscription != null && !progressDelaySubscription.isUnsubscribed()) {
                progressDelaySubscription.unsubscribe();
            }
        }
    }

    /**
     * Posts a separate auto-cancelling result notification with the UUID's hash as its id, so each
     * download keeps its own entry apart from the progress notification. It uses a local manager
     * and builder, so the fields stay null after removal.
     */
    private void displaySuccessNotification(DownloadInfo downloadInfo) {
        String contentName = ContentHelper.getContentName(getContext(), downloadInfo.getMedia().getContent());
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = getDefaultNotificationBuilder(notificationManager);
        notificationBuilder.setSmallIcon(R.drawable.ico_now_white)
                .setContentTitle(getContext().getResources().getString(R.string.download_notification_success_title))
                .setContentText(contentName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentName))
                .setAutoCancel(true);

        notificationManager.notify(downloadInfo.getUUID().hashCode(), notificationBuilder.build());
        updateNotificationImage(notificationManager, notificationBuilder, downloadInfo, downloadInfo.getUUID().hashCode());
    }

    /**
     * The failure counterpart of displaySuccessNotification, with the same id scheme and image
     * handling but a different title.
     */
    private void displayFailNotification(DownloadInfo downloadInfo) {
        String contentName = ContentHelper.getContentName(getContext(), downloadInfo.getMedia().getContent());
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = getDefaultNotificationBuilder(notificationManager);
        notificationBuilder.setContentTitle(getContext().getResources().getString(R.string.download_notification_fail_title))
                .setContentText(contentName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentName))
                .setAutoCancel(true);

        notificationManager.notify(downloadInfo.getUUID().hashCode(), notificationBuilder.build());
        updateNotificationImage(notificationManager, notificationBuilder, downloadInfo, downloadInfo.getUUID().hashCode());
    }

    private Context getContext() {
        return NetNowApp.getInstance().getApplicationContext();
    }

    /**
     * Starts the notification for a newly added download; the call is ignored while another
     * notification is alive.
     */
    public void onAdded(DownloadInfo downloadInfo) {
        startNotification(downloadInfo);
    }

    /**
     * Clears the notification only when the removed download is the one shown, in either progress
     * or preparing mode.
     */
    public void onRemoved(DownloadInfo downloadInfo) {
        if (downloadInfo.getUUID().equals(currentUUID) || downloadInfo.getUUID().equals(preparingUUID)) {
            removeDownloadNotification();
        }
    }

    /**
     * An event for any other UUID tears down and rebuilds the notification. This includes the
     * first event after a preparing notification, whose currentUUID is still empty. Events for the
     * shown download go to the throttled subject.
     */
    public void onProgress(DownloadInfo downloadInfo) {
        if (!downloadInfo.getUUID().equals(currentUUID)) {
            removeDownloadNotification();
            startNotification(downloadInfo);
        } else {
            debouncerSubject.onNext(downloadInfo);
        }
    }

    /**
     * Ignored with a warning when the info is null or no user is signed in.
     */
    public void stateChange(DownloadInfo info, DownloadState state) {
        if (info != null && AuthorizationManager.getInstance().getUser() != null) {
            switch (state) {
                case STATE_RUNNING:
                    // Repeated RUNNING events redraw only once, until a PAUSED, PREPARING or
                    // PREPARED event clears started.
                    if (!started) {
                        started = true;
                        updateNotification(info);
                    }
                    break;

                case STATE_PAUSED:
                    started = false;
                    updateNotification(info);
                    break;

                case STATE_PREPARING:
                case STATE_PREPARED:
                    started = false;
                    break;

                case STATE_SUCCESSFUL:
                    // Terminal states first remove the ongoing notification, then post the result
                    // notification under its own id.
                    removeDownloadNotification();
                    displaySuccessNotification(info);
                    break;

                case STATE_FAILED:
                    removeDownloadNotification();
                    displayFailNotification(info);
                    break;
            }
        } else {
            Timber.w("stateChange: downloadInfo or user is null!");
        }
    }

    @SuppressLint("NewApi")
    private NotificationChannel getNotificationChannel(NotificationManager notificationManager) {
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationChannel;
    }

    /**
     * Common base for every notification here: app icon, accent colour, default priority, and a
     * tap that opens SplashScreenActivity with the downloads deep link. setOnlyAlertOnce keeps the
     * frequent reposts under one id from alerting again. On O and later the builder is bound to
     * the channel.
     */
    private NotificationCompat.Builder getDefaultNotificationBuilder(NotificationManager notificationManager) {
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("ClaroBrasilNow://downloads"));

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent backIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);

        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getContext(), getNotificationChannel(notificationManager).getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(getContext());
        }

        notificationBuilder.setSmallIcon(R.drawable.ico_now_white).setColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
                .setOnlyAlertOnce(true)
                .setContentIntent(backIntent)
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return notificationBuilder;
    }
}

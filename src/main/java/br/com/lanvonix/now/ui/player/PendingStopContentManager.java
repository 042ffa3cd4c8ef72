/*
 * Keeps a persisted list of playback sessions whose stop call has not yet gone through, and
 * retries those calls. The list is loaded lazily from NetPreferenceManager, stripped of entries
 * older than one hour, and cached; every change made through setPendingStopContentList replaces
 * the cache and saves the whole list under the key PendingStopContent. Entries are matched by
 * content id and, in most operations, by the signed-in user's CRM account id.
 * checkForPendingStopContent sends a stop request for each entry of the current user and drops
 * entries that succeed or that fail with one of two error strings.
 */
package br.com.lanvonix.now.ui.player;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class PendingStopContentManager {
    /**
     * Created on the first getInstance call, which also loads and prunes the stored list.
     */
    private static PendingStopContentManager instance;

    /**
     * Null until the first load; getPendingStopContent() fills it, while
     * getPendingStopContent(Content) and getLog read the field directly.
     */
    private List<PendingStopContent> pendingStopContents = null;

    public static PendingStopContentManager getInstance() {
        if (instance == null) {
            instance = new PendingStopContentManager();
            instance.getPendingStopContent();
        }
        return instance;
    }

    public void addPendingStopContent(Content mediaContent, String scId){
        List<PendingStopContent> mediaPendingStopContent = getPendingStopContent();
        for (PendingStopContent media: mediaPendingStopContent) {
            if(media.getContent().getId().equals(mediaContent.getId()) && (AuthorizationManager.getInstance().getUser() != null &&
                    media.getUser() != null && AuthorizationManager.getInstance().getUser().getCrmAccountId().equals(media.getUser().getCrmAccountId()))) {
                // An entry for the same content and the same signed-in account only gets the new
                // scId. The change stays in memory and reaches storage with the next save of the
                // list.
                media.setScId(scId);
                return;
            }
        }

        // Otherwise a new entry is added, stamped with the current Unix time so that clearExpired
        // drops it an hour later. Bookmark and delta start at 0 until setMediaInfo fills them, and
        // the user may be null when nobody is signed in.
        mediaPendingStopContent.add(new PendingStopContent(mediaContent, AuthorizationManager.getInstance().getUser(), TimeManager.getInstance().getCurrentUnixTime(), 0, 0, scId));
        setPendingStopContentList(mediaPendingStopContent);
        Timber.d("addPendingStopContent: " + getLog());
    }

    /**
     * Replaces the content of the first entry whose id matches oldContent, for any user; the list
     * is saved even when nothing matched.
     */
    public void updatePendingStopContent(Content oldContent, Content updateContent) {
        List<PendingStopContent> mediaPendingStopContent = getPendingStopContent();
        int i;
        for (i = 0; i < mediaPendingStopContent.size(); i++)
            if(mediaPendingStopContent.get(i).getContent().getId().equals(oldContent.getId())) {
                mediaPendingStopContent.get(i).setContent(updateContent);
                break;
            }

        setPendingStopContentList(mediaPendingStopContent);
        Timber.d("updatePendingStopContent: " + getLog());
    }

    /**
     * Builds a debug line such as "size:2contents:A - B - " for two entries titled A and B.
     */
    private String getLog() {
        String log = "";
        int i;
        for (i = 0; i < pendingStopContents.size(); i++)
            log += pendingStopContents.get(i).getContent().getTitle() + " - ";
        log = "size:" + pendingStopContents.size() + "contents:" + log;
        return log;
    }

    /**
     * A Media is matched only through the content it holds.
     */
    public void removePendingStopContent(Media media) {
        removePendingStopContent(media.getContent());
    }

    /**
     * Removes only the first entry with this content id, whichever user it belongs to.
     */
    public void removePendingStopContent(Content content) {
        List<PendingStopContent> mediaPendingStopContent = getPendingStopContent();
        int i;
        for (i = 0; i < mediaPendingStopContent.size(); i++)
            if(mediaPendingStopContent.get(i).getContent().getId().equals(content.getId())) {
                mediaPendingStopContent.remove(i);
                break;
            }

        setPendingStopContentList(mediaPendingStopContent);
        Timber.d("removePendingStopContent: " + getLog());
    }

    /**
     * List.remove matches by equals, which this record does not override, so only this exact
     * object is removed.
     */
    private void removePendingStopContentEntry(PendingStopContent pendingStopContent) {
        List<PendingStopContent> mediaPendingStopContent = getPendingStopContent();
        mediaPendingStopContent.remove(pendingStopContent);

        setPendingStopContentList(mediaPendingStopContent);
        Timber.d("removePendingStopContent: " + getLog());
    }

    /**
     * Loads from preferences on the first call and then returns the cached list; callers change
     * and save this same list object.
     */
    public List<PendingStopContent> getPendingStopContent() {
        if (pendingStopContents == null)
            pendingStopContents = clearExpired(NetPreferenceManager.getInstance().getPendingStopContent());

        return pendingStopContents;
    }

    /**
     * Never returns null. When the list is not loaded, content is null or no entry matches the
     * current account, it returns an empty record whose bookmark reads 0. This lookup does not
     * trigger a load.
     */
    public PendingStopContent getPendingStopContent(Content content) {
        if(pendingStopContents == null || content == null)
            return new PendingStopContent();

        for (PendingStopContent media: pendingStopContents) {
            if(media.getContent().getId().equals(content.getId()) && (AuthorizationManager.getInstance().getUser() != null &&
                    media.getUser() != null && AuthorizationManager.getInstance().getUser().getCrmAccountId().equals(media.getUser().getCrmAccountId())))
                return media;
        }

        return new PendingStopContent();
    }

    private List<PendingStopContent> clearExpired(List<PendingStopContent> sourcePendingStopContent) {
        List<PendingStopContent> clearedPendingStopContent = new ArrayList<>();
        int i;
        for (i = 0; i < sourcePendingStopContent.size(); i++)
            if(!sourcePendingStopContent.get(i).getDateTime().plusHours(1).isBefore(TimeManager.getInstance().getCurrentDateTime()))
                clearedPendingStopContent.add(sourcePendingStopContent.get(i));

        // Storage is rewritten only when something has expired, and that call also sets the cache.
        if(clearedPendingStopContent.size() != sourcePendingStopContent.size())
            setPendingStopContentList(clearedPendingStopContent);

        return clearedPendingStopContent;
    }

    /**
     * Replaces the cache with the given list and saves the whole list, not just the change.
     */
    private void setPendingStopContentList(List<PendingStopContent> mediaPendingStopContent) {
        this.pendingStopContents = mediaPendingStopContent;
        NetPreferenceManager.getInstance().savePreference("PendingStopContent", mediaPendingStopContent);
    }

    public void checkForPendingStopContent() {
        if(getPendingStopContent().size() > 0) {
            int i;
            for(i = 0; i < pendingStopContents.size(); i++) {
                // Entries of other accounts, or with no user, are skipped and stay in the list.
                if((AuthorizationManager.getInstance().getUser() == null) ||
                        (pendingStopContents.get(i).getUser() == null) ||
                        (!pendingStopContents.get(i).getUser().getCrmAccountId().equals(AuthorizationManager.getInstance().getUser().getCrmAccountId())))
                    continue;

                PendingStopContent pendingStopContent = pendingStopContents.get(i);

                // Each request is subscribed separately. Success removes that entry; failure only
                // logs, so the entry stays for the next check unless the error branch in
                // getStopContentObservable has already removed it.
                getStopContentObservable(pendingStopContent)
                        .subscribe(response -> removePendingStopContentEntry(pendingStopContent),
                        throwable -> Timber.e(throwable, "stopContentError: %s", throwable.getMessage()));
            }
        }
    }

    /**
     * Copies the media's bookmark and the given threshold onto every entry that matches the
     * content and the signed-in account. Nothing is saved here, so storage gets these values only
     * at a later save.
     */
    public void setMediaInfo(Media media, int deltaThreshold) {
        int i;
        for(i = 0; i < getPendingStopContent().size(); i++)
            if(pendingStopContents.get(i).getContent().getId().equals(media.getContent().getId()) &&
                    (AuthorizationManager.getInstance().getUser() != null &&
                            pendingStopContents.get(i).getUser() != null &&
                            AuthorizationManager.getInstance().getUser().getCrmAccountId().equals(pendingStopContents.get(i).getUser().getCrmAccountId()))) {
                pendingStopContents.get(i).setBookmark(media.getBookMark());
                pendingStopContents.get(i).setDeltaThreshold(deltaThreshold);
            }
    }

    public Observable<NetResponse> getStopContentObservable(PendingStopContent pendingStopContent) {
        Timber.d("stopContent: ");
        return PlaybackApi.getInstance().stopContent(FlavorApp.getInstance().getDeviceType(), pendingStopContent, FlavorApp.getInstance().getDeviceId_2())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .doOnError(throwable -> {
                    // Only a cause message equal to ACN_3089 or INVALID_REQUEST, compared after
                    // trimming and ignoring case, removes the entry and records a non-fatal report
                    // with whatever id and title exist. Any other error keeps the entry for a
                    // retry, and doOnError does not consume the error, so subscribers still
                    // receive it.
                    if(throwable.getCause() != null && throwable.getCause().getMessage() != null &&
                            (throwable.getCause().getMessage().trim().equalsIgnoreCase("ACN_3089") ||
                                    throwable.getCause().getMessage().trim().equalsIgnoreCase("INVALID_REQUEST"))
                            ) {
                        removePendingStopContentEntry(pendingStopContent);
                        Content content = pendingStopContent.getContent();
                        if(content != null && content.getId() != null) {
                            if(content.getTitle() != null)
                                Crashlytics.logException(new Exception("Removed Pending StopContent for ID: " + content.getId() + " Title: " + content.getTitle()));
                            else
                                Crashlytics.logException(new Exception("Removed Pending StopContent for ID: " + content.getId()));
                        } else
                            Crashlytics.logException(new Exception("Removed Pending StopContent"));
                    }
                });
    }
    
}

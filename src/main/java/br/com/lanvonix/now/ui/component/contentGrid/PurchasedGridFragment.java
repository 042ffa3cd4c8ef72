/*
 * Shows the user's purchased contents as a paged grid and adds a sync control that asks the server
 * to resynchronize purchases, then plays a chain of label animations before reloading.
 * getContentsObservable feeds the base grid page by page, and onContentReceived reveals the sync
 * button when content exists and the stored sync time has passed. setupAnimationOnPurchaseTab must
 * run after that, because it wires listeners and the click handler only while the button is
 * visible. A click runs the sync, whose end swaps the sync button for the checked button; the
 * checked button's start plays the finish label, and that label's reversed run hides the checked
 * button and calls init to reload.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.ui.details.DetailsChangeType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class PurchasedGridFragment extends ContentGridFragment implements View.OnClickListener {
    /**
     * Stores the layout and its derived grid type as enum ordinals, plus the title, in the
     * arguments bundle; MOVIES maps to the MOVIE grid type and every other CategoryLayout value
     * maps to TV.
     */
    static public PurchasedGridFragment newInstance(CategoryLayout categoryLayout, String title) {
        PurchasedGridFragment purchasedGridFragment = new PurchasedGridFragment();
        Bundle args = new Bundle();
        args.putInt("CategoryLayout", categoryLayout.ordinal());
        ContentGridLayoutType gridLayoutType = categoryLayout == CategoryLayout.MOVIES ? ContentGridLayoutType.MOVIE : ContentGridLayoutType.TV;
        args.putInt("ContentGridLayoutType", gridLayoutType.ordinal());
        args.putString("title", title);

        purchasedGridFragment.setArguments(args);
        return purchasedGridFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the inherited initialOffset to 0 before delegating to the base view creation.
        initialOffset = 0;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Observable<List<Content>> getContentsObservable(int page) {
        return ((UserApi) NetApi.getApi(NetApiType.USER_API))
                .getPurchasedContents(FlavorApp.getInstance().getDeviceType(), page)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .retryWhen(observable -> observable.zipWith(ObserverHelper.getInstance().getPublishSubject(), (throwable, o) -> throwable))
                .compose(bindToLifecycle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the grid only when the details screen returned RESULT_OK with a content extra
        // and a change list that contains PURCHASED; the base handler runs afterwards in every
        // case.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("content") && data.hasExtra("detailsChangeTypes")
                && data.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.PURCHASED)) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onContentReceived(List<? extends Content> contentList) {
        // The button is only ever shown here, never hidden: it needs at least one content and a
        // saved sync time earlier than now, so with a stored time three hours ahead an arriving
        // page leaves it hidden.
        if (contentList.size() != 0 && NetPreferenceManager.getInstance().lastSyncTime() < Calendar.getInstance().getTimeInMillis()) {
            syncButton.setVisibility(View.VISIBLE);
        }
        super.onContentReceived(contentList);
    }

    private Observable<Object> getSyncContentObservable() {
        return ContentApi.getInstance().syncronizeContentObservable(FlavorApp.getInstance().getDeviceType());
    }

    /**
     * Does nothing unless the sync button is visible; clearing every listener first keeps repeated
     * calls from stacking duplicate listeners that would run the animation chain more than once.
     */
    public void setupAnimationOnPurchaseTab() {
        if (syncButton.getVisibility() == View.VISIBLE) {
            removeAllAnimationsListeners();
            addStartLabelAnimationListener();
            addFinishLabelAnimationListener();
            addAnimationListenerInCheckedButton();

            syncButton.setOnClickListener(this);

            startLabelAnimation.setVisibility(View.VISIBLE);
            startLabelAnimation.setSpeed(.8f);
            // Plays the start label forward at 0.8 speed; its end listener later reverses it.
            startLabelAnimation.playAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the sync button is handled; clicks from any other view fall through the switch.
        switch (v.getId()) {
            case R.id.syncButton:
                saveTimeAndSyncContent();
                break;
        }
    }

    /**
     * The sync button animates from subscription; doOnTerminate runs on both success and error, so
     * the swap to the checked button and the endReached reset happen either way, while only a
     * success stores the next allowed time.
     */
    void saveTimeAndSyncContent() {
        getSyncContentObservable()
                .doOnSubscribe(() -> syncButton.playAnimation())
                .doOnTerminate(() -> {
                    syncButton.setVisibility(View.GONE);
                    syncButton.pauseAnimation();
                    checkedButton.setVisibility(View.VISIBLE);
                    checkedButton.playAnimation();
                    endReached = false;
                })
                .subscribe(s -> {
                            // Stores now plus 8 hours, so a sync finishing at 10:00 saves 18:00 as
                            // the time after which the button may reappear.
                            Calendar time = Calendar.getInstance();
                            time.add(Calendar.HOUR, 8);
                            NetPreferenceManager.getInstance().savePreference("SyncronizedPurchaseTime", time.getTimeInMillis());
                            GtmUtils.pushSyncEvent(GTMHelper.Category.PURCHASE_SYNC, GTMHelper.SubCategory.SUCCESS, null);
                        }, throwable -> {
                            // Failures are only logged and reported as a sync error event; nothing
                            // is retried.
                            Timber.d(throwable, "Purchases content sync error: " + throwable.getMessage());
                            GtmUtils.pushSyncEvent(GTMHelper.Category.PURCHASE_SYNC, GTMHelper.SubCategory.ERROR, null);
                        }
                );
    }

    /**
     * Links the end of the sync to the closing label: as soon as the checked button starts
     * animating, the start label is hidden and the finish label plays forward.
     */
    private void addAnimationListenerInCheckedButton() {
        checkedButton.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                startLabelAnimation.setVisibility(View.GONE);
                finishLabelAnimation.setVisibility(View.VISIBLE);
                finishLabelAnimation.setSpeed(.8f);
                finishLabelAnimation.playAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void addStartLabelAnimationListener() {
        startLabelAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener fires twice: after the forward run the speed is positive, so it
                // waits 2500 ms and plays in reverse at -0.8; after that reversed run the speed is
                // negative, so the delay is 0 and the label is hidden, all on the main thread
                // since it touches views.
                Observable.timer(startLabelAnimation.getSpeed() > 0 ? 2500 : 0, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            if (startLabelAnimation.getSpeed() > 0) {
                                startLabelAnimation.setSpeed(-.8f);
                                startLabelAnimation.playAnimation();
                            } else {
                                startLabelAnimation.setVisibility(View.GONE);
                            }
                        }, throwable -> Timber.d("Error %s: " + throwable.getMessage()));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void addFinishLabelAnimationListener() {
        finishLabelAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike the start label, the forward end reverses at once with no delay; the
                // reversed end hides the label and the checked button and calls init to reload the
                // grid with the synced data.
                if (finishLabelAnimation.getSpeed() > 0) {
                    finishLabelAnimation.setSpeed(-.8f);
                    finishLabelAnimation.playAnimation();
                } else {
                    finishLabelAnimation.setVisibility(View.GONE);
                    checkedButton.setVisibility(View.GONE);
                    init();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Clears listeners on all four animated views, including the sync button, which gets no
     * listener added in this class.
     */
    public void removeAllAnimationsListeners() {
        syncButton.removeAllAnimatorListeners();
        startLabelAnimation.removeAllAnimatorListeners();
        checkedButton.removeAllAnimatorListeners();
        finishLabelAnimation.removeAllAnimatorListeners();
    }
}

/*
 * Shows the user's scheduled reminders as a list, or a grid on tablets, and lets them be removed
 * by swipe or close button with a Snackbar undo. onCreate fetches fresh schedule details for every
 * stored reminder through getLiveContentDetails, keeps only the signed-in user's or unowned ones,
 * sorts them and hands them to setupList. The list object is shared with
 * NotificationCenterAdapter: the adapter unschedules a reminder and notifies the view, then calls
 * deleteSchedule here, which removes it from the list. onBackPressed reports whether the count
 * changed.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ReminderNotificationManager;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Reminder;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.component.GridSpacingDivisor;
import br.com.lanvonix.now.ui.component.contentGrid.AutoSpannableGridLayoutManager;
import br.com.lanvonix.now.ui.details.DetailsChangeType;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class NotificationCenterActivity extends BaseActivity implements NotificationCenterListener {

    @BindView(R.id.notification_activity_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.loadingView)
    ProgressView loadingView;
    @BindView(R.id.loading_view_holder)
    FrameLayout loadingViewHolder;
    @BindView(R.id.notification_activity_empty)
    TextView notificationActivityEmpty;

    private NotificationCenterAdapter notificationCenterAdapter;
    private ActionBar actionBar;
    /**
     * Null until a non-empty list arrives; after that it is the same instance the adapter
     * displays, so removals and undo insertions here change what the adapter shows.
     */
    private List<Reminder> reminderList;
    private int reminderListSize = 0;
    private Subscription reminderSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        ButterKnife.bind(this);
        setupActionBar();
        // doOnTerminate runs on success and on error, so the loading overlay is hidden either way.
        // An error from any single schedule lookup fails the whole load and only a toast is shown.
        // An empty store still yields an empty list, which setupList turns into the empty message.
        reminderSubscription = getLiveContentDetails(ReminderNotificationManager.getReminders())
                .doOnTerminate(() -> loadingViewHolder.setVisibility(View.GONE))
                .subscribe(this::setupList, e -> {
                    Timber.e(e, "onCreate: %s", e.getMessage());
                    ErrorHandler.showToastErrorMessage(this, e);
                });
    }

    private void setupList(List<Reminder> reminderList) {
        // Returns before storing the list or creating the adapter, so reminderList stays null and
        // no swipe handler is attached.
        if (reminderList.isEmpty()) {
            notificationActivityEmpty.setVisibility(View.VISIBLE);
            return;
        }
        this.reminderList = reminderList;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        if (getResources().getBoolean(R.bool.isTablet)) {
            layoutManager = new AutoSpannableGridLayoutManager(this, getItemMinWidth());
        }
        reminderListSize = this.reminderList.size();
        recyclerView.setLayoutManager(layoutManager);
        notificationCenterAdapter = new NotificationCenterAdapter(this.reminderList, this, this);
        recyclerView.setAdapter(notificationCenterAdapter);
        recyclerView.addItemDecoration(new GridSpacingDivisor(this), 0);
        // Swipe-to-delete is wired only on phones; tablets rely on each item's close button.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setUpItemTouchHelper();
        }
        updateTitle(this.reminderList);
    }

    private int getItemMinWidth() {
        return (int) getResources().getDimension(R.dimen.notification_center_column_min_width);
    }

    private void setUpItemTouchHelper() {
        ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The position is read at swipe time, so it reflects earlier removals and undos.
                // The adapter then unschedules the reminder, notifies the removal and calls back
                // into deleteSchedule here.
                int position = viewHolder.getAdapterPosition();
                notificationCenterAdapter.deleteSchedule(position);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed so the result is set the same way as for the
            // back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes one getScheduleDetails call per reminder and asks only for IMAGES, which the item view
     * later reads as the cover portrait.
     */
    private Observable<List<Reminder>> getLiveContentDetails(List<Reminder> reminderList) {
        List<ContentInclude> include = new ArrayList<>();
        include.add(ContentInclude.IMAGES);
        // flatMap merges the responses in whatever order they arrive, which is why the collected
        // list is sorted at the end.
        return Observable.from(reminderList)
                .flatMap(reminder ->
                        EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(),
                                reminder.getLiveContent().getId(), include))
                .flatMap(content -> {
                    // The response carries only the content, so the owner's CRM id is taken from
                    // the first input reminder with the same content id. With no match the CRM is
                    // null, and the filter below lets it through.
                    for (int i = 0; i < reminderList.size(); i++) {
                        if (content.getId().equals(reminderList.get(i).getLiveContent().getId()))
                            return Observable.just(new Reminder(content, reminderList.get(i).getUserCrm()));
                    }
                    return Observable.just(new Reminder(content, null));
                })
                .filter(reminder -> reminder.getUserCrm() == null || reminder.getUserCrm().equals(AuthorizationManager.getInstance()
                        .getUser().getCrmAccountId()))
                .toList()
                .map(this::sortReminders)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    private void updateTitle(List<Reminder> reminderList) {
        String title = getResources().getString(R.string.notification_activity_numeric_center_title, reminderList.size());
        toolbar.setTitle(title);
    }

    private List<Reminder> sortReminders(List<Reminder> reminderList) {
        Collections.sort(reminderList, new ReminderComparator());
        return reminderList;
    }

    @Override
    public void onBackPressed() {
        // Must come before super.onBackPressed, which finishes the activity; a result set
        // afterwards would not reach the caller.
        setResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late load from calling setupList on the views of a destroyed
        // activity.
        if (reminderSubscription != null) {
            reminderSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void setResult() {
        Intent result = new Intent();
        ArrayList<DetailsChangeType> changeTypeList = new ArrayList<>();
        changeTypeList.add(DetailsChangeType.REMINDER);
        result.putExtra("detailsChangeTypes", changeTypeList);
        // RESULT_OK only when the count differs from the first-display baseline. Starting with 3
        // and deleting one gives 2, so OK; deleting and then undoing gives 3 again, so CANCELED.
        // If nothing was ever shown, reminderList is null and the result is CANCELED.
        setResult((reminderList != null && reminderList.size() != reminderListSize) ? RESULT_OK : RESULT_CANCELED, result);
    }

    @Override
    public void deleteSchedule(Reminder reminder) {
        // The index is taken before removal so undo can put the reminder back in the same slot;
        // remove drops the first equal element.
        int undoPosition = reminderList.indexOf(reminder);
        reminderList.remove(reminder);
        notificationActivityEmpty.setVisibility(reminderList.isEmpty() ? View.VISIBLE : View.GONE);
        undoDelete(reminder, undoPosition);
        updateTitle(reminderList);
    }

    private void undoDelete(Reminder reminder, int undoPosition) {
        Snackbar.make(recyclerView, R.string.notification_center_activity_schedule_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.notification_center_activity_schedule_undo, (v) -> {
                    // Reinserts into the shared list at the old index, tells the adapter, and
                    // schedules the notification again, since the adapter unscheduled it on
                    // delete.
                    reminderList.add(undoPosition, reminder);
                    notificationCenterAdapter.notifyItemInserted(undoPosition);
                    ReminderNotificationManager.addNotification(this, reminder.getLiveContent());
                    notificationActivityEmpty.setVisibility(reminderList.isEmpty() ? View.VISIBLE : View.GONE);
                    updateTitle(reminderList);
                }).show();
    }
}

/*
 * Connects the fragment's RecyclerView field to its id in the inflated layout, and unbind sets the
 * field back to null once.
 */
package br.com.lanvonix.now.ui.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveScheduleListFragment_ViewBinding implements Unbinder {
  private LiveScheduleListFragment target;

  @UiThread
  public LiveScheduleListFragment_ViewBinding(LiveScheduleListFragment target, View source) {
    this.target = target;

    target.fragmentLiveScheduleListRecycler =
        Utils.findRequiredViewAsType(source, R.id.fragment_live_schedule_list_recycler,
            "field 'fragmentLiveScheduleListRecycler'", RecyclerView.class);
  }

  /**
   * Throws IllegalStateException if called a second time.
   */
  @Override @CallSuper public void unbind() {
    LiveScheduleListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentLiveScheduleListRecycler = null;
  }
}

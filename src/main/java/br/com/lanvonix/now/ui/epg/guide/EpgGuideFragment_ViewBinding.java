/*
 * Copies the views of the guide fragment's layout into the fragment's fields, and later clears
 * them. The constructor looks up each view by id in the inflated source view, casts it to the
 * field's type and stores it on the target. unbind then nulls the same fields. ButterKnife pairs
 * this class with EpgGuideFragment by its name, and unbind may run only once after binding.
 */
package br.com.lanvonix.now.ui.epg.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.chip.ChipLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class EpgGuideFragment_ViewBinding implements Unbinder {
  private EpgGuideFragment target;

  @UiThread
  public EpgGuideFragment_ViewBinding(EpgGuideFragment target, View source) {
    this.target = target;

    // Each lookup is required. If the source layout lacks the id, or the view has another type,
    // the call throws with the quoted field name in its message. A layout edit that drops one of
    // these ids therefore fails at bind time.
    target.channelsRecyclerView = Utils.findRequiredViewAsType(source, R.id.epg_fragment_channels_recycler, "field 'channelsRecyclerView'", RecyclerView.class);
    target.timesRecyclerView = Utils.findRequiredViewAsType(source, R.id.epg_fragment_time_recycler, "field 'timesRecyclerView'", RecyclerView.class);
    target.epgMarkerLine = Utils.findRequiredViewAsType(source, R.id.epg_fragment_marker_line, "field 'epgMarkerLine'", FrameLayout.class);
    target.epgMainMarker = Utils.findRequiredViewAsType(source, R.id.epg_fragment_marker, "field 'epgMainMarker'", FrameLayout.class);
    target.epgFragmentGuide = Utils.findRequiredViewAsType(source, R.id.epg_fragment_guide, "field 'epgFragmentGuide'", FrameLayout.class);
    target.epgGuideDaysChips = Utils.findRequiredViewAsType(source, R.id.fragment_epg_guide_days_chips, "field 'epgGuideDaysChips'", ChipLayout.class);
    target.epgWithNoChannel = Utils.findRequiredViewAsType(source, R.id.epg_with_no_channel, "field 'epgWithNoChannel'", FrameLayout.class);
    target.emptyListText = Utils.findRequiredViewAsType(source, R.id.epg_fragment_text_empty_list, "field 'emptyListText'", TextView.class);
    target.emptySpace = Utils.findRequiredViewAsType(source, R.id.epg_fragment_space_empty_list, "field 'emptySpace'", Space.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.epg_fragment_loading, "field 'loadingView'", ProgressView.class);
    target.epgFragmentNowFab = Utils.findRequiredViewAsType(source, R.id.epg_fragment_now_fab, "field 'epgFragmentNowFab'", FloatingActionButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    EpgGuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind hits the check above and throws
    // instead of running again.
    this.target = null;

    // Nulling every bound field means the fragment no longer holds references to its old views
    // after unbinding.
    target.channelsRecyclerView = null;
    target.timesRecyclerView = null;
    target.epgMarkerLine = null;
    target.epgMainMarker = null;
    target.epgFragmentGuide = null;
    target.epgGuideDaysChips = null;
    target.epgWithNoChannel = null;
    target.emptyListText = null;
    target.emptySpace = null;
    target.loadingView = null;
    target.epgFragmentNowFab = null;
  }
}

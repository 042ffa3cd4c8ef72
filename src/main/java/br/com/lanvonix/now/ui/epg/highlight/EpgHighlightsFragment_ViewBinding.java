/*
 * Connects the fragment's recycler and loading view fields to the views with matching ids in the
 * inflated layout, where findRequiredViewAsType requires each view to be present with the given
 * type. unbind sets those fields to null and releases the fragment, so a second call throws.
 */
package br.com.lanvonix.now.ui.epg.highlight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class EpgHighlightsFragment_ViewBinding implements Unbinder {
  private EpgHighlightsFragment target;

  @UiThread
  public EpgHighlightsFragment_ViewBinding(EpgHighlightsFragment target, View source) {
    this.target = target;

    target.fragmentEpgHighlightRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_epg_highlight_recycler, "field 'fragmentEpgHighlightRecycler'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpgHighlightsFragment target = this.target;
    // The null target marks a finished unbind, which is why a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentEpgHighlightRecycler = null;
    target.loadingView = null;
  }
}

/*
 * Connects the body fragment's ten bound view fields to the views of its inflated layout, and
 * clears them again. The constructor looks each view up by id in the given root view and checks
 * its type. unbind drops the reference to the fragment and nulls every field, so the fragment must
 * not use those views after unbinding.
 */
package br.com.lanvonix.now.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;

public class TvShowDetailsBodyFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, and that null is what makes a second unbind fail.
   */
  private TvShowDetailsBodyFragment target;

  @UiThread
  public TvShowDetailsBodyFragment_ViewBinding(TvShowDetailsBodyFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and to be of the given class; the quoted field name
    // only describes the failure when the id is missing or the type differs.
    target.tvShowDetailsBodyDescription = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_description, "field 'tvShowDetailsBodyDescription'", ExpandableTextView.class);
    target.tvShowDetailsBodyCastText = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_cast_text, "field 'tvShowDetailsBodyCastText'", ExpandableTextView.class);
    target.tvShowDetailsBodyCast = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_cast, "field 'tvShowDetailsBodyCast'", LinearLayout.class);
    target.tvShowDetailsBodyDirectorText = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_director_text, "field 'tvShowDetailsBodyDirectorText'", ExpandableTextView.class);
    target.tvShowDetailsBodyDirector = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_director, "field 'tvShowDetailsBodyDirector'", LinearLayout.class);
    target.tvShowDetailsBodylogoHolder = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_logo_holder, "field 'tvShowDetailsBodylogoHolder'", FlexboxLayout.class);
    target.tvShowDetailsBodyTag = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_tag, "field 'tvShowDetailsBodyTag'", DetailsCustomTag.class);
    target.tvShowDetailsBodySingleButton = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_single_button, "field 'tvShowDetailsBodySingleButton'", DetailsCustomHorizontalButton.class);
    target.tvShowDetailsBodyHighlightButton = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_highlight_button, "field 'tvShowDetailsBodyHighlightButton'", CenteredIconTextButton.class);
    target.tvShowDetailsBodyCarousels = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_body_carousels, "field 'tvShowDetailsBodyCarousels'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TvShowDetailsBodyFragment target = this.target;
    // Unbinding twice is an error: the first call clears target, so the second finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the fragment from holding on to views after its layout is
    // released.
    target.tvShowDetailsBodyDescription = null;
    target.tvShowDetailsBodyCastText = null;
    target.tvShowDetailsBodyCast = null;
    target.tvShowDetailsBodyDirectorText = null;
    target.tvShowDetailsBodyDirector = null;
    target.tvShowDetailsBodylogoHolder = null;
    target.tvShowDetailsBodyTag = null;
    target.tvShowDetailsBodySingleButton = null;
    target.tvShowDetailsBodyHighlightButton = null;
    target.tvShowDetailsBodyCarousels = null;
  }
}

/*
 * Looks up the views of a TV show details header in a given root view and assigns them to fifteen
 * fields of a TvShowDetailsHeaderFragment, then nulls those fields again when unbind is called.
 * The constructor runs on the UI thread against a root view that already exists. Four of the views
 * are required, and the other eleven may be absent from the layout, which leaves their fields
 * null. unbind works once and then drops the stored target, so a second call fails loudly rather
 * than silently doing nothing.
 */
package br.com.lanvonix.now.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.liangfeizc.flowlayout.FlowLayout;

public class TvShowDetailsHeaderFragment_ViewBinding implements Unbinder {
  private TvShowDetailsHeaderFragment target;

  /**
   * Required lookups throw IllegalStateException when source has no view with the id or it has the
   * wrong type, and the description string names the field in that error. Optional lookups assign
   * null instead, so the fragment must check those fields before use.
   */
  @UiThread
  public TvShowDetailsHeaderFragment_ViewBinding(TvShowDetailsHeaderFragment target, View source) {
    this.target = target;

    target.tvShowDetailsHeaderBannerImage = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_header_banner_image, "field 'tvShowDetailsHeaderBannerImage'", ImageView.class);
    target.tvShowDetailsHeaderTitle = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_header_title, "field 'tvShowDetailsHeaderTitle'", TextView.class);
    target.tvShowDetailsHeaderInfo = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_header_info_linear_layout, "field 'tvShowDetailsHeaderInfo'", FlowLayout.class);
    target.tvShowDetailsDescription = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_description, "field 'tvShowDetailsDescription'", ExpandableTextView.class);
    target.tvShowDetailsCast = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_cast, "field 'tvShowDetailsCast'", LinearLayout.class);
    target.tvShowDetailsCastText = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_cast_text, "field 'tvShowDetailsCastText'", ExpandableTextView.class);
    target.tvShowDetailsDirector = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_director, "field 'tvShowDetailsDirector'", LinearLayout.class);
    target.tvShowDetailsDirectorText = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_director_text, "field 'tvShowDetailsDirectorText'", ExpandableTextView.class);
    target.tvShowDetailsHeaderContentHolder = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_header_content_holder, "field 'tvShowDetailsHeaderContentHolder'", LinearLayout.class);
    target.tvShowDetailsHeaderCover = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_header_cover, "field 'tvShowDetailsHeaderCover'", ImageView.class);
    // The rating bar is the one required view among the later lookups, so a layout without this id
    // makes the constructor throw.
    target.tvShowDetailsHeaderContentRating = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_header_content_rating, "field 'tvShowDetailsHeaderContentRating'", CustomRatingBar.class);
    target.tvShowDetailsHeaderlogoHolder = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_header_logo_holder, "field 'tvShowDetailsHeaderlogoHolder'", FlexboxLayout.class);
    target.tvShowDetailsHeaderTag = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_header_tag, "field 'tvShowDetailsHeaderTag'", DetailsCustomTag.class);
    target.tvShowDetailsHeaderHighlightButton = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_header_highlight_button, "field 'tvShowDetailsHeaderHighlightButton'", CenteredIconTextButton.class);
    target.tvShowDetailsHeaderSingleButton = Utils.findOptionalViewAsType(source, R.id.fragment_tv_show_details_header_single_button, "field 'tvShowDetailsHeaderSingleButton'", DetailsCustomHorizontalButton.class);
  }

  /**
   * Clears every bound field so the fragment no longer holds views from its old hierarchy. A
   * subclass overriding this must call super, as CallSuper marks.
   */
  @Override
  @CallSuper
  public void unbind() {
    TvShowDetailsHeaderFragment target = this.target;
    // After the first call target is null, so unbinding twice throws here instead of touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvShowDetailsHeaderBannerImage = null;
    target.tvShowDetailsHeaderTitle = null;
    target.tvShowDetailsHeaderInfo = null;
    target.tvShowDetailsDescription = null;
    target.tvShowDetailsCast = null;
    target.tvShowDetailsCastText = null;
    target.tvShowDetailsDirector = null;
    target.tvShowDetailsDirectorText = null;
    target.tvShowDetailsHeaderContentHolder = null;
    target.tvShowDetailsHeaderCover = null;
    target.tvShowDetailsHeaderContentRating = null;
    target.tvShowDetailsHeaderlogoHolder = null;
    target.tvShowDetailsHeaderTag = null;
    target.tvShowDetailsHeaderHighlightButton = null;
    target.tvShowDetailsHeaderSingleButton = null;

    // Dropping the reference marks this binding as used up and lets the fragment be collected
    // regardless of the binding.
    this.target = null;
  }
}

/*
 * Wires the fragment's sixteen @BindView fields to views in an inflated layout and clears them
 * again. The constructor looks up each view by id in `source`, casts it to the field's type, and
 * assigns it directly to the fragment's package-visible field. unbind is the reverse: it nulls
 * every field so the fragment no longer holds the view tree. The two calls must come in that
 * order, once each.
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
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomVerticalButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DetailsDownloadButton;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;

public class MovieDetailsBodyFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private MovieDetailsBodyFragment target;

  @UiThread
  public MovieDetailsBodyFragment_ViewBinding(MovieDetailsBodyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that names the field if the id is absent from
    // `source` or the view has a different type, so a layout missing any of these ids breaks
    // inflation at once rather than later.
    target.movieDetailsBodyDescription = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_description, "field 'movieDetailsBodyDescription'", ExpandableTextView.class);
    target.movieDetailsBodyCast = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_cast, "field 'movieDetailsBodyCast'", LinearLayout.class);
    target.movieDetailsBodyCastText = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_cast_text, "field 'movieDetailsBodyCastText'", ExpandableTextView.class);
    target.movieDetailsBodyDirector = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_director, "field 'movieDetailsBodyDirector'", LinearLayout.class);
    target.movieDetailsBodyDirectorText = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_director_text, "field 'movieDetailsBodyDirectorText'", ExpandableTextView.class);
    target.movieDetailsBodyCarousels = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_carousels, "field 'movieDetailsBodyCarousels'", LinearLayout.class);
    target.movieDetailsBodyChannelHolder = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_channel_holder, "field 'movieDetailsBodyChannelHolder'", FlexboxLayout.class);
    // movieDetailsBody is the container whose transitions the fragment ends after changing button
    // visibility.
    target.movieDetailsBody = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body, "field 'movieDetailsBody'", LinearLayout.class);
    target.movieDetailsBodyHighlightButton = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_highlight_button, "field 'movieDetailsBodyHighlightButton'", CenteredIconTextButton.class);
    target.movieDetailsBodySingleButton = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_single_button, "field 'movieDetailsBodySingleButton'", DetailsCustomHorizontalButton.class);
    target.movieDetailsBodyCustomButtonsHolder = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_custom_buttons_holder, "field 'movieDetailsBodyCustomButtonsHolder'", LinearLayout.class);
    target.movieDetailsBodyPurchaseButton = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_custom_purchase_button, "field 'movieDetailsBodyPurchaseButton'", DetailsCustomVerticalButton.class);
    target.movieDetailsBodyDownloadButton = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_custom_download_button, "field 'movieDetailsBodyDownloadButton'", DetailsDownloadButton.class);
    target.movieDetailsBodyTrailerButton = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_custom_trailer_button, "field 'movieDetailsBodyTrailerButton'", DetailsCustomVerticalButton.class);
    target.movieDetailsBodyListButton = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_custom_list_button, "field 'movieDetailsBodyListButton'", DetailsCustomVerticalButton.class);
    // The tag field is bound last, and after this point every field the fragment's setup methods
    // read is non-null.
    target.movieDetailsBodyTag = Utils.findRequiredViewAsType(source, R.id.fragment_movie_details_body_tag, "field 'movieDetailsBodyTag'", DetailsCustomTag.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailsBodyFragment target = this.target;
    // A second unbind finds target already null and throws, so unbinding twice is treated as an
    // error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding itself stops holding the
    // fragment.
    this.target = null;

    // Nulling each field drops the fragment's references to the views, so the detached layout can
    // be collected while the fragment lives on.
    target.movieDetailsBodyDescription = null;
    target.movieDetailsBodyCast = null;
    target.movieDetailsBodyCastText = null;
    target.movieDetailsBodyDirector = null;
    target.movieDetailsBodyDirectorText = null;
    target.movieDetailsBodyCarousels = null;
    target.movieDetailsBodyChannelHolder = null;
    target.movieDetailsBody = null;
    target.movieDetailsBodyHighlightButton = null;
    target.movieDetailsBodySingleButton = null;
    target.movieDetailsBodyCustomButtonsHolder = null;
    target.movieDetailsBodyPurchaseButton = null;
    target.movieDetailsBodyDownloadButton = null;
    target.movieDetailsBodyTrailerButton = null;
    target.movieDetailsBodyListButton = null;
    target.movieDetailsBodyTag = null;
  }
}

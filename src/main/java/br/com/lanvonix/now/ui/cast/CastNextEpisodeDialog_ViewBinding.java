/*
 * Binds the dialog's view fields by looking each id up under a given root view and casting it to
 * the field's type, and clears them again on unbind. An instance holds its target until unbind,
 * which may run only once per binding.
 */
package br.com.lanvonix.now.ui.cast;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CastNextEpisodeDialog_ViewBinding implements Unbinder {
  private CastNextEpisodeDialog target;

  @UiThread
  public CastNextEpisodeDialog_ViewBinding(CastNextEpisodeDialog target, View source) {
    this.target = target;

    target.castNextEpisodeStop = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_stop, "field 'castNextEpisodeStop'", Button.class);
    target.castNextEpisodeDismiss = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_dismiss, "field 'castNextEpisodeDismiss'", ImageButton.class);
    target.castNextEpisodePlayNext = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_play_next, "field 'castNextEpisodePlayNext'", CenteredIconTextButton.class);
    target.castNextEpisodeImage = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_image, "field 'castNextEpisodeImage'", ImageView.class);
    target.castNextEpisodeSeriesTitle = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_series_title, "field 'castNextEpisodeSeriesTitle'", TextView.class);
    target.castNextEpisodeTitle = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_title, "field 'castNextEpisodeTitle'", TextView.class);
    target.castNextEpisodeDescription = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_description, "field 'castNextEpisodeDescription'", TextView.class);
    target.castNextEpisodeTimeTextview = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_time_textview, "field 'castNextEpisodeTimeTextview'", TextView.class);
    target.castNextEpisodeSecondsTextview = Utils.findRequiredViewAsType(source, R.id.cast_next_episode_seconds_textview, "field 'castNextEpisodeSecondsTextview'", TextView.class);
    target.castNextMediaRouteButton = Utils.findRequiredViewAsType(source, R.id.cast_next_media_route_button, "field 'castNextMediaRouteButton'", MediaRouteButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field cleared before the views are nulled, so a
    // second unbind call finds null and throws instead of silently doing nothing; nulling the
    // fields leaves the dialog holding no reference to those views.
    CastNextEpisodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.castNextEpisodeStop = null;
    target.castNextEpisodeDismiss = null;
    target.castNextEpisodePlayNext = null;
    target.castNextEpisodeImage = null;
    target.castNextEpisodeSeriesTitle = null;
    target.castNextEpisodeTitle = null;
    target.castNextEpisodeDescription = null;
    target.castNextEpisodeTimeTextview = null;
    target.castNextEpisodeSecondsTextview = null;
    target.castNextMediaRouteButton = null;
  }
}

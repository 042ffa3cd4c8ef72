/*
 * Binds the home screen's toolbar, loading frame and smart-TV intervention balloon views to the
 * matching HomeActivity fields after the parent drawer binding has bound its own views, and clears
 * those fields again on unbind.
 */
package br.com.lanvonix.now.ui.home;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.ui.drawer.DrawerFlavorActivity_ViewBinding;

import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class HomeActivity_ViewBinding extends DrawerFlavorActivity_ViewBinding {
  /**
   * Held from construction until unbind; a null value marks the bindings as already cleared.
   */
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    // The parent binding runs first, so the drawer's fields are filled before the home-specific
    // ones.
    super(target, source);

    this.target = target;

    // Throws if the id is missing from the tree or the view is not a Toolbar; the message names
    // the field. The id comes from the com.bitmovin.player R class, while the others come from the
    // app's R class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.homeLoading = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.home_loading, "field 'homeLoading'", FrameLayout.class);
    target.balloonInterventionCardView = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.balloon_intervention_active_smart_tv_card_view, "field 'balloonInterventionCardView'", CardView.class);
    target.frameCloseIntervention = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.frame_close_intervention, "field 'frameCloseIntervention'", LinearLayout.class);
    target.interventionTextViewBalloon = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.smart_tv_intervention_text_view_balloon, "field 'interventionTextViewBalloon'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.homeLoading = null;
    target.balloonInterventionCardView = null;
    target.frameCloseIntervention = null;
    target.interventionTextViewBalloon = null;

    // The parent is cleared last, the reverse of the binding order in the constructor.
    super.unbind();
  }
}

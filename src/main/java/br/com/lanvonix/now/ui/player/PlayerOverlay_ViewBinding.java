/*
 * Fills a PlayerOverlay's view fields from a source view and attaches click handlers, then
 * reverses both in unbind. The constructor looks up every view by resource id. Seven of those
 * views also get a DebouncingOnClickListener that forwards a tap to a method on the overlay:
 * togglePlay, goTolive, openEpisodeSelector, rewind, forward, startOverClick and
 * openAudioAndSubtitlesSelection. Each of those seven views is also kept in a view field so unbind
 * can detach its listener. Construction must happen on the UI thread after the layout exists, and
 * unbind may run only once per binding.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class PlayerOverlay_ViewBinding implements Unbinder {
  /**
   * The overlay being bound. unbind sets it to null, which is also how a second unbind call is
   * detected.
   */
  private PlayerOverlay target;

  /**
   * This field and the six View fields below each hold one clickable view found in the
   * constructor. They are kept only so unbind can clear that view's click listener.
   */
  private View view2131362701;

  private View view2131362710;

  private View view2131362688;

  private View view2131362704;

  private View view2131362692;

  private View view2131362706;

  private View view2131362705;

  @UiThread
  public PlayerOverlay_ViewBinding(PlayerOverlay target) {
    // Uses the overlay itself as the lookup root, so PlayerOverlay must be a View whose child
    // layout is already inflated.
    this(target, target);
  }

  @UiThread
  public PlayerOverlay_ViewBinding(final PlayerOverlay target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException when the id is absent or the view has the
    // wrong type, and the quoted field description goes into the message. A layout missing any of
    // these views therefore fails here instead of leaving a null field.
    target.playerOverlayControls = Utils.findRequiredViewAsType(source, R.id.player_overlay_controls, "field 'playerOverlayControls'", LinearLayout.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.player_overlay_progress_bar_layout, "field 'progressBarLayout'", ConstraintLayout.class);
    target.playerOverlayLayout = Utils.findRequiredViewAsType(source, R.id.player_overlay_layout, "field 'playerOverlayLayout'", ConstraintLayout.class);
    // Views that are both fields and click targets are looked up untyped first. The same View can
    // then be cast into the field, stored for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.player_overlay_play_pause, "field 'playerOverlayPlayPause' and method 'togglePlay'");
    target.playerOverlayPlayPause = Utils.castView(view, R.id.player_overlay_play_pause, "field 'playerOverlayPlayPause'", ImageButton.class);
    view2131362701 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread runs its re-enable
    // callback, so a fast double tap calls togglePlay once. The listener captures target, which is
    // why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.togglePlay();
      }
    });
    target.playerOverlayLogo = Utils.findRequiredViewAsType(source, R.id.player_overlay_logo, "field 'playerOverlayLogo'", ImageView.class);
    // This is the only lookup with no type, so the divider field stays a plain View.
    target.playerOverlayLogoDivisor = Utils.findRequiredView(source, R.id.player_overlay_logo_divisor, "field 'playerOverlayLogoDivisor'");
    target.playerOverlayTitle = Utils.findRequiredViewAsType(source, R.id.player_overlay_title, "field 'playerOverlayTitle'", TextView.class);
    target.playerOverlaySubtitle = Utils.findRequiredViewAsType(source, R.id.player_overlay_subtitle, "field 'playerOverlaySubtitle'", TextView.class);
    target.playerOverlayLiveTime = Utils.findRequiredViewAsType(source, R.id.player_overlay_live_time, "field 'playerOverlayLiveTime'", TextView.class);
    target.playerOverlayCurrentTime = Utils.findRequiredViewAsType(source, R.id.player_overlay_current_time, "field 'playerOverlayCurrentTime'", TextView.class);
    target.playerOverlayProgress = Utils.findRequiredViewAsType(source, R.id.player_overlay_progress, "field 'playerOverlayProgress'", SeekBar.class);
    // The total-time text also acts as a button: tapping it calls goTolive.
    view = Utils.findRequiredView(source, R.id.player_overlay_total_time, "field 'playerOverlayTotalTime' and method 'goTolive'");
    target.playerOverlayTotalTime = Utils.castView(view, R.id.player_overlay_total_time, "field 'playerOverlayTotalTime'", TextView.class);
    view2131362710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goTolive();
      }
    });
    target.nextContentLayout = Utils.findRequiredViewAsType(source, R.id.player_overlay_next_content_layout, "field 'nextContentLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.player_overlay_episode_selector, "field 'episodeSelector' and method 'openEpisodeSelector'");
    target.episodeSelector = Utils.castView(view, R.id.player_overlay_episode_selector, "field 'episodeSelector'", ImageView.class);
    view2131362688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEpisodeSelector();
      }
    });
    // The loading indicator is found by the short id pb rather than a player_overlay_ id.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.pb, "field 'loadingView'", ProgressView.class);
    target.playerStatistics = Utils.findRequiredViewAsType(source, R.id.player_overlay_statistics_textview, "field 'playerStatistics'", TextView.class);
    view = Utils.findRequiredView(source, R.id.player_overlay_rewind, "field 'playerOverlayPlayRewind' and method 'rewind'");
    target.playerOverlayPlayRewind = Utils.castView(view, R.id.player_overlay_rewind, "field 'playerOverlayPlayRewind'", ImageButton.class);
    view2131362704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rewind();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_overlay_forward, "field 'playerOverlayPlayForward' and method 'forward'");
    target.playerOverlayPlayForward = Utils.castView(view, R.id.player_overlay_forward, "field 'playerOverlayPlayForward'", ImageButton.class);
    view2131362692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forward();
      }
    });
    target.playerOverlayVODControllers = Utils.findRequiredViewAsType(source, R.id.player_overlay_vod_controllers, "field 'playerOverlayVODControllers'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.player_overlay_start_over, "field 'playerOverlayStartOver' and method 'startOverClick'");
    target.playerOverlayStartOver = Utils.castView(view, R.id.player_overlay_start_over, "field 'playerOverlayStartOver'", ImageView.class);
    view2131362706 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startOverClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_overlay_settings_audio_subtitle, "field 'audioSubtitleSelectorView' and method 'openAudioAndSubtitlesSelection'");
    target.audioSubtitleSelectorView = Utils.castView(view, R.id.player_overlay_settings_audio_subtitle, "field 'audioSubtitleSelectorView'", ImageView.class);
    view2131362705 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAudioAndSubtitlesSelection();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerOverlay target = this.target;
    // Reading target into a local before nulling the field lets the rest of the method clear the
    // overlay's fields. Any later call fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the overlay from holding views after unbind. Overlay code
    // that reads these fields afterwards gets null.
    target.playerOverlayControls = null;
    target.progressBarLayout = null;
    target.playerOverlayLayout = null;
    target.playerOverlayPlayPause = null;
    target.playerOverlayLogo = null;
    target.playerOverlayLogoDivisor = null;
    target.playerOverlayTitle = null;
    target.playerOverlaySubtitle = null;
    target.playerOverlayLiveTime = null;
    target.playerOverlayCurrentTime = null;
    target.playerOverlayProgress = null;
    target.playerOverlayTotalTime = null;
    target.nextContentLayout = null;
    target.episodeSelector = null;
    target.loadingView = null;
    target.playerStatistics = null;
    target.playerOverlayPlayRewind = null;
    target.playerOverlayPlayForward = null;
    target.playerOverlayVODControllers = null;
    target.playerOverlayStartOver = null;
    target.audioSubtitleSelectorView = null;

    // Each stored view loses its listener because that listener holds the overlay. Otherwise a tap
    // after unbind would still call into the overlay, and the views would keep it reachable.
    view2131362701.setOnClickListener(null);
    view2131362701 = null;
    view2131362710.setOnClickListener(null);
    view2131362710 = null;
    view2131362688.setOnClickListener(null);
    view2131362688 = null;
    view2131362704.setOnClickListener(null);
    view2131362704 = null;
    view2131362692.setOnClickListener(null);
    view2131362692 = null;
    view2131362706.setOnClickListener(null);
    view2131362706 = null;
    view2131362705.setOnClickListener(null);
    view2131362705 = null;
  }
}

/*
 * Shows a full-screen countdown dialog announcing the next episode in a cast session and lets the
 * user stop, dismiss or start it early. onViewCreated reads the next Episode and its start time
 * from the CastStatus singleton, fills the views and starts a one-second countdown whose
 * completion dismisses the dialog. Each button dismisses first and then sends string commands
 * through the current cast session. The countdown subscription is shared between onViewCreated,
 * which creates it, and onDismiss, which ends it.
 */
package br.com.lanvonix.now.ui.cast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.casting.CastStatus;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import org.joda.time.Seconds;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class CastNextEpisodeDialog extends DialogFragment {


  @BindView(R.id.cast_next_episode_stop)
  Button castNextEpisodeStop;
  @BindView(R.id.cast_next_episode_dismiss)
  ImageButton castNextEpisodeDismiss;
  @BindView(R.id.cast_next_episode_play_next)
  CenteredIconTextButton castNextEpisodePlayNext;
  @BindView(R.id.cast_next_episode_image)
  ImageView castNextEpisodeImage;
  @BindView(R.id.cast_next_episode_series_title)
  TextView castNextEpisodeSeriesTitle;
  @BindView(R.id.cast_next_episode_title)
  TextView castNextEpisodeTitle;
  @BindView(R.id.cast_next_episode_description)
  TextView castNextEpisodeDescription;
  @BindView(R.id.cast_next_episode_time_textview)
  TextView castNextEpisodeTimeTextview;
  @BindView(R.id.cast_next_episode_seconds_textview)
  TextView castNextEpisodeSecondsTextview;
  @BindView(R.id.cast_next_media_route_button)
  MediaRouteButton castNextMediaRouteButton;

  Unbinder unbinder;
  private Subscription timer;

  /**
   * Arguments are empty; the full-screen style is set here so callers only need to show the
   * returned fragment.
   */
  public static CastNextEpisodeDialog newInstance() {
    Bundle args = new Bundle();

    CastNextEpisodeDialog fragment = new CastNextEpisodeDialog();
    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.cast_next_episode_dialog, container);
    // The Unbinder is kept so onDestroyView can clear the bound view fields.
    unbinder = ButterKnife.bind(this, root);
    return root;
  }

  @Override
  public void onResume() {
    // Stretches the dialog window to match the parent in both directions so the layout fills the
    // screen; the media route button is then wired to the cast framework on every resume.
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    CastButtonFactory.setUpMediaRouteButton(getContext(),
        castNextMediaRouteButton);
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ButterKnife.bind(view);
    // The next content must be an Episode; any other type makes this cast throw.
    Episode nextContent = (Episode) CastStatus.getInstance().getNextContent();
    castNextEpisodeSeriesTitle.setText(nextContent.getSeriesTitle());
    // The title string gets season number, episode number and episode title, with the two numbers
    // passed as strings.
    castNextEpisodeTitle.setText(getResources().getString(R.string.cast_next_episode_episode_dialog_title, Integer.toString(nextContent.getSeasonNumber()), Integer.toString(nextContent.getEpisodeNumber()), nextContent.getTitle()));
    castNextEpisodeDescription.setText(nextContent.getDescription());
    Picasso.with(getContext())
        .load(ConverterHelper.imageResizerHeight(nextContent.getImages().getCoverPortrait(), ActivityHelper.getScreenWidth(getContext())))
        .noPlaceholder()
        .fit()
        .centerCrop()
        .into(castNextEpisodeImage);

    // Whole seconds from the current time, as TimeManager reports it, to the moment CastStatus
    // gives for the next content.
    Seconds seconds = Seconds.secondsBetween(TimeManager.getInstance().getCurrentDateTime(), CastStatus.getInstance().getNextContentDateTime());
    // The timer emits 0, 1, 2 and so on once a second; map turns each into seconds left, and
    // takeUntil lets the 0 through and then completes. With 5 seconds left the text shows 6, 5, 4,
    // 3, 2, 1 (value plus one), and after about five seconds completion dismisses the dialog.
    // observeOn comes before doOnCompleted and subscribe, so both the text update and the dismiss
    // run on the main thread; dismissAllowingStateLoss does not fail if state was already saved.
    timer = Observable.timer(0L, 1L, TimeUnit.SECONDS)
        .map(t -> seconds.getSeconds() - t)
        .takeUntil(t -> t == 0)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnCompleted(() -> dismissAllowingStateLoss())
        .subscribe(s -> castNextEpisodeSecondsTextview.setText(getResources().getString(R.string.cast_next_episode_dialog_time2, Long.toString(s + 1))),
            e -> Timber.e(e, "onViewCreated: %s", e.getMessage()));

    // Stop and the dismiss icon both only send the hide command on the custom cast namespace.
    castNextEpisodeStop.setOnClickListener(v -> {
      dismiss();
      CastStatus.getInstance().getCastSession().sendMessage("urn:x-cast:com.netnow", "NEXT_EPISODE_HIDE");
    });

    castNextEpisodeDismiss.setOnClickListener(v -> {
      dismiss();
      CastStatus.getInstance().getCastSession().sendMessage("urn:x-cast:com.netnow", "NEXT_EPISODE_HIDE");
    });

    // Dismisses locally, then asks the receiver to play the next episode and hide its own prompt,
    // in that order.
    castNextEpisodePlayNext.setOnClickListener(v -> {
      dismiss();
      CastStatus.getInstance().getCastSession().sendMessage("urn:x-cast:com.netnow", "NEXT_EPISODE_PLAY");
      CastStatus.getInstance().getCastSession().sendMessage("urn:x-cast:com.netnow", "NEXT_EPISODE_HIDE");
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Stops the countdown so it no longer writes to the text view after dismissal; the check skips
    // a subscription that has already completed.
    if (!timer.isUnsubscribed()) {
      timer.unsubscribe();
    }
    super.onDismiss(dialog);
  }
}

/*
 * Shows an overlay card for the upcoming episode and counts down to it. The listener constructor
 * inflates the layout and binds its views; init then fills title, subtitle, channel chip and
 * images from the content and resets the countdown text to COUNTER. show slides the card in and,
 * once that animation ends, starts a one-second ticker that lowers the on-screen number and, after
 * COUNTER ticks, hands the content to the listener; the play button or hide stop the ticker. The
 * showBackground flag, set beforehand, decides whether the banner fades in after the slide.
 */
package br.com.lanvonix.now.ui.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class NextContentView extends LinearLayout {

    @BindView(R.id.player_overlay_next_content_image)
    ImageView contentImage;

    @BindView(R.id.content_carousel_item_title)
    TextView contentTitle;

    @BindView(R.id.content_carousel_item_subtitle)
    TextView contentSubtitle;

    @BindView(R.id.content_carousel_item_logo)
    FrameLayout contentChannelLogo;

    @BindView(R.id.next_content_in_seconds)
    TextView nextContentInSeconds;

    @BindView(R.id.next_content_layout)
    FrameLayout nextContentLayout;

    @BindView(R.id.player_overlay_next_episode_background)
    ImageView nextContentBackground;

    @BindView(R.id.chip_layout_item_title)
    protected TextView channelTitle;

    /**
     * Number of seconds shown when the countdown starts, and also the tick index at which it ends;
     * startTimer traces the full run.
     */
    private static final int COUNTER = 20;

    private final Context context;
    /**
     * Receives the countdown-end, play-click and hidden events; it is null when the view is built
     * through the attribute-set constructor.
     */
    private final NextContentListener nextContentListener;

    private Content nextContent;
    /**
     * Read when the show animation ends; showBackground sets it and hideBackground clears it.
     */
    private boolean showBackground   = false;

    /**
     * Holds the ticker subscription from the first show until unsubscribeTimer, which is the only
     * code that clears it; while it is set, startTimer returns at once, so repeated show calls do
     * not stack tickers.
     */
    private Subscription nextContentTimer;

    public NextContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = null;
        this.nextContentListener = null;
    }

    public NextContentView(@NonNull Context context, NextContentListener listener) {
        super(context);
        this.context = context;
        this.nextContentListener = listener;
        // inflate attaches the layout to this view and returns this view, so binding the result
        // fills this view's own fields, which init needs.
        View view = inflate(context, R.layout.next_content, this);
        ButterKnife.bind(view);
    }

    /**
     * Call this after the listener constructor and before show; nextContent must be an Episode,
     * because setupNextContentLayout casts it.
     */
    public void init(Content nextContent){
        this.nextContent = nextContent;
        setupNextContentLayout();
    }

    public void show(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only call to startTimer, so the countdown never runs while the card
                // is still sliding in.
                NextContentView.this.startTimer();
                if (showBackground)
                    displayBackgroundImage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    public void hide(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if(nextContentListener != null)
                    nextContentListener.onHidded();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);

        // The ticker is cancelled at once, while the listener hears onHidded only after the
        // slide-out animation finishes.
        unsubscribeTimer();
    }

    private void startTimer() {
        if (this.nextContentTimer != null) {
            return;
        }

        PublishSubject<Integer> stopTimerSignal = PublishSubject.create();
        // interval emits 0, 1, 2 and so on, one per second on the main thread. With COUNTER 20 and
        // the text " 20", ticks 0 to 19 each lower the shown number by one, so tick 19 shows 0.
        // Tick 20, about 21 seconds after start, fires stopTimerSignal, which ends the stream
        // through takeUntil, and passes the content to the listener.
        nextContentTimer = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnError(throwable -> Timber.e(throwable, "updateNextContentTimer: %s", throwable.getMessage()))
                .takeUntil(stopTimerSignal)
                .subscribe(aLong -> {
                    if(aLong >= COUNTER) {
                        stopTimerSignal.onNext(1);
                        nextContentListener.onCounterEnd(nextContent);
                    }else{
                        // The remaining count lives only in the TextView; trim removes the leading
                        // space that the format adds, so the text parses as an integer.
                        int counterTime = Integer.parseInt(String.valueOf(nextContentInSeconds.getText()).trim());
                        nextContentInSeconds.setText(String.format(" %s", Integer.toString(counterTime - 1)));
                    }
                });

    }

    private void setupNextContentLayout(){
        contentTitle.setMaxLines(1);
        // Content that is not an Episode throws ClassCastException here.
        contentTitle.setText(((Episode) nextContent).getSeriesTitle());
        contentSubtitle.setText(EpisodeHelper.getNextEpisodeSubtitle(getContext(), (Episode) nextContent));
        contentSubtitle.setVisibility(VISIBLE);
        nextContentInSeconds.setText(String.format(" %s", Integer.toString(COUNTER)));

        // Only single-channel content shows the logo chip, named after the first channel in its
        // list; otherwise the chip is hidden and its text cleared, so an earlier item's channel
        // name does not linger.
        if (nextContent.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            contentChannelLogo.setVisibility(VISIBLE);
            channelTitle.setText(((TvChannel) nextContent.getTvChannel().get(0)).getName());

        } else {
            contentChannelLogo.setVisibility(GONE);
            channelTitle.setText(null);
        }

        // No image is requested when the content has no images. The cover loads only when its URL
        // is present, but the banner load is requested either way, into the background view,
        // whether or not that view is shown.
        if(nextContent.getImages() != null) {
            String episodeImageUrl = nextContent.getImages().getCoverLandscape();
            if (episodeImageUrl != null) {
                Picasso.with(context)
                        .load(episodeImageUrl)
                        .fit()
                        .centerCrop()
                        .into(contentImage);
            }

            String bannerImageUrl = nextContent.getImages().getBanner();
            Picasso.with(this.context)
                    .load(bannerImageUrl)
                    .into(nextContentBackground);
        }
    }

    @OnClick(R.id.play_next_content_button)
    public void playNextEpisode() {
        // Stopping the ticker first keeps the countdown from also firing onCounterEnd after the
        // user has chosen to play.
        this.unsubscribeTimer();
        nextContentListener.onPlayNextContentClick(nextContent);
    }

    public void unsubscribeTimer(){
        if (nextContentTimer != null) {
            nextContentTimer.unsubscribe();
            nextContentTimer = null;
        }
    }

    public void showBackground(){
        showBackground = true;
    }

    public void hideBackground(){
        showBackground = false;
        // The banner is hidden at once, unlike showBackground, which only takes effect at the next
        // show.
        nextContentBackground.setVisibility(GONE);
    }

    /**
     * Makes the banner visible and fades it in; show's animation end calls this when the flag is
     * set.
     */
    public void displayBackgroundImage() {
        nextContentBackground.setVisibility(VISIBLE);
        Animation fadeAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.alpha_in);
        nextContentBackground.startAnimation(fadeAnimation);
    }

}

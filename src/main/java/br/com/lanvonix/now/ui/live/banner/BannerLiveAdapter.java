/*
 * Pager adapter that builds one banner page per live channel from the first entry of that
 * channel's schedule. Each page shows the channel logo when one exists, the title, the formatted
 * time, a progress bar and a banner image sized to the screen width, with images loaded by
 * Picasso. Tapping play sends an analytics event and forwards the content to OnLiveClick, but only
 * while the schedule is live. Because every item reports POSITION_NONE, notifyDataSetChanged
 * rebuilds all pages.
 */
package br.com.lanvonix.now.ui.live.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerLiveAdapter extends PagerAdapter {
  private Context context;
  private OnLiveClick onLiveClick;
  private LayoutInflater layoutInflater;
  /**
   * This is the list reference passed in by the owning view, so changes made there appear on the
   * next redraw.
   */
  private List<LiveChannel> liveChannels;
  private AVSApi avsApi;

  public BannerLiveAdapter(Context context, List<LiveChannel> channels, OnLiveClick onLiveClick) {
    this.context = context;
    this.onLiveClick = onLiveClick;
    this.layoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.liveChannels = channels;

    avsApi = AVSApi.getInstance();
  }

  @Override
  public int getCount() {
    return liveChannels.size();
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    //Inflate the item
    View view = layoutInflater.inflate(R.layout.banner_live_item, container, false);

    ImageView bannerItemImageView = ButterKnife.findById(view, R.id.banner_live_item_banner_image);
    ImageButton bannerItemPlayButton = ButterKnife.findById(view, R.id.banner_live_play_button);
    ImageView bannerItemLogoImageView = ButterKnife.findById(view, R.id.banner_live_item_logo);
    TextView bannerItemTitle = ButterKnife.findById(view, R.id.banner_live_item_title);
    TextView bannerItemTime = ButterKnife.findById(view, R.id.banner_live_item_time);
    MaterialHorizontalProgressBar bannerItemProgressBar = ButterKnife.findById(view, R.id.banner_live_item_progress);

    LiveChannel liveChannel = liveChannels.get(position);
    // Only the first schedule entry is shown, so each channel's schedule list must not be empty.
    LiveContent liveContent = liveChannel.getSchedules().get(0);

    view.setTag(position);

    // The logo shows only when a channel entry exists and its first logo string is non-empty.
    // Otherwise the view is GONE so it takes no space.
    if (liveContent.getTvChannel() != null && !liveContent.getTvChannel().isEmpty() && !liveContent.getTvChannel().get(0).getLogo().isEmpty()) {
      bannerItemLogoImageView.setVisibility(View.VISIBLE);
      Picasso.with(context).load(liveContent.getTvChannel().get(0).getLogo()).into(bannerItemLogoImageView);
    } else {
      bannerItemLogoImageView.setVisibility(View.GONE);
    }
    bannerItemTitle.setText(liveContent.getTitle());
    bannerItemTime.setText(LiveContentHelper.getFormattedTime(context, liveContent));
    // Passes the bar's own maximum so the helper can express progress on the bar's scale.
    bannerItemProgressBar.setProgress(LiveContentHelper.getProgress(liveContent, bannerItemProgressBar.getMax()));

    // PagerAdapter requires the page to be added to the container before instantiateItem returns.
    container.addView(view);

    int displayWidth = ActivityHelper.getScreenWidth(context);

    // Requests an image as wide as the screen, for example 1080 pixels wide on a 1080-pixel
    // screen, then fits and center-crops it into the view.
    String bannerUrlFormatted = ConverterHelper.imageResizerWidth(liveContent.getImages().getBanner(), displayWidth);
    Picasso.with(context).load(bannerUrlFormatted).noPlaceholder().fit().centerCrop().into(bannerItemImageView);

    bannerItemPlayButton.setOnClickListener(buttonView -> {
      // The check runs at tap time, so a page built while the show was live does nothing once it
      // has ended.
      if (liveContent.isScheduleLiveNow()) {
        GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_BANNER, GTMHelper.getInstance().getContentLabel(liveContent));
        onLiveClick.onLiveItemClick(buttonView, liveContent, false, ViewLocationType.BANNER);
      }
    });

    return view;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View)object);
  }

  @Override
  public int getItemPosition(Object object) {
    // Makes every page be destroyed and rebuilt on notifyDataSetChanged, so updated titles and
    // progress appear.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key, so identity comparison is enough.
    return view == object;
  }
}

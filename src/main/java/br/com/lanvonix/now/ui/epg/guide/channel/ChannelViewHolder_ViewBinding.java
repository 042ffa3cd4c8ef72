/*
 * Binds the three views of a channel row into ChannelViewHolder's fields and clears them on
 * unbind. The ButterKnife.bind call in DefaultViewHolder reaches this class by name. Each lookup
 * throws, naming the field, if the row layout lacks the id or holds another view type there.
 */
package br.com.lanvonix.now.ui.epg.guide.channel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChannelViewHolder_ViewBinding implements Unbinder {
  private ChannelViewHolder target;

  @UiThread
  public ChannelViewHolder_ViewBinding(ChannelViewHolder target, View source) {
    this.target = target;

    target.schedulesRecyclerView = Utils.findRequiredViewAsType(source, R.id.epg_guide_channel_item_schedules_recycler, "field 'schedulesRecyclerView'", RecyclerView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.epg_guide_channel_item_logo_image, "field 'channelLogo'", ImageView.class);
    target.liveIndicator = Utils.findRequiredViewAsType(source, R.id.epg_guide_channel_item_live_indicator, "field 'liveIndicator'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ChannelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw at the check above.
    this.target = null;

    target.schedulesRecyclerView = null;
    target.channelLogo = null;
    target.liveIndicator = null;
  }
}

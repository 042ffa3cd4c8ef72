/*
 * Callback for a tap on a live schedule item, passing the tapped view, its channel and the chosen
 * content.
 */
package br.com.lanvonix.now.ui.live;

import android.view.View;

import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;

public interface OnLiveScheduleItemClick {
  void onLiveScheduleItemClick(View view, LiveChannel liveChannel, LiveContent content);
}

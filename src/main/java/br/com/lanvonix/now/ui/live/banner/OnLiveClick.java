/*
 * Callback for a live item tap, giving the view, the content, a getProgramData flag and the screen
 * location.
 */
package br.com.lanvonix.now.ui.live.banner;

import android.view.View;

import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.ViewLocationType;

public interface OnLiveClick {
  void onLiveItemClick(View item, LiveContent content, boolean getProgramData, ViewLocationType viewType);
}

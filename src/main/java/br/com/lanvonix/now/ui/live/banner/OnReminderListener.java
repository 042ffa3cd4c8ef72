/*
 * Callbacks for a reminder being added or removed, and for playing the reminded content.
 */
package br.com.lanvonix.now.ui.live.banner;

import br.com.lanvonix.now.data.api.model.LiveContent;

public interface OnReminderListener {
  void onReminderAdded();
  void onReminderRemoved();
  void onReminderPlay(LiveContent liveContent);
}

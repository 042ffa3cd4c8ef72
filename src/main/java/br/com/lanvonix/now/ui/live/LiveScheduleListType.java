/*
 * Kinds of live schedule list, each mapping to a title string resource and a page position. BOTH
 * and NOW_PLAYER share NOW's position and return 0 as their title.
 */
package br.com.lanvonix.now.ui.live;

import android.support.annotation.StringRes;

import br.com.lanvonix.now.R;

public enum LiveScheduleListType {
  NOW,
  NEXT,
  BOTH,
  NOW_PLAYER;

  public @StringRes int getTitleResource() {
    switch (this) {
      case NEXT:
        return R.string.live_schedule_next;
      case NOW:
        return R.string.live_schedule_now;
      case BOTH:
      case NOW_PLAYER:
      default:
        return 0;
    }
  }

  public int getValue() {
    // The value is the ordinal, so reordering the constants changes every value.
    return this.ordinal();
  }

  public int getPosition() {
    switch (this) {
      case NOW:
      case BOTH:
      case NOW_PLAYER:
        return 0;
      case NEXT:
        return 1;
      default:
        return 0;
    }
  }
}

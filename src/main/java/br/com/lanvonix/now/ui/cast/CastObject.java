/*
 * Holds a content item, its cast MediaInfo and a playback position in milliseconds.
 */
package br.com.lanvonix.now.ui.cast;

import br.com.lanvonix.now.data.api.model.Content;

import com.google.android.gms.cast.MediaInfo;

public class CastObject {
  private Content content;

  private MediaInfo mediaInfo;

  private long position;

  public Content getContent() {
    return content;
  }

  public void setContent(Content content) {
    this.content = content;
  }

  public MediaInfo getMediaInfo() {
    return mediaInfo;
  }

  public void setMediaInfo(MediaInfo mediaInfo) {
    this.mediaInfo = mediaInfo;
  }

  /**
   * Rounds down to whole seconds and writes the result back to the field, so 12345 becomes 12000
   * for this and every later read.
   */
  public long getPosition() {
    //Cutting off the milliseconds
    position = (position / 1000L) * 1000L;
    return position;
  }

  public void setPosition(long position) {
    this.position = position;
  }
}

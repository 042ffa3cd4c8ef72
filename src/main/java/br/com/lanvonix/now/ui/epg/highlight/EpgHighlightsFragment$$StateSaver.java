/*
 * Stores and reads back the fragment's channel list and its original channel id order in a Bundle
 * under fixed keys. save and restore use the same two keys, so the fragment gets back the lists it
 * had before its state was saved.
 */
package br.com.lanvonix.now.ui.epg.highlight;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class EpgHighlightsFragment$$StateSaver<T extends EpgHighlightsFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("br.com.lanvonix.now.ui.epg.highlight.EpgHighlightsFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(final T target, final Bundle state) {
    HELPER.putParcelableArrayList(state, "liveChannels", target.liveChannels);
    HELPER.putStringArrayList(state, "originalLiveChannelsIdOrder", target.originalLiveChannelsIdOrder);
  }

  /**
   * A key that is absent from the Bundle gives whatever the helper returns for it, replacing the
   * fragment's default empty lists.
   */
  @Override
  public void restore(final T target, final Bundle state) {
    target.liveChannels = HELPER.getParcelableArrayList(state, "liveChannels");
    target.originalLiveChannelsIdOrder = HELPER.getStringArrayList(state, "originalLiveChannelsIdOrder");
  }
}

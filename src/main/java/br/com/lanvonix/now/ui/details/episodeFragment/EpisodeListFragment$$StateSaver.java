/*
 * Writes the fragment's episode list and TV channel type into a state Bundle and reads them back
 * under the keys "episodeList" and "tvChannelType", so save and restore must agree on those keys.
 * The channel type goes in as a Serializable and is cast back to Content.TvChannelType on restore.
 * With BUNDLERS left empty, no custom bundler is registered for either field.
 */
package br.com.lanvonix.now.ui.details.episodeFragment;

import android.os.Bundle;

import br.com.lanvonix.now.data.api.model.Content;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class EpisodeListFragment$$StateSaver<T extends br.com.lanvonix.now.ui.details.episodeFragment.EpisodeListFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER =
            new InjectionHelper("br.com.lanvonix.now.ui.details.episodeFragment.EpisodeListFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T injectionTarget, Bundle state) {
        HELPER.putSerializable(state, "tvChannelType", injectionTarget.tvChannelType);
        HELPER.putParcelableArrayList(state, "episodeList", injectionTarget.episodeList);
    }

    @Override
    public void restore(T injectionTarget, Bundle state) {
        injectionTarget.tvChannelType = (Content.TvChannelType)HELPER.getSerializable(state, "tvChannelType");
        injectionTarget.episodeList = HELPER.getParcelableArrayList(state, "episodeList");
    }
}

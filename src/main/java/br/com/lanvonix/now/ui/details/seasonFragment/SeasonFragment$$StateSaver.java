/*
 * Copies SeasonFragment's @State fields, tvShow and currentSeason, into a Bundle and back through
 * an InjectionHelper that holds this class's name and an empty bundler map. save and restore use
 * the same two keys, so a restore reads exactly the values the last save wrote.
 */
package br.com.lanvonix.now.ui.details.seasonFragment;

import android.os.Bundle;

import br.com.lanvonix.now.data.api.model.TvShow;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class SeasonFragment$$StateSaver<T extends SeasonFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper("br.com.lanvonix.now.ui.details.seasonFragment.SeasonFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle bundle) {
        HELPER.putParcelable(bundle, "tvShow", target.tvShow);
        HELPER.putInt(bundle, "currentSeason", target.currentSeason);
    }

    @Override
    public void restore(T target, Bundle bundle) {
        target.tvShow = (TvShow) HELPER.getParcelable(bundle, "tvShow");
        target.currentSeason = (int) HELPER.getInt(bundle, "currentSeason");
    }
}

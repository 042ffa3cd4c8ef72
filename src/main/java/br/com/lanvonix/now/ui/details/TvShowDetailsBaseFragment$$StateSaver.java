/*
 * Writes the product and tvShow state fields of a TvShowDetailsBaseFragment into a Bundle as
 * parcelables and reads them back on restore.
 */
package br.com.lanvonix.now.ui.details;

import android.os.Bundle;

import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.TvShow;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

@SuppressWarnings("all")
public class TvShowDetailsBaseFragment$$StateSaver<T extends TvShowDetailsBaseFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("br.com.lanvonix.now.ui.details.TvShowDetailsBaseFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T $this, Bundle out) {
        // These keys must match the ones read in restore. product may be null, since the fragment
        // sets it only when a product is attached.
        HELPER.putParcelable(out, "product", $this.product);
        HELPER.putParcelable(out, "tvShow", $this.tvShow);
    }

    @Override
    public void restore(T $this, Bundle in) {
        $this.product = HELPER.getParcelable(in, "product");
        $this.tvShow = HELPER.getParcelable(in, "tvShow");
    }
}

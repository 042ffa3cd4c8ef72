/*
 * Callback telling a listener that content changed, and the kind of change.
 */
package br.com.lanvonix.now.ui.details;

import br.com.lanvonix.now.data.api.model.Content;

public interface OnDetailsChangedListener {
    void onDetailsChanged(Content content, DetailsChangeType type);
}

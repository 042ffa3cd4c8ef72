/*
 * Shows a single team name in a carousel item: bindTo writes the content title into a centered
 * text view, and resetView clears it so a reused view shows no stale name.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;

import butterknife.BindView;

public class TeamCarouselItemView extends ContentCarouselItemView {
    //region fields
    @BindView(R.id.content_carousel_item_center_text)
    protected TextView teamName;
    //endregion

    //region constructors and initialisers
    public TeamCarouselItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region public methods
    @Override
    public void bindTo(final Content content) {
        // A null title leaves the text empty, since setText accepts null.
        this.teamName.setText(content.getTitle());
    }

    @Override
    public void resetView() {
        // The name is the only state this item changes in bindTo, so clearing it resets the whole
        // view.
        this.teamName.setText(null);
    }
    //endregion
}

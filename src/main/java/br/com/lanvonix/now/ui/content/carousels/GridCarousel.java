/*
 * Fixed grid of TV-style content items in a FrameLayout. The constructor inflates and binds the
 * layout, then setup() attaches an auto-spanning grid manager, a grid adapter and a spacing
 * decoration in one pass. Grid item clicks are passed on to the OnCarouselListener given at
 * construction.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.component.GridSpacingDivisor;
import br.com.lanvonix.now.ui.component.contentGrid.AutoSpannableGridLayoutManager;
import br.com.lanvonix.now.ui.component.contentGrid.ContentGridAdapter;
import br.com.lanvonix.now.ui.component.contentGrid.ContentGridLayoutType;
import br.com.lanvonix.now.ui.component.contentGrid.OnContentGridListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class GridCarousel extends FrameLayout implements OnContentGridListener {

    @BindView(R.id.content_grid_carousel_recycler)
    RecyclerView contentGridCarouselRecycler;

    private final OnCarouselListener onCarouselListener;
    private ContentGridAdapter contentGridAdapter;

    public GridCarousel(@NonNull Context context, List<Content> contents, OnCarouselListener onCarouselListener) {
        super(context);

        this.onCarouselListener = onCarouselListener;
        // The listener is stored before binding and setup, so it is set before the adapter can
        // report any click.
        ButterKnife.bind(this, inflate(context, R.layout.content_grid_carousel, this));

        setup(contents);
    }

    private void setup(List<Content> contents) {
        AutoSpannableGridLayoutManager autoLayoutManager;

        // The column count adapts to the available width, using the TV item minimum width from the
        // dimension resources.
        autoLayoutManager = new AutoSpannableGridLayoutManager(getContext(), getItemMinWidth());
        contentGridCarouselRecycler.setLayoutManager(autoLayoutManager);

        contentGridAdapter = new ContentGridAdapter(contents, ContentGridLayoutType.TV, null, this, "");
        // Loading is switched off at once, since all contents arrive through the constructor.
        contentGridAdapter.setLoading(false);
        contentGridCarouselRecycler.setAdapter(contentGridAdapter);

        // Inserted at index 0, so this spacing is applied before any other decoration on the
        // recycler.
        contentGridCarouselRecycler.addItemDecoration(new GridSpacingDivisor(getContext()), 0);

    }

    private int getItemMinWidth() {
        return (int) getResources().getDimension(ContentGridLayoutType.TV.getItemMinWidthResource());
    }

    @Override
    public void onContentGridItemClick(View view, Content content, CarouselExtraInfo carouselExtraInfo) {
        onCarouselListener.onContentItemClick(view, content, carouselExtraInfo);
    }

    @Override
    public void loadMore(int page) {
    }
}

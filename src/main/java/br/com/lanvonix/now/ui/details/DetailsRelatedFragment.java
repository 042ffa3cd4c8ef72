/*
 * Shows "related" carousels under a content's details. The Content comes from the fragment
 * arguments. The related carousel is always built, and a channel carousel is added only for
 * single-channel content, both only when a user is signed in. Each list is fetched through an
 * observable tied to the fragment lifecycle. The result is cached in a field and written to the
 * saved state, so a recreated fragment rebuilds from the cache instead of fetching again.
 * resetCarousel removes the carousel views and runs the same setup again.
 */
package br.com.lanvonix.now.ui.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.content.carousels.ChannelRecommendedCarousel;
import br.com.lanvonix.now.ui.content.carousels.RelatedCarousel;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DetailsRelatedFragment extends BaseFragment {

    /**
     * Bundle keys: one for the argument content, two for the cached carousel lists in the saved
     * state.
     */
    private static final String CONTENT = "Content";
    private static final String RELATED_CAROUSEL_CONTENTS = "relatedCarouselContents";
    private static final String CHANNEL_CAROUSEL_CONTENTS = "channelCarouselContents";

    /**
     * The container the carousel views are added to and removed from.
     */
    @BindView(R.id.fragment_details_related_linear_layout)
    LinearLayout fragmentDetailsRelatedLinearLayout;

    private Content content;

    /**
     * A null list means not fetched yet. An empty list is still cached and leads to a hidden
     * carousel.
     */
    private ArrayList<Content> relatedCarouselContents;
    private ArrayList<Content> channelRecommendedCarouselContents;

    private OnCarouselListener onCarouselListener;
    private RelatedCarousel relatedCarousel;
    private ChannelRecommendedCarousel channelRecommendedCarousel;

    /**
     * onCreateView reads the CONTENT argument without a null check, so the fragment has to be
     * created through this factory.
     */
    public static DetailsRelatedFragment newInstance(Content content) {
        Bundle args = new Bundle();
        args.putParcelable(CONTENT, content);

        DetailsRelatedFragment fragment = new DetailsRelatedFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_related, container, false);
        // unbinder is not declared in this class; it is inherited from BaseFragment.
        unbinder = ButterKnife.bind(this, view);

        content = getArguments().getParcelable(CONTENT);

        // Restores cached lists so the setup below reuses them instead of subscribing again.
        if (savedInstanceState != null) {
            relatedCarouselContents = savedInstanceState.getParcelableArrayList(RELATED_CAROUSEL_CONTENTS);
            channelRecommendedCarouselContents = savedInstanceState.getParcelableArrayList(CHANNEL_CAROUSEL_CONTENTS);
        }

        setupCarousels(content);

        return view;
    }

    private void setupCarousels(Content content) {
        // With no signed-in user, setup returns before the container is made visible and before
        // any carousel is added.
        if (AuthorizationManager.getInstance().getUser() == null) return;

        try {
            // The host activity has to implement OnCarouselListener. If it does not, the exception
            // is rethrown with this fragment named in the message.
            onCarouselListener = (OnCarouselListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(DetailsRelatedFragment.this.toString() + " must be a OnCarouselListener: " + e.getMessage());
        }

        fragmentDetailsRelatedLinearLayout.setVisibility(View.VISIBLE);

        // The related carousel's title is the resource string formatted with the content's title.
        Category category = new Category();
        category.setTitle(getContext().getResources().getString(
                R.string.details_related_fragment_carousel_related_title,
                content.getTitle()));

        // The related carousel is added first, so it sits above the optional channel carousel in
        // the container.
        setupRelatedCarousel(content, category);
        setupChannelCarousel(content);
    }

    private void setupRelatedCarousel(Content content, Category category) {
        relatedCarousel = new RelatedCarousel(
                getContext(),
                category,
                onCarouselListener,
                0,
                content.getTitle(),
                false,
                null
        );

        // The carousel is added right away and filled later, when its list arrives.
        fragmentDetailsRelatedLinearLayout.addView(relatedCarousel);

        // A cached list fills the carousel at once, without a new request.
        if (relatedCarouselContents != null) {
            populatedRelatedCarousel(relatedCarouselContents);
        } else {
            // bindToLifecycle ends the subscription with the fragment's lifecycle. On success the
            // list is cached, and the cast requires the emitted list to be an ArrayList.
            relatedCarousel
                    .getRelatedObservable(content)
                    .compose(this.bindToLifecycle())
                    .subscribe(list -> {
                        relatedCarouselContents = (ArrayList<Content>) list;
                        populatedRelatedCarousel(list);
                    }, throwable -> {
                        // On error, nothing is cached, so the next setup asks again. The carousel
                        // is hidden and an analytics error event is pushed with the
                        // content-related subcategory.
                        Timber.e(throwable, "setupCarousels: %s", throwable.getMessage());

                        relatedCarousel.setVisibility(View.GONE);

                        GtmUtils.pushRecommendationEvent(GTMHelper.Category.RECOMMENDATION_ERROR,
                                GTMHelper.SubCategory.CONTENT_RELATED,
                                GTMHelper.getInstance().getContentLabel(content));
                    });
        }
    }

    private void setupChannelCarousel(Content content) {
        // Only content with exactly one channel gets the channel-recommended carousel.
        if (content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            Category category = new Category();
            category.setTitle(getContext().getResources().getString(R.string.details_related_fragment_carousel_related_channel_title));

            channelRecommendedCarousel = new ChannelRecommendedCarousel(
                    getContext(),
                    category,
                    onCarouselListener,
                    0,
                    content.getTitle(),
                    false,
                    null
            );

            // Same flow as the related carousel: use the cache if there is one, otherwise fetch,
            // cache, fill, or hide on error.
            fragmentDetailsRelatedLinearLayout.addView(channelRecommendedCarousel);

            if (channelRecommendedCarouselContents != null) {
                populateChannelRecommendedCarousel(channelRecommendedCarouselContents);
            } else {
                channelRecommendedCarousel
                        .getReleatedObservable(content)
                        .compose(this.bindToLifecycle())
                        .subscribe(list -> {
                            channelRecommendedCarouselContents = (ArrayList<Content>) list;
                            populateChannelRecommendedCarousel(list);
                        }, throwable -> {
                            Timber.e(throwable, "setupCarousels: %s", throwable.getMessage());

                            channelRecommendedCarousel.setVisibility(View.GONE);

                            // The error event uses the channel-related subcategory, which keeps it
                            // apart from related-content failures.
                            GtmUtils.pushRecommendationEvent(GTMHelper.Category.RECOMMENDATION_ERROR,
                                    GTMHelper.SubCategory.CHANNEL_RELATED,
                                    GTMHelper.getInstance().getContentLabel(content));
                        });
            }
        }
    }

    /**
     * An empty result hides the carousel instead of showing an empty row; this also happens when
     * an empty list is restored from the saved state.
     */
    private void populatedRelatedCarousel(List<Content> list) {
        if (list.size() == 0) {
            relatedCarousel.setVisibility(View.GONE);
        } else {
            relatedCarousel.setContentList(list);
        }
    }

    private void populateChannelRecommendedCarousel(List<Content> list) {
        if (list.size() == 0) {
            channelRecommendedCarousel.setVisibility(View.GONE);
        } else {
            channelRecommendedCarousel.setContentList(list);
        }
    }

    /**
     * Runs setup again, replacing the carousel views in the layout and reusing cached lists when
     * present.
     */
    public void resetCarousel() {
        // The old views are removed first; otherwise setup would add a second copy of each
        // carousel. This needs onCreateView to have run, because it sets both the container and
        // the content.
        if (relatedCarousel != null) fragmentDetailsRelatedLinearLayout.removeView(relatedCarousel);
        if (channelRecommendedCarousel != null) fragmentDetailsRelatedLinearLayout.removeView(channelRecommendedCarousel);
        setupCarousels(content);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only lists that have arrived are saved; a list that failed or is still loading is
        // fetched again after recreation.
        super.onSaveInstanceState(outState);

        if (relatedCarouselContents != null) {
            outState.putParcelableArrayList(RELATED_CAROUSEL_CONTENTS, relatedCarouselContents);
        }
        if (channelRecommendedCarouselContents != null) {
            outState.putParcelableArrayList(CHANNEL_CAROUSEL_CONTENTS, channelRecommendedCarouselContents);
        }
    }
}

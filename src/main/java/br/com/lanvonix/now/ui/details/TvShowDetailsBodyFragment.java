/*
 * Fills the lower part of a TV show details screen: the description, cast and director lines, a
 * chip for each channel of a multi-channel show, and the tag, highlight and list buttons.
 * onCreateView inflates and binds the layout. setupBody then writes the show's text into the bound
 * views, and setupButtons derives the tag and highlight button from the current product through
 * ProductHelper. updateContent reloads favorite and product state through a chained observable and
 * redraws the buttons. It keeps the subscription so onDestroy can end it, and a successful
 * subscription also triggers a button redraw.
 */
package br.com.lanvonix.now.ui.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Arrays;
import java.util.List;

import rx.Subscription;

public class TvShowDetailsBodyFragment extends TvShowDetailsBaseFragment implements SubscriptionOptionListener {

    @BindView(R.id.fragment_tv_show_details_body_description)
    ExpandableTextView tvShowDetailsBodyDescription;
    @BindView(R.id.fragment_tv_show_details_body_cast_text)
    ExpandableTextView tvShowDetailsBodyCastText;
    @BindView(R.id.fragment_tv_show_details_body_cast)
    LinearLayout tvShowDetailsBodyCast;
    @BindView(R.id.fragment_tv_show_details_body_director_text)
    ExpandableTextView tvShowDetailsBodyDirectorText;
    @BindView(R.id.fragment_tv_show_details_body_director)
    LinearLayout tvShowDetailsBodyDirector;
    @BindView(R.id.fragment_tv_show_details_body_logo_holder)
    FlexboxLayout tvShowDetailsBodylogoHolder;
    @BindView(R.id.fragment_tv_show_details_body_tag)
    DetailsCustomTag tvShowDetailsBodyTag;
    @BindView(R.id.fragment_tv_show_details_body_single_button)
    DetailsCustomHorizontalButton tvShowDetailsBodySingleButton;
    @BindView(R.id.fragment_tv_show_details_body_highlight_button)
    CenteredIconTextButton tvShowDetailsBodyHighlightButton;
    @BindView(R.id.fragment_tv_show_details_body_carousels)
    LinearLayout tvShowDetailsBodyCarousels;
    private Subscription updateContentSubscription;


    /**
     * Stores the view model in the arguments bundle under the "contentProduct" key rather than
     * passing it to a constructor, so the data survives when the system recreates the fragment.
     */
    public static TvShowDetailsBodyFragment newInstance(ContentProduct contentProduct) {
        Bundle args = new Bundle();
        args.putParcelable("contentProduct", contentProduct);
        TvShowDetailsBodyFragment fragment = new TvShowDetailsBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tv_show_details_body, container, false);
        // Binding must come before setupBody and setupButtons, because both write to the bound
        // view fields; the returned unbinder is kept in the inherited field.
        unbinder = ButterKnife.bind(this, rootView);
        setupBody(tvShow);
        setupButtons();
        return rootView;
    }

    private void setupBody(TvShow tvShow) {

        // Description
        if (!TextUtils.isEmpty(tvShow.getDescription())) {
            tvShowDetailsBodyDescription.setVisibility(View.VISIBLE);
            tvShowDetailsBodyDescription.setText(tvShow.getDescription());
        }

        // Actors
        List<String> actorList = tvShow.getActors();
        // Entries equal to "", " " or null are removed from the list itself before joining, so
        // ["Ana", "", null, "Bia"] shows as "Ana, Bia". A list holding only blanks leaves the cast
        // row's visibility untouched.
        if (actorList != null) {
            actorList.removeAll(Arrays.asList("", " ", null));
            if (!actorList.isEmpty()) {
                tvShowDetailsBodyCast.setVisibility(View.VISIBLE);
                tvShowDetailsBodyCastText.setText(TextUtils.join(", ", actorList));
            }
        }

        // Directors
        List<String> directorList = tvShow.getDirectors();
        // Directors get the same filtering as the cast, and their row is made visible only if at
        // least one name is left.
        if (directorList != null) {
            directorList.removeAll(Arrays.asList("", " ", null));
            if (!directorList.isEmpty()) {
                tvShowDetailsBodyDirector.setVisibility(View.VISIBLE);
                tvShowDetailsBodyDirectorText.setText(TextUtils.join(", ", directorList));
            }
        }

        // Only multi-channel shows get channel chips; each chip is inflated from its own layout,
        // titled with the channel name and appended to the flexbox.
        if (tvShow.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL) {
            tvShowDetailsBodylogoHolder.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (TvChannel channel : tvShow.getTvChannel()) {
                View view = inflater.inflate(R.layout.chip_details_channel_layout_item, null);
                TextView title = ButterKnife.findById(view, R.id.chip_layout_item_title);
                title.setText(channel.getName());

                tvShowDetailsBodylogoHolder.addView(view);
            }
        }
    }

    private void setupButtons() {
        // The tag, the highlight button and the list button all depend on the current product, so
        // this runs again after updateContent and after a successful subscription.
        setupTag(ProductHelper.getTagToBeDisplayed(product, tvShow), tvShowDetailsBodyTag);
        setupHighlightButton(ProductHelper.getDetailsHighlightButtonType(product), tvShowDetailsBodyHighlightButton);
        setupListButton(tvShowDetailsBodySingleButton);
    }

    protected void updateContent(boolean shouldShowLoading) {
        // Favorite state is fetched first and its result feeds the product request. Only when both
        // succeed does the base class apply the product to the list button, after which the tag
        // and buttons are redrawn; any error shows a toast and closes the activity.
        updateContentSubscription = getFavoriteObservable(tvShow)
                .flatMap(this::getProductObservable)
                .subscribe(product -> {
                    super.updateContent(product, shouldShowLoading, tvShowDetailsBodySingleButton);
                    setupButtons();
                }, e -> {
                    Toast.makeText(getContext(), R.string.all_update_content_request_error, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                });
    }

    @Override
    public void onDestroy() {
        // Ending a pending update here keeps its callbacks, which touch views and the activity,
        // from running after the fragment is destroyed.
        if (updateContentSubscription != null && !updateContentSubscription.isUnsubscribed()) {
            updateContentSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchaseFail() {
        //Nothing to do here
    }

    @Override
    public void onSubscribeSuccess() {
        // After a subscription the tag and buttons are rebuilt from the current product.
        setupButtons();
    }
}

/*
 * Shared base for TV show detail screens: it takes a TvShow and an optional Product from a
 * ContentProduct argument, or restores them through Bridge after recreation. It configures the
 * widgets a subclass passes in: the add/remove list button, a status tag and a highlight button
 * for subscribe, login or unavailable states. Favorite, rating and product data come from AVS and
 * content API observables run on ObserverHelper schedulers. The host activity must implement
 * OnDetailsChangedListener, checked in onCreate, and is cast to OnPurchaseListener when a purchase
 * dialog opens.
 */
package br.com.lanvonix.now.ui.details;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.Season;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.Rating;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.DetailsHighlightButtonType;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTagType;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import com.evernote.android.state.State;
import com.livefront.bridge.Bridge;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

import rx.Observable;

import timber.log.Timber;

/**
 * Base Fragment for TvShow details views
 */

public class TvShowDetailsBaseFragment extends BaseFragment  {

    /**
     * Argument key under which callers pass the ContentProduct read in onCreateView.
     */
    protected static final String CONTENT_PRODUCT = "contentProduct";
    /**
     * Both state fields are saved and restored through the state saver, so they survive recreation
     * without re-reading the arguments.
     */
    @State
    protected TvShow tvShow;
    @State
    protected Product product;
    /**
     * Taken from the host activity in onCreate; told each time the favorite flag is toggled
     * locally.
     */
    protected OnDetailsChangedListener onDetailsChangedListener;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // A host activity that does not implement the listener fails here, with a message naming
        // the fragment.
        try {
            onDetailsChangedListener = (OnDetailsChangedListener) getActivity();
        }

        catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement OnDetailsChangedListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored state wins over arguments. On a fresh start the ContentProduct argument is
        // required and must hold a TvShow, while product stays unset when none is attached.
        if(savedInstanceState != null){
            Bridge.restoreInstanceState(this, savedInstanceState);
        }
        else {
            ContentProduct contentProduct = getArguments().getParcelable(CONTENT_PRODUCT);
            tvShow = (TvShow) contentProduct.getContent();
            if(contentProduct.hasProduct()){
                product = contentProduct.getProduct();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    /**
     * The button starts in the add state and is flipped to remove only when the show is known to
     * be a favorite; a null favorite flag keeps the add state.
     */
    protected void setupListButton(final DetailsCustomHorizontalButton addListButton) {
        addListButton.setText(getResources().getString(R.string.all_details_add_list_button));
        addListButton.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_white_24dp, null));

        addListButton.setVisibility(View.VISIBLE);
        if(tvShow.isFavorite() != null && tvShow.isFavorite())
            switchFavoriteState(tvShow.isFavorite(), addListButton);

        addListButton.setOnClickListener(v -> {
            // Checks run in order: offline shows a popup, a logged-out user is sent to login, and
            // only a logged-in, online user toggles the list state.
            if (!ConnectivityHelper.isNetworkAvailable()) {
                ActivityRoutes.launchOfflinePopup(getContext());
            }
            else if (isUserLogged()) {

                // A null flag means the favorite status was never loaded, because
                // getFavoriteObservable swallows its errors. In that case no request is sent and a
                // failure toast is shown instead.
                if (tvShow.isFavorite() != null) {
                    // Optimistic update: the flag, button and listener change before the server
                    // answers. For example, false becomes true, the button reads remove, and the
                    // request then adds the show.
                    tvShow.setIsFavorite(!tvShow.isFavorite());
                    switchFavoriteState(tvShow.isFavorite(), addListButton);
                    onDetailsChangedListener.onDetailsChanged(tvShow, DetailsChangeType.FAVORITE);

                    // The toast reads the flag when the response arrives, so it reports the state
                    // that was sent.
                    setFavoriteObservable(tvShow).subscribe(o -> {
                        if (tvShow.isFavorite()) {
                            GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.SUCCESS, tvShow.getId());
                            Toast.makeText(v.getContext(), v.getResources().getString(R.string.other_details_favorite_add), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(v.getContext(), v.getResources().getString(R.string.other_details_favorite_remove), Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.FAILED, tvShow.getId());
                        // The local flip is undone only while the fragment is visible; otherwise
                        // the flag keeps the unconfirmed value, and the listener is not told about
                        // the rollback in either case.
                        if (isVisible()) {
                            Toast.makeText(getContext(), getResources().getString(R.string.other_details_update_favorite_fail), Toast.LENGTH_SHORT).show();
                            tvShow.setIsFavorite(!tvShow.isFavorite());
                            switchFavoriteState(tvShow.isFavorite(), addListButton);
                        }
                    });

                } else {
                    GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.ERROR, tvShow.getId());
                    Toast.makeText(getActivity(), R.string.other_details_update_favorite_fail, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // The login result is expected back with LOGIN_MY_LIST's ordinal as the request
                // code.
                ActivityRoutes.getInstance().openLoginActivity(getActivity(), RequestCodes.LOGIN_MY_LIST.ordinal());
            }
        });

    }

    private void switchFavoriteState(boolean isFavorite, DetailsCustomHorizontalButton addListButton) {
        // Starting the delayed transition before changing text and icon animates the swap.
        TransitionManager.beginDelayedTransition(addListButton);

        addListButton.setText(isFavorite ?
                getResources().getString(R.string.all_details_rem_list_button) :
                getResources().getString(R.string.all_details_add_list_button));

        addListButton.setIcon(isFavorite ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_white_24dp, null) :
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_white_24dp, null));

    }


    public void setupTag(final DetailsCustomTagType tagType, final DetailsCustomTag vodDownloadTag) {
        // DOWNLOAD_AVAILABLE is checked first, so it shows even for multi-channel shows. Any other
        // tag is hidden for multi-channel shows, SUBSCRIPTION shows the subscribed tag, and any
        // other type or null hides it.
        if(tagType == DetailsCustomTagType.DOWNLOAD_AVAILABLE) {
            vodDownloadTag.setText(getResources().getString(R.string.all_tvshow_details_available_to_download_text));
            vodDownloadTag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_download_yellow_24dp, null));
            vodDownloadTag.setVisibility(View.VISIBLE);
        }

        else if(tvShow.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL){
            vodDownloadTag.setVisibility(View.GONE);
        }

        else if(tagType != null) {
            switch (tagType) {
                case SUBSCRIPTION:
                    vodDownloadTag.setText(getResources().getString(R.string.all_details_content_subscribed_text));
                    vodDownloadTag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    vodDownloadTag.setVisibility(View.VISIBLE);
                    break;

                default:
                    vodDownloadTag.setVisibility(View.GONE);
                    break;
            }
        } else {
            vodDownloadTag.setVisibility(View.GONE);
        }
    }

    protected void setupHighlightButton(DetailsHighlightButtonType buttonType, CenteredIconTextButton highlightButton) {
        // buttonType must not be null, since switching on a null enum throws NullPointerException.
        switch (buttonType) {
            case SUBSCRIPTION:

                // Multi-channel shows get no subscribe button; break leaves the switch before any
                // click listener is set.
                if(tvShow.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL){
                    highlightButton.setVisibility(View.GONE);
                    break;
                }
                final PurchaseType purchaseType = PurchaseType.SUBSCRIPTION;

                TransitionManager.beginDelayedTransition((ViewGroup) highlightButton.getParent());
                highlightButton.setVisibility(View.VISIBLE);
                // The button text is filled from the product's price; product may still be null
                // here when the arguments carried none.
                ContentHelper.getSubPriceButtonText(getContext(), product, highlightButton);

                highlightButton.setOnClickListener(v -> {
                    if (purchaseType == PurchaseType.SUBSCRIPTION && AuthorizationManager.getInstance().getUser().getContractType() == ContractType.CLARO) {
                    }

                    // The dialog gets a fresh ContentProduct of the current show and product and
                    // reports back to the host activity, which must implement OnPurchaseListener
                    // or this cast throws on click.
                    NewPurchaseDialog newPurchaseDialog = NewPurchaseDialog.newInstance(getContext(), new ContentProduct(tvShow, product), purchaseType);
                    newPurchaseDialog.setListener((OnPurchaseListener) getActivity());
                    newPurchaseDialog.show(getActivity().getSupportFragmentManager(), null);
                });

                break;

            case LOGIN:
                setupLoginButton(highlightButton);
                break;

            case UNAVAILABLE:
                if(tvShow.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL){
                    highlightButton.setVisibility(View.GONE);
                    break;
                }
                // Multi-channel shows have the button hidden here too, before the unavailable
                // handler is attached.
                setupContentUnavailableButton(highlightButton);
                break;
            default:
                highlightButton.setVisibility(View.GONE);
                break;
        }
    }



    protected void setupContentUnavailableButton(CenteredIconTextButton highlightButton) {
        highlightButton.setVisibility(View.VISIBLE);
        highlightButton.setText(R.string.all_details_content_unavailable_button);

        highlightButton.setOnClickListener(v -> {
            // The dialog shown depends on the user's contract type; any type not listed makes the
            // click do nothing.
            switch (AuthorizationManager.getInstance().getUser().getContractType()) {
                case VOUCHER:
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_voucher_title)
                            .setMessage(R.string.all_voucher_purchase_message)
                            .setPositiveButton(R.string.all_voucher_positive_button, (dialog, which) -> {
                                // The positive button opens the purchase URL from resources in a
                                // browser.
                                ActivityRoutes.getInstance().openBrowseUrl(getContext(), getContext().getResources().getString(R.string.all_voucher_url_purchase));
                            })
                            .setNegativeButton(getContext().getResources().getString(R.string.all_voucher_negative_button), (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                    break;

                case CLARO:
                    TextView dialogTitleClaro = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_unavailable_content_title)
                            .setMessage(R.string.all_unavailable_content_claro)
                            .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                            .show().findViewById(android.R.id.message);
                    // Making the message view link-aware lets links inside the message text be
                    // tapped; the two cases below do the same.
                    dialogTitleClaro.setMovementMethod(LinkMovementMethod.getInstance());
                    break;

                case NET:
                    TextView dialogTitleNet = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_unavailable_content_title)
                            .setMessage(R.string.purchase_alert_pin_unavailable_content_net_message)
                            .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                            .show().findViewById(android.R.id.message);
                    dialogTitleNet.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                // All three of these contract types share one dialog.
                case CLARO_MOVEL_CTL:
                case CLARO_MOVEL_POS:
                case CLARO_MOVEL_PRE:
                    TextView dialogTitleClaroMovel = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_unavailable_content_title_claro_movel)
                            .setMessage(R.string.all_unavailable_content_claro_movel)
                            .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                            .show().findViewById(android.R.id.message);
                    dialogTitleClaroMovel.setMovementMethod(LinkMovementMethod.getInstance());
                    break;

            }
        });
    }

    private void setupLoginButton(final CenteredIconTextButton loginButton) {
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.all_details_login_button);

        loginButton.setOnClickListener(v -> {
            // Unlike the list button's login launch, this one passes no request code.
            ActivityRoutes.getInstance().openLoginActivity(getContext());
        });
    }

    /**
     * Fetches the user's rating, stores it on the content when it is a TvShow, then emits that
     * same object. Other content types pass through unchanged, and errors are not caught here, so
     * they reach the subscriber.
     */
    protected Observable<Content> getRatingObservable(Content content) {
        return AVSApi.getInstance().getRating(FlavorApp.getInstance().getDeviceType(), content)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap(ratingResponse -> {
                    if (content instanceof TvShow) {
                        ((TvShow) content).setUserRating(ratingResponse.getResult().getUserRating());
                    }
                    return Observable.just(content);
                });
    }

    protected Observable<AvsApiResponse<Rating>> setRatingObservable() {
        // Sends the rating held by the current tvShow, and stops with the fragment's lifecycle.
        return AVSApi.getInstance().setRating(FlavorApp.getInstance().getDeviceType(), tvShow)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle());
    }


        /**
         * Any error is logged and replaced by the unchanged content, so subscribers never see a
         * failure. isFavorite then keeps its previous value, possibly null.
         */
        protected Observable<Content> getFavoriteObservable(Content content) {
        return AVSApi.getInstance().getFavorite(FlavorApp.getInstance().getDeviceType(), content)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap(favoriteResponse -> {
                    if (content instanceof TvShow) {
                        ((TvShow) content).setIsFavorite(favoriteResponse);
                    }
                    return Observable.just(content);
                })
                .onErrorResumeNext(throwable -> {
                    Timber.w("Could not get favorite status");
                    return Observable.just(content);
                });
    }



    private Observable<AvsApiResponse> setFavoriteObservable(Content content) {
        // No lifecycle binding is applied here; the favorite click handler guards its rollback
        // with isVisible instead.
        return AVSApi.getInstance().setFavorite(FlavorApp.getInstance().getDeviceType(), content)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    protected Observable<ContentProduct> getProductObservable(Content content){
        // The product is looked up by the id of the last episode of the first season, not by the
        // show's own id. content must be a TvShow or the cast throws.
        return ((ContentApi)NetApi.getApi(NetApiType.CONTENT_API)).getProductIgnoringUserErrors(FlavorApp.getInstance().getDeviceType(), getLastEpisodeFirstSeason((TvShow)content).getId())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .map(product -> new ContentProduct(content, product));
    }

    protected void updateContent(ContentProduct contentProduct, boolean autoClick, LinearLayout addListButton){
        // Both fields are replaced from the new ContentProduct before checkContents decides
        // whether to auto-add the show to the list.
        tvShow = (TvShow) contentProduct.getContent();
        product = contentProduct.getProduct();
        checkContents(autoClick, addListButton);
    }

    private void checkContents(boolean autoClick,ViewGroup addListButton){
        // Auto-click only adds: an existing favorite is skipped, so it is never removed this way.
        // performClick runs whatever click listener the passed view has, such as the one set in
        // setupListButton.
        if(tvShow.isFavorite()==null || !tvShow.isFavorite()){
            if (autoClick && addListButton!=null) addListButton.performClick();
        }
    }

    private Content getLastEpisodeFirstSeason(TvShow tvShow){
        // Needs at least one season with at least one episode, or get throws. For example, 8
        // episodes gives index 7, the last one.
        ArrayList<Episode> episodes = ((Season) tvShow.getSeasons().get(0)).getEpisodes();
        // Only the id is set on this Content; it serves as a lookup key for getProductObservable.
        Content content = new Content();
        content.setId(episodes.get(episodes.size() - 1).getId());
        return content;
    }
}

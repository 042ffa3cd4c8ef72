/*
 * Drives the buttons and tags of a movie details screen from two fields: the current movie and its
 * optional product. onCreate restores them from saved state or from the fragment arguments, and
 * updateContent can replace them later. Each setup method decides a view's visibility, text and
 * click action from those fields, so onCreate or updateContent must run before any setup call.
 * getLayoutButtonMode counts the same download, purchase and trailer conditions the setup methods
 * test. Favorite toggles flip the movie's flag at once, notify the host activity, send a request
 * and undo the flip on failure while the fragment is visible.
 */
package br.com.lanvonix.now.ui.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.Rating;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.helpers.DetailsHighlightButtonType;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTagType;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomVerticalButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DetailsDownloadButton;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.extra.Scale;

import rx.Observable;

public class MovieDetailsBaseFragment extends BaseFragment {
    /**
     * Bundle keys: MOVIE and PRODUCT are used only for saved instance state, and CONTENT_PRODUCT
     * only for the fragment arguments.
     */
    protected static final String PRODUCT = "product";
    protected static final String MOVIE = "movie";
    protected static final String CONTENT_PRODUCT = "ContentProduct";
    /**
     * Cast from the ContentProduct's content, and dereferenced without null checks by almost every
     * method here.
     */
    protected Movie movie;
    /**
     * Stays null when the ContentProduct carries no product, and can become null again through
     * updateContent or setProduct.
     */
    protected Product product;
    /**
     * The host activity itself, cast in onCreate; favorite toggles report back through it.
     */
    protected OnDetailsChangedListener onDetailsChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A host that does not implement the listener fails here, and the exception is
            // rethrown with a message naming this fragment.
            onDetailsChangedListener = (OnDetailsChangedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement OnDetailsChangedListener");
        }

        // Saved state wins over the arguments, so a favorite toggled or a product set before
        // recreation is not replaced by the original arguments.
        if(savedInstanceState != null) {
            movie = savedInstanceState.getParcelable(MOVIE);
            product = savedInstanceState.getParcelable(PRODUCT);
        } else {
            // Requires arguments holding a ContentProduct under CONTENT_PRODUCT; without them this
            // line throws on a fresh create.
            ContentProduct contentProduct = getArguments().getParcelable(CONTENT_PRODUCT);

            movie = (Movie) contentProduct.getContent();

            // Without a product the field keeps its null default.
            if (contentProduct.hasProduct()) {
                product = contentProduct.getProduct();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(MOVIE, movie);
        // Only a non-null product is stored; on restore, getParcelable returns null for the absent
        // key, so a null product round-trips as null.
        if (product != null) {
            outState.putParcelable(PRODUCT, product);
        }
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    protected boolean hasPurchaseButton() {
        // The purchase button shows only when the product cannot be watched yet and offers more
        // than one way to buy it.
        return !ProductHelper.isAvailable(product) && ProductHelper.hasMultiplePurchaseOptions(product);
    }

    protected boolean hasDownloadButton() {
        // The stored download for this movie and the current user is looked up before the check,
        // even when the first condition alone decides the result.
        DownloadInfo downloadInfo = DownloadsManager.getInstance().getDownloadsFromContentAndUser(movie, AuthorizationManager.getInstance().getUser());

        // True either when the movie's download data allows downloading and the product's watch
        // option is available, or when a stored download already holds a license, so licensed
        // downloads keep their button regardless of the product.
        return (movie.getDownloadToGo() != null && product != null && product.getWatch().isAvailable() && movie.getDownloadToGo().canBeDownloaded()
                || (downloadInfo != null && downloadInfo.getLicense() != null));
    }

    public DetailsButtonMode getLayoutButtonMode() {
        // Starts at 1 for the always-present main button. Example: download and trailer present,
        // no purchase button, gives 1 + 1 + 1 = 3, so LIST; with none of the three it stays 1 and
        // gives SINGLE.
        int buttonCount = 1;

        // Incrementing and then assigning nets one extra button per true condition.
        buttonCount = hasDownloadButton() ? ++buttonCount : buttonCount;
        buttonCount = hasPurchaseButton() ? ++buttonCount : buttonCount;
        buttonCount = movie.hasTrailer() ? ++buttonCount : buttonCount;

        return buttonCount > 1 ? DetailsButtonMode.LIST : DetailsButtonMode.SINGLE;
    }

    /**
     * RENT, SUBSCRIPTION and PURCHASE have no break between them, so all three reach the same
     * click listener set in the PURCHASE block.
     */
    protected void setupHighlightButton(DetailsHighlightButtonType type, CenteredIconTextButton highlightButton) {
        // Stays null until the first purchase case sets it; the later cases test for null so that
        // falling into them skips their own setup.
        PurchaseType purchaseType = null;

        switch (type) {
            case LOGIN:
                setupLoginButton(highlightButton);
                break;
            case RENT:
                // Trace for RENT: the type becomes RENT, the button animates in with the rent
                // price, then execution falls into SUBSCRIPTION and PURCHASE, whose null checks
                // fail, and the listener is built with RENT.
                purchaseType = PurchaseType.RENT;

                //Cria um efeito de animação na tela quando ele mostra o botão de RENT.
                TransitionManager.beginDelayedTransition((ViewGroup) highlightButton.getParent(),
                        new Scale());
                highlightButton.setVisibility(View.VISIBLE);
                // No break follows, so control continues into the SUBSCRIPTION case.
                ContentHelper.getRentPriceButtonText(getContext(), product, highlightButton);

            case SUBSCRIPTION:
                if (purchaseType == null) {
                    purchaseType = PurchaseType.SUBSCRIPTION;

                    // Without a Scale argument, the library's default transition animates the
                    // button in.
                    TransitionManager.beginDelayedTransition((ViewGroup) highlightButton.getParent());
                    highlightButton.setVisibility(View.VISIBLE);
                    ContentHelper.getSubPriceButtonText(getContext(), product, highlightButton);
                }
            case PURCHASE:
                if (purchaseType == null) {
                    purchaseType = PurchaseType.PURCHASE;

                    TransitionManager.beginDelayedTransition((ViewGroup) highlightButton.getParent());
                    highlightButton.setVisibility(View.VISIBLE);
                    ContentHelper.getPurchasePriceButtonText(getContext(), product, highlightButton);
                    // After the helper call, the text is set from the purchase string formatted
                    // with the purchase price; this requires product.getPurchase() to be non-null.
                    highlightButton.setText(getContext().getResources()
                            .getString(R.string.all_details_purchase_button, product.getPurchase().getPrice()));
                }

                // Copied into a final local because purchaseType is reassigned and cannot be
                // captured by the lambda.
                final PurchaseType clickedType = purchaseType;
                highlightButton.setOnClickListener(view -> {
                    if (clickedType == PurchaseType.SUBSCRIPTION) {
                        AuthorizationManager.getInstance().getUser().getContractType();
                        ContractType contractType = ContractType.CLARO;
                    }

                    // The dialog is opened with the type chosen above. A host activity not
                    // implementing OnPurchaseListener fails with ClassCastException only when the
                    // button is clicked.
                    NewPurchaseDialog dialog = NewPurchaseDialog.newInstance(getContext(), new ContentProduct(movie, product), clickedType);
                    dialog.setListener((OnPurchaseListener) getActivity());

                    dialog.show(getActivity().getSupportFragmentManager(), null);
                });

                // The one break shared by the three purchase cases.
                break;
            case UNAVAILABLE:
                setupContentUnavailableButton(highlightButton);
                break;
            default:
                // Any other type hides the button.
                highlightButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shared listener for the dialogs' dismiss buttons, passed as a method reference.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens login with no request code, while the list buttons open it with LOGIN_MY_LIST.
     */
    private void setupLoginButton(CenteredIconTextButton button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.all_details_login_button);
        button.setOnClickListener(view -> {
            ActivityRoutes.getInstance().openLoginActivity(getContext());
        });
    }

    protected void setupContentUnavailableButton(CenteredIconTextButton button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.all_details_content_unavailable_button);
        button.setOnClickListener(view -> {
            // The contract type is read at click time, so it reflects the user logged in then; a
            // null user or contract type fails here.
            ContractType contractType = AuthorizationManager.getInstance().getUser().getContractType();

            // The message view can only be found after show() has built the dialog.
            // LinkMovementMethod makes links in the message text clickable.
            TextView textView = null;
            switch (contractType) {
                case NET:
                    textView = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_unavailable_content_title)
                            .setMessage(R.string.purchase_alert_pin_unavailable_content_net_message)
                            .setPositiveButton(R.string.all_dialog_default_positive, MovieDetailsBaseFragment::dismissDialog)
                            .show()
                            .findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case CLARO:
                    textView = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_unavailable_content_title)
                            .setMessage(R.string.all_unavailable_content_claro)
                            .setPositiveButton(R.string.all_dialog_default_positive, MovieDetailsBaseFragment::dismissDialog)
                            .show()
                            .findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                // These three contract types share one title and message.
                case CLARO_MOVEL_PRE:
                case CLARO_MOVEL_POS:
                case CLARO_MOVEL_CTL:
                    textView = (TextView) new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_unavailable_content_title_claro_movel)
                            .setMessage(R.string.all_unavailable_content_claro_movel)
                            .setPositiveButton(R.string.all_dialog_default_positive, MovieDetailsBaseFragment::dismissDialog)
                            .show()
                            .findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                // The positive button opens the voucher purchase address from resources in a
                // browser, and the negative one only dismisses.
                case VOUCHER:
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.all_voucher_title)
                            .setMessage(R.string.all_voucher_purchase_message)
                            .setPositiveButton(R.string.all_voucher_positive_button,
                                    (dialog, which) -> ActivityRoutes.getInstance().openBrowseUrl(getContext(), getContext().getResources().getString(R.string.all_voucher_url_purchase)))
                            .setNegativeButton(getContext().getResources().getString(R.string.all_voucher_negative_button), MovieDetailsBaseFragment::dismissDialog)
                            .show();
                    break;
                // Other contract types get no dialog, so the click has no visible effect.
                default:
                    break;
            }
        });
    }

    /**
     * Unlike the highlight button, this dialog gets no purchase type. The listener cast requires
     * the host to be a DetailsActivity.
     */
    protected void setupPurchaseButton(DetailsCustomVerticalButton buyButton) {
        if (hasPurchaseButton()) {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(view -> {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                NewPurchaseDialog purchaseDialog = NewPurchaseDialog.newInstance(getContext(), new ContentProduct(movie, product));
                purchaseDialog.setListener((DetailsActivity) getActivity());

                purchaseDialog.show(fragmentManager, null);
            });
        } else {
            buyButton.setVisibility(View.GONE);
        }
    }

    protected void setupDownloadButton(DetailsDownloadButton downloadButton) {
        if (hasDownloadButton()) {
            // Initialized before it is made visible, so it appears already showing the movie's
            // download state.
            downloadButton.init(getContext(), movie, product);

            // perfil de animação.
            TransitionManager.beginDelayedTransition((ViewGroup) downloadButton.getParent(),
                    new Scale());

            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    protected void setupPlayButton(ImageButton playButton) {
        // The play button and the purchase button use the same availability check, so an available
        // product shows play and never the purchase button.
        if (ProductHelper.isAvailable(product)) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    protected void setupListButton(DetailsCustomVerticalButton listButton) {
        listButton.setVisibility(View.VISIBLE);

        // Only a true flag changes the label; false or null leaves the text and icon from the
        // layout.
        if (movie.isFavorite() != null && movie.isFavorite()) {
            switchFavoriteState(movie.isFavorite(), listButton);
        }

        listButton.setOnClickListener(view -> {
            // Checked before login, so an offline user gets the offline popup even when logged
            // out.
            if (!ConnectivityHelper.isNetworkAvailable()) {
                ActivityRoutes.launchOfflinePopup(getContext());
                return;
            }

            if (isUserLogged()) {
                // A null flag means the favorite state is unknown, so no request is sent and only
                // a failure toast appears.
                if (movie.isFavorite() != null) {
                    // Flip first, update the button and notify the host, then send the request;
                    // the UI does not wait for the server.
                    movie.setIsFavorite(!movie.isFavorite());

                    switchFavoriteState(movie.isFavorite(), listButton);
                    onDetailsChangedListener.onDetailsChanged(movie, DetailsChangeType.FAVORITE);

                    //Ação para disparar ou remover um item da lista de favoritos. Em caso de
                    //sucesso é disparado um evento para o GTM e ao clicar no botão é alterado o
                    //estado dele.
                    setFavoriteObservable(movie).subscribe(response -> {
                        // Read after the flip: true means this click added the movie, so the
                        // success event is sent only for additions.
                        if (movie.isFavorite()) {
                            GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.SUCCESS, movie.getId());
                            Toast.makeText(view.getContext(), view.getResources().getString(R.string.other_details_favorite_add), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(view.getContext(), view.getResources().getString(R.string.other_details_favorite_remove), Toast.LENGTH_SHORT).show();
                        }
                    }, err -> {
                        GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.FAILED, movie.getId());
                        // When the fragment is not visible, the failure event is still sent but
                        // the flag and button keep the flipped value.
                        if (isVisible()) {
                            Toast.makeText(getContext(), getResources().getString(R.string.other_details_update_favorite_fail), Toast.LENGTH_SHORT).show();

                            // Undoes the earlier flip, for example false to true on click and back
                            // to false here after the error.
                            movie.setIsFavorite(!movie.isFavorite());
                            switchFavoriteState(movie.isFavorite(), listButton);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), R.string.other_details_update_favorite_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                ActivityRoutes.getInstance().openLoginActivity(getActivity(), RequestCodes.LOGIN_MY_LIST.ordinal());
            }
        });
    }

    protected void setupListButton(DetailsCustomHorizontalButton listButton) {
        // Text and icon start as the add state, so a null or false flag needs no further change.
        listButton.setText(getResources().getString(R.string.all_details_add_list_button));
        listButton.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_white_24dp, null));
        listButton.setVisibility(View.VISIBLE);

        if (movie.isFavorite() != null && movie.isFavorite()) {
            // No transition for the initial state, so the screen opens without animating the
            // button.
            switchFavoriteState(movie.isFavorite(), listButton, false);
        }

        listButton.setOnClickListener(view -> {
            if (!ConnectivityHelper.isNetworkAvailable()) {
                ActivityRoutes.launchOfflinePopup(getContext());
                return;
            }

            if (isUserLogged()) {
                // Unlike the vertical button, a null flag here ignores the click without any
                // toast.
                if (movie.isFavorite() != null) {
                    movie.setIsFavorite(!movie.isFavorite());

                    // Animated here because the change comes from a click.
                    switchFavoriteState(movie.isFavorite(), listButton, true);
                    onDetailsChangedListener.onDetailsChanged(movie, DetailsChangeType.FAVORITE);

                    //Ação para disparar ou remover um item da lista de favoritos. Em caso de
                    //sucesso é disparado um evento para o GTM e ao clicar no botão é alterado o
                    //estado dele.
                    setFavoriteObservable(movie).subscribe(response -> {
                        if (movie.isFavorite()) {
                            GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.SUCCESS, movie.getId());
                            Toast.makeText(view.getContext(), view.getResources().getString(R.string.other_details_favorite_add), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(view.getContext(), view.getResources().getString(R.string.other_details_favorite_remove), Toast.LENGTH_SHORT).show();
                        }
                    }, err -> {
                        GtmUtils.pushAssetID(GTMHelper.Category.ADD_TO_LIST, GTMHelper.SubCategory.FAILED, movie.getId());
                        if (isVisible()) {
                            Toast.makeText(getContext(), getResources().getString(R.string.other_details_update_favorite_fail), Toast.LENGTH_SHORT).show();

                            movie.setIsFavorite(!movie.isFavorite());
                            switchFavoriteState(movie.isFavorite(), listButton, true);
                        }
                    });
                }
            } else {
                ActivityRoutes.getInstance().openLoginActivity(getActivity(), RequestCodes.LOGIN_MY_LIST.ordinal());
            }
        });
    }

    private void checkContents(boolean clickOnLoad, LinearLayout listButton) {
        // Clicks the list button only when the movie is not already a favorite (null counts as
        // not), so an automatic click can add it but never remove it. A null button or false
        // clickOnLoad does nothing.
        if ((movie.isFavorite() == null || !movie.isFavorite()) && clickOnLoad && listButton != null) {
            listButton.performClick();
        }
    }

    /**
     * Horizontal version; useTransaction lets the initial setup skip the animation.
     */
    private void switchFavoriteState(boolean isFavorite, DetailsCustomHorizontalButton button, boolean useTransaction) {
        // Running transitions on the button are ended before a new one starts, so quick repeated
        // toggles begin from a settled state.
        TransitionManager.endTransitions(button);

        if (useTransaction) {
            TransitionManager.beginDelayedTransition(button);
        }

        button.setText(isFavorite ?
                getResources().getString(R.string.all_details_rem_list_button) :
                getResources().getString(R.string.all_details_add_list_button));

        button.setIcon(isFavorite ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_white_24dp, null) :
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_white_24dp, null));
    }

    private void switchFavoriteState(boolean isFavorite, DetailsCustomVerticalButton button) {
        // Always animates, including when called from setup for a movie that is already a
        // favorite.
        TransitionManager.beginDelayedTransition(button);
        button.setText(isFavorite ?
                getResources().getString(R.string.movie_details_fragment_details_rem_list_button_two_lines) :
                getResources().getString(R.string.movie_details_fragment_details_add_list_button_two_lines));

        button.setIcon(isFavorite ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_white_24dp, null) :
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_white_24dp, null));
    }

    /**
     * Hidden when the movie has no trailer; otherwise it scales in with its two-line label.
     */
    protected void setupTrailerButton(DetailsCustomVerticalButton trailerButton) {
        if (movie.hasTrailer()) {
            TransitionManager.beginDelayedTransition(trailerButton, new Scale());
            trailerButton.setText(getResources().getString(R.string.movie_details_fragment_details_trailer_button_two_lines));
            trailerButton.setVisibility(View.VISIBLE);

            trailerButton.setOnClickListener(v -> {

                // The tag event is sent before the player opens, labeled from the movie by
                // GTMHelper.
                GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_MOVIE_FROM_DETAIL,
                        GTMHelper.SubCategory.TRAILER_BUTTON, GTMHelper.getInstance().getContentLabel(movie));
                ActivityRoutes.getInstance().openPlayerActivity(
                        getActivity(), movie, true, null, null);
            });
        } else {
            trailerButton.setVisibility(View.GONE);
        }
    }

    protected void updateContent(ContentProduct contentProduct, boolean clickOnLoad, LinearLayout listButton) {
        // Replaces both fields with no null check; a ContentProduct without a product sets the
        // product to null here.
        movie = (Movie) contentProduct.getContent();
        product = contentProduct.getProduct();

        // Runs after the fields are replaced, so the favorite check uses the new movie.
        checkContents(clickOnLoad, listButton);
    }

    public void setupTag(DetailsCustomTagType tagType, DetailsCustomTag tag) {
        // A null type hides the tag. A type with no case below still makes it visible with
        // whatever text and icon it already had.
        if (tagType != null) {
            switch (tagType) {
                case RENT:
                    // Rental tag text is computed from the product by ConverterHelper, so the
                    // product must be set for RENT.
                    tag.setText(ConverterHelper.getFormattedTime(getContext(), product));
                    tag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    break;
                case PURCHASE:
                    tag.setText(getResources().getString(R.string.all_details_purchase_text));
                    tag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    break;
                case SUBSCRIPTION:
                    tag.setText(getResources().getString(R.string.all_details_content_subscribed_text));
                    tag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    break;
                case DOWNLOAD_AVAILABLE:
                    tag.setText(getResources().getString(R.string.all_movie_details_available_to_download_text));
                    tag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_download_yellow_24dp, null));
                    break;
                case DOWNLOAD_EXPIRED:
                    tag.setText(getResources().getString(R.string.all_details_expired_content_message));
                    tag.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_warning_yellow_24dp, null));
                    break;
            }

            tag.setVisibility(View.VISIBLE);
        } else {
            tag.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the movie after its flag has been flipped. Unlike setRatingObservable it is not
     * composed with bindToLifecycle.
     */
    private Observable<AvsApiResponse> setFavoriteObservable(Content movie) {
        return AVSApi.getInstance()
                .setFavorite(FlavorApp.getInstance().getDeviceType(), movie)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Chama um endpoint que deve atualizar a classificação de determinado conteúdo.
     *
     * @return Observable com um objeto Rating
     */
    public Observable<AvsApiResponse<Rating>> setRatingObservable() {
        // Sends the current movie to the rating endpoint. Schedulers are applied first, then the
        // stream is tied to this fragment's lifecycle; nothing is sent until the caller
        // subscribes.
        return AVSApi.getInstance()
                .setRating(FlavorApp.getInstance().getDeviceType(), movie)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle());
    }
}

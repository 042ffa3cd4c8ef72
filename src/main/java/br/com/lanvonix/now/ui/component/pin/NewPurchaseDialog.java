/*
 * Shows a purchase dialog for one content product. The user picks rent, subscription or purchase,
 * may apply a discount coupon to a rental, and then confirms. Setup goes from a factory method
 * through onCreateView: it reads the product and an optional fixed purchase type, builds one row
 * per type in setupContentInfo, and labels the confirm button through updatePurchaseButton. The
 * confirm click sends the user down one of three paths: a restriction modal for voucher contracts,
 * an SMS PIN flow for Claro mobile subscriptions, or a plain PIN dialog. The PIN dialogs report
 * back through the OnPurchaseListener callbacks, which close this dialog and pass the result to
 * the listener given in setListener.
 */
package br.com.lanvonix.now.ui.component.pin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.model.VoucherResponse;
import br.com.lanvonix.now.extensions.FloatHelper;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.extensions.StringHelper;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.pin.discountCouponDialog.DiscountCouponDialog;
import br.com.lanvonix.now.ui.component.pin.discountCouponDialog.OnVoucherApplyListener;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.details.PurchaseFailListener;
import br.com.lanvonix.now.ui.details.PurchaseOptionListener;
import br.com.lanvonix.now.ui.details.RentOptionListener;
import br.com.lanvonix.now.ui.details.SubscriptionOptionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NewPurchaseDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, OnPurchaseListener, OnVoucherApplyListener {

    /**
     * Bundle keys shared by the factory arguments, onSaveInstanceState and the restore in
     * onCreateView, so the three must keep the same names.
     */
    private static final String CONTENT_PRODUCT = "ContentProduct", PURCHASE_TYPE = "PurchaseType", VOUCHER_DISCOUNT = "VoucherDiscount";
    /**
     * Number of trailing characters of the user's default service id shown in the Claro mobile
     * notice.
     */
    public static final int CLARO_MOVEL_PHONE_VISIBLE_DIGITS = 4;

    /**
     * Receives failure and, when it also implements the matching option interface, success;
     * onPurchaseFail calls it without a null check, so setListener must run before any purchase
     * can fail.
     */
    private PurchaseFailListener purchaseFailListener;
    /**
     * One inflated row per entry of purchaseTypes, at the same index; child 0 of each row is its
     * RadioButton and child 1 its description.
     */
    private List<LinearLayout> radios = new ArrayList<>();
    private ContentProduct contentProduct;
    /**
     * Starts as the fixed type from the arguments, or null, and is then overwritten by
     * updatePurchaseButton with the currently selected type, which is what confirm, coupon and
     * save all read.
     */
    private PurchaseType purchaseType;
    /**
     * Rental price after a coupon, in currency units; null means no coupon has been applied, and
     * several branches test exactly that.
     */
    private Float priceWithVoucherDiscount;
    private List<PurchaseType> purchaseTypes;
    /**
     * Index into purchaseTypes and radios of the checked row; row 0 is checked on first build.
     */
    private int selectedIndex = 0;
    private Unbinder unbinder;
    /**
     * Progress dialog reused by showLoading and hideLoading; it is replaced when the coupon dialog
     * opens and dismissed in onDestroyView.
     */
    private AlertDialog loading;
    private Context context;
    /**
     * Non-null only while the voucher restriction modal is on screen, which keeps a second copy
     * from being stacked.
     */
    private AlertDialog voucherDialog = null;

    @BindView(R.id.new_purchase_dialog_holder)
    LinearLayout newPurchaseDialogHolder;
    @BindView(R.id.new_purchase_dialog_title)
    TextView newPurchaseDialogTitle;
    @BindView(R.id.new_purchase_radio_group)
    RadioGroup newPurchaseRadioGroup;
    @BindView(R.id.new_purchase_dialog_confirm_button)
    CenteredIconTextButton newPurchaseDialogConfirmButton;
    @BindView(R.id.new_purchase_dialog_insert_coupon)
    LinearLayout newPurchaseDialogInsertCoupon;
    @BindView(R.id.new_purchase_dialog_realized_discount)
    LinearLayout newPurchaseDialogRealizedDiscount;
    @BindView(R.id.new_purchase_dialog_claro_description)
    TextView newPurchaseDialogClaroDescription;
    @BindView(R.id.new_purchase_dialog_txt_value)
    TextView newPurchaseDialogTxtValue;
    @BindView(R.id.new_purchase_dialog_txt_discount)
    TextView newPurchaseDialogTxtDiscount;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public NewPurchaseDialog() {
    }

    /**
     * Builds the dialog with no fixed purchase type, so setupContentInfo offers every secondary
     * type the product has; on phones the fragment gets a full-screen style, and tablets keep the
     * default.
     */
    public static NewPurchaseDialog newInstance(final Context context, final ContentProduct contentProduct) {
        Bundle args = new Bundle();

        args.putParcelable(CONTENT_PRODUCT, contentProduct);

        NewPurchaseDialog fragment = new NewPurchaseDialog();
        fragment.setArguments(args);

        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            fragment.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
        }

        return fragment;
    }

    /**
     * Same as the other factory but pins the dialog to one purchase type, so only that row is
     * built.
     */
    public static NewPurchaseDialog newInstance(final Context context, final ContentProduct contentProduct, final PurchaseType purchaseType) {
        Bundle args = new Bundle();

        args.putParcelable(CONTENT_PRODUCT, contentProduct);
        args.putSerializable(PURCHASE_TYPE, purchaseType);

        NewPurchaseDialog fragment = new NewPurchaseDialog();

        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            fragment.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The context is cached because the click lambdas and the voucher modal use it after this
        // method returns.
        context = getContext();
        loading = ActivityHelper.progressDialog(context);

        // Instaces Content and Purchase after Orientation changed
        if (savedInstanceState != null) {
            contentProduct = savedInstanceState.getParcelable(CONTENT_PRODUCT);
            purchaseType = (PurchaseType) savedInstanceState.getSerializable(PURCHASE_TYPE);
            priceWithVoucherDiscount = (Float) savedInstanceState.getSerializable(VOUCHER_DISCOUNT);
        } else {
            Bundle bundle = getArguments();
            contentProduct = bundle.getParcelable(CONTENT_PRODUCT);
            purchaseType = (PurchaseType) bundle.getSerializable(PURCHASE_TYPE);
        }

        View v = inflater.inflate(R.layout.new_purchase_dialog, container, false);
        // Binds the annotated fields; every view access below depends on it, and onDestroyView
        // releases it.
        unbinder = ButterKnife.bind(this, v);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(view -> dismiss());
        toolbar.setTitle(R.string.new_purchase_dialog_title);
        // On tablets the holder gets the details background and the app bar loses its elevation so
        // it blends into the dialog.
        if (getResources().getBoolean(R.bool.isTablet)) {
            newPurchaseDialogHolder.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.details_tab_background, null));
            appbar.setTargetElevation(0F);
        }

        // The order matters: setupContentInfo fills purchaseTypes, which updatePurchaseButton
        // indexes, and the click handlers read the resulting purchaseType.
        setupContentInfo();
        updatePurchaseButton(selectedIndex);
        actionViewsInteraction();

        //Para pagamento claro movel mostra o aviso
        if (AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
            // The notice shows only the first two and the last four characters of the service id;
            // for a 10-character id that is characters 0–1 and 6–9. Ids shorter than four
            // characters would throw here.
            String claroServiceIdPrefix = AuthorizationManager.getInstance().getUser().getDefaultServiceId().substring(0, 2);
            String claroServiceIdSuffix = AuthorizationManager.getInstance().getUser().getDefaultServiceId().substring(AuthorizationManager.getInstance().getUser().getDefaultServiceId().length() - CLARO_MOVEL_PHONE_VISIBLE_DIGITS);

            newPurchaseDialogClaroDescription.setText(getResources().getString(R.string.new_purchase_dialog_claro_message, claroServiceIdPrefix, claroServiceIdSuffix));
            newPurchaseDialogClaroDescription.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Wires the confirm and coupon buttons; each reads the fields at click time, so changes of
     * selection and voucher made later are seen.
     */
    private void actionViewsInteraction() {
        newPurchaseDialogConfirmButton.setOnClickListener(view -> {
            // Voucher contracts cannot buy here at all; they only get the restriction modal for
            // the current type.
            if (AuthorizationManager.getInstance().getUser().getContractType() == ContractType.VOUCHER) {
                voucherUserRestrictionModal(purchaseType, context);
            }
            //checks if its SUBSCRIPTION and Phone User to open the Send Pin by SMS flow ...
            else if (purchaseType == PurchaseType.SUBSCRIPTION && AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
                // The Claro dialog is created first but shown only after the SMS request succeeds;
                // the loading dialog covers the request from subscribe to termination.
                ClaroSVODPinDialog dialog = new ClaroSVODPinDialog(this, context, contentProduct, purchaseType, priceWithVoucherDiscount);

                dialog.getSendSmsValidateObservable(contentProduct)
                        .doOnSubscribe(this::showLoading)
                        .doOnTerminate(this::hideLoading)
                        .subscribe(sendSmsValidateResponse -> {
                            // A result code of "OK" means the SMS went out, so the PIN entry
                            // dialog opens; any other result logs an analytics failure and shows a
                            // toast instead.
                            if (sendSmsValidateResponse.getResultCode().equals("OK")) {
                                GtmUtils.pushContentEvent(new String[]{GTMHelper.Category.SUBSCRIPTION.toString(), GTMHelper.SubCategory.SEND_SMS.toString(), GTMHelper.SubCategory.SUCCESS.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                                Toast.makeText(context, R.string.claro_pin_dialog_send_sms_message, Toast.LENGTH_LONG).show();
                                dialog.show(true);
                            } else if (sendSmsValidateResponse.errorDescription.equals("ACN_8012")) {
                                GtmUtils.pushContentEvent(new String[]{GTMHelper.Category.SUBSCRIPTION.toString(), GTMHelper.SubCategory.SEND_SMS.toString(), GTMHelper.SubCategory.FAILED.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                                Toast.makeText(context, R.string.claro_pin_dialog_failed_send_sms_message, Toast.LENGTH_LONG).show();
                                Timber.e("Failed sending SMS request: " + sendSmsValidateResponse.getMessage());
                            } else {
                                GtmUtils.pushContentEvent(new String[]{GTMHelper.Category.SUBSCRIPTION.toString(), GTMHelper.SubCategory.SEND_SMS.toString(), GTMHelper.SubCategory.FAILED.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                                Toast.makeText(context, R.string.all_error_generic_error, Toast.LENGTH_LONG).show();
                                Timber.e("Failed sending SMS request: " + sendSmsValidateResponse.getMessage());
                            }
                        }, e -> {
                            // A stream error, as opposed to a non-OK response, is tracked as ERROR
                            // rather than FAILED and uses its own toast.
                            GtmUtils.pushContentEvent(new String[]{GTMHelper.Category.SUBSCRIPTION.toString(), GTMHelper.SubCategory.SEND_SMS.toString(), GTMHelper.SubCategory.ERROR.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                            Toast.makeText(context, R.string.claro_pin_dialog_error_send_sms_message, Toast.LENGTH_LONG).show(); //ERROR
                            Timber.e("Error sending SMS request: " + e.getMessage());
                        });
            } else {
                // Every other case goes straight to PIN entry, carrying the voucher price, which
                // may be null, for the payment step.
                PurchasePinDialog dialog = new PurchasePinDialog(this, context, contentProduct, purchaseType, priceWithVoucherDiscount);
                dialog.show(true);
            }
        });

        // Opens the coupon dialog with this fragment as its listener, so a valid coupon comes back
        // through onVoucherAppliedWithSuccess.
        newPurchaseDialogInsertCoupon.setOnClickListener(view -> {
            DiscountCouponDialog fragment = DiscountCouponDialog.newInstance(contentProduct, this, purchaseType);

            // Any old progress dialog is dismissed before a fresh one is built, so the one being
            // replaced is not left on screen.
            if (loading != null) {
                loading.dismiss();
            }
            loading = ActivityHelper.progressDialog(context);

            fragment.show(getActivity().getSupportFragmentManager(), null);
        });
    }

    /**
     * Sets the title to the content name in bold, decides which purchase types to offer, and
     * inflates one row per type into the radio group.
     */
    private void setupContentInfo() {

        newPurchaseDialogTitle.setText(Html.fromHtml(getResources().getString(R.string.new_purchase_dialog_content_info_message, StringHelper.toBold(ContentHelper.getContentName(context, contentProduct.getContent())))));

        // A fixed type yields a one-item list; otherwise the list comes from the product's
        // secondary purchase types.
        if (purchaseType != null) {
            purchaseTypes = new ArrayList<>();
            purchaseTypes.add(purchaseType);
        } else {
            purchaseTypes = ProductHelper.getSecondaryPurchaseTypes(contentProduct.getProduct());
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (purchaseType != null) {
            for (int i = 0; i < purchaseTypes.size(); i++) {
                if (purchaseTypes.get(i) != purchaseType) {
                    purchaseTypes.remove(i);
                }
            }
        }

        for (int i = 0; i < purchaseTypes.size(); i++) {
            // Each row is a LinearLayout that wraps a RadioButton; RadioGroup only enforces a
            // single choice among its direct RadioButton children, so onCheckedChanged handles the
            // exclusion instead.
            LinearLayout newRadio = (LinearLayout) inflater.inflate(R.layout.new_purchase_dialog_radio, null);
            newRadio.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

            RadioButton radioButton = (RadioButton) newRadio.findViewById(R.id.new_purchase_radio_button);
            TextView radio_description = (TextView) newRadio.findViewById(R.id.new_purchase_radio_button_description);

            switch (purchaseTypes.get(i)) {
                case RENT:
                    // A discounted rental shows both prices, and the coupon entry stays hidden.
                    // Only a full-price rental can take a coupon, and then only for non-voucher
                    // contracts.
                    if (contentProduct.getProduct().getRent().hasDiscountedPrice()) {
                        radioButton.setText(context.getResources().getString(R.string.new_purchase_dialog_rent_radio_title_discount, contentProduct.getProduct().getRent().getPrice(), contentProduct.getProduct().getRent().getDiscountedPrice()));
                    } else {
                        radioButton.setText(context.getResources().getString(R.string.new_purchase_dialog_rent_radio_title, contentProduct.getProduct().getRent().getPrice()));

                        if (!AuthorizationManager.getInstance().getUser().getContractType().isVoucher()) { //Segurança para não mostrar se for voucher
                            setupVoucherView();
                        }
                    }
                    radio_description.setText(context.getResources().getString(R.string.new_purchase_dialog_rent_radio_description));
                    break;
                case SUBSCRIPTION:
                    if (contentProduct.getProduct().getSubscription().hasDiscountedPrice()) {
                        radioButton.setText(context.getResources().getString(R.string.new_purchase_dialog_subscription_setup_content_radio_title_discount, contentProduct.getProduct().getSubscription().getPrice(), contentProduct.getProduct().getSubscription().getDiscountedPrice()));
                    } else {
                        radioButton.setText(context.getResources().getString(R.string.new_purchase_dialog_subscription_setup_content_radio_title, contentProduct.getProduct().getSubscription().getPrice()));
                    }
                    radio_description.setText(context.getResources().getString(R.string.new_purchase_dialog_subscription_setup_content_radio_description, contentProduct.getProduct().getSubscription().getTitle()));
                    break;
                case PURCHASE:
                    if (contentProduct.getProduct().getPurchase().hasDiscountedPrice()) {
                        radioButton.setText(context.getResources().getString(R.string.new_purchase_dialog_purchase_setup_content_radio_title_discount, contentProduct.getProduct().getPurchase().getPrice(), contentProduct.getProduct().getPurchase().getDiscountedPrice()));
                    } else {
                        radioButton.setText(context.getResources().getString(R.string.new_purchase_dialog_purchase_setup_content_radio_title, contentProduct.getProduct().getPurchase().getPrice()));
                    }
                    radio_description.setText(context.getResources().getString(R.string.new_purchase_dialog_purchase_setup_content_radio_description));
                    break;
            }

            // The first row starts checked with its description visible, matching the
            // selectedIndex of 0 that onCreateView passes to updatePurchaseButton.
            if (i == 0) {
                radioButton.setChecked(true);
                radio_description.setVisibility(View.VISIBLE);
            }

            // The listener is attached after the initial setChecked, so building the rows does not
            // fire onCheckedChanged.
            radioButton.setOnCheckedChangeListener(this);
            radios.add(newRadio);
            newPurchaseRadioGroup.addView(newRadio);
        }
    }

    /**
     * Shows the coupon entry when no coupon is applied yet; a coupon restored from saved state
     * goes straight to the applied view.
     */
    private void setupVoucherView() {
        if (priceWithVoucherDiscount == null) {
            newPurchaseDialogInsertCoupon.setVisibility(View.VISIBLE);
        } else {
            setupVoucherActived();
        }
    }

    /**
     * Swaps the coupon entry for the applied-discount panel and relabels the confirm button with
     * the coupon price; the discount amount always comes from the rent product.
     */
    private void setupVoucherActived() {
        newPurchaseDialogInsertCoupon.setVisibility(View.GONE);
        newPurchaseDialogRealizedDiscount.setVisibility(View.VISIBLE);

        updatePurchaseButton(selectedIndex);

        // The price is formatted from the float here, while the discount line is computed by the
        // rent product from the same value.
        newPurchaseDialogTxtValue.setText(getResources().getString(R.string.new_purchase_dialog_final_price, FloatHelper.formatToPrice(priceWithVoucherDiscount)));
        newPurchaseDialogTxtDiscount.setText(getResources().getString(R.string.new_purchase_dialog_discount_value, contentProduct.getProduct().getRent().getDiscountPriceFromVoucher(priceWithVoucherDiscount)));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both branches give a title-less dialog with a black background that resizes for the soft
        // keyboard; the placeholder root is replaced once the fragment sets the view from
        // onCreateView as the dialog content.
        final Dialog dialog = new Dialog(getActivity());
        //noinspection ConstantConditions
        if (getResources().getBoolean(R.bool.isTablet)) {
            LinearLayout root = new LinearLayout(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            //The screen size comes in pixel, so the value should be scaled
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.75);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            LinearLayout root = new LinearLayout(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // Phones fill the whole screen, matching the full-screen style set by the factories.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the progress dialog so it does not outlive its window, then releases the bound
        // views.
        if (loading != null) {
            loading.dismiss();
        }
        unbinder.unbind();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isBeingChecked) {
        if (isBeingChecked) {
            for (int i = 0; i < radios.size(); i++) {
                // Rows are matched by comparing their first child with the button that fired, so
                // the row layout must keep the RadioButton at child 0.
                if (radios.get(i).getChildAt(0) != compoundButton) {
                    ((RadioButton) radios.get(i).getChildAt(0)).setChecked(false);
                    radios.get(i).getChildAt(1).setVisibility(View.GONE);
                } else {
                    radios.get(i).getChildAt(1).setVisibility(View.VISIBLE);
                    updatePurchaseButton(i);
                }
            }
        }
    }

    /**
     * Records the selection and sets purchaseType from the list entry, then writes that type's
     * price into the confirm button label.
     */
    private void updatePurchaseButton(final int index) {
        selectedIndex = index;

        switch (purchaseTypes.get(index)) {
            case RENT:
                String rentPrice;

                // Only rentals can carry a coupon price, and it overrides even a product discount;
                // for example, a coupon price of 9.9 is formatted and shown instead of the list
                // price.
                if(priceWithVoucherDiscount != null) {
                    rentPrice = FloatHelper.formatToPrice(priceWithVoucherDiscount);
                } else {
                    // Without a coupon, the product's discounted price is used when there is one;
                    // otherwise the regular price.
                    rentPrice = contentProduct.getProduct().getRent().hasDiscountedPrice() ?
                            contentProduct.getProduct().getRent().getDiscountedPrice() :
                            contentProduct.getProduct().getRent().getPrice();
                }

                purchaseType = PurchaseType.RENT;
                newPurchaseDialogConfirmButton.setText(getResources().getString(R.string.new_purchase_dialog_rent_button_title, rentPrice));
                break;
            case SUBSCRIPTION:
                String subscriptionPrice = contentProduct.getProduct().getSubscription().hasDiscountedPrice() ?
                        contentProduct.getProduct().getSubscription().getDiscountedPrice() : contentProduct.getProduct().getSubscription().getPrice();
                purchaseType = PurchaseType.SUBSCRIPTION;
                newPurchaseDialogConfirmButton.setText(getResources().getString(R.string.new_purchase_dialog_subscription_update_purchase_button_title, subscriptionPrice));
                break;
            case PURCHASE:
                String purchasePrice = contentProduct.getProduct().getPurchase().hasDiscountedPrice() ?
                        contentProduct.getProduct().getPurchase().getDiscountedPrice() : contentProduct.getProduct().getPurchase().getPrice();
                purchaseType = PurchaseType.PURCHASE;
                newPurchaseDialogConfirmButton.setText(getResources().getString(R.string.new_purchase_dialog_update_button_title, purchasePrice));
                break;
        }
    }

    @Override
    public void onPurchaseFail() {
        if(priceWithVoucherDiscount != null) { //Se não é nulo é porque é voucher, então deve ser enviado o erro no gtm
            GtmUtils.pushContentEvent(new String[]{GTMHelper.Category.RENT.toString(), GTMHelper.SubCategory.VOUCHER.toString(), GTMHelper.SubCategory.ERROR.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
        }
        dismiss();
        purchaseFailListener.onPurchaseFail();
    }

    @Override
    public void onPurchaseSuccess() {
        dismiss();
        if (purchaseFailListener instanceof PurchaseOptionListener) {
            ((PurchaseOptionListener) purchaseFailListener).onPurchaseSuccess();
        }
    }

    @Override
    public void onSubscribeSuccess() {
        dismiss();
        if (purchaseFailListener instanceof SubscriptionOptionListener) {
            ((SubscriptionOptionListener) purchaseFailListener).onSubscribeSuccess();
        }
    }

    @Override
    public void onRentSuccess() {
        // A successful rental with a coupon is tracked as a voucher success before it is
        // forwarded.
        if(priceWithVoucherDiscount != null) { //Se não é nulo é porque é voucher, então deve ser enviado a mensagem de sucesso no gtm
            GtmUtils.pushContentEvent(new String[]{GTMHelper.Category.RENT.toString(), GTMHelper.SubCategory.VOUCHER.toString(), GTMHelper.SubCategory.SUCCESS.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
        }
        dismiss();
        if (purchaseFailListener instanceof RentOptionListener) {
            ((RentOptionListener) purchaseFailListener).onRentSuccess();
        }
    }

    @Override
    public void onVoucherAppliedWithSuccess(VoucherResponse voucherResponse) {
        switch (purchaseType) {
            case RENT:
                // The amount comes in hundredths and is cast to float before dividing, so 1290
                // becomes 12.9 rather than 12.
                priceWithVoucherDiscount = (float) voucherResponse.getAmount() / 100;
                setupVoucherActived();
                break;
        }
    }

    @Override
    public void showLoading() {
        // Hiding instead of dismissing keeps the same dialog ready for the next request.
        loading.show();
    }

    @Override
    public void hideLoading() {
        loading.hide();
    }

    /**
     * Must be called by the host before a purchase can fail, since onPurchaseFail dereferences the
     * listener.
     */
    public void setListener(PurchaseFailListener listener) {
        purchaseFailListener = listener;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // The saved purchaseType is the current selection, so after restore the dialog shows only
        // that option.
        outState.putParcelable(CONTENT_PRODUCT, contentProduct);
        outState.putSerializable(PURCHASE_TYPE, purchaseType);

        // The voucher key is written only when a coupon is applied; on restore it is read back as
        // null, which means no coupon.
        if (priceWithVoucherDiscount != null) {
            outState.putSerializable(VOUCHER_DISCOUNT, priceWithVoucherDiscount);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Tells a voucher-contract user which kind of purchase is blocked for them; the positive
     * button opens the purchase page in the browser and the negative button closes this purchase
     * dialog.
     */
    public void voucherUserRestrictionModal(PurchaseType type, final Context context) {
        if (voucherDialog == null) {
            voucherDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.all_voucher_title)
                    .setPositiveButton(getString(R.string.all_voucher_positive_button), (dialog, which) -> ActivityRoutes.getInstance().openBrowseUrl(context, getString(R.string.all_voucher_url_purchase)))
                    .setNegativeButton(getString(R.string.all_voucher_negative_button), (dialog, which) -> dismiss())
                    .create();

            // The message depends on the type the user tried to confirm; a type not listed here
            // would show no message.
            switch (type) {
                case RENT:
                    voucherDialog.setMessage(getString(R.string.voucher_rent_message));
                    break;
                case PURCHASE:
                    voucherDialog.setMessage(getString(R.string.all_voucher_purchase_message));
                    break;
                case SUBSCRIPTION:
                    voucherDialog.setMessage(getString(R.string.voucher_modal_subscription_message));
                    break;
            }

            // Clearing the field on dismiss lets the modal open again on the next confirm click.
            voucherDialog.setOnDismissListener(dialog -> voucherDialog = null);

            voucherDialog.show();
        }
    }
}

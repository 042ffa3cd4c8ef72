/*
 * Static helpers for content models and price labels. After parsing, clearEmptySeasons drops
 * seasons without episodes. The button and alert helpers read a Product's rent, subscription or
 * purchase offer and format Android string resources with the regular price, or with the regular
 * and discounted price when the offer has a discount. Other helpers pick a display name and copy
 * product identifiers into episodes.
 */
package br.com.lanvonix.now.data.api.content;

import android.content.Context;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.Season;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.extensions.FloatHelper;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

public class ContentHelper
{
    /**
     * Edits the show's own season list and returns the same object, so the list must be mutable. A
     * null list is left untouched. For example, seasons [A(3 episodes), B(empty), C(null), D(2)]
     * give i=1, which removes B and steps back to 0. The loop then reaches C at index 1 and
     * removes it, and the result is [A, D].
     */
    public static TvShow clearEmptySeasons(TvShow tvShow)
    {
        if(tvShow.getSeasons() != null)
        {
            for (int i = 0; i < tvShow.getSeasons().size(); i++)
            {
                if (((Season) tvShow.getSeasons().get(i)).getEpisodes() == null || ((Season) tvShow.getSeasons().get(i)).getEpisodes().size() == 0)
                {
                    tvShow.getSeasons().remove(tvShow.getSeasons().get(i));
                    // The next season has shifted into index i
                    i--;
                }
            }
        }

        return tvShow;
    }

    /**
     * Despite the name, nothing is returned: the text is written to the button. Without a discount
     * the button shows one formatted rent line. With a discount it shows three parts: a promo
     * label, the original price and the discounted price. Assumes getRent() is not null.
     */
    public static void getRentPriceButtonText(Context context, Product product, CenteredIconTextButton button)
    {
        if (!product.getRent().hasDiscountedPrice())
            button.setText(context.getResources().getString(R.string.all_details_rent_button, product.getRent().getPrice()));
        else
        {
            button.setMultipleText
            (
                    context.getResources().getString(R.string.all_details_rent_promo_text),
                    context.getResources().getString(R.string.all_details_promo_price1, product.getRent().getPrice()),
                    context.getResources().getString(R.string.all_details_promo_price2, product.getRent().getDiscountedPrice())
            );
        }
    }

    /**
     * Same two-way layout as the rent button, but both the plain and the promo text include the
     * subscription title as well as the price.
     */
    public static void getSubPriceButtonText(Context context, Product product, CenteredIconTextButton button)
    {
        if (!product.getSubscription().hasDiscountedPrice())
            button.setText(context.getResources().getString(R.string.all_details_sub_button, product.getSubscription().getTitle(), product.getSubscription().getPrice()));
        else
        {
            button.setMultipleText
            (
                    context.getResources().getString(R.string.all_details_rent_sub_text, product.getSubscription().getTitle()),
                    context.getResources().getString(R.string.all_details_promo_price1, product.getSubscription().getPrice()),
                    context.getResources().getString(R.string.all_details_promo_price2, product.getSubscription().getDiscountedPrice())
            );
        }
    }

    /**
     * Same layout as the rent button, using the purchase offer's prices and the purchase promo
     * label.
     */
    public static void getPurchasePriceButtonText(Context context, Product product, CenteredIconTextButton button)
    {
        if (!product.getPurchase().hasDiscountedPrice())
            button.setText(context.getResources().getString(R.string.all_details_purchase_button, product.getPurchase().getPrice()));
        else
        {
            button.setMultipleText
            (
                    context.getResources().getString(R.string.all_details_puchase_promo_text),
                    context.getResources().getString(R.string.all_details_promo_price1, product.getPurchase().getPrice()),
                    context.getResources().getString(R.string.all_details_promo_price2, product.getPurchase().getDiscountedPrice())
            );
        }
    }

    /**
     * Builds the subscription confirmation message from the subscription title and price, adding
     * the discounted price as a third argument only when the offer has one.
     */
    public static String getSubPriceAlertText(Context context, ContentProduct contentProduct)
    {
        if (!contentProduct.getProduct().getSubscription().hasDiscountedPrice())
        {
            return context.getResources().getString
            (
                    R.string.all_purchase_subscribe_message,
                    contentProduct.getProduct().getSubscription().getTitle(),
                    contentProduct.getProduct().getSubscription().getPrice()
            );
        }
        else
        {
            return context.getResources().getString
            (
                    R.string.all_purchase_subscribe_message_discount,
                    contentProduct.getProduct().getSubscription().getTitle(),
                    contentProduct.getProduct().getSubscription().getPrice(),
                    contentProduct.getProduct().getSubscription().getDiscountedPrice()
            );
        }
    }

    /**
     * Unlike the subscription message, this names the content's title rather than the offer's
     * title.
     */
    public static String getPurchasePriceAlertText(Context context, ContentProduct contentProduct)
    {
        if (!contentProduct.getProduct().getPurchase().hasDiscountedPrice())
        {
            return context.getResources().getString
            (
                    R.string.all_purchase_purchase_message,
                    contentProduct.getContent().getTitle(),
                    contentProduct.getProduct().getPurchase().getPrice()
            );
        }
        else
        {
            return context.getResources().getString
            (
                    R.string.all_purchase_purchase_message_discount,
                    contentProduct.getContent().getTitle(),
                    contentProduct.getProduct().getPurchase().getPrice(),
                    contentProduct.getProduct().getPurchase().getDiscountedPrice()
            );
        }
    }

    /**
     * A non-null contentDiscountedPrice takes precedence over the offer's own discount and is
     * passed through FloatHelper.formatToPrice, while the offer's prices are used as their getters
     * return them. For example, passing 9.9f selects the discount message even when the rent offer
     * has no discount. Passing null falls back to the offer: the plain message if it has no
     * discount, otherwise the discount message with its own discounted price.
     */
    public static String getRentPriceAlertText(Context context, ContentProduct contentProduct, Float contentDiscountedPrice)
    {
        if (contentDiscountedPrice != null) {
            return context.getResources().getString(
                    R.string.all_purchase_rent_message_discount,
                    contentProduct.getContent().getTitle(),
                    contentProduct.getProduct().getRent().getPrice(),
                    FloatHelper.formatToPrice(contentDiscountedPrice));
        } else if (!contentProduct.getProduct().getRent().hasDiscountedPrice()) {
            return context.getResources().getString(
                    R.string.all_purchase_rent_message,
                    contentProduct.getContent().getTitle(),
                    contentProduct.getProduct().getRent().getPrice());
        } else {
            return context.getResources().getString(
                    R.string.all_purchase_rent_message_discount,
                    contentProduct.getContent().getTitle(),
                    contentProduct.getProduct().getRent().getPrice(),
                    contentProduct.getProduct().getRent().getDiscountedPrice());
        }
    }

    /**
     * Uses the same precedence as getRentPriceAlertText, but yields only a price line: the
     * discount form for an explicit or offer discount, and otherwise the plain price form.
     */
    public static String getDiscountedRentPrice(Context context, ContentProduct contentProduct, Float contentDiscountedPrice)
    {
        if (contentDiscountedPrice != null) {
            return context.getResources().getString(
                    R.string.all_purchase_discount_message,
                    contentProduct.getProduct().getRent().getPrice(),
                    FloatHelper.formatToPrice(contentDiscountedPrice));
        } else if (contentProduct.getProduct().getRent().hasDiscountedPrice()) {
            return context.getResources().getString(
                    R.string.all_purchase_discount_message,
                    contentProduct.getProduct().getRent().getPrice(),
                    contentProduct.getProduct().getRent().getDiscountedPrice());
        }

        return context.getResources().getString(R.string.all_purchase_price_message, contentProduct.getProduct().getRent().getPrice());
    }

    /**
     * Chooses the discount form when the subscription offer has a discounted price, and otherwise
     * only the price.
     */
    public static String getDiscountedSubscriptionPrice(Context context, ContentProduct item)
    {
        if (item.getProduct().getSubscription().hasDiscountedPrice())
        {
            return context.getResources().getString
            (
                    R.string.all_purchase_discount_message,
                    item.getProduct().getSubscription().getPrice(),
                    item.getProduct().getSubscription().getDiscountedPrice()
            );
        }

        return context.getResources().getString
        (
                R.string.all_purchase_price_message,
                item.getProduct().getSubscription().getPrice()
        );
    }

    /**
     * Purchase counterpart of getDiscountedSubscriptionPrice.
     */
    public static String getDiscountedPurchasePrice(Context context, ContentProduct item)
    {
        if (item.getProduct().getPurchase().hasDiscountedPrice())
        {
            return context.getResources().getString
            (
                    R.string.all_purchase_discount_message,
                    item.getProduct().getPurchase().getPrice(),
                    item.getProduct().getPurchase().getDiscountedPrice()
            );
        }

        return context.getResources().getString
        (
                R.string.all_purchase_price_message,
                item.getProduct().getPurchase().getPrice()
        );
    }

    public static String getContentName(Context context, Content content)
    {
        String contentName;

        if (content instanceof Episode) {
            // Episodes get the full subtitle built by EpisodeHelper instead of their bare title.
            contentName = EpisodeHelper.getCompleteEpisodeSubtitle(context, (Episode) content);
        } else {
            contentName = content.getTitle();
        }

        return contentName;
    }

    public static void updateContentFromNewProduct(Content content, Product product) {
        // Overwrites contentId and cpId of Episodes with the product's values
        if (product != null && content instanceof Episode) {
            // Does nothing when product is null or content is not an Episode. Because the content
            // is changed in place, later readers of its id and cpId, such as PlaybackApi.getCDN,
            // send the product's values.
            content.setId(String.valueOf(product.getContentId()));
            ((Episode) content).setCpId(product.getCpId());
        }
    }
}

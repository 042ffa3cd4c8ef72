/*
 * Works out purchase, access and display state for a nullable Product. A few small checks read
 * watch, rent, subscription, purchase, downloadToGo and canWatchFromAnotherProduct, and every
 * other function is built from them. getPriorityPurchaseType picks one primary offer.
 * getDetailsHighlightButtonType and getSecondaryPurchaseTypes both build on it, so the highlighted
 * button and the secondary list never repeat a type. getTagToBeDisplayed combines whether the
 * content can be downloaded, the login state read from AuthorizationManager on each call, and the
 * user's stored download.
 */
@file:JvmName("ProductHelper")

package br.com.lanvonix.now.extensions

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.Episode
import br.com.lanvonix.now.data.api.model.Movie
import br.com.lanvonix.now.data.api.model.Product
import br.com.lanvonix.now.data.api.model.TvShow
import br.com.lanvonix.now.extensions.ProductPriorities.LV1_PRIORITY
import br.com.lanvonix.now.extensions.ProductPriorities.LV2_PRIORITY
import br.com.lanvonix.now.extensions.ProductPriorities.LV3_PRIORITY
import br.com.lanvonix.now.extensions.ProductPriorities.LV4_PRIORITY
import br.com.lanvonix.now.extensions.ProductPriorities.LV5_PRIORITY
import br.com.lanvonix.now.extensions.ProductPriorities.LV6_PRIORITY
import br.com.lanvonix.now.helpers.DetailsHighlightButtonType
import br.com.lanvonix.now.dorsafen.download.DownloadsManager
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTagType
import br.com.lanvonix.now.ui.component.pin.PurchaseType

fun Product?.canRent(): Boolean {
    // Renting needs a watch entry that is not available yet, a rent offer, and no access through
    // another product; a null receiver gives false.
    return this?.watch != null && !this.watch!!.isAvailable && this.rent != null && !this.canWatchFromAnotherProduct
}

fun Product?.canSubscribe(): Boolean {
    // Unlike rent and purchase, this does not require watch to be unavailable, so an already
    // available product can still report true.
    return this?.watch != null && this.subscription != null && !this.canWatchFromAnotherProduct
}

fun Product?.canPurchase(): Boolean {
    return this?.watch != null && !this.watch!!.isAvailable && this.purchase != null && !this.canWatchFromAnotherProduct
}

fun Product?.isRented(): Boolean {
    // A null receiver, watch or acquiredType all fall through the elvis to false.
    return (this?.watch?.acquiredType?.equals(AcquiredTypes.TVOD)) ?: false
}

fun Product?.isSubscribed(): Boolean {
    return (this?.watch?.acquiredType?.equals(AcquiredTypes.SVOD)) ?: false
}

fun Product?.isPurchased(): Boolean {
    return (this?.watch?.acquiredType?.equals(AcquiredTypes.EST)) ?: false
}

fun Product?.isAvailable(): Boolean {
    return this?.watch != null && this.watch!!.isAvailable
}

fun Product?.canBeDownloaded(): Boolean {
    return this?.downloadToGo != null && this.downloadToGo!!.canBeDownloaded()
}

/**
 * True only when at least two of the three offer checks pass.
 */
fun Product?.hasMultiplePurchaseOptions(): Boolean {
    var count = 0

    if (this.canRent()) count++
    if (this.canSubscribe()) count++
    if (this.canPurchase()) count++

    return count > 1
}

fun Product?.getDetailsHighlightButtonType(): DetailsHighlightButtonType {
    // A logged-out user always gets LOGIN, whatever the product.
    val isLogged = AuthorizationManager.getInstance().user != null

    if (isLogged) {
        // A null product is treated as available.
        if (this == null || this.isAvailable()) {

            return DetailsHighlightButtonType.IS_AVAILABLE

        } else {

            // A product with both rent and purchase offers gives RENT; one with no offer gives
            // UNAVAILABLE.
            return getPriorityPurchaseType()?.let { purchaseType ->
                when (purchaseType) {
                    PurchaseType.RENT -> DetailsHighlightButtonType.RENT
                    PurchaseType.SUBSCRIPTION -> DetailsHighlightButtonType.SUBSCRIPTION
                    PurchaseType.PURCHASE -> DetailsHighlightButtonType.PURCHASE
                }
            } ?: DetailsHighlightButtonType.UNAVAILABLE

        }
    }

    return DetailsHighlightButtonType.LOGIN
}

fun Product?.getPriorityPurchaseType(): PurchaseType? {

    // The branch order sets the priority: rent, then subscription, then purchase.
    return when {
        this.canRent() -> {
            PurchaseType.RENT
        }
        this.canSubscribe() -> {
            PurchaseType.SUBSCRIPTION
        }
        this.canPurchase() -> {
            PurchaseType.PURCHASE
        }
        else -> {
            null
        }
    }
}

fun Product?.getTagToBeDisplayed(content: Content): DetailsCustomTagType? {

    val user = AuthorizationManager.getInstance().user

    val download = DownloadsManager.getInstance().getDownloadsFromContentAndUser(content, user)

    // TV shows get the tag whenever their own download data allows it, regardless of product or
    // login.
    if (content is TvShow && content.downloadToGo.canBeDownloaded()) {

        return DetailsCustomTagType.DOWNLOAD_AVAILABLE

    } else if (
            (content is Movie && content.downloadToGo.canBeDownloaded()
                    || content is Episode && content.downloadToGo.canBeDownloaded())
            && ((user != null && !isAvailable()) || (user == null)) && this != null && !this.canWatchFromAnotherProduct
            ) {

        // Movies and episodes also need a non-null product not reachable through another product,
        // and the user either logged out or without access.
        return DetailsCustomTagType.DOWNLOAD_AVAILABLE

    } else {
        // The stored download's license is checked only when no download tag applied; an expired
        // license outranks the purchase tags.
        download?.license?.let {
            if (it.expired) {
                return DetailsCustomTagType.DOWNLOAD_EXPIRED
            }
        }
    }

    // Only purchase and rent produce a tag, with purchase checked first; subscribed and every
    // other case give null.
    return when {
        this.isPurchased() -> DetailsCustomTagType.PURCHASE
        this.isRented() -> DetailsCustomTagType.RENT
        this.isSubscribed() -> null
        else -> null
    }
}

/**
 * A higher value means higher priority. Available and downloadable gives 10; unavailable,
 * downloadable and subscribable gives 8; unavailable and downloadable otherwise gives 7; available
 * but not downloadable gives 6; the rest get 5.
 */
fun Product.getPriorityDownload(): Int {
    return if (this.isAvailable() && this.canBeDownloaded())
        LV1_PRIORITY
    else if (!this.isAvailable() && this.canBeDownloaded() && this.canSubscribe())
        LV2_PRIORITY
    else if (!this.isAvailable() && this.canBeDownloaded() && !this.canSubscribe())
        LV3_PRIORITY
    else if (this.isAvailable() && !this.canBeDownloaded())
        LV4_PRIORITY
    else
        LV5_PRIORITY
}

/**
 * Available products score 10 or 8. An unavailable product that is not downloadable but can be
 * purchased scores 6; downloadable and purchasable scores 7; downloadable and not purchasable
 * scores 5. Anything else scores 0.
 */
fun Product.getPriorityPlay(): Int {
    return if (this.isAvailable() && this.canBeDownloaded())
        LV1_PRIORITY
    else if (this.isAvailable() && !this.canBeDownloaded())
        LV2_PRIORITY
    else if (!this.isAvailable() && !this.canBeDownloaded() && this.canPurchase())
        LV4_PRIORITY
    else if (!this.isAvailable() && this.canBeDownloaded() && this.canPurchase())
        LV3_PRIORITY
    else if (!this.isAvailable() && this.canBeDownloaded() && !this.canPurchase())
        LV5_PRIORITY
    else
        LV6_PRIORITY
}

fun Product?.getSecondaryPurchaseTypes(): List<PurchaseType> {

    val list = arrayListOf<PurchaseType>()

    if (this.canRent()) list.add(PurchaseType.RENT)
    if (this.canSubscribe()) list.add(PurchaseType.SUBSCRIPTION)
    if (this.canPurchase()) list.add(PurchaseType.PURCHASE)

    // Removes the primary type, so rent plus purchase offers leave only PURCHASE.
    this.getPriorityPurchaseType()?.let { list.remove(it) }

    return list
}

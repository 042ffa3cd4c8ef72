/*
 * Lists the voucher failure kinds, and each constant carries one error string.
 */
package br.com.lanvonix.now.ui.component.pin.discountCouponDialog

/**
 * error is declared nullable, but every constant here supplies a non-null value.
 */
enum class VoucherExceptions(val error: String?) {

    CAMPAIGN_NOT_STARTED("campaing_not_started"),
    VOUCHER_ALREADY_REDEEMED("voucher_already_redeemed"),
    VOUCHER_CANNOT_BE_USED("ACN_8016"),
    BILLING_CODE_ERROR("ACN_8004"),
    VOUCHER_REDEMPTIONS_LIMIT("voucher_redemptions_limit"),
    VOUCHER_DISABLED("voucher_disabled"),
    VOUCHER_TYPE_INVALID("voucher_type_invalid"),
    VOUCHER_EXPIRED("voucher_expired"),
    VOUCHER_NOT_FOUND("voucher_not_found"),
    VOUCHER_CUSTOMER_INVALID("voucher_customer_invalid"),
    VOUCHER_ORDER_INVALID("voucher_order_invalid"),
    VOUCHER_BALANCE_NOT_ENOUGH_FUND("voucher_balance_not_enough_fund")

}

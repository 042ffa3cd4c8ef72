/*
 * Callback contract for applying a voucher: it reports a successful VoucherResponse and shows or
 * hides a loading indicator.
 */
package br.com.lanvonix.now.ui.component.pin.discountCouponDialog

import br.com.lanvonix.now.data.avsApi.model.VoucherResponse

interface OnVoucherApplyListener {
    fun onVoucherAppliedWithSuccess(discount: VoucherResponse)
    fun showLoading()
    fun hideLoading()
}

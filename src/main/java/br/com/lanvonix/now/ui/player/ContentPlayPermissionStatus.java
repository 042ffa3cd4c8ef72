/*
 * Outcomes of the play-permission check, each tied to a string resource id for the message shown
 * to the user. Only ERROR_MAXIMUM_ASSOCIATIONS starts with an extra string, which the device check
 * fills with the formatted date.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.StringRes;

import br.com.lanvonix.now.R;

public enum  ContentPlayPermissionStatus {
	ERROR_NOT_LOGGED(R.string.all_error_permission_error_not_logged),
	ERROR_KO(R.string.all_error_generic_error),

	ERROR_PIN(R.string.all_permission_error_pin),
	ERROR_CANCELED(R.string.all_permission_error_canceled),
	ERROR_MAXIMUM_DEVICES(R.string.all_permission_error_maximum_devices),
	ERROR_MAXIMUM_ASSOCIATIONS(R.string.all_permission_error_maximum_associations, ""),

	ERROR_NEED_TO_BUY(R.string.all_purchase_error_need_to_buy_message),
	ERROR_CANNOT_BE_BOUGHT(R.string.all_purchase_error_cannot_be_bought_message),

	ERROR_FRUITION_EXCEED(R.string.all_permission_error_fruition_exceed),
	ERROR_GEO_BLOCKING(R.string.all_permission_error_geo_blocking),
	ERROR_BLACKOUT(R.string.all_permission_error_blackout),
	ERROR_SCHEDULE_HAS_PASSED(R.string.all_permission_error_schedule_has_passed),

	ERROR_CAST(R.string.all_purchase_error_cast);

	/**
	 * Mutable state on a shared constant: a value set once stays visible to every later user of
	 * the same status.
	 */
	private String extraString = "";
	private final int value;

	ContentPlayPermissionStatus(@StringRes int value) {
		this.value = value;
	}

	ContentPlayPermissionStatus(@StringRes int value, String extraString) {
		this.value = value;
		this.extraString = extraString;
	}

	public int getValue() { return value; }

	public String getExtraString() {
		return extraString;
	}

	/**
	 * Replaces the text for all users of this constant, not only the current caller.
	 */
	public void setExtraString(String extraString) {
		this.extraString = extraString;
	}
}

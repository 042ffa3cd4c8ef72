/*
 * Pairs server error codes with short message keys; LoginHelper falls back to the invalid-login
 * code when a 401 body cannot be parsed.
 */
package br.com.lanvonix.now.ui.login

/**
 * Three codes share the key NotMainUser.
 */
enum class NativeLoginExceptions(val error: String?, val message: String) {
    INVALID_LOGIN_ERROR("WoaError.WoaInvalidLoginError", "InvalidLogin"),
    RESTRICTED_PROFILE_ERROR("WoaError.WoaRestrictedProfileError", "NotMainUser"),
    NOT_ELIGIBLE_LOGIN_ERROR("WoaError.WoaNotEligibleLoginError", "Prepaid"),
    USER_ALREADY_EXISTS_ERROR("NETSDPError.NETSDPUserAlreadyExistsError", "AlreadyExists"),
    ACOOUNT_OWNER_ERROR("WoaError.WoaAccountOwnerError", "NotMainUser"),
    MSISDN_NOT_ALLOWED_ERROR("WoaError.WoaMSISDNNotAllowedError", "MSISDNNotAllowed"),
    PROFILE_LOGIN_ERROR_ERROR("WoaError.WoaProfileLoginError", "NotMainUser")
}

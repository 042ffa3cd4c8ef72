/*
 * Enum of two HTTP methods, POST and GET, for login requests.
 */
package br.com.lanvonix.now.data.api.config

enum class LoginRequestType {
    POST, GET
}

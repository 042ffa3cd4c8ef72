/*
 * Lists the provider kinds that a LoginForm's type property can hold.
 */
package br.com.lanvonix.now.data.api.config

enum class LoginProviderType { native_, iframe }

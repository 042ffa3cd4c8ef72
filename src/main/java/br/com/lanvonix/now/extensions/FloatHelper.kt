/*
 * Formats a float to two decimals with a comma, e.g. 12.5f gives "12,50".
 */
@file:JvmName("FloatHelper")

package br.com.lanvonix.now.extensions

fun Float.formatToPrice(): String = "%.2f".format(this).replace(".", ",")

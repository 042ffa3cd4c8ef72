/*
 * Joins list items with bare commas; the nullable variant returns null for a null or empty list.
 */
@file:JvmName("ListHelper")

package br.com.lanvonix.now.extensions

fun List<Any>.joinToString(): String = this.joinToString(",")

fun List<Any>?.joinToStringWithNullValidation(): String? =
        when {
            this.isNullOrEmpty() -> null
            else -> this.joinToString(",")
        }

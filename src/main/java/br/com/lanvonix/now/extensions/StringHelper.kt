/*
 * String helpers that wrap text in HTML tags, join labels with pipes, and append a channel query
 * parameter taken from the FlavorApp device type.
 */
@file:JvmName("StringHelper")

package br.com.lanvonix.now.extensions

import br.com.lanvonix.now.FlavorApp

fun String.toBold(): String {
    return "<b>" + this + "</b>"
}

fun String.toStrikethrough(): String {
    return "<strike>" + this + "</strike>"
}

fun String.joinWithPipe(label: String): String {
    var string = label

    // An empty receiver returns the label alone; "A".joinWithPipe("B") gives "A | B".
    if (!isNullOrEmpty()) {
        string = "$this | $string"
    }

    return string
}

fun ArrayList<String>.joinWithPipe(): String {
    return joinToString(" | ")
}

fun String.appendChannelParameterIfNeeded(): String {

    // A URL that already has a channel parameter is returned unchanged.
    if (contains("channel=")) return this

    val instance = FlavorApp.getInstance()
    val channelParam = "channel=${instance.deviceType.value}"

    // "x?a=1" becomes "x?a=1&channel=…", while "x/" loses its trailing slash and becomes
    // "x?channel=…".
    return if (contains("?")) {
        "$this&$channelParam"
    } else {
        "${this.removeSuffix("/")}?$channelParam"
    }
}

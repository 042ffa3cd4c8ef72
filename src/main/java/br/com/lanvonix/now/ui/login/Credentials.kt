/*
 * Builds the JSON object of login fields, seeded with a type of "net"; the setters add username
 * and password to that same object, which getFields returns directly rather than as a copy.
 */
package br.com.lanvonix.now.ui.login

import com.google.gson.JsonObject

class Credentials {
    private val USERNAME = "username"
    private val PASSWORD = "password"
    private val TYPE = "type"
    private val DEFAULT_PROVIDER = "net"
    private val fields: JsonObject = JsonObject()

    init {
        fields.addProperty(TYPE, DEFAULT_PROVIDER)
    }

    fun getFields(): JsonObject {
        return fields
    }

    fun getUsername(): String? {
        // Returns null until setUsername has run.
        return fields.get(USERNAME)?.getAsString()
    }

    fun setUsername(username: String) {
        fields.addProperty(USERNAME, username)
    }

    fun setPassword(password: String) {
        fields.addProperty(PASSWORD, password)
    }

}

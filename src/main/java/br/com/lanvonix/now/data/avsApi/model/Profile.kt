/*
 * Holds a user's profile for Gson, with every field exposed.
 */
package br.com.lanvonix.now.data.avsApi.model

import com.google.gson.annotations.Expose

/**
 * Since every parameter has a default, a no-argument constructor exists.
 */
class Profile constructor(
        @Expose
        var language: String? = null,

        @Expose
        var userPCLevelEpg: Int = 0,

        @Expose
        var userPcLevelVod: Int = 0,

        @Expose
        var username: String? = null
)

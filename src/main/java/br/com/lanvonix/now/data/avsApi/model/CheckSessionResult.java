/*
 * Gson model for a session check result, holding a session flag and a username as plain strings.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;

public class CheckSessionResult {

    /**
     * Explicit no-argument constructor, which lets Gson create the object before filling its
     * fields.
     */
    public CheckSessionResult(){}

    @Expose
    private String sessionFlag;
    @Expose
    private String username;

    public String getSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(String sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}

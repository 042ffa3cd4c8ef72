/*
 * Gson model holding the single decision string from an app version check, kept as text with no
 * parsing.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;

public class CheckAppVersionResult {

    @Expose
    private String decision;

    public String getDecision() {
        return decision;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }
}

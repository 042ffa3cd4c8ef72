/*
 * Gson model holding one exposed preroll string, read and written only through its getter and
 * setter.
 */
package br.com.lanvonix.now.data.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Advertising {

    @Expose
    @SerializedName("preroll")
    private String preroll;

    public String getPreroll() {
        return preroll;
    }

    public void setPreroll(String preroll) {
        this.preroll = preroll;
    }
}

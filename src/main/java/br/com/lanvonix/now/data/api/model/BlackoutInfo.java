/*
 * Gson model mapping the hasBlackout and scheduleId JSON keys to fields; hasBlackout is a boxed
 * Boolean, so it stays null rather than false when the key is absent.
 */
package br.com.lanvonix.now.data.api.model;

import com.google.gson.annotations.SerializedName;

public class BlackoutInfo {

    @SerializedName("hasBlackout")
    private Boolean hasBlackout;
    @SerializedName("scheduleId")
    private String scheduleId;

    public Boolean getHasBlackout() {
        return hasBlackout;
    }

    public void setHasBlackout(Boolean hasBlackout) {
        this.hasBlackout = hasBlackout;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}

/*
 * Gson model for a user's notification and consent preferences. It holds six independent flags as
 * strings, each with a getter and setter that only copy the value.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;

public class NotificationData {
    /**
     * Stored as text rather than boolean, so the values from the JSON pass through unchanged and a
     * missing key leaves the field null.
     */
    @Expose
    private String marketingFlag;
    @Expose
    private String newSubscriptions;
    @Expose
    private String newsletters;
    /**
     * The three *Flag fields and newSubscriptions, newsletters and subscriptionRenew all get the
     * same treatment; none is validated or given a default here.
     */
    @Expose
    private String personalizedServicesFlag;
    @Expose
    private String subscriptionRenew;
    @Expose
    private String thirdPartiesFlag;

    public String getMarketingFlag() {
        return marketingFlag;
    }

    public void setMarketingFlag(String marketingFlag) {
        this.marketingFlag = marketingFlag;
    }

    public String getNewSubscriptions() {
        return newSubscriptions;
    }

    public void setNewSubscriptions(String newSubscriptions) {
        this.newSubscriptions = newSubscriptions;
    }

    public String getNewsletters() {
        return newsletters;
    }

    public void setNewsletters(String newsletters) {
        this.newsletters = newsletters;
    }

    public String getPersonalizedServicesFlag() {
        return personalizedServicesFlag;
    }

    public void setPersonalizedServicesFlag(String personalizedServicesFlag) {
        this.personalizedServicesFlag = personalizedServicesFlag;
    }

    public String getSubscriptionRenew() {
        return subscriptionRenew;
    }

    public void setSubscriptionRenew(String subscriptionRenew) {
        this.subscriptionRenew = subscriptionRenew;
    }

    public String getThirdPartiesFlag() {
        return thirdPartiesFlag;
    }

    public void setThirdPartiesFlag(String thirdPartiesFlag) {
        this.thirdPartiesFlag = thirdPartiesFlag;
    }
}

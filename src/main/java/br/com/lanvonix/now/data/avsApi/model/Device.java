/*
 * Gson model for one device inside DeviceList, holding each attribute as a plain string with
 * matching getters and setters. Dates and yes/no style flags are kept as the text received, so any
 * parsing or comparison happens in the caller.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;

public class Device {

    /**
     * Stays null when the reply omits it, as do the other fields here, since none has an initial
     * value.
     */
    @Expose
    private String blacklistReason;
    /**
     * The date fields (changeStatusDate, createdDate, deletedDate, lastFruitionDate) are strings,
     * so their format is whatever the server sends and nothing here checks it.
     */
    @Expose
    private String changeStatusDate;
    @Expose
    private String createdDate;
    @Expose
    private String deletedDate;
    @Expose
    private String deviceAlias;
    @Expose
    private String deviceBrand;
    @Expose
    private String deviceChannel;
    @Expose
    private String deviceModel;
    /**
     * Read together with deviceUUIDType; neither value is checked or normalised here.
     */
    @Expose
    private String deviceUUID;
    @Expose
    private String deviceUUIDType;
    /**
     * The three is* flags are Strings, not booleans, so a test must compare their text, and a
     * missing flag is null rather than false.
     */
    @Expose
    private String isBlacklisted;
    @Expose
    private String isPaired;
    @Expose
    private String isWhitelisted;
    @Expose
    private String lastFruitionDate;
    /**
     * Free text from the reply; no set of allowed values is enforced here.
     */
    @Expose
    private String status;

    public String getBlacklistReason() {
        return blacklistReason;
    }

    public void setBlacklistReason(String blacklistReason) {
        this.blacklistReason = blacklistReason;
    }

    public String getChangeStatusDate() {
        return changeStatusDate;
    }

    public void setChangeStatusDate(String changeStatusDate) {
        this.changeStatusDate = changeStatusDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.deletedDate = deletedDate;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(String deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceUUIDType() {
        return deviceUUIDType;
    }

    public void setDeviceUUIDType(String deviceUUIDType) {
        this.deviceUUIDType = deviceUUIDType;
    }

    /**
     * Named like a boolean getter but returns the raw string, which may be null.
     */
    public String getIsBlacklisted() {
        return isBlacklisted;
    }

    public void setIsBlacklisted(String isBlacklisted) {
        this.isBlacklisted = isBlacklisted;
    }

    public String getIsPaired() {
        return isPaired;
    }

    public void setIsPaired(String isPaired) {
        this.isPaired = isPaired;
    }

    public String getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(String isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    public String getLastFruitionDate() {
        return lastFruitionDate;
    }

    public void setLastFruitionDate(String lastFruitionDate) {
        this.lastFruitionDate = lastFruitionDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

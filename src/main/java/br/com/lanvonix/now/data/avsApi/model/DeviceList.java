/*
 * Gson model for a list of devices together with the device and association limits that come with
 * it.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DeviceList {
    /**
     * Starts as an empty list, so a reply without deviceList still gives a non-null list, unless
     * the setter or an explicit JSON null replaces it.
     */
    @Expose
    private List<Device> deviceList = new ArrayList<Device>();
    /**
     * Primitive ints read 0 when absent, so a 0 limit cannot be told apart from a missing one.
     */
    @Expose
    private int maxAllowedDevices;
    @Expose
    private int maxAssociationsNumber;
    /**
     * Boxed, unlike the two limits above, so a missing value comes back as null and callers must
     * check before unboxing.
     */
    @Expose
    private Integer remainingAssociationNumber;
    @Expose
    private String safetyPeriodExpirationDate;

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public int getMaxAllowedDevices() {
        return maxAllowedDevices;
    }

    public void setMaxAllowedDevices(int maxAllowedDevices) {
        this.maxAllowedDevices = maxAllowedDevices;
    }

    public int getMaxAssociationsNumber() {
        return maxAssociationsNumber;
    }

    public void setMaxAssociationsNumber(int maxAssociationsNumber) {
        this.maxAssociationsNumber = maxAssociationsNumber;
    }

    public Integer getRemainingAssociationNumber() {
        return remainingAssociationNumber;
    }

    public void setRemainingAssociationNumber(Integer remainingAssociationNumber) {
        this.remainingAssociationNumber = remainingAssociationNumber;
    }

    public String getSafetyPeriodExpirationDate() {
        return safetyPeriodExpirationDate;
    }

    public void setSafetyPeriodExpirationDate(String safetyPeriodExpirationDate) {
        this.safetyPeriodExpirationDate = safetyPeriodExpirationDate;
    }
}

/*
 * Common fields that the AVS reply models extend. Each field is marked with @Expose, so a Gson set
 * to require that annotation reads and writes it, and the accessors only get and set the values.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;

public class BaseAvsApiResponse {

    @Expose(serialize = true, deserialize = true)
    public String errorDescription;

    @Expose(serialize = true, deserialize = true)
    public String resultCode;

    /**
     * Primitive, so it reads 0 when the JSON has no systemTime.
     */
    @Expose(serialize = true, deserialize = true)
    public long systemTime;

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}

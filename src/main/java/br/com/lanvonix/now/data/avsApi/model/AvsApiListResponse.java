/*
 * Gson model for an AVS reply envelope. It adds a typed payload, a description and a total count
 * to the error, result code and time fields of BaseAvsApiResponse.
 */
package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AvsApiListResponse <T> extends BaseAvsApiResponse {

    @Expose(serialize = true, deserialize = true)
    public String resultDescription;

    /**
     * Maps the JSON key resultObj; T is only known if the caller gives Gson the full generic type.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("resultObj")
    public T result;

    @Expose(serialize = true, deserialize = true)
    public Integer totalResult;

    public Integer getTotalResult()
    {
        return this.totalResult;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public T getResult() {
        return result;
    }

    public void setTotalResult(Integer totalResult) {
        this.totalResult = totalResult;
    }
}

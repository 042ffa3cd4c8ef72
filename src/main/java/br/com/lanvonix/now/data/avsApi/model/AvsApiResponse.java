package br.com.lanvonix.now.data.avsApi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of a single AVS result of type T. The error, code and time fields come from
 * BaseAvsApiResponse.
 */
public class AvsApiResponse<T> extends BaseAvsApiResponse {

    @Expose(serialize = true, deserialize = true)
    public String message;

    /**
     * Read from the JSON key resultObj, like the list response.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("resultObj")
    public T result;

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}

/*
 * Represents a failed API call as a Throwable. It is built either from a parsed NetResponse whose
 * status was not the success value, or from the raw JSON body of an HTTP error.
 */
package br.com.lanvonix.now.data.api.netApi;

import br.com.lanvonix.now.data.api.NetResponse;

import com.google.gson.JsonParser;

import timber.log.Timber;

public class NetKOException extends Throwable {
    private NetResponse response;
    private String displayableMessage;

    private final String STATUS = "status";

    /**
     * Both the Throwable message and the displayable message come from the response's message.
     */
    public NetKOException(NetResponse response) {
        super(response.getMessage());
        this.response = response;
        setDisplayableMessage();
    }

    /**
     * The body must be a JSON object with a status field, otherwise Gson throws. Only the cause is
     * set here, so getMessage, getResponse and getDisplayableMessage all return null.
     */
    public NetKOException(String errorBody) {
        JsonParser parser = new JsonParser();
        String status = parser.parse(errorBody)
                .getAsJsonObject()
                .get(STATUS)
                .getAsString();

        this.initCause(new Throwable(status));
    }

    public NetResponse getResponse() {
        return response;
    }

    public String getDisplayableMessage() {
        return displayableMessage;
    }

    /**
     * A null response fails the instanceof test, so this path throws ClassCastException.
     */
    public void setDisplayableMessage() {
        if(getResponse() instanceof NetResponse) {
            displayableMessage = getResponse().getMessage();
        } else {
            Timber.e("Not implemented NetResponse");
            throw new ClassCastException("Not implemented NetResponse");
        }
    }
}

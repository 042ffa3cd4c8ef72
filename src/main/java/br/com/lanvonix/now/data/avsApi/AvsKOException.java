/*
 * Turns an AVS response whose result code is not a success into a Throwable that keeps the
 * response and a message ready for display.
 */
package br.com.lanvonix.now.data.avsApi;

import br.com.lanvonix.now.data.avsApi.model.AvsApiListResponse;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.BaseAvsApiResponse;

import timber.log.Timber;

public class AvsKOException extends Throwable {

    private BaseAvsApiResponse response;
    private String displayableMessage;

    public AvsKOException(BaseAvsApiResponse avsApiResponse) {
        super(avsApiResponse.getErrorDescription());
        response = avsApiResponse;
        setDisplayableMessage();
    }

    public BaseAvsApiResponse getResponse() {
        return response;
    }

    public String getDisplayableMessage() {
        return displayableMessage;
    }

    /**
     * Builds the message from the response type: single responses give message, a dash and the
     * error description; list responses give only the error description; any other subtype throws
     * ClassCastException out of the constructor.
     */
    public void setDisplayableMessage() {
        if (getResponse() instanceof AvsApiResponse) {
            displayableMessage = ((AvsApiResponse) getResponse()).getMessage() + " - " + response.getErrorDescription();
        } else if (getResponse() instanceof AvsApiListResponse) {
            displayableMessage = getResponse().getErrorDescription();
        } else {
            Timber.e("Not implemented BaseApiResponse");
            throw new ClassCastException("Not implemented BaseApiResponse");
        }
    }
}

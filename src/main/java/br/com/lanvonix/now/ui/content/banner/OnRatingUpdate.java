/*
 * Callback pair for a rating request: success receives the API response with its Rating plus the
 * rated Content, and failure receives the error.
 */
package br.com.lanvonix.now.ui.content.banner;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.Rating;

public interface OnRatingUpdate {

    void onSetRatingSuccess(AvsApiResponse<Rating> response, Content content);

    void onSetRatingFail(Throwable error);

}

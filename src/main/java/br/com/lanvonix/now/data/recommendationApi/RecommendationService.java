/*
 * Declares the Retrofit GET calls to the recommendation controller. Each call selects the
 * controller method through the method query value appended to RECONTROLLER_ENDPOINT and returns
 * the raw body as an Observable String.
 */
package br.com.lanvonix.now.data.recommendationApi;

import android.support.annotation.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface RecommendationService {

    /**
     * Relative to the base URL set in RecommendationModule.
     */
    String RECONTROLLER_ENDPOINT = "REController.do?method=";

    @GET(RECONTROLLER_ENDPOINT + "getPreferenceRecommendation")
    Observable<String> getPreferenceRecommendation(
            @Query("clientType")                    int     clientType,
            @Query("contentSourceId")               int     contentSourceId,
            @Query("userId")                        String  userId,
            @Query("numRecommendations")            int     numRecommendations,
            @Query("applyMarketingBias")            boolean applyMarketingBias,
            @Query("allowPreviousRecommendations")  boolean allowPreviousRecommendations,
            @Query("end")                           String  end,
            @Query(value = "tz", encoded = true)    String  timezone);

    /**
     * channelNumber may be null, in which case Retrofit leaves the parameter out of the URL; tz is
     * marked encoded, so the timezone must arrive already URL-encoded and is not encoded again.
     */
    @GET(RECONTROLLER_ENDPOINT + "learnAction")
    Observable<String> learnAction(
            @Query("clientType")                    int     clientType,
            @Query("contentSourceId")               int     contentSourceId,
            @Query("userId")                        String  userId,
            @Query("contentItemId")                 String  contentItemId,
            @Query(value = "channelNumber")         @Nullable String  channelNumber,
            @Query("actionId")                      int     actionId,
            @Query(value = "tz", encoded = true)    String  timezone);

}

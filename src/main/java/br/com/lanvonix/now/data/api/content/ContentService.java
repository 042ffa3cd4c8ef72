/*
 * Retrofit description of the content endpoints. Each method issues a GET relative to the client's
 * base URL and returns an RxJava 1 Observable that emits the server's NetResponse wrapper around
 * the payload. Nearly every call takes a "channel" query value. Retrofit leaves out query
 * parameters whose argument is null, so the @Nullable arguments can be passed as null to drop that
 * filter.
 */
package br.com.lanvonix.now.data.api.content;

import android.support.annotation.Nullable;

import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.model.Advertising;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.Progress;
import br.com.lanvonix.now.data.api.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The timezone parameters are marked encoded, so Retrofit puts the string into the URL unchanged;
 * callers must pass it already URL-encoded. In getNewRecommended and getChannelRecommended the
 * "channel" and "channelId" parameters are separate values, and search's limit and offset are
 * plain ints that are always sent.
 */
public interface ContentService
{
    // Get Contents ===================================================================================================================================================

    @GET("contents")
    Observable<NetResponse<List<Content>>> getById(@Query("channel") String channel, @Query("id") String contentId,
                                                   @Query("include") @Nullable String include);

    // Playback Contents ==============================================================================================================================================

    @GET("contents/nextEpisode")
    Observable<NetResponse<Integer>> getNextEpisode(@Query("channel") String channel, @Query("serieId") String serieId,
                                                    @Query("episodeId") @Nullable String playbackContentId);

    /**
     * Returns a list of Progress entries for the content id sent in "id".
     */
    @GET("contents/progress")
    Observable<NetResponse<List<Progress>>> getProgress(@Query("channel") String channel, @Query("id") String contentId);

    // Recommended ====================================================================================================================================================

    @GET("contents/preferences")
    Observable<NetResponse<List<Content>>> getNewRecommended(@Query("channel") String channel, @Query("username") String username,
                                                             @Query("type") String type, @Query("channelId") @Nullable String channel_id, @Query("kids") String kids,
                                                             @Query("limit") int limit, @Query(value = "timezone", encoded = true) String timeZone,
                                                             @Query("exclude") @Nullable String exclude);

    /**
     * Takes only the channel, unlike the preference-based calls that also filter by username,
     * limit and timezone.
     */
    @GET("contents/recommended")
    Observable<NetResponse<List<Content>>> getRecommended(@Query("channel") String channel);

    // Related ========================================================================================================================================================

    @GET("contents/relateds")
    Observable<NetResponse<List<Content>>> getRelated(@Query("channel") String channel, @Query("username") String username,
                                                      @Query("contentId") String contentId, @Query("limit") int limit,
                                                      @Query(value = "timezone", encoded = true) String timeZone, @Query("kids") String kids);

    /**
     * Hits the same "contents/preferences" path as getNewRecommended but has no "type" or
     * "exclude" parameter and requires a non-null channelId.
     */
    @GET("contents/preferences")
    Observable<NetResponse<List<Content>>> getChannelRecommended(@Query("channel") String channel, @Query("username") String username,
                                                                 @Query("channelId") String channelId, @Query("limit") int limit,
                                                                 @Query(value = "timezone", encoded = true) String timeZone, @Query("kids") String kids);

    // Advertising ====================================================================================================================================================

    @GET("content/{id}/advertising")
    Observable<NetResponse<Advertising>> getAdvertising(@Path("id") String contentId, @Query("channel") String channel);

    // Search =========================================================================================================================================================

    @GET("contents/search")
    Observable<NetResponse<ArrayList<SearchResult>>> search(@Query("query") String query, @Query("channel") String channel, @Query("limit") int limit,
                                                            @Query("offset") int offset, @Query("type") String type, @Query("onlyMyPackages") @Nullable String onlyMyPackages,
                                                            @Query("recentDays") @Nullable String recentDays, @Query("tvChannel") @Nullable String tvChannel,
                                                            @Query("parentalRating") @Nullable String parentalRating, @Query("lastDays") @Nullable String lastDays);

    // Product ========================================================================================================================================================

    @GET("contents/product/{id}")
    Observable<NetResponse<Product>> getProduct(@Path("id") String contentId, @Query("channel") String channel);

    // Sync ===========================================================================================================================================================

    @GET("contents/sync")
    Observable<NetResponse<Object>> syncContents(@Query("channel") String channel);
}

/*
 * Fixed ids for recommendation calls; CLIENT_TYPE is package-private and is read by
 * RecommendationApi.
 */
package br.com.lanvonix.now.data.recommendationApi;

public class RecommendationConstants {

    static final int  CLIENT_TYPE = 201;
    public static final int CONTENT_SOURCE_ID_LIVE  = 1;
    public static final int CONTENT_SOURCE_ID_VOD   = 2;

}

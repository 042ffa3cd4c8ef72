/*
 * Single Retrofit endpoint that looks up a TV channel by its hyphenated title and returns its
 * Category wrapped in a NetResponse.
 */
package br.com.lanvonix.now.data.api.channel;

import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.model.Category;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ChannelService {

	@GET("tvchannels/{channelTitle}")
	Observable<NetResponse<Category>> getChannel(@Path("channelTitle") String channelTitle,
			@Query("channel") String channel);

}

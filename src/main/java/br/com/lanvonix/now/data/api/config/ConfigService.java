/*
 * Declares the Retrofit GET endpoints for configuration data. Each path is relative to the base
 * URL of the Retrofit client that builds the service, and each returns an Observable of a
 * NetResponse.
 */
package br.com.lanvonix.now.data.api.config;

import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.config.model.ConfigAvsClient;
import br.com.lanvonix.now.data.api.model.ConfigChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelType;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ConfigService {

	@GET("config/channels")
	Observable<NetResponse<List<ConfigChannel>>> getChannelList(@Query("channel") String channel);

	@GET("config/liveChannels/types")
	Observable<NetResponse<List<LiveChannelType>>> getLiveChannelTypes(@Query("channel") String channel);

	/**
	 * format carries the sign-in details version chosen in ConfigApi.
	 */
	@GET("config/signInDetails")
	Observable<NetResponse<LoginProvider>> getLoginProviders(@Query("format") String format, @Query("channel") String channel);

	@GET("config/settings")
	Observable<NetResponse<ConfigAvsClient>> getConfigSettings(@Query("channel") String channel);

	/**
	 * model carries the device model next to the channel, and the payload is a single Integer.
	 */
	@GET("config/streamingQuality")
	Observable<NetResponse<Integer>> getMaxBitrateQuality(@Query("channel") String channel, @Query("model") String model);

}

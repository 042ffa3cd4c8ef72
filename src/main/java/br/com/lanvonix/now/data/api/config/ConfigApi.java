/*
 * Replaceable singleton that loads configuration through ConfigService: channel lists, live
 * channel types, login providers, settings and the maximum streaming bitrate. Each call uses the
 * non-user service, applies the shared retry transformer and unwraps the NetResponse with
 * checkResponse. Three of the calls also store their result in NetPreferenceManager inside map. As
 * a result, the value is stored only for responses that passed the check, and before subscribers
 * receive it.
 */
package br.com.lanvonix.now.data.api.config;

import android.os.Build;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.data.api.config.model.ConfigAvsClient;
import br.com.lanvonix.now.data.api.model.ConfigChannel;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.LiveChannelType;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetUserContentFilterableApi;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.List;

import rx.Observable;

public class ConfigApi extends NetUserContentFilterableApi<ConfigService> {

	private static ConfigApi instance;
	/**
	 * Sent as the format query of the sign-in details request.
	 */
	private final String SIGN_IN_DETAILS_VERSION = "v2";

	/**
	 * Private, so instances come only from getInstance or renewInstance.
	 */
	private ConfigApi() {
		super(ConfigService.class);
	}

	public static ConfigApi getInstance() {
		if (instance == null) {
			instance = new ConfigApi();
		}
		return instance;
	}

	/**
	 * Replaces the shared instance unconditionally; existing references keep the old object.
	 */
	public static void renewInstance() {
		instance = new ConfigApi();
	}

	public Observable<List<ConfigChannel>> getChannelList(DeviceType deviceType) {
		return getService(false).getChannelList(deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<List<LiveChannelType>> getLiveChannelTypes(DeviceType deviceType) {
		return getService(false).getLiveChannelTypes(deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

	public Observable<LoginProvider> getLoginProviders(DeviceType deviceType) {
		return getService(false).getLoginProviders(SIGN_IN_DETAILS_VERSION, deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.map(loginProvider -> {
					NetPreferenceManager.getInstance().setLoginProviders(loginProvider);
					return loginProvider;
				});
	}

	public Observable<ConfigAvsClient>  getConfigSettings(DeviceType deviceType) {
		return getService(false).getConfigSettings(deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.map(config -> {
					NetPreferenceManager.getInstance().setApiConfigSettings(config);
					return config;
				});
	}

	public Observable<Integer> getMaxBitrateQuality(DeviceType deviceType) {
		// Build.MODEL sends the device model name to the server alongside the channel.
		return getService(false).getMaxBitrateQuality(deviceType.getValue(), Build.MODEL)
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse)
				.map(qualityValue -> {
					NetPreferenceManager.getInstance().setMaxBitrateQuality(qualityValue);
					return qualityValue;
				});
	}
}

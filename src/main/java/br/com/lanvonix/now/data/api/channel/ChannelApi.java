/*
 * Replaceable singleton that fetches a TV channel's Category by its title through ChannelService.
 * It uses the same retry and checkResponse chain as the other API classes.
 */
package br.com.lanvonix.now.data.api.channel;

import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetUserContentFilterableApi;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import rx.Observable;

public class ChannelApi extends NetUserContentFilterableApi<ChannelService> {

	private static ChannelApi instance;

	/**
	 * Private, so instances come only from getInstance or renewInstance.
	 */
	private ChannelApi() {
		super(ChannelService.class);
	}

	public static ChannelApi getInstance() {
		if (instance == null) {
			instance = new ChannelApi();
		}
		return instance;
	}

	/**
	 * Replaces the shared instance; references obtained earlier keep pointing at the old object.
	 */
	public static void renewInstance() {
		instance = new ChannelApi();
	}

	public Observable<Category> getChannel(String channelTitle, DeviceType deviceType, boolean isUser) {
		// Only spaces become hyphens before the title fills the path, e.g. "Canal Um" becomes
		// "Canal-Um"; other characters pass through for Retrofit to encode.
		return getService(isUser).getChannel(channelTitle.replace(" ", "-"), deviceType.getValue())
				.compose(ObserverHelper.getInstance().retryOnEOFException())
				.flatMap(NetApi::checkResponse);
	}

}

/*
 * Maps integer API codes to their lazily created singletons, so NetApi.getApi can pick a service
 * by number. For example, getApiType(2) returns UserApi.getInstance().
 */
package br.com.lanvonix.now.data.api.netApi;

import br.com.lanvonix.now.data.api.category.CategoryApi;
import br.com.lanvonix.now.data.api.channel.ChannelApi;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.user.UserApi;

public class NetApiType {

    /**
     * The codes run contiguously from 0. Adding an API needs a new constant and a matching case in
     * the switch.
     */
    public static final int CATEGORY_API = 0;
    public static final int CONTENT_API = 1;
    public static final int USER_API = 2;
    public static final int CHANNEL_API = 3;
    public static final int EPG_API = 4;
    public static final int CONFIG_API = 5;
    public static final int PLAYBACK_API = 6;

    public static NetApi getApiType(int type){
        NetApi netApi;
        switch (type){
            case CATEGORY_API:
                netApi = CategoryApi.getInstance();
                break;
            case CONTENT_API:
                netApi = ContentApi.getInstance();
                break;
            case USER_API:
                netApi = UserApi.getInstance();
                break;
            case CHANNEL_API:
                netApi = ChannelApi.getInstance();
                break;
            case EPG_API:
                netApi = EpgApi.getInstance();
                break;
            case CONFIG_API:
                netApi = ConfigApi.getInstance();
                break;
            case PLAYBACK_API:
                netApi = PlaybackApi.getInstance();
                break;
            // Any code outside 0 to 6, including negatives, lands here and yields null rather than
            // throwing, so callers must check the result.
            default:
            netApi = null;
            break;
        }
        return netApi;
    }
}

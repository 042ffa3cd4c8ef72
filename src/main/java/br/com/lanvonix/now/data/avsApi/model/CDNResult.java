package br.com.lanvonix.now.data.avsApi.model;

/**
 * Answer of playback/GetCDN: the address of the stream to play or download, and the id of the
 * playback session that stop and keep-alive calls refer to.
 */
public class CDNResult {

    private String src;
    private String scId;

    public String getSrc() {
        return src;
    }

    public String getScId() {
        return scId;
    }
}

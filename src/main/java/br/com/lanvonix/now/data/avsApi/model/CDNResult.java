package br.com.lanvonix.now.data.avsApi.model;

/**
 * Answer of playback/GetCDN: the address of the stream to play or download.
 */
public class CDNResult {

    private String src;

    public String getSrc() {
        return src;
    }
}

package com.extra.net.bean;

/**
 * Body of the expansion-file request: the client version and the build's channel id.
 */
public class DownloadReq {

    private String version;
    private String channelId;

    public DownloadReq(String version, String channelId) {
        this.version = version;
        this.channelId = channelId;
    }
}

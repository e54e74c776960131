package com.extra.net.bean;

/**
 * The game server's answer about the expansion (OBB) file. InitActivity reads it back as JSON
 * under these field names.
 */
public class DownloadBean {

    private String obbMd5;
    private String obbPath;
    private long obbSize;
    private boolean updatable;
}

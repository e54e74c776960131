package com.yunmiao.apk_download;

/**
 * A download record: the expansion-file version it belongs to, the bytes already written and the
 * file's whole length.
 */
public class FileInfo {

    private final int version;
    private final int progress;
    private final int length;

    public FileInfo(int version, int progress, int length) {
        this.version = version;
        this.progress = progress;
        this.length = length;
    }

    public int getVersion() {
        return version;
    }

    public int getProgress() {
        return progress;
    }

    public int getLength() {
        return length;
    }
}

/*
 * Holds one cached response: its key, the body bytes and the time it was saved, serialized
 * together as one object.
 */
package com.brinevik.applib.http;

import java.io.Serializable;

/**
 * One cached response body, written to a file by CacheManager.
 */
public class CacheItem implements Serializable {
    /**
     * Fixing the value keeps the stream class id from being recomputed, so items written earlier
     * still read back while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String key;
    private byte[] data;
    /**
     * Milliseconds, from System.currentTimeMillis().
     */
    private long saveTime;

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}

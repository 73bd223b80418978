/*
 * Stores byte arrays on external storage as serialized CacheItem files, one per key, named by the
 * key's MD5, and returns them while they are younger than CACHE_EXPIRES. A lookup goes from
 * getCache to contains, which ages the file by its modification time and deletes stale ones, then
 * to getFromCache, which deserializes the file and checks the saved time again. Reads and writes
 * of item files are synchronized on the single instance; contains is not.
 */
package com.brinevik.applib.http;

import android.os.Environment;

import com.brinevik.applib.utils.MD5Utils;
import com.brinevik.applib.utils.RLog;
import com.brinevik.applib.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class CacheManager {
    private static CacheManager cacheManager;
    /**
     * An empty value makes createCacheDir return null, which disables caching.
     */
    public static String APP_CACHE_PATH = Environment
            .getExternalStorageDirectory().getPath() +
            "/rabbit/appdata/";

    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes.
     */
    public static long CACHE_EXPIRES = 5 * 60 * 1000;

    private CacheManager() {

    }


    public synchronized static CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    /**
     * Takes the raw key (the request url when called from CacheRequestHandler) and hashes it once.
     * Returns null when the file is missing, expired or unreadable.
     */
    public CacheItem getCache(String key) {
        String md5Key = MD5Utils.getStringMD5(key);
        if (contains(md5Key, true)) {
            CacheItem cacheItem = getFromCache(md5Key);
            if (cacheItem != null)
                return cacheItem;
        }
        return null;
    }

    public boolean contains(String key) {
        return contains(key, false);
    }

    /**
     * isMd5 says the key is already hashed, so it is not hashed twice. A file last modified 300000
     * ms or more ago is deleted and counts as absent: one written 299 s ago is present, one
     * written 300 s ago is not.
     */
    public boolean contains(String key, boolean isMd5) {
        if (!isMd5)
            key = MD5Utils.getStringMD5(key);
        File f = createCacheDir();
        if (f == null)
            return false;
        File file = new File(f.getAbsolutePath() + File.separator + key);
        if (file.exists()) {
            try {
                long currTime = System.currentTimeMillis();
                long lastFileTime = file.lastModified();
                if (currTime - lastFileTime >= CACHE_EXPIRES) {
                    file.delete();
                    return false;
                }
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * A null return makes callers treat the cache as empty or skip saving.
     */
    private static File createCacheDir() {
        if (StringUtils.isEmpty(APP_CACHE_PATH))
            return null;
        File f = new File(APP_CACHE_PATH);
        try {
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            f = null;
            RLog.e("create file fail:", e);
        }
        return f;
    }

    /**
     * If the item's save time has expired, the file is deleted, but the item just read is still
     * returned; expiry only affects later lookups.
     */
    private synchronized CacheItem getFromCache(String key) {
        File f = createCacheDir();
        if (f == null)
            return null;
        Object findItem = restoreObject(f.getAbsolutePath() + File.separator
                + key);
        CacheItem cacheItem = null;
        if (findItem != null)
            cacheItem = (CacheItem) findItem;
        if (cacheItem != null) {
            long currTime = System.currentTimeMillis();
            if (currTime - cacheItem.getSaveTime() >= CACHE_EXPIRES) {
                try {
                    File file = new File(f.getAbsolutePath() + File.separator + key);
                    file.delete();
                } catch (Exception e) {
                    RLog.e("del cache error:", e);
                }
            }
        }
        return cacheItem;
    }


    /**
     * The file is named by the MD5 of key, while the item keeps the original key and the current
     * time.
     */
    public void putFileCache(String key, byte[] data) {
        CacheItem item = new CacheItem();
        item.setKey(key);
        item.setData(data);
        item.setSaveTime(System.currentTimeMillis());
        String md5Key = MD5Utils.getStringMD5(key);
        saveCache(md5Key, item);
    }


    /**
     * Returns true once the directory exists, even if saveObject then fails, since saveObject only
     * logs errors.
     */
    private synchronized boolean saveCache(String key, CacheItem item) {
        File f = createCacheDir();
        if (f == null)
            return false;
        saveObject(f.getAbsolutePath() + File.separator + key, item);
        return true;
    }

    /**
     * Overwrites the file at path. Failures are logged and both streams closed, leaving whatever
     * had been written.
     */
    public static void saveObject(String path, Object saveObject) {
        ObjectOutputStream objectOut = null;
        FileOutputStream fileOut = null;
        File f = new File(path);
        try {
            fileOut = new FileOutputStream(f);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(saveObject);
        } catch (Exception e) {
            RLog.e("save cache error:", e);
        } finally {
            try {
                if (objectOut != null)
                    objectOut.close();
                if (fileOut != null)
                    fileOut.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Returns null when the file doesn't exist or reading fails for any reason, including a class
     * outside the allowed set.
     */
    public static Object restoreObject(String path) {
        Object result = null;
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        File f = new File(path);
        try {
            if (f.exists()) {
                fileIn = new FileInputStream(f);
                // Only a cache item and its bytes are read back from the shared folder.
                objectIn = new ObjectInputStream(fileIn) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // "[B" is the JVM's name for byte[], the item's data type; any other class
                        // in the stream ends the read with InvalidClassException.
                        if (!desc.getName().equals(CacheItem.class.getName()) && !desc.getName().equals("[B"))
                            throw new InvalidClassException(desc.getName(), "not a cache item");
                        return super.resolveClass(desc);
                    }
                };
                result = objectIn.readObject();
            }
        } catch (Exception e) {
            RLog.e("read cache error:", e);
        } finally {
            try {
                if (objectIn != null)
                    objectIn.close();
                if (fileIn != null)
                    fileIn.close();
            } catch (IOException e) {
            }
        }
        return result;
    }


}

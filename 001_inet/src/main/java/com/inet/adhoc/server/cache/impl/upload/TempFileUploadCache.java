/*
 * Keeps at most one upload per session by serializing the UploadData to a temp file and storing
 * only a TempFileHandle under a fixed session key; get reads the object back from that file. The
 * constructor probes that temp files can be created and sweeps stale cache files from the temp
 * directory, and a call without a session stores nothing and finds nothing.
 */
package com.inet.adhoc.server.cache.impl.upload;

import com.inet.adhoc.server.cache.intf.SessionCacheable;
import com.inet.adhoc.server.cache.intf.UploadCache;
import com.inet.logging.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This is the cache for session uploads.<br>
 * <br>
 * It uses temporary files referenced from the session of an user.<br>
 * <br>
 *
 */
public class TempFileUploadCache implements UploadCache {

    /**
     * one megabyte per data
     */
    private int sizeLimit = 1024 * 1024;

    /**
     * Create the upload-cache based-on temp files.
     * 
     * @throws IllegalStateException if temp files can not be created, e.g. because of user rights
     */
    public TempFileUploadCache() throws IllegalStateException {
        try {
            //check if supported:
            File f = File.createTempFile("AHCACHEREF_", "_CSV");
            File parent_ = f.getParentFile();
            if (parent_ != null) {
                File[] fs = parent_.listFiles();
                if (fs != null) {
                    // delete cache files older than one hour
                    for (File t : fs) {
                        // The probe's AHCACHEREF_ prefix does not match this pattern, so the probe
                        // itself is never swept.
                        if (t.isFile() && t.exists() && t.getName().matches("AHCACHE_" + "\\d+" + "_CSV")) {
                            // 1000 * 60 * 60 = 3,600,000 ms; a file last modified 61 minutes ago
                            // is deleted, one modified 59 minutes ago is kept.
                            if (t.lastModified() < System.currentTimeMillis() - 1000 * 60 * 60) {
                                t.delete();
                            }
                        }
                    }
                }
            }
            f.delete();
        } catch (Throwable e) {
            // Any failure during the probe or sweep becomes an IllegalStateException without the
            // original cause attached.
            throw new IllegalStateException("Not able to create temp files");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
    }

    @Override
    public UploadData get(SessionCacheable scache) {
        TempFileHandle handle =
        scache != null ? (TempFileHandle)scache.getCustomValue(
                                                             "SessionUploaderTempFile.key") : null;
        if (handle != null) {
            ObjectInputStream ois = null;
            try {
                // A handle whose file is already gone reads as no upload.
                if (!handle.getFile().exists()) {
                    return null;
                }
                ois = new ObjectInputStream(new FileInputStream(handle.getFile()));
                Object readObject = ois.readObject();
                // Content that is not an UploadData, an I/O failure or an unknown class all give
                // null, the same as no upload.
                if (readObject instanceof UploadData) {
                    return (UploadData)readObject;
                }
            } catch (FileNotFoundException f) {
                return null;
            } catch (IOException e) {
                return null;
            } catch (ClassNotFoundException e) {
                return null;
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        LogManager.getApplicationLogger().error(e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set(UploadData data, SessionCacheable cache) throws IOException {
        if (cache != null) {
            //do cleanup
            cache.removeCustomValue("SessionUploaderTempFile.key");

            if (data != null) {
                File file = File.createTempFile("AHCACHE_", "_CSV");
                // deleteOnExit covers files whose handles are never finalized before the JVM
                // stops; the constructor sweep covers files left by an earlier run.
                file.deleteOnExit();
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
                oos.writeObject(data);
                oos.close();
                cache.putCustomValue("SessionUploaderTempFile.key", new TempFileHandle(file));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSizeLimit() {
        // 1,048,576 bytes by default; the limit is only stored here and is not checked in set.
        return sizeLimit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSizeLimit(int sizeLimitInBytes) {
        this.sizeLimit = sizeLimitInBytes;
    }

}

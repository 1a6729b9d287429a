package com.inet.adhoc.server.cache.impl.upload;

import com.inet.adhoc.server.cache.intf.SessionCacheable;
import com.inet.adhoc.server.cache.intf.UploadCache;
import com.inet.id.GUID;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is the memory cache for session uploads.<br>
 * <br>
 * There are two possibilities for the upload data to be stored:<br>
 * 1. within the session of the user<br>
 * 2. within the map for global upload-datas of each user.<br>
 * <br>
 * Using the session memory there has to be a cleanup of outdated references.<br>
 * This is also done here, in the set Method!<br>
 *
 */
public class MemoryUploadCache implements UploadCache {

    /**
     * Weak references keep the cache from holding sessions alive; entries for collected sessions
     * are pruned by cleanup.
     */
    private Set<WeakReference<SessionCacheable>> listeners = new HashSet<WeakReference<SessionCacheable>>();

    private long lastCleanupTime = System.currentTimeMillis();

    /**
     * Used when no session is given, keyed by the current user account ID, so one entry per user.
     */
    private HashMap<GUID, UploadData> dataByUser = new HashMap<GUID, UploadData>();

    /**
     * one megabyte per data
     */
    private int sizeLimit = 1024 * 1024;

    @Override
    public void clear() {
        cleanup(true);
        dataByUser.clear();
    }

    /**
     * Removes references to sessions that were garbage collected.
     * @param forceUnbound true to remove the upload data from all sessions and drop all references
     */
    private void cleanup(boolean forceUnbound) {
        synchronized (listeners) {
            // With forceUnbound no list is built because every reference is dropped afterwards.
            List<WeakReference<SessionCacheable>> toDelete = forceUnbound ? null : new ArrayList<WeakReference<SessionCacheable>>();
            for (WeakReference<SessionCacheable> listener : listeners) {
                SessionCacheable scable = listener.get();
                if (scable != null) {
                    if (forceUnbound) {
                        // Live sessions lose their upload data only on a forced cleanup; otherwise
                        // they are left untouched.
                        scable.removeCustomValue("SessionUploaderMem.key");
                    }
                } else {
                    if (toDelete != null) {
                        toDelete.add(listener);
                    }
                }
            }

            if (toDelete == null) {
                listeners.clear();
            } else {
                for (WeakReference<SessionCacheable> uemfd : toDelete) {
                    listeners.remove(uemfd);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UploadData get(SessionCacheable cache) {
        // A null session falls back to the per-user map instead of returning nothing.
        UploadData obj =
        cache != null ? (UploadData)cache.getCustomValue(
                                                       "SessionUploaderMem.key") : dataByUser.get(UserManager.getInstance().getCurrentUserAccountID());
        if (obj != null) {
            return obj;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void set(UploadData data, SessionCacheable cache) throws IOException {
        // Stale references are pruned at most once every 30 seconds, e.g. 30000 ms after the last
        // cleanup, and only on writes.
        if (System.currentTimeMillis() - lastCleanupTime > 1000 * 30) {
            cleanup(false);
            lastCleanupTime = System.currentTimeMillis();
        }
        if (cache != null) {
            if (data != null) {
                cache.putCustomValue("SessionUploaderMem.key", data);
                //add the reference if not already done before...
                synchronized (listeners) {
                    Iterator<WeakReference<SessionCacheable>> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        // Identity comparison keeps one reference per session object, since
                        // WeakReference does not compare by referent.
                        if (iterator.next().get() == cache) {
                            return;
                        }
                    }
                    listeners.add(new WeakReference<SessionCacheable>(cache));
                }
            } else {
                cache.removeCustomValue("SessionUploaderMem.key");
                //remove the reference
                synchronized (listeners) {
                    for (WeakReference<SessionCacheable> uemfd : listeners) {
                        if (uemfd.get() == cache) {
                            // Returning right after removal avoids continuing the iteration over
                            // the modified set.
                            listeners.remove(uemfd);
                            return;
                        }
                    }
                }
            }
        } else {
            // A null data value is stored as well, which makes later lookups for this user return
            // null.
            dataByUser.put(UserManager.getInstance().getCurrentUserAccountID(), data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSizeLimit() {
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

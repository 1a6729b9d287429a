/*
 * Stand-in for the host platform's group manager.
 * Here: keeps the groups and their binary data (e.g. avatars) in memory; lookups return what was stored.
 */
package com.inet.usersandgroups.api.groups;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.user.BinaryDataKey;

public class UserGroupManager {

    private static final UserGroupManager INSTANCE = new UserGroupManager();

    private final Map<GUID, UserGroupInfo> groups = new ConcurrentHashMap<>();

    private final Map<GUID, Map<BinaryDataKey, byte[]>> binaryData = new ConcurrentHashMap<>();

    public static UserGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * The host has no recovery mode here, so this is the same manager.
     * @return the group manager
     */
    public static UserGroupManager getRecoveryEnabledInstance() {
        return INSTANCE;
    }

    /**
     * Stores a group; a group with the same id is replaced.
     * @param group the group
     */
    public void addGroup( UserGroupInfo group ) {
        groups.put( group.getID(), group );
    }

    /**
     * @param id the id of the group
     * @return the stored group or null
     */
    public UserGroupInfo getGroup( GUID id ) {
        return id == null ? null : groups.get( id );
    }

    /**
     * @return all stored groups
     */
    public Set<UserGroupInfo> getAllGroups() {
        return new LinkedHashSet<>( groups.values() );
    }

    /**
     * @param id the id of the group
     * @param key the key of the data
     * @return the stored data or null
     */
    public InputStream getBinaryData( GUID id, BinaryDataKey key ) {
        Map<BinaryDataKey, byte[]> data = binaryData.get( id );
        byte[] bytes = data == null ? null : data.get( key );
        return bytes == null ? null : new ByteArrayInputStream( bytes );
    }

    /**
     * @param id the id of the group
     * @param key the key of the data
     * @param in the data
     * @param length the length of the data
     * @throws IOException if reading the data fails
     */
    public void storeBinaryData( GUID id, BinaryDataKey key, InputStream in, long length ) throws IOException {
        binaryData.computeIfAbsent( id, k -> new ConcurrentHashMap<>() ).put( key, in.readAllBytes() );
        touch( id );
    }

    /**
     * @param id the id of the group
     * @param key the key of the data
     */
    public void deleteBinaryData( GUID id, BinaryDataKey key ) {
        Map<BinaryDataKey, byte[]> data = binaryData.get( id );
        if( data != null && data.remove( key ) != null ) {
            touch( id );
        }
    }

    private void touch( GUID id ) {
        UserGroupInfo group = groups.get( id );
        if( group != null ) {
            group.setLastModified( System.currentTimeMillis() );
        }
    }
}

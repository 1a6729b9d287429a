/*
 * Stand-in for the host platform's user account.
 * Here: a copy of one account of the UserManager's store: id, kind, display name, field values and logins.
 */
package com.inet.usersandgroups.api.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.UserField;

public class UserAccount {

    private final GUID id;

    private final UserAccountType accountType;

    private final String displayName;

    private final boolean active;

    private final long lastAccess;

    private final long lastModified;

    private final Map<String, Object> values;

    private final List<LoginSettings> logins;

    UserAccount( GUID id, UserAccountType accountType, String displayName, boolean active, long lastAccess,
                 long lastModified, Map<String, Object> values, List<LoginSettings> logins ) {
        this.id = id;
        this.accountType = accountType;
        this.displayName = displayName;
        this.active = active;
        this.lastAccess = lastAccess;
        this.lastModified = lastModified;
        this.values = Collections.unmodifiableMap( new LinkedHashMap<>( values ) );
        this.logins = Collections.unmodifiableList( new ArrayList<>( logins ) );
    }

    public GUID getID() {
        return id;
    }

    public UserAccountType getAccountType() {
        return accountType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return the time of the last login in milliseconds, 0 if never
     */
    public long getLastAccess() {
        return lastAccess;
    }

    /**
     * @return the time of the last change in milliseconds
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * @param field the field
     * @return the value of the field, or null
     */
    @SuppressWarnings( "unchecked" )
    public <T> T getValue( UserField<T> field ) {
        return (T)values.get( field.getKey() );
    }

    /**
     * @return the fields that have a value in this account
     */
    public Set<UserField<?>> getIncludedFields() {
        Set<UserField<?>> fields = new LinkedHashSet<>();
        for( String key : values.keySet() ) {
            fields.add( UserManager.getInstance().getField( key ) );
        }
        return fields;
    }

    /**
     * @param loginSource the name of the authentication, e.g. "product"
     * @return the logins of this account for the authentication
     */
    public List<LoginSettings> getLoginSettingsFor( String loginSource ) {
        List<LoginSettings> result = new ArrayList<>();
        for( LoginSettings login : logins ) {
            if( loginSource.equals( login.getLoginSource() ) ) {
                result.add( login );
            }
        }
        return result;
    }

    /**
     * @return all logins of this account
     */
    public List<LoginSettings> getLoginSettings() {
        return new ArrayList<>( logins );
    }

    Map<String, Object> getValues() {
        return values;
    }

    List<LoginSettings> getLogins() {
        return logins;
    }
}

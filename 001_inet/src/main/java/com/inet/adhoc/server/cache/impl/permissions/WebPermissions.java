package com.inet.adhoc.server.cache.impl.permissions;

import com.inet.adhoc.server.cache.intf.IPermission;
import com.inet.adhoc.server.cache.intf.IPermissionAccess;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.permissions.Permission;

/**
 * The permissions of a web user in the AdHoc wizard. The folders' permission files count only
 * while the system permissions are switched on.
 */
public class WebPermissions implements IPermission {

    /**
     * The permission to use the AdHoc module.
     */
    public static final Permission MODULE_ADHOC = Permission.valueOf( "adhoc" );

    /**
     * Read on each check, so switching the system permissions takes effect without a new session.
     */
    private static final ConfigValue<Boolean> SYSTEM_PERMISSIONS = new ConfigValue<>( ConfigKey.SYSTEMPERMISSION_ENABLED );

    private final String user;

    /**
     * @param user the name of the web user, null for an anonymous user
     */
    public WebPermissions( String user ) {
        this.user = user;
    }

    /**
     * A web user chooses data sources and tables.
     * @return true
     */
    @Override
    public boolean allowedToUseDatasources() {
        return true;
    }

    @Override
    public boolean canAccess( String fileName, String path, IPermissionAccess access ) {
        // Open if the folder has no rules or the system permissions are off or unset; otherwise
        // the folder's rules decide for this user, who may be null.
        return access == null || !Boolean.TRUE.equals( SYSTEM_PERMISSIONS.get() ) || access.canAccess( user );
    }
}

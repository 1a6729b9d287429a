package com.inet.remote.gui;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.NamedExtension;

import java.io.Serializable;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * An address module for the AngularJS based client.
 */
public interface IModule extends NamedExtension, Serializable {

    /**
     * The type of a module.
     */
    public enum TYPE {

        /**
         * A module based on <a href="https://angularjs.org/">AngularJS</a>
         */
        ANGULAR,

        /**
         * A module based on Echo2, served by an Echo application servlet
         */
        ECHO,

    }

    /**
     * The module login path
     */
    public static final String MODULE_LOGIN = "/login/master";

    /**
     * The module logout path
     */
    public static final String MODULE_LOGOUT = "/logout";

    /**
     * The module start path
     */
    public static final String MODULE_START = "/start";

    /**
     * The module loginerror path
     */
    public static final String MODULE_LOGINERROR = "/loginerror";

    /**
     * The module reporterror path
     */
    public static final String MODULE_REPORTERROR = "/reporterror";

    /**
     * The angular module path
     */
    public static final String MODULE_ANGULAR = "/";

    /**
     * The angular modules lib path
     */
    public static final String MODULE_ANGULAR_LIB = "/lib";

    /*
     * (non-Javadoc)
     *
     * @see com.inet.plugin.NamedExtension#getExtensionName()
     */
    @Nonnull
    @Override
    default String getExtensionName()
    {
        return getPath();
    }

    /**
     * Get the Name of this module.
     */
    String getName();

    /**
     * Get the Path of this module.
     */
    String getPath();

    /**
     * A description text for this module.
     */
    String getDescription();

    /**
     * Get the Url to the icon of this module.
     * @deprecated use getBigIconUrl
     */
    @Deprecated
    String getIconUrl();

    /**
     * Get the Url to the big icon of this module.
     *
     * @param size size of the icon
     */
    URL getBigIconUrl(int size);

    /**
     * Check if this module is internal only.
     */
    boolean isInternal();

    /**
     * Required permission to view this module.
     * 
     */
    Permission getRequiredPermission();

    /**
     * Get content of this module.
     * 
     */
    Object getContent(ModuleManager manager);

    /**
     * @return Type of this module
     * 
     */
    TYPE getType();

    /**
     * @return HTML color code, if null no color value is transmitted
     */
    String getColor();

    /**
     * @return true, if this Module is available in recovery mode
     */
    default boolean availableInRecovery()
    {
        return false;
    }

    /**
     * @return true, if this Module requires an authenticated user
     */
    default boolean authenticationRequired()
    {
        return false;
    }

    /**
     * @return true, if this Module must be blocked by a veto or the maintenance mode
     */
    default boolean blockableByVeto()
    {
        return true;
    }

    /**
     * Check if the current user may access this module.
     * 
     * @return true, if the module may be accessed.
     */
    default boolean isAccessAllowed()
    {
        // The permission is read once so that a getter computing a new value each call is checked
        // consistently.
        Permission requiredPermission = getRequiredPermission();
        if( requiredPermission == null )
        {
            return true;
        }
        return SystemPermissionChecker.checkAccess( requiredPermission );
    }

    /**
     * Returns if the module may run as root application
     * 
     * @return true if the module may run as root application, by default every non-internal module
     */
    default boolean canRunAsRootApp()
    {
        return !isInternal();
    }

    /**
     * @return the key to the feature which must be licensed to access this module, or null if no key is required
     */
    default String getFeatureLicenseKey()
    {
        return null;
    }
}

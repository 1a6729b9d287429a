package com.inet.remote.gui.angular;

import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.persistence.Persistence;
import com.inet.usersandgroups.api.user.BinaryDataKey;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Handles saving global user view settings to the database.
 */
public final class SaveGlobalUserViewSettingsService extends ServiceMethod<SaveGlobalUserViewSettingsRequestData, Void>
{

    /**
     * Key under which each user's settings string is stored as UTF-8 bytes.
     */
    static final BinaryDataKey globalUserViewSettingsKey = new BinaryDataKey( "globalUserViewSettings", false, false );

    /**
     * Volatile so getSynchronizer can read it without taking the lock that initSynchronizer holds
     * while replacing it.
     */
    private static volatile GlobalUserViewSettingsSynchronizer synchronizer;

    /**
     * Creates and registers a new synchronizer when none exists or the current Persistence
     * instance differs from the one it was built with. Synchronized so concurrent callers create
     * at most one replacement.
     */
    public static synchronized void initSynchronizer()
    {
        Persistence persistence = Persistence.getInstance();

        // Check if the synchronizer has been initialized or if the persistence has changed.
        if( synchronizer != null && synchronizer.usesPersistence( persistence ) )
        {
            // The synchronizer was initialized with the same persistence, nothing to do.
            return;
        }

        // Create the synchronizer with the current persistence.
        GlobalUserViewSettingsSynchronizer newSynchronizer = new GlobalUserViewSettingsSynchronizer( persistence, WebSocketEventHandler.getInstance() );
        // Registered before being published, so no caller obtains a synchronizer that is not yet
        // registered.
        newSynchronizer.register();

        // Set the new synchronizer which will work on the current persistence. This can be done atomically.
        synchronizer = newSynchronizer;
    }

    /**
     * Lock-free fast path: the field is read once into a local so the check and the return see the
     * same instance.
     */
    private static GlobalUserViewSettingsSynchronizer getSynchronizer()
    {

        // Get the existing synchronizer.
        GlobalUserViewSettingsSynchronizer currentSynchronizer = synchronizer;
        Persistence persistence = Persistence.getInstance();

        // Check if the synchronizer has been initialized or if the persistence has changed.
        if( currentSynchronizer == null || !currentSynchronizer.usesPersistence( persistence ) )
        {
            // Re-checks under the lock inside initSynchronizer, so a race here creates no second
            // synchronizer.
            initSynchronizer();
            currentSynchronizer = synchronizer;
        }
        return currentSynchronizer;
    }

    @Override
    public String getMethodName()
    {
        return "saveglobaluserviewsettings";
    }

    @Override
    public short getMethodType()
    {
        // Type 1 as opposed to the type 2 used by services that read request parameters and write
        // the response themselves.
        return 1;
    }

    @Override
    public Void invoke( HttpServletRequest request, HttpServletResponse response, SaveGlobalUserViewSettingsRequestData input ) throws IOException
    {
        return saveSettings( request, response, input );
    }

    /**
     * Saves the global user view settings to the database.
     * Will do nothing if there is no user logged in (getCurrentUserAccountID() == null)
     *
     * @param request  A {@link HttpServletRequest}
     * @param response {@link HttpServletResponse}
     * @param input    POJO of type {@link SaveGlobalUserViewSettingsRequestData}
     * @return always null
     * @throws IOException thrown if error occurs while saving data
     */
    public Void saveSettings( HttpServletRequest request, HttpServletResponse response,
                              SaveGlobalUserViewSettingsRequestData input ) throws IOException
    {
        UserManager userManager = UserManager.getInstance();
        GUID accountID = userManager.getCurrentUserAccountID();
        if( accountID != null )
        {
            // Throws NullPointerException if the settings string is null.
            byte[] data = input.getGlobalUserViewSettings().getBytes( StandardCharsets.UTF_8 );
            userManager.storeBinaryData( accountID, globalUserViewSettingsKey,
                                         new FastByteArrayInputStream( data ), data.length );

            // Runs only after the store succeeded; a failed store throws and leaves the
            // synchronizer untouched.
            getSynchronizer().update( accountID, input.getGlobalUserViewSettings() );
        }
        return null;
    }
}

/*
 * Serves a user's avatar at 300 pixels through the recovery-enabled user manager, chosen by the
 * "accountid" parameter and drawn round when "round" is "true". An id that does not parse as a
 * GUID, or an account without avatar data, gets the standard no-image picture.
 */
package com.inet.remote.gui.images;

import com.inet.id.GUID;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Service method to provide an avatar image.
 *
 */
public class RecoveryEnabledUserImageMethod extends ServiceMethod<Void, Void>
{

    /**
     * {@inheritDoc}
     */
    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse res, Void dummy ) throws IOException
    {

        GUID accountID = null;
        try
        {
            // If the parameter does not parse as a GUID, the no-image picture is served and the
            // call ends.
            accountID = GUID.valueOf( req.getParameter( "accountid" ) );
        }
        catch( IllegalArgumentException e )
        {
            // invalid guid
            AngularContentService.serveStaticContent( req, res, UserAvatar.class.getResource( "noimage.png" ), "",
                                                      true );
            return null;
        }

        // Boolean.parseBoolean returns false for a missing parameter or any text other than "true"
        // in any letter case, so a square avatar is the default.
        boolean round = Boolean.parseBoolean( req.getParameter( "round" ) );

        byte[] data = null;
        if( round )
        {
            data = UserAvatar.getCircleAvatar( accountID, 300, UserManager.getRecoveryEnabledInstance() );
        }
        else
        {
            data = UserAvatar.getAvatar( accountID, 300, false, UserManager.getRecoveryEnabledInstance() );
        }
        // Avatar bytes are sent as PNG stamped with the current time; null data falls back to the
        // no-image resource.
        if( data != null )
        {
            AngularContentService.serveStaticContent( req, res, new ByteArrayInputStream( data ),
                                                      System.currentTimeMillis(), "image/png", true );
        }
        else
        {
            // If no avatar image is found, provide the standard avatar image.
            AngularContentService.serveStaticContent( req, res, UserAvatar.class.getResource( "noimage.png" ), "",
                                                      true );
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "getrecoveryenableduserimage";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 2;
    }
}

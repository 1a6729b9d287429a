/*
 * Serves a user's avatar for the path "/images/user/<account id>", with the size taken from the
 * "size" parameter and capped at 1000. With applystate=true, an inactive account gets a fixed
 * picture instead: a blocked picture when it has a blocking notice, otherwise a deleted picture.
 * Avatar data is fetched only for a logged-in user; other requests, and accounts without data, get
 * the standard no-image picture. End-of-stream errors and failures caused by a timeout end the
 * request silently, while other throwables are logged and answered with an error page.
 */
package com.inet.remote.gui.images;

import com.inet.http.error.ServletErrorHandler;
import com.inet.id.GUID;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Servlet to provide avatar images
 *
 */
public class UserAvatarServlet extends AbstractBlankImageServlet
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPathSpec()
    {
        return "/images/user";
    }

    @Override
    public void service( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        try
        {
            String pathInfo = req.getPathInfo();
            if( pathInfo == null || pathInfo.length() == 0 )
            {
                pathInfo = "";
            }
            if( pathInfo.startsWith( "/" ) )
            {
                pathInfo = pathInfo.substring( 1 );
            }

            // check size and generated parameters
            int size = 300;
            String sizeS = req.getParameter( "size" );
            if( sizeS != null && !sizeS.isEmpty() )
            {
                try
                {
                    // A value that does not parse keeps the default of 300.
                    size = Integer.parseInt( sizeS );
                }
                catch( NumberFormatException e )
                {
                    // default value is used
                }
            }
            // size=2000 becomes 1000; smaller values pass through unchanged.
            size = Math.min( size, 1000 ); // get avatars only up to a size of 1000
            GUID accountID = null;
            try
            {
                // A path that does not parse as a GUID receives the no-image picture.
                accountID = GUID.valueOf( pathInfo );
            }
            catch( IllegalArgumentException e )
            {
                // invalid guid
                AngularContentService.serveStaticContent( req, res,
                                                               UserAvatar.class.getResource( "noimage.png" ), "", true );
                return;
            }
            // Only the exact text "true" sets this flag, which is passed through to the avatar
            // lookup.
            boolean generated = "true".equals( req.getParameter( "generated" ) );
            if( "true".equals( req.getParameter( "applystate" ) ) )
            {
                UserManager um = UserManager.getInstance();
                UserAccount ua = um.getUserAccount( accountID );
                // Only inactive accounts are replaced here; an account id not found in the user
                // manager continues to the normal avatar lookup.
                if( ua != null && !ua.isActive() )
                {
                    /* show a fixed avatar for blocked users and deleted users */
                    String blockingNotice = (String)ua.getValue( um.getField( "blockingnotice" ) );
                    // A non-null blocking notice marks the account as blocked; an inactive account
                    // without one is shown as deleted.
                    if( blockingNotice != null )
                    {
                        // user is blocked
                        AngularContentService.serveStaticContent( req, res,
                                                                  getClass().getResource( "blockedusers_32.png" ), "",
                                                                  true );
                    }
                    else
                    {
                        AngularContentService.serveStaticContent( req, res,
                                                                  getClass().getResource( "deletedusers_32.png" ), "",
                                                                  true );
                    }
                    return;
                }
            }

            byte[] data = null;
            // Without a logged-in user the data stays null, so such requests receive the no-image
            // picture here.
            if( UserManager.getInstance().getCurrentUserAccountID() != null )
            {
                // only a logged in user gets the avatar of the account
                data = UserAvatar.getAvatar( accountID, size, generated );
            }
            if( data != null )
            {
                AngularContentService.serveStaticContent( req, res, new ByteArrayInputStream( data ),
                                                          System.currentTimeMillis(), "image/png", true );
            }
            else
            {
                // If no avatar image is found, provide the standard avatar image.
                AngularContentService.serveStaticContent( req, res,
                                                               UserAvatar.class.getResource( "noimage.png" ), "", true );
            }
        }
        catch( EOFException e )
        {
            // no error message
        }
        catch( Throwable e )
        {
            // Only a direct cause of type TimeoutException is matched; a timeout nested deeper is
            // logged like any other failure.
            if (e.getCause() instanceof TimeoutException)
            {
                // no error message on a timeout
                return;
            }
            AngularApplicationServlet.LOGGER.error( e );
            ServletErrorHandler.sendErrorPage( req, res, e );
        }
    }
}

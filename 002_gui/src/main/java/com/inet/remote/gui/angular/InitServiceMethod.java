/*
 * Answers the client's "init" call with an InitResponse that describes the current user, the
 * loaded plugins, recovery mode, the server session and the start path. The dispatching servlet
 * finds this method by the name "init" and, because its type value sets only the POST bit, reaches
 * it only through checkPostMethods. invoke passes the request straight to buildInitResponse, and
 * the Void payload is never read.
 */
package com.inet.remote.gui.angular;

import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigurationManager;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.PluginServlet;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service method to init the angular application. The InitResponse contains
 * the data the client side needs to work.
 */
@SuppressWarnings( { "javadoc", "serial" } )
public final class InitServiceMethod extends ServiceMethod<Void, InitResponse>
{

    @SuppressWarnings( "resource" )
    public InitResponse buildInitResponse( HttpServletRequest req, HttpServletResponse resp, Void request)
        throws IOException
    {
        InitResponse ir = null;
        // These defaults stay in place when nobody is logged in: an empty user id, a false guest
        // flag and no image.
        String userId = "";
        boolean guestAccount = false;
        String userImage = null;
        UserManager userManager = UserManager.getInstance();
        UserAccount currentUserAccount = userManager.getCurrentUserAccount();
        if( currentUserAccount != null )
        {
            userId = currentUserAccount.getID().toString();
            guestAccount = currentUserAccount.getAccountType() == UserAccountType.Guest;
            // The try-with-resources block closes the image stream, and any Throwable raised while
            // reading it is only logged, so the response is still built, just without an image.
            try (InputStream useImageStream = userManager.getBinaryData( currentUserAccount.getID(), UserProfileImage.BINARY_DATA_KEY ))
            {
                if( useImageStream != null )
                {
                    userImage = IOFunctions.readString( useImageStream, StandardCharsets.UTF_8);
                    // An empty string read from the stream is turned into null, so the client sees
                    // it the same as a missing image.
                    if(StringFunctions.isEmpty( userImage )){
                        userImage = null; // ignore empty images
                    }
                }
            }
            catch( Throwable e )
            {
                RemoteGuiServerPlugin.LOGGER.error( e );
            }
        }

        // "/start" is used when no root servlet is found for the request; otherwise the path spec
        // of that servlet becomes the start path.
        String startPath = "/start";
        PluginServlet svr = PluginDispatcherServlet.getRootServlet( req );
        if( svr != null ) {
            startPath = svr.getPathSpec();
        }
        // Both the guest state reported by LoginManager and the guest flag taken from the account
        // type are passed on, since they come from different sources.
        ir = new InitResponse( ServerPluginManager.getInstance().getLoadedPlugins(), ConfigurationManager.isRecoveryMode(), userId, LoginManager.isGuestAccount(), guestAccount,
                       RemoteGuiServerPlugin.serverSessionUID, userImage, startPath );

        return ir;
    }

    @Override
    public String getMethodName()
    {
        return "init";
    }

    @Override
    public short getMethodType()
    {
        // The value 1 sets only the bit that AngularApplicationServlet.registerServiceMethod reads
        // as POST, so this method goes into postMethods and never into getMethods.
        return 1;
    }

    @Override
    public InitResponse invoke( HttpServletRequest request, HttpServletResponse response, Void payload )
            throws IOException
    {
        return buildInitResponse( request, response, payload );
    }

}

/*
 * Serves the password reset pages at /passwordreset and registers the two service methods that
 * request a reset link and save a new password. A GET with no path renders passwordreset.html. A
 * weblib/ path serves a library resource. Any other path is treated as a reset token: it is
 * checked against PasswordResetService's token store and, if known, put into
 * passwordresettoken.html as RESET_TOKEN. Both pages load passwordreset.app.js.
 */
package com.inet.remote.gui.modules.passwordreset;

import com.inet.annotations.InternalApi;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.modules.passwordreset.handler.RequestResetLinkMethod;
import com.inet.remote.gui.modules.passwordreset.handler.SaveNewPasswordMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

/**
 * Servlet for the reset password routine.
 *
 */
@InternalApi
public class PasswordResetAngularApplicationServlet extends AngularApplicationServlet
{

    public PasswordResetAngularApplicationServlet()
    {
        super( "/passwordreset" );

        addServiceMethod( new RequestResetLinkMethod() );
        addServiceMethod( new SaveNewPasswordMethod() );
    }

    /** {@inheritDoc} */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path,
                           HashMap<String, String> replacements )
        throws IOException
    {
        // The weblib/ check runs before the token branch, so library paths are never taken for
        // tokens; seven strips the prefix.
        if( path != null && path.startsWith( "weblib/" ) )
        {
            AngularContentService.serveLibResource( request, response, path.substring( 7 ) );
            return;
        }
        if( StringFunctions.isEmpty( path ) )
        {
            ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "passwordreset.html" ) );
            metaData.addJsPath( "passwordreset.app.js" );
            metaData.setName( PasswordResetService.messages.getMsg( "module.passwordreset.name" ) );
            metaData.setHtml5ModeURLS( false );
            AngularContentService.serveTemplate( request, response, replacements, metaData );
        }
        else
        {
            // A fresh service instance still sees every stored token because the token store is
            // static. An unknown token raises a ClientMessageException with a localized message
            // instead of showing the page.
            if( !new PasswordResetService().hasToken( path ) )
            {
                // the token is invalid
                throw new ClientMessageException( PasswordResetService.messages.getMsg( "passwordreset.invalidtoken" ) );
            }

            if( replacements == null )
            {
                replacements = new HashMap<String, String>();
            }
            // The token is HTML-encoded before it is placed in the template.
            replacements.put( "RESET_TOKEN", StringFunctions.encodeHTML( path, false ) );

            ModuleMetaData metaData =
                new ModuleMetaData( getPath(), getClass().getResource( "passwordresettoken.html" ) );
            metaData.addJsPath( "passwordreset.app.js" );
            metaData.setName( PasswordResetService.messages.getMsg( "module.passwordreset.name" ) );
            metaData.setHtml5ModeURLS( false );
            AngularContentService.serveTemplate( request, response, replacements, metaData );
        }
    }
}

package com.inet.remote.gui;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.UserInstance;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * Utility class for working with the echo session.
 *
 */
public class EchoSessionUtils {

    /**
     * Gets the {@link HttpSession} for the current echo {@link ApplicationInstance}.
     * 
     * @param app the {@link ApplicationInstance}.
     * @return the {@link HttpSession}.
     */
    public static HttpSession getEchoSession( ApplicationInstance app ) {
        // The context property is cast without a null check, so this must run inside an Echo2
        // container that has set the ContainerContext.
        ContainerContext property = (ContainerContext)app.getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );

        HttpSession echoSession = property.getSession();
        // When the container context holds no session yet, one is taken from the active request,
        // and getSession() creates it if needed.
        if( echoSession == null ) {
            Connection activeConnection = WebRenderServlet.getActiveConnection();
            echoSession = activeConnection.getRequest().getSession();
            UserInstance userInstance = activeConnection.getUserInstance();
            if( userInstance != null ) {
                // The user instance is told it was bound so it behaves as if it had been stored
                // under "usersession" in the new session.
                userInstance.valueBound( new HttpSessionBindingEvent( echoSession, "usersession" ) );
            }
        }
        return echoSession;
    }

    /**
     * Gets an icon of the template's image folder.
     * 
     * @param name the file name of the icon, e.g. "refresh.gif".
     * @return the image reference of /com/inet/remote/gui/template/images/&lt;name&gt;.
     */
    public static ResourceImageReference getIcon( String name ) {
        return new StaticImageReference( "/com/inet/remote/gui/template/images/" + name );
    }
}

/*
 * Builds the application's default window when the session starts. init reads the browser's user
 * agent and the initial request parameters, sets a localized wait message for server delays, and
 * creates a TemplateProvider from the embedded, showhelp, showdescription and template parameters.
 * It then has the ModuleManager build content for the requested path, falling back to /start, and
 * opens a warning dialog for old Internet Explorer versions. getTemplateProvider returns null
 * until init has run.
 */
package com.inet.remote.gui;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.echo2.ServerDelay;
import com.inet.remote.gui.i18n.Msg;

import java.util.Map;

import javax.servlet.http.HttpSession;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Window;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webrender.ClientProperties;

/**
* Main application class
*/
public class MainRemoteApplication extends ApplicationInstance {

    private Window defaultWindow;

    /**
     * Page path given at construction; only init reads it, and null selects /start.
     */
    private String pathInfo = null;

    private TemplateProvider templateProvider;

    /**
     * Constructor
     * 
     * @param pathInfo the path of the requested page
     */
    public MainRemoteApplication( String pathInfo ) {
        this.pathInfo = pathInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Window init() {
        Msg msg = new Msg( getActive().getLocale(), "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader() );

        ContainerContext contextProperty = (ContainerContext)getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );
        String user_agent = null;
        ClientProperties properties = contextProperty.getClientProperties();
        user_agent = properties.getString( "navigatorUserAgent" );
        if( AngularApplicationServlet.LOGGER.isDebug() ) {
            HttpSession echoSession = EchoSessionUtils.getEchoSession( getActive() );
            AngularApplicationServlet.LOGGER.debug( "USERAGENT: Remote Interface: " + user_agent + "; SESSIONID: "
                    + (echoSession != null ? echoSession.getId() : "not created") );
        }

        contextProperty.setServerDelayMessage( new ServerDelay( msg.getMsg( "gui.label.pleasewait" ) ) );

        defaultWindow = new Window();
        defaultWindow.setTitle( "Remote Interface" );

        String templateName = null;
        Map initialRequestParameterMap = contextProperty.getInitialRequestParameterMap();
        // embedded and showhelp need an explicit "true", while showWelcome stays on unless the
        // parameter is "false"; both comparisons ignore case.
        boolean embedded = hasParameterValue( initialRequestParameterMap, "embedded", "true" );
        boolean showCorner = hasParameterValue( initialRequestParameterMap, "showhelp", "true" );
        boolean showWelcome = !hasParameterValue( initialRequestParameterMap, "showdescription", "false" );
        // The last non-empty template value wins, so template=a&template=b gives b; if there is
        // none, null is passed and TemplateProvider uses its default style file.
        if( initialRequestParameterMap.containsKey( "template" ) && initialRequestParameterMap.get( "template" ) instanceof String[] ) {
            for( String s : ( String[] )initialRequestParameterMap.get( "template" ) ) {
                if( s != null && s.length() > 0 ) {
                    templateName = s;
                }
            }
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        // Constructing the provider also loads the style file and sets it as the active
        // application's style sheet.
        templateProvider = new TemplateProvider( embedded, showCorner, showWelcome, templateName );
        moduleManager.createContent( pathInfo == null ? "/start" : pathInfo );
        // Cleared after use, so a later call to init builds /start instead.
        pathInfo = null;

        if( user_agent != null ) {
            // The whole string must match, so a user agent containing "MSIE 9.0" opens the dialog
            // and one containing "MSIE 7.0" does not.
            if( user_agent.matches( ".*MSIE (8|9|10|11|12).*" ) ) {
                new UnsupportedBrowserDialog( msg );
            }
        }
        return defaultWindow;
    }

    /**
     * Returns true if any non-null value of the parameter equals parameterValue, ignoring case; a
     * missing parameter or a value that is not a String[] gives false.
     */
    private boolean hasParameterValue( Map requestParameterMap, String parameterName, String parameterValue ) {
        Object map = requestParameterMap.get( parameterName );
        if( requestParameterMap.containsKey( parameterName ) && map instanceof String[] ) {
            for( String s : ( String[] )map ) {
                if( s != null && parameterValue.equalsIgnoreCase( s ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return The template provider.
     */
    public TemplateProvider getTemplateProvider() {
        return templateProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Window getDefaultWindow() {
        return defaultWindow;
    }
}

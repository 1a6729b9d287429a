/*
 * Serves the invalid-license page at "/invalidlicense" as an Angular template. handleGet builds
 * the module metadata, reads the current license error message, and picks a title and description.
 * When the target names a registered FeatureLicenseInformation feature (ignoring case), the title
 * and description name that feature instead of the general text. All three texts are HTML-encoded
 * into the parameter map before AngularContentService.serveTemplate renders the page.
 */
package com.inet.remote.gui.modules.invalidlicense;

import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKeyParser;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.FeatureLicenseInformation;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class InvalidLicenseServlet extends AngularApplicationServlet
{
    /**
     * Static and shared by all instances; resolves the module's keys from the invalidlicense
     * LanguageResources bundle relative to this class.
     */
    public static I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.modules.invalidlicense.i18n.LanguageResources",
                                                      InvalidLicenseServlet.class );

    /**
     * Create and configure the servlet
     */
    public InvalidLicenseServlet()
    {
        super( "/invalidlicense" );
    }

    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String target, HashMap<String, String> parameter )
        throws IOException
    {
        ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "invalidlicense.html" ) );
        metaData.addJsPath( "invalidlicensemodule.app.js" );
        metaData.setName( MSG.getMsg( "module.invalidlicense.name" ) );
        metaData.setHtml5ModeURLS( false );
        // The caller may pass null, so a fresh map is made here; otherwise the put calls below
        // would throw a NullPointerException.
        if( parameter == null )
        {
            parameter = new HashMap<>();
        }

        ConfigKeyParser configKeyParser = ConfigKeyParser.getCurrent();
        String inetLicenseErrorMessage = configKeyParser.getErrorMessage();
        // A missing error message becomes an empty string so that encodeHTML and the template
        // always receive a string.
        if( inetLicenseErrorMessage == null )
        {
            inetLicenseErrorMessage = "";
        }
        String description = MSG.getMsg( "module.invalidlicense.description" );
        String title = MSG.getMsg( "module.invalidlicense.title" );

        // if a target is given we try to search for a FeatureLicenseInformation with matching feature
        // on match we change the title and description.
        if( !StringFunctions.isEmpty( target ) )
        {
            List<FeatureLicenseInformation> licenses = ServerPluginManager.getInstance().get( FeatureLicenseInformation.class );
            // There is no break on a match, so if several entries share the feature, the last one
            // in list order sets the title. Example: target "reporting" matches a feature
            // "Reporting".
            for( FeatureLicenseInformation licenseInfo : licenses )
            {
                if( target.equalsIgnoreCase( licenseInfo.getFeature() ) )
                {
                    title = MSG.getMsg( "module.invalidfeaturelicense.title", licenseInfo.getDisplayName() );
                    description = MSG.getMsg( "module.invalidfeaturelicense.description", licenseInfo.getDisplayName() );
                }
            }
        }
        // The texts are HTML-encoded before they go into the template, because display names and
        // license error text are inserted into the page's HTML.
        parameter.put( "invalidlicensetitle", StringFunctions.encodeHTML( title ) );
        parameter.put( "invalidlicensedescription", StringFunctions.encodeHTML( description ) );
        parameter.put( "invalidlicensemessage", StringFunctions.encodeHTML( inetLicenseErrorMessage ) );
        AngularContentService.serveTemplate( req, resp, parameter, metaData );
    }
}

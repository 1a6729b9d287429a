/*
 * Holds one ThemeService bound to the "remotegui" key, created lazily as a singleton, and passes
 * theming queries through to it. serveCorporateTheme turns the service's served state into a
 * boolean that tells the caller whether the response has already been written, and it falls back
 * to a default stylesheet on error. registerResources adds the LESS stylesheets to the plugin
 * manager as ThemeResource extensions under the same key.
 */
package com.inet.remote.gui.angular;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeResource;
import com.inet.shared.plugins.theme.server.ThemeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote UI specific theme service implementation
 */
public class RemoteAngularThemeService
{

    /**
     * The ThemeService constructor and every registered ThemeResource use this key, so changing it
     * in only one place would separate the service from its stylesheets.
     */
    public static final String THEME_APP_KEY = "remotegui";
    
    private static RemoteAngularThemeService instance;

    private ThemeService themeService;


    private RemoteAngularThemeService()
    {
        themeService = new ThemeService( THEME_APP_KEY );        
    }
    /**
     * Get the current instance.
     * 
     * @return The {@link RemoteAngularThemeService}. Never <code>null</code>.
     */
    public synchronized static RemoteAngularThemeService getInstance()
    {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if( instance == null )
        {
            instance = new RemoteAngularThemeService();
        }
        return instance;
    }

    /**
     * @see ThemeService#isThemeingConfigured(HttpServletRequest)
     */
    public boolean isThemeingActive( HttpServletRequest request )
    {
        return themeService.isThemeingConfigured( request );
    }

    
    /**
     * List available themes.
     *
     * @return The List<String> of theme names.
     */
    public ArrayList<String> listAvailableThemes()
    {        
        return themeService.listAvailableThemes();
    }

    /**
     * @see ThemeService#getDefaultColors()
     */
    public HashMap<String, String> getDefaultColors(){
        return themeService.getDefaultColors();
    }

    /**
     * @see ThemeService#serveCorporateTheme(HttpServletRequest, HttpServletResponse)
     */
    public boolean serveCorporateTheme( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        // When theming is not active for this request, nothing is written and false tells the
        // caller to produce its own response.
        if( themeService.isThemeingActive( request ) )
        {
            ThemeService.THEMESERVEDSTATE state = themeService.serveCorporateTheme( request, response );
            switch( state )
            {
                // Both served and notmodified count as handled, so the caller must not write
                // anything more to the response.
                case served:
                case notmodified:
                    return true;
                case notheme:
                    return false;
                // On error the bundled defaulttheme.css is served in its place, so the client
                // still gets a stylesheet and the caller is told the response is done.
                case error:
                    AngularContentService.serveLibResource( request, response, "defaulttheme.css" );
                    return true;
            }
            // Only a state that the switch does not list reaches this return.
            return false;
        }
        return false;
    }       

    /**
     * Each of the six LESS files is looked up through this class's class loader and registered
     * under THEME_APP_KEY with the same first argument.
     */
    public static void registerResources( ServerPluginManager spm )
    {
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/template/css/template_variables.less" )));
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/template/css/template_css.less" ) ));
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/template/css/template_sprites.less" ) ));
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/weblib/inet/css/animation.less" ) ));
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/weblib/colorpicker/colorpicker.less" ) ));
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/css/about-dialog.less" ) ));
    }
    

}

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
 * Central admin for remoteangular theming status
 */
public class RemoteAngularThemeService
{
    /** the application key of the remotegui theme */
    public static final String THEME_APP_KEY = "remotegui";

    private static RemoteAngularThemeService instance;

    private ThemeService themeService;

    /**
     * Private constructor of the singleton.
     */
    private RemoteAngularThemeService()
    {
        themeService = new ThemeService( THEME_APP_KEY );
    }

    /**
     * get the self init singleton instance
     *
     * @return manager singleton
     */
    public synchronized static RemoteAngularThemeService getInstance()
    {
        // Lazily created; the synchronized method makes sure only one instance is ever built.
        if( instance == null )
        {
            instance = new RemoteAngularThemeService();
        }
        return instance;
    }

    /**
     * is theming for this session has activated and supplied by delegate for remoteangular application. please consult delegate in detail
     *
     * @param request the http request
     * @return true if theming is configured
     */
    public boolean isThemeingActive( HttpServletRequest request )
    {
        return themeService.isThemeingConfigured( request );
    }

    /**
     * get a list of server stored available themenames. The theme names does not contain spaces (only underlines) and does not contain any file extensions.
     *
     * @return a list of servers available theme names
     */
    public ArrayList<String> listAvailableThemes()
    {
        return themeService.listAvailableThemes();
    }

    /**
     * serve the corporate theme via the delegate for remoteangular. If the theme could not be served because of an error, the
     * default theme is served.
     *
     * @param request from delegate
     * @param response to delegate
     * @return true if theme is served, false if theme is not activated / not ready
     * @throws IOException if the response could not be written
     */
    public boolean serveCorporateTheme( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        if( themeService.isThemeingActive( request ) )
        {
            final ThemeService.THEMESERVEDSTATE fileStatus = themeService.serveCorporateTheme( request, response );
            switch( fileStatus )
            {
                case notheme:
                    return false;
                // On a theme error the default theme is served instead and true is still returned,
                // so the caller does not serve anything more.
                case error:
                    AngularContentService.serveLibResource( request, response, "defaulttheme.css" );
                    break;
                case served:
                case notmodified:
                    break;
                default:
                    // Any state not listed is treated like notheme, so the caller handles the
                    // response itself.
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * all theme resources which should be edited by the theme editor
     *
     * @param spm server plugin manager
     */
    public static void registerResources( ServerPluginManager spm )
    {
        // The less files are looked up on the class loader; a missing file is passed on as a null
        // URL.
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/template/css/template_variables.less" ) ) );
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/template/css/template_css.less" ) ) );
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/template/css/template_sprites.less" ) ) );
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/weblib/inet/css/animation.less" ) ) );
        spm.register( ThemeResource.class, new ThemeResource( 0, THEME_APP_KEY, RemoteAngularThemeService.class.getClassLoader().getResource( "com/inet/remote/gui/angular/weblib/colorpicker/colorpicker.less" ) ) );
    }

    /**
     * get a map with the defaultcolor name and color hex value who are available per theme.
     * 
     * @return the defaultColors
     */
    public HashMap<String, String> getDefaultColors()
    {
        return themeService.getDefaultColors();
    }
}

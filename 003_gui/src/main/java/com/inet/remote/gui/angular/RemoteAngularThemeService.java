package com.inet.remote.gui.angular;

import com.inet.plugin.ServerPluginManager;
import com.inet.theme.server.ThemeResource;
import com.inet.theme.server.ThemeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Remote Angular theme service which calls the authentication theme service plus some additional css resources.
 *
 */
public class RemoteAngularThemeService {

    /**
     * the application key used for the theme service
     */
    public static final String THEME_APP_KEY = "remotegui";

    /**
     * Created lazily in the synchronized getInstance, so all callers share one ThemeService.
     */
    private static RemoteAngularThemeService instance;

    private ThemeService themeService;

    private RemoteAngularThemeService() {
        this.themeService = new ThemeService( THEME_APP_KEY );
    }

    /**
     * Returns this singleton instance.
     *
     * @return the instance
     */
    public static synchronized RemoteAngularThemeService getInstance() {
        if( instance == null ) {
            instance = new RemoteAngularThemeService();
        }
        return instance;
    }

    /**
     * Checks if active.
     *
     * @param req not null
     * @return boolean
     */
    public boolean isThemeingActive( HttpServletRequest req ) {
        return themeService.isThemeingConfigured( req );
    }

    /**
     * lists available themes
     *
     * @return list of themes
     */
    public ArrayList<String> listAvailableThemes() {
        return themeService.listAvailableThemes();
    }

    /**
     * default colors in a hashmap
     *
     * @return colors
     */
    public HashMap<String, String> getDefaultColors() {
        return themeService.getDefaultColors();
    }

    /**
     * serves additional CSS resources like the about dialog
     *
     * @param req not null
     * @param resp not null
     * @return true, if content was served successfully
     * @throws IOException thrown in any servlet cases
     */
    public boolean serveCorporateTheme( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
        // Only when theming is active is the corporate theme served; otherwise the caller serves
        // its own default content.
        if( themeService.isThemeingActive( req ) ) {
            ThemeService.THEMESERVEDSTATE result = themeService.serveCorporateTheme( req, resp );
            switch( result ) {
                case notheme:
                    return false;
                case served:
                case notmodified:
                    return true;
                // On a theme build error the bundled default CSS is served instead, and true is
                // returned so the caller does not serve anything on top.
                case error:
                    AngularContentService.serveLibResource( req, resp, "defaulttheme.css" );
                    return true;
            }
            // Reached only for a state not listed in the switch.
            return false;
        }
        return false;
    }

    /**
     * Registers the additional less resources of the theme at the plugin manager
     * 
     * @param spm not null
     */
    public static void registerResources( ServerPluginManager spm ) {
        // Resources are looked up through the class loader of this class, so they must be on its
        // classpath; getResource yields null for a missing path.
        ClassLoader contextClassLoader = RemoteAngularThemeService.class.getClassLoader();
        // All resources are registered with the same priority 0 under the remotegui key, in the
        // order shown.
        spm.register( ThemeResource.class,
                      new ThemeResource( 0,
                                         RemoteAngularThemeService.THEME_APP_KEY,
                                         contextClassLoader
                                                          .getResource( "com/inet/remote/gui/angular/template/css/template_variables.less" ) ) );
        spm.register( ThemeResource.class,
                      new ThemeResource( 0,
                                         RemoteAngularThemeService.THEME_APP_KEY,
                                         contextClassLoader
                                                          .getResource( "com/inet/remote/gui/angular/template/css/template_css.less" ) ) );
        spm.register( ThemeResource.class,
                      new ThemeResource( 0,
                                         RemoteAngularThemeService.THEME_APP_KEY,
                                         contextClassLoader
                                                          .getResource( "com/inet/remote/gui/angular/template/css/template_sprites.less" ) ) );
        spm.register( ThemeResource.class,
                      new ThemeResource( 0,
                                         RemoteAngularThemeService.THEME_APP_KEY,
                                         contextClassLoader
                                                          .getResource( "com/inet/remote/gui/angular/weblib/inet/css/animation.less" ) ) );
        spm.register( ThemeResource.class,
                      new ThemeResource( 0,
                                         RemoteAngularThemeService.THEME_APP_KEY,
                                         contextClassLoader
                                                          .getResource( "com/inet/remote/gui/angular/weblib/colorpicker/colorpicker.less" ) ) );
        spm.register( ThemeResource.class,
                      new ThemeResource( 0,
                                         RemoteAngularThemeService.THEME_APP_KEY,
                                         contextClassLoader
                                                          .getResource( "com/inet/remote/gui/css/about-dialog.less" ) ) );
    }
}

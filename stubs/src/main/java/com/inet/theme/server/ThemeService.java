/*
 * Stand-in for the host platform's theme service of one application. The themes and the colours of
 * the default look come from the theme plug-in stand-in's settings file themes.properties. The
 * theme of a request is the request parameter "theme" (with "themecolors" as JSON), else the
 * user's field "theme.themename" (with "theme.themecolors"), else the theme of all users; the
 * theme "{?USERDEFINED?}" takes the default colours with the user's colours over them. Its CSS is
 * the plainest CSS built from the colours.
 */
package com.inet.theme.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

public class ThemeService {

    private static final String USERDEFINED = "{?USERDEFINED?}";

    /**
     * What users may choose: themes and colours, themes only, colours only, or nothing.
     */
    public enum THEMEPERMISSIONS {
        all, themeonly, colorsonly, none
    }

    /**
     * The result of serving the theme CSS.
     */
    public enum THEMESERVEDSTATE {
        notheme, served, notmodified, error
    }

    private final Properties settings = new Properties();

    /**
     * @param appKey the key of the application; all applications share the themes here
     */
    public ThemeService( String appKey ) {
        try( InputStream in = ThemeService.class.getResourceAsStream( "themes.properties" ) ) {
            settings.load( in );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @param req the request
     * @return whether a theme applies to the request
     */
    public boolean isThemeingConfigured( HttpServletRequest req ) {
        return getColors( req ) != null;
    }

    /**
     * @param req the request
     * @return whether a theme applies to the request
     */
    public boolean isThemeingActive( HttpServletRequest req ) {
        return isThemeingConfigured( req );
    }

    /**
     * @return the names of the themes in the settings file
     */
    public ArrayList<String> listAvailableThemes() {
        ArrayList<String> names = new ArrayList<>();
        for( int i = 1; settings.getProperty( "theme." + i + ".name" ) != null; i++ ) {
            names.add( settings.getProperty( "theme." + i + ".name" ) );
        }
        return names;
    }

    /**
     * @return the colours of the default look, a new map on each call
     */
    public HashMap<String, String> getDefaultColors() {
        return getColors( "default." );
    }

    /**
     * Writes the CSS of the request's theme.
     * @param req the request
     * @param resp the response
     * @return served, or notheme if no theme applies
     * @throws IOException if writing fails
     */
    public THEMESERVEDSTATE serveCorporateTheme( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
        Map<String, String> colors = getColors( req );
        if( colors == null ) {
            return THEMESERVEDSTATE.notheme;
        }
        StringBuilder css = new StringBuilder( ":root {\n" );
        for( Map.Entry<String, String> color : new TreeMap<>( colors ).entrySet() ) {
            String value = color.getValue();
            if( color.getKey().endsWith( "font-size" ) && value.matches( "\\d+" ) ) {
                value += "px";
            }
            css.append( "  --" ).append( color.getKey().substring( 1 ) ).append( ": " ).append( value ).append( ";\n" );
        }
        css.append( "}\nbody { background-color: var(--base-color); color: var(--font-color); font-size: var(--font-size); }\n" );
        css.append( "a { color: var(--primary-color); }\n::selection { background-color: var(--selection-color); }\n" );
        resp.setContentType( "text/css; charset=utf-8" );
        resp.getWriter().write( css.toString() );
        return THEMESERVEDSTATE.served;
    }

    /**
     * @param req the request
     * @return the colours of the request's theme, null if none applies
     */
    @SuppressWarnings( "unchecked" )
    private HashMap<String, String> getColors( HttpServletRequest req ) {
        String theme = req.getParameter( "theme" );
        String userColors = req.getParameter( "themecolors" );
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        if( (theme == null || theme.isEmpty()) && account != null ) {
            theme = account.getValue( UserManager.getInstance().getField( "theme.themename" ) );
            userColors = account.getValue( UserManager.getInstance().getField( "theme.themecolors" ) );
        }
        if( theme == null || theme.isEmpty() ) {
            theme = ConfigurationManager.getInstance().getCurrent().get( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(),
                                                                         ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault() );
        }
        if( USERDEFINED.equals( theme ) ) {
            HashMap<String, String> colors = getDefaultColors();
            if( userColors != null && !userColors.isEmpty() ) {
                colors.putAll( new Json().fromJson( userColors, HashMap.class ) );
            }
            return colors;
        }
        int index = listAvailableThemes().indexOf( theme );
        return index < 0 ? null : getColors( "theme." + (index + 1) + "." );
    }

    /**
     * @param prefix the prefix of the colour keys in the settings file
     * @return the colours under the prefix, keyed by the theme variable
     */
    private HashMap<String, String> getColors( String prefix ) {
        HashMap<String, String> colors = new HashMap<>();
        for( String key : settings.stringPropertyNames() ) {
            if( key.startsWith( prefix + "@" ) ) {
                colors.put( key.substring( prefix.length() ), settings.getProperty( key ) );
            }
        }
        return colors;
    }
}

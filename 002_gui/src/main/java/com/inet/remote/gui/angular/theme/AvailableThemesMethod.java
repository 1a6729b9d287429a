/*
 * Builds the theme-selection data for the logged-in user: the selectable theme entries, the
 * preselected entry, the default colors and a merged list of custom colors. The global
 * theme-permission setting decides whether named themes, the user-defined color entry, both or
 * neither are offered. The system-default entry is added in every case. The user's stored theme
 * name and JSON color overrides are read from account fields and combined with the service
 * defaults, and user values win. invoke casts the payload and delegates to getAvailableThemes.
 */
package com.inet.remote.gui.angular.theme;

import com.inet.classloader.I18nMessages;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.http.ClientMessageException;
import com.inet.lib.json.Json;
import com.inet.permissions.AccessDeniedException;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.RemoteAngularThemeService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.theme.data.AvailableThemes;
import com.inet.remote.gui.angular.theme.data.ColorEntry;
import com.inet.remote.gui.angular.theme.data.ThemeEntry;
import com.inet.shared.plugins.theme.server.ThemeServerPlugin;
import com.inet.shared.plugins.theme.server.ThemeService;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Method to return a list of the available theme schemes
 */
public class AvailableThemesMethod extends ServiceMethod<Void, AvailableThemes>
{

    /**
     * Display order for the color entries sorted at the end; a key missing from this list has
     * index -1 and so sorts before every listed key.
     */
    private static final List<String> COLOR_KEYS = Arrays.asList( "@base-color", "@primary-color",
                                                                  "@selection-color", "@success-color",
                                                                  "@warning-color", "@danger-color", "@font-color",
                                                                  "@font-size" );


    @Override
    public String getMethodName()
    {
        return "theme_availablethemes";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object data )
        throws IOException
    {
        // A Void reference can only hold null, so the cast succeeds only for a null payload.
        return getAvailableThemes( request, response, (Void)data );
    }

    /**
     * Returns the information about the available theme schemes
     *
     * @return the available theme schemes and colors
     * @throws IOException
     */
    public AvailableThemes getAvailableThemes( HttpServletRequest request, HttpServletResponse response, Void data )
        throws IOException
    {
        // Anonymous requests are rejected before any data is built.
        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            throw new AccessDeniedException();
        }
        AvailableThemes availableThemes = new AvailableThemes();

        RemoteAngularThemeService service = RemoteAngularThemeService.getInstance();
        UserManager userManager = UserManager.getInstance();

        UserAccount user = userManager.getCurrentUserAccount();
        if( user == null )
        {
            throw new ClientMessageException( AngularApplicationServlet.I18N.getMsg( "error.nouser" ) );
        }
        // global settings
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        String permissions = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault() );
        // A missing or empty permission setting means full access; an unknown name falls back to
        // full access through the catch below.
        if( permissions == null || permissions.length() == 0 )
        {
            permissions = ThemeService.THEMEPERMISSIONS.all.name();
        }
        String globalTheme = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault() );
        ThemeService.THEMEPERMISSIONS perm;
        try
        {
            perm = ThemeService.THEMEPERMISSIONS.valueOf( permissions );
        }
        catch( IllegalArgumentException e )
        {
            perm = ThemeService.THEMEPERMISSIONS.all;
        }
        // user properties
        boolean showThemes = perm == ThemeService.THEMEPERMISSIONS.all || perm == ThemeService.THEMEPERMISSIONS.themeonly;
        // For example, themeonly offers named themes but not the user-defined entry, and
        // colorsonly does the reverse; any other value besides all offers neither.
        boolean showColors = perm == ThemeService.THEMEPERMISSIONS.all || perm == ThemeService.THEMEPERMISSIONS.colorsonly;
        String userTheme = (String)user.getValue( userManager.getField( "theme.themename" ) );
        ArrayList<String> themes = service.listAvailableThemes();

        ArrayList<ThemeEntry> entries = new ArrayList<>();
        I18nMessages msgs = new I18nMessages( "com.inet.shared.plugins.theme.server.structure.i18n.ConfigStructure",
                                              ThemeService.THEMEPERMISSIONS.class.getClassLoader() );

        if( showThemes )
        {
            // A stored theme that is no longer available is listed first with a not-found label,
            // so the selection loop can still match it; empty names and the user-defined marker
            // are excluded.
            if( userTheme != null && userTheme.length() > 0 && !"{?USERDEFINED?}".equals( userTheme ) && !themes.contains( userTheme ) )
            {
                entries.add( new ThemeEntry( userTheme, msgs.getMsg( "theme.defaultscheme.theme.notfound", userTheme ) ) );
            }
        }
        // check for system default
        String defaultText = msgs.getMsg( "theme.defaultscheme.theme.default" );
        // The null key marks the system default; the selection loop matches it only for a user
        // with no stored theme.
        ThemeEntry defaultTheme = new ThemeEntry( null, defaultText );

        entries.add( defaultTheme );

        if( showThemes )
        {
            for( String theme : themes )
            {
                String themeName = theme;
                // The globally configured theme, compared case-insensitively, is shown with the
                // default label appended in parentheses, while its key stays the bare name.
                if( theme.equalsIgnoreCase( globalTheme ) )
                {
                    themeName += " (" + defaultText + ")";
                }
                entries.add( new ThemeEntry( theme, themeName ) );
            }
        }

        if( showColors )
        {
            entries.add( new ThemeEntry( "{?USERDEFINED?}", msgs.getMsg( "theme.defaultscheme.theme.userdefined" ) ) );
        }

        availableThemes.setAvailableThemes( entries );
        ThemeEntry selectedTheme = null;
        // The first entry whose key equals the stored name is selected. If nothing matches, for
        // example when the stored name is empty or it is the user-defined marker while colors are
        // hidden, the fallback below takes the first entry: the not-found entry if one was added,
        // otherwise the default entry.
        for( ThemeEntry theme : entries )
        {
            if( theme.getKey() == null )
            {
                if( userTheme == null )
                {
                    selectedTheme = theme;
                    break;
                }
            }
            else if( theme.getKey().equals( userTheme ) )
            {
                selectedTheme = theme;
                break;
            }
        }
        if( selectedTheme == null )
        {
            selectedTheme = entries.get( 0 );
        }
        availableThemes.setSelectedTheme( selectedTheme );

        // Theme colors
        HashMap<String, String> defaultColors = service.getDefaultColors();
        String userColorsValue = (String)user.getValue( userManager.getField( "theme.themecolors" ) );
        HashMap<String, String> userColors = null;
        if( userColorsValue != null && !userColorsValue.isEmpty() )
        {
            Json json = new Json();
            // The stored value is parsed as a JSON object into a raw map whose values are used as
            // strings.
            userColors = json.fromJson( userColorsValue, HashMap.class );
        }

        HashMap<String, String> mergedColors = new HashMap<>();
        for( Map.Entry<String, String> entry : defaultColors.entrySet() )
        {
            // Font sizes lose a trailing px, so "13px" becomes "13"; setValue during iteration is
            // allowed because it does not change the map's structure.
            if( entry.getKey().endsWith( "font-size" ) && entry.getValue().endsWith( "px" ) )
            {
                entry.setValue( entry.getValue().substring( 0, entry.getValue().length() - 2 ) );
            }
            defaultColors.put( entry.getKey(), entry.getValue() );
            mergedColors.put( entry.getKey(), entry.getValue() );
        }
        // The defaults are sent with any px suffix already removed, the same as the merged values.
        availableThemes.setDefaultColors( defaultColors );

        // User values replace defaults key by key, and keys found only in the user map are added
        // as extra entries.
        if( userColors != null )
        {
            for( Map.Entry<String, String> colorEntry : userColors.entrySet() )
            {
                if( colorEntry.getKey().endsWith( "font-size" ) && colorEntry.getValue().endsWith( "px" ) )
                {
                    colorEntry.setValue( colorEntry.getValue().substring( 0, colorEntry.getValue().length() - 2 ) );
                }
                mergedColors.put( colorEntry.getKey(), colorEntry.getValue() );
            }
        }

        List<ColorEntry> customColors = new ArrayList<>();
        for( Map.Entry<String, String> colorEntry : mergedColors.entrySet() )
        {
            // Label and tooltip message keys are built from the color key, for example
            // "@font-color" gives "theme.defaultscheme.userdefined_@font-color" and the same key
            // with ".tooltip".
            customColors.add( new ColorEntry( colorEntry.getKey(),
                                              msgs.getMsg( "theme.defaultscheme.userdefined_" + colorEntry.getKey() ),
                                              msgs.getMsg( "theme.defaultscheme.userdefined_" + colorEntry.getKey() + ".tooltip" ),
                                              colorEntry.getValue() ) );
        }
        Collections.sort( customColors, new Comparator<ColorEntry>()
        {

            private int compareByKeyOrder( ColorEntry o1, ColorEntry o2 )
            {
                // Subtracting list positions orders entries by COLOR_KEYS, for example
                // "@base-color" (0) against "@font-size" (7) gives -7, so the base color comes
                // first.
                return COLOR_KEYS.indexOf( o1.getKey() ) - COLOR_KEYS.indexOf( o2.getKey() );
            }

            @Override
            public int compare( ColorEntry o1, ColorEntry o2 )
            {
                return compareByKeyOrder( o1, o2 );
            }
        } );
        availableThemes.setCustomColors( customColors );

        return availableThemes;
    }

}

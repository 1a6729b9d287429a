/*
 * Builds everything the user-theme dialog needs for the logged-in user: the list of selectable
 * themes, the one currently selected, the default colours, and the user's colours merged over
 * them. The all-users theme permission in the current configuration governs what the list may
 * offer: predefined themes, custom colours, both, or neither. The stored theme name and the colour
 * JSON read here are the two user fields that SaveThemeMethod writes.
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
import com.inet.theme.server.ThemeServerPlugin;
import com.inet.theme.server.ThemeService;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Method to return all information required for the user-theme dialog
 */
public class AvailableThemesMethod extends ServiceMethod
{

    /**
     * Fixes the display order of colour entries: the comparator sorts by position in this list,
     * and a key not listed gets index -1, so it sorts ahead of all listed ones.
     */
    private static final List<String> themeVariables = Arrays.asList(
                                                                     "@base-color",
                                                                     "@primary-color",
                                                                     "@selection-color",
                                                                     "@success-color",
                                                                     "@warning-color",
                                                                     "@danger-color",
                                                                     "@font-color",
                                                                     "@font-size");

    public AvailableThemes availableThemes( HttpServletRequest request, HttpServletResponse response, Void input ) throws IOException
    {
        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            throw new AccessDeniedException();
        }
        AvailableThemes returnData = new AvailableThemes();

        RemoteAngularThemeService themeService = RemoteAngularThemeService.getInstance();

        UserManager userManager = UserManager.getInstance();
        UserAccount userAccount = userManager.getCurrentUserAccount();
        if( userAccount == null )
        {
            throw new ClientMessageException( AngularApplicationServlet.I18N.getMsg( "error.nouser" ) );
        }

        // get the all-user defaults
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        // An unset or empty permission value, and a name that matches no THEMEPERMISSIONS
        // constant, both end up as all, so every option is offered in those cases.
        String autString = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(),
                                       ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault() );
        if( autString == null || autString.length() == 0 )
        {
            // make sure we have a value to calculate the permissions from
            autString = ThemeService.THEMEPERMISSIONS.all.name();
        }
        // the all-users default theme name
        String allUsersThemeName = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(),
                                               ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault() );

        ThemeService.THEMEPERMISSIONS allUserThemePermissions = null;
        try
        {
            allUserThemePermissions = ThemeService.THEMEPERMISSIONS.valueOf( autString );
        }
        catch( IllegalArgumentException noTarget )
        {
            allUserThemePermissions = ThemeService.THEMEPERMISSIONS.all;
        }
        // all enables both flags, themeonly only predefined themes, and colorsonly only custom
        // colours; any other constant disables both, leaving just the all-users default entry.
        boolean allowTheme = allUserThemePermissions == ThemeService.THEMEPERMISSIONS.all
                             || allUserThemePermissions == ThemeService.THEMEPERMISSIONS.themeonly;
        boolean allowColors = allUserThemePermissions == ThemeService.THEMEPERMISSIONS.all
                              || allUserThemePermissions == ThemeService.THEMEPERMISSIONS.colorsonly;

        // The stored name is a theme name, the {?USERDEFINED?} marker for custom colours, or null
        // when the user follows the all-users default.
        String themeName = (String)userAccount.getValue( userManager.getField( "theme.themename" ) );
        ArrayList<String> availableThemes = themeService.listAvailableThemes();

        ArrayList<ThemeEntry> themes = new ArrayList<>();

        // The labels come from the theme server's configuration bundle, loaded through the class
        // loader of its THEMEPERMISSIONS enum.
        I18nMessages i18n = new I18nMessages( "com.inet.theme.server.structure.i18n.ConfigStructure", ThemeService.THEMEPERMISSIONS.class.getClassLoader() );

        if( allowTheme )
        {
            // A stored theme that is no longer installed still gets its own entry with a not-found
            // label, so the dialog can show and preselect what the user saved.
            if( themeName != null && themeName.length() > 0 && !"{?USERDEFINED?}".equals( themeName ) && !availableThemes.contains( themeName ) )
            {
                // add not available option
                themes.add( new ThemeEntry( themeName, i18n.getMsg( "theme.defaultscheme.theme.notfound", themeName ) ) );
            }
        }

        // add all-user option name
        String allUserName = i18n.getMsg( "theme.defaultscheme.theme.default" );
        // The null key stands for following the all-users default. It is added unconditionally, so
        // the list always has at least one element for the themes.get(0) fallback below.
        themes.add( new ThemeEntry( null, allUserName ) );

        if( allowTheme )
        {
            for( String theme : availableThemes )
            {
                String name = theme;
                // If the all-users default is "Dark" and "dark" is available, that entry's label
                // becomes "dark (" plus the default label plus ")" while its key stays "dark"; the
                // comparison ignores case.
                if( name.equalsIgnoreCase( allUsersThemeName ) )
                {
                    // mark the theme that is the all-users default
                    name = name + " (" + allUserName + ")";
                }
                themes.add( new ThemeEntry( theme, name ) );
            }
        }
        if( allowColors )
        {
            // add custom theme
            themes.add( new ThemeEntry( "{?USERDEFINED?}", i18n.getMsg( "theme.defaultscheme.theme.userdefined" ) ) );
        }

        returnData.setAvailableThemes( themes );
        ThemeEntry selectedTheme = null;
        // A null stored name selects the null-key entry; otherwise the entry whose key equals the
        // stored name exactly is chosen. If nothing matches, the first entry is chosen. Examples:
        // a stored "{?USERDEFINED?}" while colours are not allowed, or any stored theme while
        // themes are not allowed, falls back to the all-users default entry.
        for( ThemeEntry availableTheme : themes )
        {
            if( availableTheme.getKey() == null )
            {
                if( themeName == null )
                {
                    selectedTheme = availableTheme;
                    break;
                }
                continue;
            }
            if( availableTheme.getKey().equals( themeName ) )
            {
                selectedTheme = availableTheme;
                break;
            }
        }
        if( selectedTheme == null )
        {
            selectedTheme = themes.get( 0 );
        }
        returnData.setSelectedTheme( selectedTheme );

        HashMap<String, String> defaultColors = themeService.getDefaultColors();
        String customJsonString = (String)userAccount.getValue( userManager.getField( "theme.themecolors" ) );
        HashMap<String, String> customColors = null;
        // User colours are kept as a JSON object string in the theme.themecolors field; a missing
        // or empty value leaves customColors null, so only the defaults are used.
        if( customJsonString != null && !customJsonString.isEmpty() )
        {
            Json json = new Json();
            customColors = json.fromJson( customJsonString, HashMap.class );
        }
        HashMap<String, String> mergedColors = new HashMap<String, String>();
        // Pixel font sizes lose their unit: a default @font-size of "13px" becomes "13" in
        // defaultColors before the map is returned and copied into mergedColors.
        for( Map.Entry<String, String> e : defaultColors.entrySet() )
        {
            if( e.getKey().endsWith( "font-size" ) && e.getValue().endsWith( "px" ) )
            {
                e.setValue( e.getValue().substring( 0, e.getValue().length() - 2 ) );
            }
            defaultColors.put( e.getKey(), e.getValue() );
            mergedColors.put( e.getKey(), e.getValue() );
        }
        returnData.setDefaultColors( defaultColors );

        // User values override defaults key by key, with the same px stripping; user keys that are
        // not among the defaults are added as extra entries.
        if( customColors != null )
        {
            for( Map.Entry<String, String> e : customColors.entrySet() )
            {
                if( e.getKey().endsWith( "font-size" ) && e.getValue().endsWith( "px" ) )
                {
                    e.setValue( e.getValue().substring( 0, e.getValue().length() - 2 ) );
                }
                mergedColors.put( e.getKey(), e.getValue() );
            }
        }
        List<ColorEntry> colorEntries = new ArrayList<ColorEntry>();
        for( Map.Entry<String, String> e : mergedColors.entrySet() )
        {
            // Each entry's label and tooltip are looked up under theme.defaultscheme.userdefined_
            // followed by the key, with .tooltip appended for the tooltip.
            colorEntries.add( new ColorEntry( e.getKey(),
                                              i18n.getMsg( "theme.defaultscheme.userdefined_" + e.getKey() ),
                                              i18n.getMsg( "theme.defaultscheme.userdefined_" + e.getKey() + ".tooltip" ),
                                              e.getValue() ) );
        }
        Collections.sort( colorEntries, new Comparator<ColorEntry>()
        {

            @Override
            public int compare( ColorEntry o1, ColorEntry o2 )
            {
                return themeVariables.indexOf( o1.getKey() ) - themeVariables.indexOf( o2.getKey() );
            }

        } );
        returnData.setCustomColors( colorEntries );

        return returnData;
    }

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
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object input ) throws IOException
    {
        // The raw ServiceMethod type passes input as Object; it is cast to Void and not used.
        return availableThemes( request, response, (Void)input );
    }

}

/*
 * Stores the logged-in user's theme choice: the theme name as sent, and the colour map serialized
 * to a JSON string. Both values are written together in one updateUserData call on the
 * theme.themename and theme.themecolors fields. AvailableThemesMethod reads these same fields back
 * to preselect the theme and merge the colours over the defaults.
 */
package com.inet.remote.gui.angular.theme;

import com.inet.http.ClientMessageException;
import com.inet.lib.json.Json;
import com.inet.permissions.AccessDeniedException;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.theme.data.ThemeSaveRequest;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 *  Method to save a user theme and colors
 */
public class SaveThemeMethod extends ServiceMethod<ThemeSaveRequest, Void>
{

    public Void saveTheme( HttpServletRequest request, HttpServletResponse response, ThemeSaveRequest input ) throws IOException
    {
        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            throw new AccessDeniedException();
        }
        UserManager userManager = UserManager.getInstance();
        UserAccount userAccount = userManager.getCurrentUserAccount();
        if( userAccount == null )
        {
            throw new ClientMessageException( AngularApplicationServlet.I18N.getMsg( "error.nouser" ) );
        }
        String themeColors = null;
        // Without colours, null is put for the colour field, just as a null theme name is put as
        // sent. AvailableThemesMethod maps a null name to the all-users default entry.
        if( input.getColors() != null )
        {
            Json json = new Json();
            themeColors = json.toJson( input.getColors() );
        }

        MutableUserData data = new MutableUserData();
        data.put( userManager.getField( "theme.themename" ), input.getTheme() );
        data.put( userManager.getField( "theme.themecolors" ), themeColors );
        // The update is keyed by the current account's ID, so a user can only write their own
        // theme fields through this method.
        userManager.updateUserData( userAccount.getID(), data );

        return null;
    }

    @Override
    public String getMethodName()
    {
        return "theme_save";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Void invoke( HttpServletRequest request, HttpServletResponse response, ThemeSaveRequest input ) throws IOException
    {
        return saveTheme( request, response, input );
    }

}

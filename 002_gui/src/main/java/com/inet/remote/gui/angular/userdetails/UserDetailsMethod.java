/*
 * Serves a remote GUI request that returns one user's account details as a key/value map. invoke
 * casts the request data and delegates to getUserDetails. That method rejects calls made with no
 * current user and looks up the account from its GUID string. It fills the map with placeholder
 * defaults, then overwrites them when the account exists. A user field's value is added only when
 * the field has a definition that is available to the current user.
 */
package com.inet.remote.gui.angular.userdetails;

import com.inet.authentication.AccessForbiddenException;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.ui.fields.user.UserFieldDefinition;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Retrieves the details of a user
 */
public class UserDetailsMethod extends ServiceMethod<UserDetailsRequestData, UserDetailsResponseData>
{

    @Override
    public String getMethodName()
    {
        return "usersandgroups.userdetails";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object data ) throws IOException
    {
        return getUserDetails( request, response, (UserDetailsRequestData)data );
    }

    /**
     * Returns a properties list from a user
     *
     * @param request http request
     * @param response http response
     * @param data the method request data, containing the user id
     * @return the user details
     * @throws IOException if any error occurs
     */
    public UserDetailsResponseData getUserDetails( HttpServletRequest request, HttpServletResponse response,
                                                   UserDetailsRequestData data )
        throws IOException
    {
        // Anonymous callers are refused before any lookup, so no details reach a request without a
        // logged-in account.
        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            throw new AccessForbiddenException();
        }
        // extract the ID
        UserManager userManager = UserManager.getInstance();

        String id = data.getId();
        UserAccount user = null;
        // A null or empty id skips the lookup and leaves user null, so the response carries only
        // the raw id and the deleted-user label.
        if( !StringFunctions.isEmpty( id ) )
        {
            user = userManager.getUserAccount( GUID.valueOf( id ) );
        }

        // get all the available information
        HashMap<String, Object> entries = new HashMap<>();
        entries.put( "id", id );
        // These defaults also cover an id that resolves to no account; the lines below replace
        // both when the account is found.
        entries.put( "displayName", RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg( "userdetails.deleted.user" ) );

        if( user != null )
        {
            entries.put( "id", user.getID() );
            entries.put( "displayName", user.getDisplayName() );
            entries.put( "accountType", user.getAccountType() );
            entries.put( "lastaccess", user.getLastAccess() );
            entries.put( "lastmodified", user.getLastModified() );
            // The raw double cast only retypes the set returned by getIncludedFields for the loop.
            for( UserField field : (Set<UserField>)(Set)user.getIncludedFields() )
            {
                String key = field.getKey();
                // only the fields whose definition is available to the current user
                UserFieldDefinition definition = UsersAndGroups.getUserFieldDefinitionByKey( key );
                // A field with no registered definition is dropped, just like one the current user
                // may not see.
                if( definition == null || !definition.isAvailable( userManager.getCurrentUserAccount() ) )
                {
                    continue;
                }
                Object value = user.getValue( field );
                // Field keys share the map with the fixed entries, so a field keyed "id" or
                // "displayName" would replace that value.
                entries.put( key, value );
            }
        }
        return new UserDetailsResponseData( entries );
    }

}

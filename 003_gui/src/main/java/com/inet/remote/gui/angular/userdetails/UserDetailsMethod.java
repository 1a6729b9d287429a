/*
 * Serves the "usersandgroups.userdetails" service method: invoke hands the request data to
 * getUserDetails, which refuses callers without a logged-in account, looks up the account for the
 * given id and builds a map of detail values. When no account is found, the map describes a
 * deleted user, with the id as sent and a localized placeholder name. Otherwise it holds the
 * account's core attributes plus each included field that the current user may see. The map is
 * returned wrapped in UserDetailsResponseData.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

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

  public UserDetailsResponseData getUserDetails( HttpServletRequest request, HttpServletResponse response, UserDetailsRequestData requestData ) throws IOException
  {
    // Requests without a current user account are refused before any lookup is made.
    if( UserManager.getInstance().getCurrentUserAccount() == null )
    {
      throw new AccessForbiddenException();
    }

    UserManager userManager = UserManager.getInstance();

    // prepare data to send back to client

    UserAccount userAccount = null;
    String id = requestData.getId();

    // When the id counts as empty, no lookup happens, userAccount stays null and the deleted-user
    // defaults below are what the client receives.
    if( !StringFunctions.isEmpty(id) )
    {
      userAccount = userManager.getUserAccount( GUID.valueOf( id ) );
    }

    HashMap<String, Object> userDetails = new HashMap<>();

    // defaults for a missing account, which means it was deleted
    userDetails.put("id", id);
    userDetails.put("deleted", true);
    userDetails.put("displayName", RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg("userdetails.deleted.user"));
    // For a found account the deleted flag is removed entirely, not set to false, so the client
    // sees no "deleted" key; id and displayName are replaced with the account's own values.
    if( userAccount != null)
    {
      userDetails.remove("deleted");
      userDetails.put("id", userAccount.getID());
      userDetails.put("displayName", userAccount.getDisplayName());
      userDetails.put("accountType", userAccount.getAccountType());
      userDetails.put("lastaccess", userAccount.getLastAccess());
      userDetails.put("lastmodified", userAccount.getLastModified());

      // Each included field is added under its own key only if a field definition exists and is
      // available to the current user; a field whose key equals one of the keys set above replaces
      // that value in the map.
      for( UserField field : (Set<UserField>)(Set)userAccount.getIncludedFields() )
      {
        UserFieldDefinition def = UsersAndGroups.getUserFieldDefinitionByKey( field.getKey() );
        if( def != null
            && def.isAvailable( userManager.getCurrentUserAccount() ) )
        {
          userDetails.put( field.getKey(), userAccount.getValue( field ) );
        }
      }
    }

    return new UserDetailsResponseData( userDetails );
  }

  @Override
  public UserDetailsResponseData invoke( HttpServletRequest request, HttpServletResponse response, UserDetailsRequestData data ) throws IOException
  {
    return getUserDetails(request, response, data);
  }

}

/*
 * Streams a PNG preview of the avatar a given provider would supply for a user or group, without
 * storing it. The target comes from the userid, provider and targetType request parameters. Group
 * targets need the admin permission. Their preview falls back first to the group type's icon, then
 * to a no-image picture. User targets are allowed for the user themself or for holders of the
 * create-users permission, and fall back to the avatar from UserAvatar.getAvatar. With no
 * logged-in account, or when userid yields no GUID, the request is refused before any lookup.
 */
package com.inet.remote.gui.angular.changeavatar;

import com.inet.authentication.AccessForbiddenException;
import com.inet.id.GUID;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Returns a preview of the avatar picture of a user or group.
 * <p>
 * This service allows passing a provider for an user or group to test its avatar preview.
 */
public class AvatarPreviewService extends ServiceMethod<Void, Void>
{

    public AvatarPreviewService()
    {
    }

    @Override
    public String getMethodName()
    {
        return "changeavatar.getavatarproviderpreview";
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }

    @Override
    public Void invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, Void input )
                    throws IOException
    {
        String userIdString = request.getParameter( "userid" );
        String providerKey = request.getParameter( "provider" );

        GUID userId = GUID.valueOf( userIdString );
        // The user must have an account and requesting user must have the permission or be the target user
        // Therefore the user is never null if the checks succeed
        boolean targetIsGroup = "group".equalsIgnoreCase( request.getParameter( "targetType" ) );

        // The current account is needed both for the login check and for the self-access test in
        // the user branch.
        GUID accountID = UserManager.getInstance().getCurrentUserAccountID();

        // A null GUID from the parameter is treated like a missing login, so both give a plain
        // AccessForbiddenException.
        if( accountID == null || userId == null )
        {
            throw new AccessForbiddenException();
        }

        if( targetIsGroup )
        {
            // Group previews are checked against the admin permission only, not the create-users
            // permission used for users.
            if( !SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN ) )
            {
                throw new AccessForbiddenException( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN );
            }

            byte[] avatarData = null;
            // The group may not exist, in which case both the provider lookup and the type-icon
            // search are skipped.
            UserGroupInfo userGroup = UserGroupManager.getRecoveryEnabledInstance().getGroup( userId );

            // The provider is asked only when the avatar plugin flag is set. A
            // ClientMessageException thrown by requestGroupAvatar reaches the caller, unlike in
            // the user branch.
            if( SaveCurrentUserImage.avatarPluginLoaded && userGroup != null )
                avatarData = ChangeAvatarUtils.requestGroupAvatar( providerKey, userGroup );

            if( avatarData != null )
            {
                AngularContentService.serveStaticContent( request, response, new ByteArrayInputStream( avatarData ),
                                                          System.currentTimeMillis(), "image/png",
                                                          false );
            }
            else
            {
                if( userGroup != null )
                {
                    // The group's type is matched against every registered GroupTypeDef, and the
                    // first match's icon at size 300 is served.
                    for( GroupTypeDef def : ServerPluginManager.getInstance().get( GroupTypeDef.class ) )
                    {
                        if( def.getGroupType().equals( userGroup.getType() ) )
                        {
                            AngularContentService.serveStaticContent( request, response, def.getIconURL( 300 ),
                                                                      "/usersandgroups",
                                                                      true );
                            return null;
                        }
                    }
                }
                // Reached when the group is unknown or no type definition matches its type.
                AngularContentService.serveStaticContent( request, response,
                                                          UserAvatar.class.getResource( "noimage.png" ), "", true );
            }
            return null;
        }
        else if( accountID.equals( userId )
                 || SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS ) )
        {
            // user is the current user or has the rights to edit other user accounts
            UserManager userManager = UserManager.getInstance();
            // An unknown account skips the provider and goes straight to the stored-avatar
            // fallback.
            UserAccount userAccount = userManager.getUserAccount( userId );

            byte[] avatarData = null;
            if( userAccount != null )
            {
                try
                {
                    // Every Throwable from the provider is caught here, including
                    // ClientMessageException, so a failing provider still produces the stored
                    // avatar.
                    avatarData = ChangeAvatarUtils.requestUserAvatar( providerKey, userAccount );
                }
                catch( Throwable t )
                {
                    // Falling back to users custom portrait
                }
            }
            // A null result covers both a missing email or provider key and a caught failure.
            if( avatarData == null )
            {
                avatarData = UserAvatar.getAvatar( userId, 300, true, userManager );
            }

            AngularContentService.serveStaticContent( request, response, new ByteArrayInputStream( avatarData ),
                                                      System.currentTimeMillis(), "image/png", false );
            return null;
        }
        {
            // Reached for a user target that is neither the caller nor covered by the create-users
            // permission.
            throw new AccessForbiddenException( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS );
        }
    }
}

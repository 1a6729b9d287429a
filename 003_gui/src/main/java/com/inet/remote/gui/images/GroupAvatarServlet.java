/*
 * Serves a group's avatar for a request path of the form "/images/group/<group id>". Missing
 * paths, unparsable ids and unknown or inactive groups get the blank 16 by 16 image from
 * serveDefaultImage. For a valid group it tries the group's own avatar first, then the icon of the
 * group type matching the group, then the standard no-image picture. Any exception ends in the
 * error page.
 */
package com.inet.remote.gui.images;

import com.inet.http.error.ServletErrorHandler;
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.image.GroupAvatar;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Servlet to provide avatar images of groups
 *
 */
public class GroupAvatarServlet extends AbstractBlankImageServlet
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPathSpec()
    {
        return "/images/group";
    }

    @Override
    public void service( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res )
        throws ServletException, IOException
    {
        try
        {
            String pathInfo = req.getPathInfo();
            if( pathInfo == null || pathInfo.isEmpty() )
            {
                serveDefaultImage( req, res );
                return;
            }
            // The leading slash of the path info is removed before the id is parsed.
            if( pathInfo.startsWith( "/" ) )
            {
                pathInfo = pathInfo.substring( 1 );
            }

            GUID groupID;
            try
            {
                groupID = GUID.valueOf( pathInfo );
            }
            catch( IllegalArgumentException e )
            {
                // invalid guid
                serveDefaultImage( req, res );
                return;
            }

            // Groups are looked up through the recovery-enabled group manager instance.
            UserGroupInfo group = UserGroupManager.getRecoveryEnabledInstance().getGroup( groupID );
            if( group == null || !group.isActive() )
            {
                // no active group
                serveDefaultImage( req, res );
                return;
            }

            // Only positive whole numbers replace the default of 300: "64" gives 64, while "0",
            // "-5" or "abc" keep 300. The size is used only for the group type icon.
            int size = 300;
            String sizeS = req.getParameter( "size" );
            if( sizeS != null && !sizeS.isEmpty() )
            {
                try
                {
                    int s = Integer.parseInt( sizeS );
                    if( s > 0 )
                    {
                        size = s;
                    }
                }
                catch( NumberFormatException e )
                {
                    // default value size is used
                }
            }

            boolean generated = "true".equals( req.getParameter( "generated" ) );

            // The group's own avatar is read only for a logged-in user and only when
            // generated=true is not requested. A null stream falls through to the type icon, and
            // try-with-resources closes any stream that was opened.
            if( !generated && UserManager.getInstance().getCurrentUserAccountID() != null )
            {
                // try to get the own avatar of the group, only for a logged in user
                try ( InputStream is = GroupAvatar.getAvatarInputStream( group ) )
                {
                    if( is != null )
                    {
                        AngularContentService.serveStaticContent( req, res, is, group.getLastModified(), "image/png",
                                                                  true );
                        return;
                    }
                }
            }

            // use the icon from the group type as avatar
            Iterator<GroupTypeDef> it = ServerPluginManager.getInstance().get( GroupTypeDef.class ).iterator();
            // Uses the first registered group type definition whose type equals the group's type.
            while( it.hasNext() )
            {
                GroupTypeDef groupTypeDef = it.next();
                if( group.getType().equals( groupTypeDef.getGroupType() ) )
                {
                    // show the avatar image
                    AngularContentService.serveStaticContent( req, res, groupTypeDef.getIconURL( size ),
                                                              "/usersandgroups", true );
                    return;
                }
            }

            // If no avatar image is found, provide the standard avatar image.
            AngularContentService.serveStaticContent( req, res,
                                                           UserAvatar.class.getResource( "noimage.png" ), "", true );
        }
        catch( Exception e )
        {
            // Exceptions from any step, including reading the avatar stream, are reported through
            // the servlet error page.
            ServletErrorHandler.sendErrorPage( req, res, e );
        }
    }
}

/*
 * Serves a user's avatar under /images/user, taking the GUID from the path info after one leading
 * slash is removed. With applystate=true, an inactive account is answered with a blocked icon when
 * its blockingnotice field has a value and with a deleted icon otherwise, before any avatar
 * lookup. The real avatar is only sent when a user is logged in and getAvatar returns bytes, and
 * generated=true is passed on to it. Every other case, including a GUID that cannot be parsed,
 * ends in noimage.png.
 */
package com.inet.remote.gui.images;

import com.inet.http.error.ServletErrorHandler;
import com.inet.id.GUID;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet serves the avatar image for a certain guid. If the guid is invalid or no avatar is available, a default image is
 * returned instead. Inactive users can be shown with a blocked or deleted image.
 *
 */
public class UserImageServlet extends ImageServlet {

    @Override
    public String getPathSpec() {
        return "/images/user";
    }

    public void service(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        try {
            UserAccount account = null;
            String uri = req.getPathInfo();
            // A missing path info is turned into an empty string so the startsWith check below
            // does not fail on null.
            if( uri == null || uri.length() == 0 ) {
                uri = "";
            }
            
            if( uri.startsWith( "/" ) ) {
                uri = uri.substring( 1 );
            }
            
            GUID guid;
            try {
                guid = GUID.valueOf(uri);
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException from GUID.valueOf is caught here; the response is
                // the placeholder image, not an error page.
                AngularContentService.serveStaticContent(req, response, UserAvatar.class.getResource("noimage.png"), "", true);
                return;
            }
            
            boolean square = "true".equals(req.getParameter("generated"));
            boolean status = "true".equals(req.getParameter("applystate"));
            if( status ) {
                UserManager um = UserManager.getInstance();
                account = um.getUserAccount(guid);
                // An unknown GUID (null account) or an active account falls through to the normal
                // avatar path below.
                if (account != null && !account.isActive()) {
                    String noticeField = account.getValue(um.getField("blockingnotice"));
                    // Any non-null notice value, even an empty one, selects the blocked icon.
                    if(noticeField != null) {
                        AngularContentService.serveStaticContent(req, response, this.getClass().getResource("blockedusers_32.png"), "", true);
                    } else {
                        AngularContentService.serveStaticContent(req, response, this.getClass().getResource("deletedusers_32.png"), "", true);
                    }
                    return;
                }
            }

            // the avatar is only served if a user is logged in
            if (UserManager.getInstance().getCurrentUserAccountID() != null){
                // A null result here, like having no logged-in user, leads to the placeholder
                // below.
                byte[] image = UserAvatar.getAvatar(guid, 300, square);
                if ( image != null ) {
                    AngularContentService.serveStaticContent( req, response, new ByteArrayInputStream( image ), System.currentTimeMillis(), "image/png", true );                
                    return;
                }
            }
            AngularContentService.serveStaticContent(req, response, UserAvatar.class.getResource("noimage.png"), "", true);

        } catch (EOFException ex) {
            // ignore
        } catch (Throwable ex) {
            // EOFException is swallowed by the catch above; any other throwable is logged and
            // answered with an error page through ServletErrorHandler.
            AngularApplicationServlet.LOGGER.error(ex);
            ServletErrorHandler.sendErrorPage(req, response, ex);
        }
    }
        
}

/*
 * Serves an account's avatar through the service method named getrecoveryenableduserimage, taking
 * the account GUID from the request parameter accountid and looking the avatar up through the
 * recovery-enabled user manager. invoke casts its argument to Void and hands off to serveImage. An
 * id that GUID.valueOf rejects with IllegalArgumentException, or a null avatar, is answered with
 * the noimage.png resource next to UserAvatar.
 */
package com.inet.remote.gui.images;

import com.inet.id.GUID;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RecoveryUserImageMethod extends ServiceMethod {

    @Override
    public String getMethodName() {
        return "getrecoveryenableduserimage";
    }

    @Override
    public short getMethodType() {
        return 2;
    }
    
    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object arg) throws IOException {
        return serveImage(request, response, (Void)arg);
    }
    
    public Void serveImage(HttpServletRequest req, HttpServletResponse response, Void arg) throws IOException {
        GUID guid;
        try {
            guid = GUID.valueOf(req.getParameter("accountid"));
        } catch (IllegalArgumentException e) {
            AngularContentService.serveStaticContent(req, response, UserAvatar.class.getResource("noimage.png"), "", true);
            return null;
        }
            
        // Unlike UserImageServlet, no logged-in user is checked before the avatar is looked up.
        byte[] image = UserAvatar.getAvatar(guid, 300, false, UserManager.getRecoveryEnabledInstance());
        if ( image != null ) {
            // The avatar bytes are sent as PNG with the current time as their timestamp.
            AngularContentService.serveStaticContent( req, response, new ByteArrayInputStream( image ), System.currentTimeMillis(), "image/png", true );                
            return null;
        }
        AngularContentService.serveStaticContent(req, response, UserAvatar.class.getResource("noimage.png"), "", true);
        return null;
    }
        
}

/*
 * Serves the password reset pages under /passwordreset and registers the service calls for
 * requesting a reset link and saving a new password. A GET with an empty path renders the request
 * form. Any other path, apart from weblib/ resources, is taken as a reset token; it is checked
 * against PasswordResetManager before the token page is rendered.
 */
package com.inet.remote.gui.modules.passwordreset;

import com.inet.annotations.InternalApi;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.modules.passwordreset.handler.RequestResetLinkMethod;
import com.inet.remote.gui.modules.passwordreset.handler.SaveNewPasswordMethod;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A module which contains the password reset functionality
 */
@InternalApi
public class PasswordResetAngularApplicationServlet extends AngularApplicationServlet {

    /**
     * Creates the servlet and registers its service methods.
     */
    public PasswordResetAngularApplicationServlet() {
        super("/passwordreset");

        addServiceMethod(new RequestResetLinkMethod());
        addServiceMethod(new SaveNewPasswordMethod());
    }

    @Override
    public void handleGet(HttpServletRequest req, HttpServletResponse resp, String path,
            HashMap<String, String> variables) throws IOException {
        // Checked before the token branch, so library resource paths are never treated as tokens.
        if (path != null && path.startsWith("weblib/")) {
            AngularContentService.serveLibResource(req, resp, path.substring(("weblib/").length()));
            return;
        }

        if (StringFunctions.isEmpty(path)) {
            ModuleMetaData page = new ModuleMetaData(getPath(), getClass().getResource("passwordreset.html"));
            page.addJsPath("passwordreset.app.js");
            page.setName(PasswordResetManager.MSG.getMsg("module.passwordreset.name"));
            page.setHtml5ModeURLS(false);
            AngularContentService.serveTemplate(req, resp, variables, page);
        } else { // we have a token
            // Only tokens currently held by PasswordResetManager pass; an unknown or removed token
            // throws a ClientMessageException instead of rendering the page.
            if (new PasswordResetManager().isTokenValid(path)) {
                // A null map from the caller is replaced so RESET_TOKEN can be added.
                if (variables == null) {
                    variables = new HashMap<String, String>();
                }
                // The token is HTML-encoded because it is placed into the page markup.
                variables.put("RESET_TOKEN", StringFunctions.encodeHTML(path, false));
                ModuleMetaData page = new ModuleMetaData(getPath(), getClass().getResource("passwordresettoken.html"));
                page.addJsPath("passwordreset.app.js");
                page.setName(PasswordResetManager.MSG.getMsg("module.passwordreset.name"));
                page.setHtml5ModeURLS(false);
                AngularContentService.serveTemplate(req, resp, variables, page);
            } else {
                throw new ClientMessageException(PasswordResetManager.MSG.getMsg("passwordreset.invalidtoken"));
            }
        }
    }
}

/*
 * Serves the master-password login page and its resources under /login/master, and accepts posted
 * service calls. A GET for the root path checks that a master password is set, then fills template
 * variables with a login-failure flag and an HTML-encoded redirect target, and puts a new
 * MasterPasswordLoginProcessor into the session as WebUserInfo before rendering. Other GET paths
 * are served as weblib resources or as static resources next to this class.
 */
package com.inet.remote.gui.modules.masterlogin;

import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.RemoteGuiException;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.i18n.RemoteGuiErrorCode;
import com.inet.remote.gui.masterpassword.LoginData;
import com.inet.remote.gui.masterpassword.MasterPasswordLoginProcessor;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet explicit for the user that knows the master password.
 */
public class MasterLoginServlet extends AngularApplicationServlet {

    /**
     * Create an new servlet
     */
    public MasterLoginServlet() {
        super("/login/master");
    }

    @Override
    public void handleGet(HttpServletRequest req, HttpServletResponse resp, String path,
                          HashMap<String, String> variables) throws IOException {
        // Null, blank or "/" (after trimming) all count as the module's entry page.
        if (path == null || path.trim().isEmpty() || path.trim().equals("/")) {
            // Without a master password the form is not shown: an errorInLoginConfiguration error
            // page is served and the session is left untouched.
            if (!LoginData.getLoginData().isPasswordSet()) {
                // no master password set. Notify this user
                AngularContentService.handleError(req, resp, path, getPath(), null,
                                                  new RemoteGuiException(RemoteGuiErrorCode.errorInLoginConfiguration));
                return;
            }
            ModuleMetaData page = new ModuleMetaData(getPath(), getClass().getResource("masterlogin.html"));
            page.addJsPath("masterloginmodule.app.js");
            I18nMessages messages =
                    new I18nMessages("com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this);
            page.setName(messages.getMsg("module.masterlogin.name"));
            page.setHtml5ModeURLS(false);
            // Callers may pass null, but the template values below need a map to go into.
            if (variables == null) {
                variables = new HashMap<String, String>();
            }
            // The flag is read from a header already set on the response, not from the request.
            // Any value other than exactly "true", including a missing header, reaches the
            // template as "false".
            String lastLogin = resp.getHeader("x-lastformloginsuccessful");
            if (!"true".equals(lastLogin)) {
                lastLogin = "false";
            }
            variables.put("DISPLAY_LOGIN_FAILURE", lastLogin);
            // Redirect target order: the page found by ServletUtils if any. Otherwise, when the
            // request itself targets /login/master, the server address plus context path, so the
            // target is not this login page again. Otherwise, the full request URL.
            String redirectURL = ServletUtils.getRequestPage(req);
            if (redirectURL == null) {
                if (req.getRequestURI().startsWith(ProxyHttpServletRequest.getContextPath(req) + "/login/master")) {
                    redirectURL = ProxyHttpServletRequest.getHttpServerPort(req) + ProxyHttpServletRequest.getContextPath(req);
                } else {
                    redirectURL = req.getRequestURL().toString();
                }
            }
            // Encoded because the value is inserted into the HTML template.
            variables.put("REDIRECT_URL", StringFunctions.encodeHTML(redirectURL));
            req.getSession().setAttribute("WebUserInfo", new MasterPasswordLoginProcessor(null));
            AngularContentService.serveTemplate(req, resp, variables, page);
        } else if (path.startsWith("weblib/")) {
            AngularContentService.serveLibResource(req, resp, path.substring("weblib/".length()));
        } else {
            AngularContentService.serveStaticContent(req, resp, getClass().getResource(path), variables, getPath(),
                                                     true);
        }
    }

    @Override
    public void handlePost(HttpServletRequest req, HttpServletResponse resp, String path,
                           HashMap<String, String> variables) throws IOException {
        String method = req.getParameter("method");
        if (method != null) {
            // Only method names present in postMethods reach the base handler. An unknown name
            // gets status 401 and a localized unauthorized message.
            ServiceMethod<?, ?> service = postMethods.get(method);
            if (service != null) {
                super.handlePost(req, resp, path, variables);

            } else {
                resp.setStatus(401);
                I18nMessages messages =
                        new I18nMessages("com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this);
                AngularContentService.sendClientError(req, resp, new ClientMessageException(messages.getMsg("module.masterlogin.unauthorized")));
            }
        } else {
            // A post without a method parameter is answered like a GET, so the page or resource
            // for that path is served again.
            handleGet(req, resp, path, variables);
        }
    }

}

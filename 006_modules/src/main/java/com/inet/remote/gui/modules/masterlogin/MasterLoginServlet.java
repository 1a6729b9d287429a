/*
 * Serves the master-password login page under "/login/master" and dispatches its posts. A GET for
 * the root (null, blank or "/") first requires that a master password is set. It then fills
 * template placeholders for the login-failure flag and the redirect target, and serves the page
 * module. Any other path is served from the web library or from resources found through this
 * class. A POST without a "method" parameter is handled as that GET; a named method reaches the
 * base servlet only when it is known, and otherwise gets a 401.
 */
package com.inet.remote.gui.modules.masterlogin;

import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.d;
import com.inet.remote.gui.i18n.RemoteGuiErrorCode;
import com.inet.remote.gui.masterpassword.LoginData;
import com.inet.remote.gui.masterpassword.b;
import com.inet.shared.servlet.ProxyHttpServletRequest;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the master password login page.
 *
 */
public class MasterLoginServlet extends AngularApplicationServlet {

    /**
     * Creates a new instance of {@link MasterLoginServlet}
     */
    public MasterLoginServlet() {
        super("/login/master");
    }

    @Override
    public void handleGet(
                             HttpServletRequest req,
                             HttpServletResponse resp,
                             String uri,
                             HashMap<String, String> replace) throws IOException {
        if (uri == null || uri.trim().isEmpty() || uri.trim().equals("/")) {
            // Without a master password the page cannot work, so an error for a wrong login
            // configuration is shown instead and nothing else is served.
            if (!LoginData.getLoginData().isPasswordSet()) {
                AngularContentService.handleError(
                        req,
                        resp,
                        uri,
                        getPath(),
                        null,
                        new d(RemoteGuiErrorCode.errorInLoginConfiguration));
                return;
            }
            ModuleMetaData loginModule = new ModuleMetaData(
                    getPath(),
                    getClass().getResource("masterlogin.html"));
            
            loginModule.addJsPath("masterloginmodule.app.js");

            I18nMessages msg = new I18nMessages("com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources",
                    this);
            loginModule.setName(msg.getMsg("module.masterlogin.name"));
            loginModule.setHtml5ModeURLS(false);
            
            // The caller may pass no map, so a fresh one is created and the placeholders below can
            // always be filled.
            if (replace == null) {
                replace = new HashMap<String, String>();
            }
            
            String result = resp.getHeader("x-lastformloginsuccessful");
            // Only the exact header value "true" passes through; a missing value or any other
            // value becomes "false".
            if (result == null || !result.equals("true")) {
                result = "false";
            }
            replace.put("DISPLAY_LOGIN_FAILURE", result);

            String redirectURL = null;
            String redirectURLParam = req.getParameter("RequestPage");
            if (redirectURLParam == null) { //set redirect to this page
                // When the login page itself was requested, for example context path "/app" and
                // URI "/app/login/master", the target becomes server and port plus "/app", so a
                // login does not return to this page; otherwise the current URL is used.
                if (req.getRequestURI().startsWith(ProxyHttpServletRequest.getContextPath(req) + "/login/master")) {
                    redirectURL = ProxyHttpServletRequest.getHttpServerPort(req)
                            + ProxyHttpServletRequest.getContextPath(req);
                } else {
                    redirectURL = req.getRequestURL().toString();
                }
            } else {
                //keep setRedirect for login again
                redirectURL = redirectURLParam;
            }
            // The value is HTML-encoded because it is inserted into the page template.
            replace.put("REDIRECT_URL", StringFunctions.encodeHTML(redirectURL));
            req.getSession().setAttribute("WebUserInfo", new b(null));
            AngularContentService.serveTemplate(req, resp, replace, loginModule);
        } else {
            if (uri.startsWith("weblib/")) {
                AngularContentService.serveLibResource(req, resp, uri.substring("weblib/".length()));
            } else {
                // The resource is looked up through this class, so a relative uri resolves beside
                // it.
                AngularContentService.serveStaticContent(req, resp, getClass().getResource(uri), replace, getPath(), true);
            }
        }
    }

    @Override
    public void handlePost(
                              HttpServletRequest req,
                              HttpServletResponse resp,
                              String uri,
                              HashMap<String, String> replace) throws IOException {
        String method = req.getParameter("method");
        if (method == null) {
            handleGet(req, resp, uri, replace);
        } else {
            ServiceMethod<?, ?> serviceMethod = p.get(method);
            // An unknown method name gets a 401 and a translated unauthorized message instead of
            // reaching the base servlet's dispatch.
            if (serviceMethod == null) {
                resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                I18nMessages msg = new I18nMessages("com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources",
                        this);
                AngularContentService.sendClientError(req, resp, new ClientMessageException(msg.getMsg("module.masterlogin.unauthorized")));
            } else {
                super.handlePost(req, resp, uri, replace);
            }
        }
    }

}

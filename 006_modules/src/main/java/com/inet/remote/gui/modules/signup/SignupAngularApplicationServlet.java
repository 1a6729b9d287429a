/*
 * Runs the user sign-up flow under "/signup". The service method decides what each request gets. A
 * sign-up result already on the request is shown as a success page. Requests with a "method"
 * parameter, the form page or web-library resources go to the base servlet. A path naming one of
 * the request's authentication descriptions starts a sign-up with that description: by a simulated
 * login from a token, by a basic form, or by the description's own forced login. Anything else
 * reaches handleGet, which serves the sign-up module only when registration is allowed and nobody
 * is logged in.
 */
package com.inet.remote.gui.modules.signup;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.SystemAuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.servlet.NopHttpServletResponse;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.angular.e;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;
import com.inet.usersandgroups.api.ui.fields.user.LoginsUserFieldDefinition;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the user signup.
 *
 */
@InternalApi
public class SignupAngularApplicationServlet extends AngularApplicationServlet {

    private static final I18nMessages MSG =
            new I18nMessages("com.inet.remote.gui.modules.signup.i18n.LanguageResources", SignupAngularApplicationServlet.class);

    /**
     * default constructor
     */
    public SignupAngularApplicationServlet() {
        super("/signup");
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // This is checked before any path handling, so once the login manager reports a result for
        // this request, the success page wins over whatever path was asked for.
        LoginSettings addSignUpModeResult = LoginManager.getAddSignUpModeResult(request);
        if (addSignUpModeResult != null) {
            serveSignupSuccess(addSignUpModeResult, request, response);
            return;
        }

        String uri = request.getPathInfo();
        // The path info is compared with a leading slash here, while handleGet compares the same
        // names without one.
        if (request.getParameter("method") != null
                || (uri != null && ("/signupform.html".equals(uri) || uri.startsWith("/weblib/")))) {
            super.service(request, response);
            return;
        }

        // test if a signup with a provider is requested, provider description is specified in the path
        if (!StringFunctions.isEmpty(uri) && !uri.equals("/")) {
            String loginID = request.getParameter("userid");
            GUID userid = null;
            if (!StringFunctions.isEmpty(loginID)) {//a login id from the user is given but needs to be confirmed for the current provider/authentication
                // A missing or empty parameter leaves userid null for the sign-up calls below.
                userid = GUID.valueOf(loginID);
            }
            List<AuthenticationDescription> descriptions = LoginManager.getAuthenticationDescriptions(request);
            // For example, path info "/ldap1" gives name "ldap1", which must equal a description
            // name exactly.
            String name = uri.substring(1); // uri starts with '/'
            for (AuthenticationDescription authDesc : descriptions) {
                if (name.equals(authDesc.getName())) {
                    String signupToken = request.getParameter("signupToken");
                    if (!StringFunctions.isEmpty(signupToken)) {
                        //is someone set a login data we simulate the login for the required authentication description
                        String auth = "Basic " + Base64.getEncoder().encodeToString(signupToken.getBytes(StandardCharsets.UTF_8));
                        // The wrapper answers only the Authorization header, with the built Basic
                        // value, so the login manager sees the token as if the client had sent it;
                        // for example, token "a:b" becomes "Basic YTpi".
                        request = new HttpServletRequestWrapper(request) {
                            @Override
                            public String getHeader(String headerName) {
                                if ("authorization".equalsIgnoreCase(headerName)) {
                                    return auth;
                                }
                                return super.getHeader(headerName);
                            }
                        };

                        // Sign-up mode is started before the login attempt, and the result is then
                        // read back from the same wrapped request.
                        LoginManager.startAddSignUpMode(request, authDesc, userid);
                        // now try login
                        LoginManager.initHttpRequest(request, new NopHttpServletResponse());
                        addSignUpModeResult = LoginManager.getAddSignUpModeResult(request);
                        if (addSignUpModeResult != null) {
                            serveSignupSuccess(addSignUpModeResult, request, response);
                            return;
                        }
                        // login failed, show login form
                        // set the header that is evaluated by the login page
                        response.addHeader("x-lastformloginsuccessful", "true");
                    }
                    // providers with basic support get the basic signup form, others start their own login
                    if (authDesc.getBasicSupport() != AuthenticationDescription.BasicSupport.No) {
                        // The forward carries the response, which may now hold the failure header,
                        // so the basic form can show the failed attempt.
                        PluginDispatcherServlet.forward("/signupbasic/" + name, request, response);
                    } else {
                        LoginManager.startAddSignUpMode(request, authDesc, userid);
                        LoginManager.forceLogin(authDesc, request, response);
                    }
                    // A matching description always ends the request here; a name that matches
                    // nothing falls through to the base servlet.
                    return;
                }
            }
        }
        super.service(request, response);
    }

    /**
     * Turns the finished sign-up result into JSON for the LOGIN_SETTINGS placeholder and fills the
     * success template into an in-memory buffer. That buffer is then served as HTML stamped with
     * the current time.
     */
    private void serveSignupSuccess(LoginSettings addSignUpModeResult, HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        LoginDescription user = createLoginDescriptionFromSetting(addSignUpModeResult, request);
        Map<String, String> values = new HashMap<>();
        values.put("LOGIN_SETTINGS", new Json().toJson(user));

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        e filter = new e(output, values);
        try (final InputStream is = getClass().getResourceAsStream("/com/inet/remote/gui/modules/signup/signupsuccess.html")) {
            IOFunctions.copyData(is, filter);
            AngularContentService.serveStaticContent(request, response, new ByteArrayInputStream(output.toByteArray()),
                    System.currentTimeMillis(), "text/html", false);
        }
    }

    /**
     * Create a description entry for the specified login to display in the ui.
     *
     * @param login the login
     * @param request the request to use
     * @return the description or <code>null</code> if the login is not based on an authentication description
     */
    public static LoginDescription createLoginDescriptionFromSetting(LoginSettings login, HttpServletRequest request) {
        // All known descriptions are searched, not only those offered for this request.
        List<AuthenticationDescription> descriptions = new ArrayList<>(LoginManager.getAllAuthenticationDescriptions());

        String logintype = login.getLoginSource();
        String loginID = login.getLoginID();

        // provider starts as the login source and stays so for "system"; for any other source it
        // becomes the matching description's provider name. For example, source "ldap1" with a
        // description "ldap1" of provider "ldap" gives provider "ldap" and name "ldap1".
        String provider = logintype;
        AuthenticationDescription ad = null;
        for (AuthenticationDescription desc : descriptions) {
            if ("system".equals(logintype)) {
                // For "system", the first description whose provider is a system provider is
                // taken, whatever its name.
                if (desc.getProvider() instanceof SystemAuthenticationProvider) {
                    ad = desc;
                    break;
                }
            } else if (desc.getName().equals(logintype)) {
                ad = desc;
                provider = desc.getProvider().name();
                break;
            }
        }

        if (ad != null) {
            String name = ad.getName();
            String displayName = ad.getDisplayName();
            String color = ad.getColor();
            // A fresh uid keys this login in the session, and the same uid is set on the returned
            // description, which links the two.
            String uid = GUID.generateNew().toString();
            LoginDescription property =
                    new LoginDescription(provider, name, displayName, color, loginID, login.getDisplayName(), true);
            property.setUid(uid);
            LoginsUserFieldDefinition.putLoginInSession(uid, login);
            return property;
        }
        // No matching description is an error only for anonymous users; a logged-in user gets
        // null.
        if (UserManager.getInstance().getCurrentUserAccountID() == null) {
            throw new ClientMessageException("signup.nomatchingauthentication");
        }
        return null;
    }

    @Override
    public void handleGet(HttpServletRequest req, HttpServletResponse resp, String uri, HashMap<String, String> replace)
            throws IOException {
        if (uri != null && uri.startsWith("weblib/")) {
            // The "weblib/" prefix is stripped before the library lookup.
            AngularContentService.serveLibResource(req, resp, uri.substring("weblib/".length()));
        } else if (uri != null && uri.equals("signupform.html")) {
            // The form is loaded through the class loader with an absolute resource path, and
            // served with the placeholder map and getPathSpec.
            AngularContentService.serveStaticContent(req, resp,
                    getClass().getClassLoader().getResource("com/inet/remote/gui/modules/signup/signupform.html"), replace,
                    getPathSpec(), false);
        } else {
            // Both checks throw before anything is written, so the sign-up module is served only
            // when registration is enabled and no user is logged in.
            if (!LoginManager.isUserCanRegister()) {
                throw new ClientMessageException(MSG.getMsg("signup.disabled"));
            }
            if (UserManager.getInstance().getCurrentUserAccountID() != null) {
                throw new ClientMessageException(MSG.getMsg("signup.alreadyloggedin"));
            }
            ModuleMetaData dashboardModule = new ModuleMetaData(getPath(), getClass().getResource("signup.html"));
            dashboardModule.addJsPath("signupmodule.app.js");
            dashboardModule.setName(MSG.getMsg("module.signup.name"));
            AngularContentService.serveTemplate(req, resp, replace, dashboardModule);
        }
    }

}

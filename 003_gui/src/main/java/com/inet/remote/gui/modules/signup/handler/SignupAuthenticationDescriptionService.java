/*
 * Lists the login methods a browser sign-up page may offer, as provider name, login type, display
 * name and colour. The single service method passes the request's create flag to a static
 * collector, which walks LoginManager's browser authentication descriptions in their given order
 * and drops the ones that cannot be used for sign-up.
 */
package com.inet.remote.gui.modules.signup.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.TokenAuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GetSignupAuthenticationDescriptions service
 */
public class SignupAuthenticationDescriptionService extends ServiceMethod<SignupAuthenticationDescriptionRequest, SignupAuthenticationDescriptionResponse> {

    /**
     * Create signup form description
     *
     * @param request the request
     * @param response the response
     * @param data the data from client
     * @return the description
     * @throws IOException on error
     */
    public SignupAuthenticationDescriptionResponse describeAuthentications(HttpServletRequest request, HttpServletResponse response, SignupAuthenticationDescriptionRequest data) throws IOException {
        // The request's create flag defaults to true, so a request without that flag is filtered
        // as a new-account sign-up.
        List<SignupAuthenticationDescriptionWrapper> authentications = collectAuthenticationDescriptions(request, data.isCreateAccount());
        return new SignupAuthenticationDescriptionResponse(authentications);
    }

    /**
     * Create additional UI login methods.
     *
     * @param request the request
     * @param createAccount true to create an account, false to add it
     * @return the additional UI login methods
     */
    public static List<SignupAuthenticationDescriptionWrapper> collectAuthenticationDescriptions(
            HttpServletRequest request, boolean createAccount) {
        List<SignupAuthenticationDescriptionWrapper> resultList = new ArrayList<>();
        // The result keeps the order in which LoginManager returns the descriptions.
        for (AuthenticationDescription ad : LoginManager.getBrowserAuthenticationDescriptions()) {
            AuthenticationProvider provider = ad.getProvider();
            // Token-based providers are never offered on the sign-up page.
            if (provider instanceof TokenAuthenticationProvider) {
                continue;
            }

            String typeName = ad.getName();
            switch (typeName) {
                // Master and guest logins are always left out, whatever the create flag says.
                case "master":
                case "guest":
                    continue;
                case "product":
                    // The product login is dropped only when an account is being created and
                    // userCanRegister is not "true", ignoring case. A missing setting counts as
                    // "true", so "false" or any other text hides it, while add mode always keeps
                    // it.
                    if (createAccount && !Boolean.parseBoolean(ad.getSettings().getOrDefault("userCanRegister", "true"))) {
                        continue;
                    }
            }
            // Each remaining description becomes one wrapper; the switch has no default branch, so
            // every other type name reaches this line.
            resultList.add(new SignupAuthenticationDescriptionWrapper(provider.name(), typeName, ad.getDisplayName(), ad.getColor()));
        }
        return resultList;
    }

    @Override
    public String getMethodName() {
        return "login_getsignupauthenticationdescriptions";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public SignupAuthenticationDescriptionResponse invoke(HttpServletRequest request, HttpServletResponse response, SignupAuthenticationDescriptionRequest data)  throws IOException{
        return describeAuthentications(request, response, data);
    }
}

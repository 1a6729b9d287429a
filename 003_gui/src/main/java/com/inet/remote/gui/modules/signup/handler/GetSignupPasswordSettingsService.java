package com.inet.remote.gui.modules.signup.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

/**
 * GetSignupPasswordSettings service
 */
public class GetSignupPasswordSettingsService extends ServiceMethod {

    /**
     * Config value for the minimum password length.
     */
    protected static final ConfigValue<Integer> passwordLengthConfig = new ConfigValue<>(new ConfigKey("minimumPasswordLength", "8", Integer.class));

    /**
     * Service invocation
     *
     * @param request  the request
     * @param response the response
     * @param voidObj  input
     * @return the password settings
     * @throws IOException on error
     */
    public GetSignupPasswordSettingsResponse getSignupPasswordSettings(HttpServletRequest request, HttpServletResponse response, Void voidObj) throws IOException {
        return new GetSignupPasswordSettingsResponse(getMinimumPasswordStrength().toString(), getMinimumPasswordLength());
    }

    private static String getProductSetting(String key) {
        // Uses the first description named "product"; null is returned when none exists or the key
        // is unset.
        Optional<AuthenticationDescription> product = LoginManager.getAllAuthenticationDescriptions().stream().filter(authenticationDescription -> "product".equals(authenticationDescription.getName())).findFirst();
        if(product.isPresent()) {
            return product.get().getSettings().get(key);
        }
        return null;
    }

    /**
     * Return the configured minimumPasswordLength, 8 if not set
     *
     * @return the minimum password length
     */
    public static int getMinimumPasswordLength() {
        String value = getProductSetting("minimumPasswordLength");
        // A non-numeric setting makes Integer.valueOf throw NumberFormatException, so the services
        // that read it fail.
        return value == null ? 8 : Integer.valueOf(value);
    }


    /**
     * Return the configured MinimumPasswordStrength, "weak" if not set
     *
     * @return the minimum password strength
     */
    protected static String getMinimumPasswordStrength() {
        String value = getProductSetting("minimumPasswordStrength");
        // The value is passed through unchecked; only a missing setting falls back to "weak".
        return value == null ? "weak" : value;
    }

    @Override
    public String getMethodName() {
        return "login_getsignuppasswordsettings";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object data)  throws IOException{
        return getSignupPasswordSettings(request, response, (Void)data);
    }
}

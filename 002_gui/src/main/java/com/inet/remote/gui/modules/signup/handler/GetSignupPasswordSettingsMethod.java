/*
 * Supplies the minimum password length and strength for sign-up, taken from the settings of the
 * authentication description named "product". getSignupPasswordSettings packs both values into one
 * response for the client. getMinimumPasswordLength is public and static, so the account handlers
 * check submitted passwords against the same value. The defaults 8 and "weak" apply when there is
 * no such description or the key is unset.
 */
package com.inet.remote.gui.modules.signup.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetSignupPasswordSettingsMethod extends ServiceMethod
{
    protected final static ConfigValue<Integer> passwordLengthConfig = new ConfigValue<>( new ConfigKey( "minimumPasswordLength", "8", Integer.class ) );

    /**
     * Get the password settings for register user.
     * 
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @param method null just for the method call
     * @return GetSignupPasswordSettingsResponse in which the settings are.
     * @throws IOException declared by the service method
     */
    public GetSignupPasswordSettingsResponse getSignupPasswordSettings( HttpServletRequest req, HttpServletResponse resp, Void method ) throws IOException
    {
        return new GetSignupPasswordSettingsResponse( getMinimumPasswordStrength().toString(), getMinimumPasswordLength() );
    }

    private static String getProductSetting( String key )
    {
        // Takes the first description named "product" from all descriptions. The result is null
        // when that description or the key is absent.
        Optional<AuthenticationDescription> settings = LoginManager.getAllAuthenticationDescriptions().stream()
                                                                   .filter( description -> "product".equals( description.getName() ) ).findFirst();
        if( settings.isPresent() )
        {
            return settings.get().getSettings().get( key );
        }
        return null;
    }

    public static int getMinimumPasswordLength()
    {
        String length = getProductSetting( "minimumPasswordLength" );
        // The setting is parsed with Integer.valueOf, so "12" gives 12, an absent value gives 8,
        // and a non-numeric value throws NumberFormatException.
        return length == null ? 8 : Integer.valueOf( length );
    }

    protected static String getMinimumPasswordStrength()
    {
        String strength = getProductSetting( "minimumPasswordStrength" );
        return strength == null ? "weak" : strength;
    }

    @Override
    public String getMethodName()
    {
        return "login_getsignuppasswordsettings";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object method ) throws IOException
    {
        // The request object is cast to Void, so only null is accepted without a
        // ClassCastException.
        return getSignupPasswordSettings( req, resp, (Void)method );
    }
}

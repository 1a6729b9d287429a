/*
 * Answers the client's applicationready POST call by returning the global banners for the current
 * user and the given module path, and by setting the HTTP status to 503 when the page is not ready
 * to be used. invoke delegates to handleApplicationReady. That method checks the veto and
 * maintenance state first, then a veto status stored on the request, then the login state for
 * modules that need an authenticated user. Every path ends in loadBanners, so banners are always
 * returned and only the status differs.
 */
package com.inet.remote.gui.angular;

import com.inet.annotations.JsonData;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.authentication.base.TwoFactorManager;
import com.inet.persistence.MaintenanceMode;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.veto.VetoManager;
import com.inet.plugin.veto.VetoStatus;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.globalbanner.GlobalBannerManager;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

/**
 * Service method that must be handled if Angular informs the server that everything is ready
 */
public final class ApplicationReadyHandler extends ServiceMethod<Void, ApplicationReadyHandler.BannerList>
{

    public BannerList handleApplicationReady( HttpServletRequest req, HttpServletResponse resp, Void payload ) throws IOException
    {
        // When modulepath is missing, getModule receives null and returns null, so the login
        // checks are skipped. Banners are looked up with the raw parameter, while getModule strips
        // a trailing slash, for example turning "/x/" into "/x".
        String moduleName = req.getParameter( "modulepath" );
        IModule module = ModuleManager.getInstance().getModule( moduleName );
        // Any maintenance state other than NONE counts like a veto: the response gets 503, but the
        // banners are still returned.
        if( VetoManager.getInstance().isCurrentlyVetoed() || MaintenanceMode.getState() != MaintenanceMode.NONE )
        {
            resp.setStatus( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
        }
        else if( req.getAttribute( VetoStatus.class.getName() ) != null )
        {
            // A VetoStatus object stored as a request attribute under its class name also leads to
            // 503.
            resp.setStatus( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
        }
        else if( UserManager.getInstance().getCurrentUserAccount() == null && module != null )
        {
            // Login handling runs only for an anonymous user on a module that requires a
            // permission or authentication. Other modules fall through to the plain banner load.
            if( module.getRequiredPermission() != null || module.authenticationRequired() )
            {
                LoginProcessor loginProcessor = LoginManager.getLoginProcessor( req.getSession() );
                // A pending login that has an ID, is not for a new user, and runs while a
                // TwoFactorManager is available is treated as waiting for the second factor. In
                // that case 503 is set and forceLogin is not called.
                if( loginProcessor != null && loginProcessor.getLoginID() != null && !loginProcessor.isNewUser()
                    && ServerPluginManager.getInstance().getOptionalInstance( TwoFactorManager.class ) != null )
                {
                    // The login is the second step of two factor authentications, so stay on page
                    resp.setStatus( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                }
                else if( !LoginManager.forceLogin( req, resp ) )
                {
                    // login must not go on, must be handled externally (probably redirected)
                    return loadBanners( moduleName );
                }
                else
                {
                    // forceLogin returned true but no account is current yet, so 503 marks the
                    // login as still in progress.
                    if( UserManager.getInstance().getCurrentUserAccount() == null )
                    {
                        // the login is not completed yet
                        resp.setStatus( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                    }
                    return loadBanners( moduleName );
                }
            }
        }
        return loadBanners( moduleName );
    }

    /**
     * The current account ID is read when this method is called, so a login completed inside
     * forceLogin is already reflected in the banners.
     */
    private BannerList loadBanners( String modulePath )
    {
        return new BannerList( GlobalBannerManager.getInstance().getBanners( UserManager.getInstance().getCurrentUserAccountID(), modulePath ) );
    }

    @Override
    public String getMethodName()
    {
        return "applicationready";
    }

    @Override
    public short getMethodType()
    {
        // Type 1 sets only bit 1, so AngularApplicationServlet.registerMethod puts this method
        // into postMethods and not into getMethods (bit 2).
        return 1;
    }

    @Override
    public BannerList invoke( HttpServletRequest req, HttpServletResponse resp, Void payload ) throws IOException
    {
        return handleApplicationReady( req, resp, payload );
    }

    @JsonData
    public static class BannerList
    {

        /**
         * Serialized into the JSON response as the list GlobalBannerManager returned for this user
         * and path.
         */
        private List<GlobalBannerManager.GlobalBannerDescription> banners;

        /**
         * Creates a new instance.
         * 
         * @param banners banners to send back
         */
        public BannerList( List<GlobalBannerManager.GlobalBannerDescription> banners )
        {
            this.banners = banners;
        }

    }

}

/*
 * Builds the start-up data for the Angular GUI in answer to the "init" POST call. It collects the
 * current user's id, guest and admin state and stored global view settings, then the root
 * application path, then, only if the "ai" plugin is loaded, whether a default AI provider exists
 * and whether each AI feature is enabled and resolvable. invoke only delegates to
 * buildInitResponse, which puts all values into one InitResponse.
 */
package com.inet.remote.gui.angular;

import com.inet.authentication.base.LoginManager;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.PluginServlet;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ai.api.AIProviderManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains the initialization information
 */
@SuppressWarnings("rawtypes")
public final class InitMethod extends ServiceMethod {

    /**
     * Evaluated once, when the class is initialized, so a plugin that is loaded later does not
     * change it.
     */
    private static final boolean aiPluginLoaded = ServerPluginManager.getInstance().isPluginLoaded( "ai" );

    /**
     * Creates the {@link InitResponse} for the angular GUI
     *
     * @param req the request
     * @param resp the response
     * @param payload the data object from a previous deserialization
     * @return the data object that shall be transferred to the client
     * @throws IOException if deserialization could not be executed or the client disconnected
     */
    public InitResponse buildInitResponse( HttpServletRequest req, HttpServletResponse resp,
                                           Void payload )
            throws IOException {
        // Defaults that are sent when there is no current user: an empty id, both flags false and
        // no settings.
        String userid = "";
        boolean isGuest = false;
        boolean isAdmin = false;
        String globalUserViewSettings = null;
        UserManager userManager = UserManager.getInstance();
        UserAccount userAccount = userManager.getCurrentUserAccount();
        if( userAccount != null ) {
            userid = userAccount.getID().toString();
            isGuest = userAccount.getAccountType() == UserAccountType.Guest;
            // Admin here means having the CONFIGURATION permission.
            isAdmin = SystemPermissionChecker.checkAccess( Permission.CONFIGURATION );

            // The key is the one used by SaveGlobalUserViewSettingsService, and a null stream
            // means nothing has been stored for this user.
            try (InputStream in =
                         userManager.getBinaryData( userAccount.getID(), SaveGlobalUserViewSettingsService.globalUserViewSettingsKey )) {
                if( in != null ) {
                    globalUserViewSettings = IOFunctions.readString( in, StandardCharsets.UTF_8 );
                    // An empty stored value is sent as null, the same as no value.
                    if( StringFunctions.isEmpty( globalUserViewSettings ) ) {
                        globalUserViewSettings = null;
                    }
                }
            } catch( Throwable e ) {
                // Any failure while reading the settings is only logged, and the response is still
                // built.
                RemoteGuiServerPlugin.LOGGER.error( e );
            }
        }

        // Used when no root servlet is found for the request.
        String rootAppPath = "/start";
        PluginServlet rootServlet = PluginDispatcherServlet.getRootServlet( req );
        if( rootServlet != null ) {
            rootAppPath = rootServlet.getPathSpec();
        }

        // AtomicBoolean serves as a mutable holder because the anonymous class can only capture
        // effectively final locals; all flags stay false when the AI plugin is not loaded.
        AtomicBoolean aiAvailable = new AtomicBoolean( false ),
                aiSuggestAvailable = new AtomicBoolean( false ),
                aiSummarizeAvailable = new AtomicBoolean( false ),
                aiRewriteAvailable = new AtomicBoolean( false ),
                aiAdhocAvailable = new AtomicBoolean( false ),
                aiKbEntryAvailable = new AtomicBoolean( false );
        if( aiPluginLoaded ) {
            // run() is called directly on this thread, so every flag is set before the response is
            // built.
            new Runnable() {

                @Override
                public void run() {
                    AIProviderManager aiProviderManager = AIProviderManager.getInstance();
                    // Set only from whether a default provider exists, separately from the
                    // per-feature flags below.
                    aiAvailable.set( aiProviderManager.getDefaultAIProvider() != null );
                    final Configuration configuration = ConfigurationManager.getInstance().getCurrent();
                    String aiSuggestActive = configuration.get( "ai.ticketlist.suggest.active" );
                    String aiSuggestManualProvider = configuration.get( "ai.ticketlist.suggest.manualprovider" );
                    String aiSummarizeActive = configuration.get( "ai.ticketlist.summarize.active" );
                    String aiSummarizeManualProvider = configuration.get( "ai.ticketlist.summarize.manualprovider" );
                    String aiRewriteActive = configuration.get( "ai.ticketlist.rewrite.active" );
                    String aiRewriteManualProvider = configuration.get( "ai.ticketlist.rewrite.manualprovider" );
                    String aiAdhocActive = configuration.get( "ai.adhoc.active" );
                    String aiAdhocManualProvider = configuration.get( "ai.adhoc.manualprovider" );
                    String aiKbEntryActive = configuration.get( "ai.ticketlist.kbentry.active" );
                    String aiKbEntryManualProvider = configuration.get( "ai.ticketlist.kbentry.manualprovider" );
                    // Each feature has an ".active" switch and a ".manualprovider" setting, and
                    // both go to isProviderAvailable.
                    aiSuggestAvailable.set( isProviderAvailable( aiProviderManager, aiSuggestActive,
                                                                 aiSuggestManualProvider ) );
                    aiSummarizeAvailable.set( isProviderAvailable( aiProviderManager, aiSummarizeActive,
                                                                   aiSummarizeManualProvider ) );
                    aiRewriteAvailable.set(
                            isProviderAvailable( aiProviderManager, aiRewriteActive, aiRewriteManualProvider ) );
                    aiAdhocAvailable.set( isProviderAvailable( aiProviderManager, aiAdhocActive, aiAdhocManualProvider ) );
                    aiKbEntryAvailable.set(
                            isProviderAvailable( aiProviderManager, aiKbEntryActive, aiKbEntryManualProvider ) );
                }
            }.run();
        }
        // The arguments are positional and many are booleans, so their order must match the
        // InitResponse constructor exactly; hasGuestAccount comes from LoginManager, while isGuest
        // is the current account's type.
        return new InitResponse( ServerPluginManager.getInstance().getLoadedPlugins(),
                                 ConfigurationManager.isRecoveryMode(), userid, LoginManager.isGuestAccount(),
                                 isGuest, isAdmin, aiAvailable.get(), aiSuggestAvailable.get(),
                                 aiSummarizeAvailable.get(), aiRewriteAvailable.get(), aiAdhocAvailable.get(),
                                 aiKbEntryAvailable.get(), RemoteGuiServerPlugin.serverSessionUID,
                                 globalUserViewSettings, rootAppPath );
    }

    /**
     * A missing switch (null) counts as on, as does "true" in any case; for example "false" or
     * "no" returns false without asking the manager, otherwise the result is whether
     * resolveCommunicator returns a communicator for the manual provider.
     */
    private static boolean isProviderAvailable( AIProviderManager aiProviderManager, String active, String manualProvider) {
        // global activated?
        if( active == null || Boolean.parseBoolean( active ) ) {
            return  aiProviderManager.resolveCommunicator( manualProvider ) != null;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        return "init";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType() {
        return POST;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object payload ) throws IOException {
        // The payload is only passed along as Void; buildInitResponse does not read it.
        return buildInitResponse( req, resp, (Void)payload );
    }
}

/*
 * Registers two temporary modules, /alpha and /beta, as dynamic extensions and reads their order
 * back from loadModules for two logged-in clients. order keeps only these two paths from the
 * reply, so other modules do not change the lists compared. Saving a new order as one user changes
 * only that user's list. The finally block unregisters both modules even when a check fails, so
 * later tests do not see them.
 */
package com.inet.remote.gui.modules.start;

import static com.inet.host.TestHost.login;
import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;
import com.inet.id.GUID;
import com.inet.lib.util.PasswordHashing;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.IModule;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The start page lists the modules, saves the order of one user and clears the browser cache, over
 * HTTP against the started host.
 */
public class StartPageTest {

    /**
     * An anonymous StartModule that overrides only path, name and the internal flag and inherits
     * everything else.
     */
    private static IModule module( String path, String name ) {
        return new StartModule() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isInternal() {
                return false;
            }
        };
    }

    /** The paths of the two test modules in the order that loadModules lists them. */
    private static List<String> order( HttpClient client ) throws Exception {
        String modules = send( client, post( "/start/?method=loadModules", null ) ).body();
        // Collects path fields equal to exactly /alpha or /beta, in reply order. An empty list
        // means neither module was listed.
        return Pattern.compile( "\"path\":\"(/alpha|/beta)\"" ).matcher( modules ).results().map( m -> m.group( 1 ) ).collect( Collectors.toList() );
    }

    @Test
    void eachUserKeepsTheModuleOrder() throws Exception {
        HttpClient admin = TestHost.newClient(), user = TestHost.newClient();
        login( admin, "admin", "adminadmin" );
        // A second Standard account, created straight through the user manager with a hashed
        // password, so that the user client logs in separately from admin.
        UserManager.getInstance().createUserAccount( GUID.generateNew(), UserAccountType.Standard, "Start user",
                                                     new LoginSettings( "product", "startuser", PasswordHashing.hash( "startuser".toCharArray() ) ) );
        login( user, "startuser", "startuser" );
        IModule alpha = module( "/alpha", "Alpha" ), beta = module( "/beta", "Beta" );
        DynamicExtensionManager.getInstance().register( IModule.class, alpha );
        DynamicExtensionManager.getInstance().register( IModule.class, beta );
        try {
            // Before any save, the user sees alpha before beta.
            assertEquals( List.of( "/alpha", "/beta" ), order( user ) );
            // priorityModules carries the new order and otherModules is left empty.
            send( user, post( "/start/?method=saveModules", "{\"priorityModules\":[\"/beta\",\"/alpha\"],\"otherModules\":[]}" ) );
            assertEquals( List.of( "/beta", "/alpha" ), order( user ) );
            // The admin's order is unchanged, which shows that the saved order belongs to one
            // user.
            assertEquals( List.of( "/alpha", "/beta" ), order( admin ) );
            // Clear-Site-Data values are quoted strings, so the expected header value includes the
            // quotes.
            assertEquals( "\"cache\"", send( user, request( "/start/?method=clearcache" ) ).headers().firstValue( "Clear-Site-Data" ).orElse( "" ) );
        } finally {
            DynamicExtensionManager.getInstance().unregister( IModule.class, alpha );
            DynamicExtensionManager.getInstance().unregister( IModule.class, beta );
        }
    }
}

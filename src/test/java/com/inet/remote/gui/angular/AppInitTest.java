package com.inet.remote.gui.angular;

import static com.inet.host.TestHost.login;
import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;
import com.inet.id.GUID;
import com.inet.remote.gui.globalbanner.GlobalBanner;
import com.inet.remote.gui.globalbanner.GlobalBannerManager;

/**
 * The calls of every page after it is loaded: init with the stored view settings of the user, and
 * applicationready with the global banners, over HTTP against the started host.
 */
public class AppInitTest {

    private final GlobalBanner banner = new GlobalBanner() {
        @Override
        public String getExtensionName() {
            return "testbanner";
        }

        @Override
        public String getText() {
            return "Maintenance tonight";
        }

        @Override
        public BannerType getBannerType() {
            return BannerType.warning;
        }

        @Override
        public boolean isAvailableForUser( GUID accountID ) {
            return true;
        }

        @Override
        public boolean isVisibleInApp( String appIdentifier ) {
            return "/start".equals( appIdentifier );
        }

        @Override
        public BannerLink getLink() {
            return null;
        }
    };

    @Test
    void initReturnsSavedViewSettingsAndApplicationReadyTheBanners() throws Exception {
        HttpClient client = TestHost.newClient();
        login( client, "admin", "adminadmin" );
        send( client, post( "/start/?method=saveglobaluserviewsettings", "{\"globalUserViewSettings\":\"{\\\"density\\\":\\\"compact\\\"}\"}" ) );
        String init = send( client, post( "/start/?method=init", null ) ).body();
        assertTrue( init.contains( "\"globalUserViewSettings\":\"{\\\"density\\\":\\\"compact\\\"}\"" ), init );

        GlobalBannerManager.getInstance().registerGlobalBanner( banner );
        try {
            String ready = send( client, post( "/start/?method=applicationready&modulepath=/start", null ) ).body();
            assertTrue( ready.contains( "\"text\":\"Maintenance tonight\"" ), ready );
        } finally {
            GlobalBannerManager.getInstance().unregisterGlobalBanner( "testbanner" );
        }
    }
}

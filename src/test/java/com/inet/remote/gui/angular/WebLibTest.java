package com.inet.remote.gui.angular;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.inet.file.CombinedFileDescription;
import com.inet.host.TestHost;
import com.inet.plugin.ServerPluginManager;

/**
 * The registered web library bundles, the HugeRTE language and the help key navigation texts.
 */
public class WebLibTest {

    private final HttpClient client = TestHost.newClient();

    @Test
    void registeredBundlesServe() throws Exception {
        TestHost.get();
        for( CombinedFileDescription bundle : ServerPluginManager.getInstance().get( CombinedFileDescription.class ) ) {
            // the emoji data comes with the emoji picker's data files, which the repository lacks
            if( "remotegui".equals( bundle.getAppKey() ) && !"emojidata.js".equals( bundle.getName() ) ) {
                assertEquals( 200, send( client, request( "/weblib/" + bundle.getName() ) ).statusCode(), bundle.getName() );
            }
        }
    }

    @Test
    void hugerteLanguageAndHelpKeynavAnswer() throws Exception {
        for( String path : new String[] { "/start/?method=hugerte_language&lang=de", "/start/weblib/plugins/help/js/i18n/keynav/de.js" } ) {
            HttpResponse<String> response = send( client, request( path ) );
            assertEquals( 200, response.statusCode(), path );
            assertEquals( "application/x-javascript; charset=utf-8", response.headers().firstValue( "Content-Type" ).orElse( "" ), path );
        }
    }
}

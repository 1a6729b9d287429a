package com.inet.remote.gui.angular;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // Starting the host registers the plug-ins, so the bundle list is complete before it is
        // read.
        TestHost.get();
        for( CombinedFileDescription bundle : ServerPluginManager.getInstance().get( CombinedFileDescription.class ) ) {
            // the emoji data comes with the emoji picker's data files, which the repository lacks
            if( "remotegui".equals( bundle.getAppKey() ) && !"emojidata.js".equals( bundle.getName() ) ) {
                // Only the bundles of the remotegui app are checked.
                assertEquals( 200, send( client, request( "/weblib/" + bundle.getName() ) ).statusCode(), bundle.getName() );
            }
        }
    }

    @Test
    void hugerteLanguageAndHelpKeynavAnswer() throws Exception {
        // Each row holds a path, followed by the texts its body must contain.
        String[][] answers = {
            // the "de" pack's texts, with the bundle's text where the bundle has the key
            { "/start/?method=hugerte_language&lang=de-DE", "hugerte.addI18n(\"de-DE\",", "\"Bold\":\"Fett\"", "\"Insert/edit link\":\"Insert/edit link\"" },
            { "/start/weblib/plugins/help/js/i18n/keynav/de.js", "Tastaturnavigation" },
            { "/start/weblib/plugins/help/js/i18n/keynav/fr.js", "Keyboard navigation" } };
        for( String[] answer : answers ) {
            HttpResponse<String> response = send( client, request( answer[0] ) );
            assertEquals( 200, response.statusCode(), answer[0] );
            // All three answers are JavaScript in UTF-8, not plain text or JSON.
            assertEquals( "application/x-javascript; charset=utf-8", response.headers().firstValue( "Content-Type" ).orElse( "" ), answer[0] );
            for( int i = 1; i < answer.length; i++ ) {
                assertTrue( response.body().contains( answer[i] ), response.body() );
            }
        }
    }
}

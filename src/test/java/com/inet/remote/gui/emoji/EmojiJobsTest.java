/*
 * Exercises the emoji picker's HTTP methods for built-in emojis and for a custom one. Custom
 * emojis are not posted over HTTP. They are saved through the configuration provider directly,
 * with the same validation steps as the settings screen, and then looked up through the picker
 * methods and the getemoji image request. The backup test writes a maintenance backup to a
 * temporary folder, deletes the emoji and restores the folder, using the status of getemoji to see
 * whether the emoji exists. Each test uploads its own shortname.
 */
package com.inet.remote.gui.emoji;

import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.host.TestHost;
import com.inet.maintenance.server.MaintenanceServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.structure.CustomEmojiConfigStructureProvider;
import com.inet.remote.gui.structure.CustomEmojiUploadItemListConfigProperty;

/**
 * The emoji picker over HTTP, with a custom emoji uploaded as the configuration screen does, and
 * the backup and restore of the custom emojis through the maintenance plug-in.
 */
public class EmojiJobsTest {

    /**
     * One client without a login serves every HTTP call of the class; none of the requests here
     * logs in.
     */
    private final HttpClient client = TestHost.newClient();

    /**
     * Uploads one SVG as the configuration screen does: the add dialog and the category are
     * validated, then the list with the new emoji is saved.
     */
    private static void upload( String shortname ) throws Exception {
        // The host is fetched first because the provider and the configuration manager are used
        // directly here, not through a request.
        TestHost.get();
        // The smallest SVG document, encoded as a base64 data URL; this is the form the emojidata
        // value takes in both validations and in the saved list.
        String svg = "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString( "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes( StandardCharsets.UTF_8 ) );
        CustomEmojiConfigStructureProvider provider = CustomEmojiConfigStructureProvider.INSTANCE;
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        // The single-emoji check and the category check add to the same messages list, so the zero
        // count below covers both.
        provider.validate( CustomEmojiUploadItemListConfigProperty.ADD_EMOJI + CustomEmojiUploadItemListConfigProperty.KEY, messages, new ArrayList<>(),
                           settings( Map.of( "shortname", shortname, "emojidata", svg ) ) );
        // The list holds just this emoji, as a JSON array of shortname and emojidata pairs. It is
        // validated and then saved under the list key.
        String list = "[{\"shortname\":\"" + shortname + "\",\"emojidata\":\"" + svg + "\"}]";
        ConfigStructureSettings settings = settings( Map.of( CustomEmojiUploadItemListConfigProperty.KEY, list ) );
        provider.validate( CustomEmojiConfigStructureProvider.CATEGORY_EMOJI, messages, new ArrayList<>(), settings );
        assertEquals( 0, messages.size() );
        provider.save( CustomEmojiUploadItemListConfigProperty.KEY, list, settings );
    }

    /**
     * Wraps the values in settings over the current configuration with the English locale.
     */
    private static ConfigStructureSettings settings( Map<String, String> values ) {
        return new ConfigStructureSettings( ConfigurationManager.getInstance().getCurrent(), Locale.ENGLISH, values );
    }

    /**
     * Requests the image of one emoji and returns only the status code. Callers pass either
     * emojiname=:name: or emojicode=$name.
     */
    private int emojiStatus( String query ) throws Exception {
        return send( client, request( "/start/?method=getemoji&" + query ) ).statusCode();
    }

    @Test
    void pickerListsSearchesAndServesEmojis() throws Exception {
        assertTrue( send( client, request( "/start/weblib/emojidata.js" ) ).body().contains( "\"penguin\":\"1f427\"" ) );
        assertTrue( send( client, post( "/start/?method=emojiselector_getcategories", null ) ).body().contains( "\"categoryIcon\":\":penguin:\"" ) );
        String animals = send( client, post( "/start/?method=emojiselector_getemojisofcategory", "{\"categoryKey\":\"Animals & Nature\"}" ) ).body();
        assertTrue( animals.contains( "[\"penguin\"]" ) && animals.contains( "[\"dog\"]" ), animals );
        // A search by part of a word: "smil" matches two emojis in all, with smile among them.
        String found = send( client, post( "/start/?method=emojiselector_getemojisofcategory", "{\"searchTerm\":\"smil\"}" ) ).body();
        assertTrue( found.contains( "[\"smile\"]" ) && found.contains( "\"totalMatches\":2" ), found );
        // The recent category is filled from the names the client sends, so coffee comes back as
        // sent.
        String recent = send( client, post( "/start/?method=emojiselector_getemojisofcategory", "{\"categoryKey\":\"Recently Used\",\"recentlyUsedNames\":[\"coffee\"]}" ) ).body();
        assertTrue( recent.contains( "[\"coffee\"]" ), recent );
        assertEquals( 200, emojiStatus( "emojiname=:penguin:" ) );
    }

    @Test
    void uploadedCustomEmojiShowsInThePicker() throws Exception {
        upload( "party_cat" );
        assertTrue( send( client, post( "/start/?method=emojiselector_getcategories", null ) ).body().contains( "\"categoryKey\":\"custom\"" ) );
        // The uploaded emoji gets its own "custom" category and is also found by a partial search
        // for party.
        assertTrue( send( client, post( "/start/?method=emojiselector_getemojisofcategory", "{\"categoryKey\":\"custom\"}" ) ).body().contains( "[\"party_cat\"]" ) );
        assertTrue( send( client, post( "/start/?method=emojiselector_getemojisofcategory", "{\"searchTerm\":\"party\"}" ) ).body().contains( "[\"party_cat\"]" ) );
        assertEquals( 200, emojiStatus( "emojiname=:party_cat:" ) );
    }

    @Test
    void customEmojiComesBackFromTheBackup() throws Exception {
        upload( "saved_cat" );
        Path backup = Files.createTempDirectory( "backup" );
        MaintenanceServerPlugin.backup( ServerPluginManager.getInstance(), backup );
        EmojiData.deleteCustomEmoji( "saved_cat" );
        // After deletion the emoji code answers 404, so the 200 after the restore shows the emoji
        // came back from the backup folder.
        assertEquals( 404, emojiStatus( "emojicode=$saved_cat" ) );
        MaintenanceServerPlugin.restore( ServerPluginManager.getInstance(), backup );
        assertEquals( 200, emojiStatus( "emojicode=$saved_cat" ) );
    }
}

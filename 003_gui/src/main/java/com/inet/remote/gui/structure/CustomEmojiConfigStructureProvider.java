/*
 * Supplies the configuration structure for custom emojis: inside the emoji category it adds one
 * property group holding a sortable list of uploaded emojis, checks input and applies changes. The
 * list is read from the pending changed value, a JSON array of EmojiEntry, or else from the stored
 * custom emojis in EmojiData. validate handles two keys: the add-emoji dialog, checking one new
 * short name and its SVG data, and the emoji category, checking the whole pending list for
 * duplicate or predefined names. save compares the pending list with the stored one, deletes
 * stored entries that are gone or changed, and writes the pending entries and their order to
 * EmojiData.
 */
package com.inet.remote.gui.structure;

import com.inet.annotations.InternalApi;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.emoji.EmojiData;
import com.inet.remote.gui.structure.CustomEmojiUploadItemListConfigProperty.EmojiEntry;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link com.inet.config.structure.provider.StructureProvider} for the "Emoji"-Settings
 */
@InternalApi
public class CustomEmojiConfigStructureProvider extends AbstractStructureProvider
{
    /**
     * Group key that represents the custom emoji uploads
     */
    public static final String GROUP_CUSTOMUPLOADS = "emoji.custom.uploads";

    /**
     * The key of the category this provider is for.
     */
    public static final String CATEGORY_EMOJI = "category.emoji";

    /**
     * Instance of this provider
     */
    public static final CustomEmojiConfigStructureProvider INSTANCE = new CustomEmojiConfigStructureProvider();

    /**
     * Contributes no groups; addCategoriesTo adds nothing either, so this provider only fills the
     * emoji category.
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // no groups
    }

    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // no categories to add here
    }

    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // Only the emoji category has an icon; every other key gets null.
        switch( categoryKey )
        {
            case CATEGORY_EMOJI:
                return getClass().getResource( "emoji_48.svg" );
            default:
        }
        return null;
    }

    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> configPropertyGroups, @Nonnull String categoryKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        switch( categoryKey )
        {
            case CATEGORY_EMOJI:
                // The group is ordered with the number 100 and labelled by translating its own
                // key.
                configPropertyGroups.add( new ConfigPropertyGroup( 100, GROUP_CUSTOMUPLOADS, translate( settings, GROUP_CUSTOMUPLOADS ) ) );
                break;
            default:
        }
    }

    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String propertyGroupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        switch( propertyGroupKey )
        {
            case GROUP_CUSTOMUPLOADS:
            {
                // loadOriginal is false, so the list shows pending unsaved edits when there are
                // any.
                configProperties.add( new CustomEmojiUploadItemListConfigProperty( this, loadEmojiEntries( settings, false ), settings ) );
                break;
            }
            default:
        }
    }

    /**
     * Returns the custom emojis either as stored or as currently edited; loadOriginal true always
     * returns the stored ones.
     */
    private List<EmojiEntry> loadEmojiEntries( ConfigStructureSettings settings, boolean loadOriginal )
    {
        String uploadValue;
        // The assignment in the condition reads the changed value only when loadOriginal is false;
        // a null or empty value falls back to the stored emojis.
        if( loadOriginal || ( uploadValue = settings.getChangedValue( CustomEmojiUploadItemListConfigProperty.KEY ) ) == null || StringFunctions.isEmpty( uploadValue ) )
        {
            return EmojiData.getCustomEmojis().stream().map( d -> {
                // Each stored emoji becomes an SVG data URL, the same form that validate requires
                // for uploads.
                String emojiImage = IOFunctions.getDataUrlString( "image/svg+xml", d.getBytes() );
                return new EmojiEntry( d.getName(), emojiImage );
            } ).collect( Collectors.toList() );
        }
        // Parses the pending JSON array into EmojiEntry objects using the parameterized type
        // ArrayList of EmojiEntry.
        return new Json().fromJson( uploadValue, new JsonParameterizedType( ArrayList.class, new Type[] { EmojiEntry.class } ) );
    }

    @Override
    public void validate( @Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> messages, @Nonnull ArrayList<ConfigConditionAction> conditions, @Nonnull ConfigStructureSettings settings )
    {
        // This key is the one given to the add-emoji dialog in
        // CustomEmojiUploadItemListConfigProperty, so these checks run for that dialog's fields.
        if( ( CustomEmojiUploadItemListConfigProperty.ADD_EMOJI + CustomEmojiUploadItemListConfigProperty.KEY ).equals( categoryKey ) )
        {
            ConfigValidator validator = new ConfigValidator( messages, settings );
            // checkNotEmpty reports an empty field itself; the format checks run only on a
            // non-empty value.
            if( validator.checkNotEmpty( CustomEmojiUploadItemListConfigProperty.PROPERTY_SHORTNAME ) )
            {
                String shortname = settings.getValue( CustomEmojiUploadItemListConfigProperty.PROPERTY_SHORTNAME );
                // Allows lower-case letters, digits and the listed signs only: "party_cat" passes,
                // "Party Cat" fails because of the capitals and the space.
                if( !shortname.matches( "[a-z0-9-_]+" ) )
                {
                    messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                           translate( settings, "customemoji.shortname.invalid" ),
                                                           CustomEmojiUploadItemListConfigProperty.PROPERTY_SHORTNAME ) );
                }
                else if( EmojiData.getEmojiDescriptionsMap().entrySet().stream().anyMatch(
                        e -> !e.getKey().startsWith( "$" )
                             && e.getValue().getNames() != null
                             && e.getValue().getNames().contains( shortname ) ) )
                {
                    // Descriptions whose key starts with "$" are skipped; any other emoji listing
                    // the name among its names makes it taken. The match is case-sensitive.
                    messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                           translate( settings, "customemoji.shortname.predefined", shortname ),
                                                           CustomEmojiUploadItemListConfigProperty.PROPERTY_SHORTNAME ) );
                }
            }
            if( validator.checkNotEmpty( CustomEmojiUploadItemListConfigProperty.PROPERTY_EMOJIDATA ) )
            {
                Object emojiData = settings.getValue( CustomEmojiUploadItemListConfigProperty.PROPERTY_EMOJIDATA );
                // Only a base64 SVG data URL is accepted; plain file content or another image type
                // is rejected.
                if( !emojiData.toString().startsWith( "data:image/svg+xml;base64," ) )
                {

                    messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                           translate( settings, "customemoji.emojidata.nosvg" ),
                                                           CustomEmojiUploadItemListConfigProperty.PROPERTY_EMOJIDATA ) );
                }
            }
        }
        // For the category the whole pending list is checked, including entries added or renamed
        // since the last save.
        if( CATEGORY_EMOJI.equals( categoryKey ) )
        {
            List<EmojiEntry> uploadedEmojis = loadEmojiEntries( settings, false );
            HashSet<String> checkedShortnames = new HashSet<>();
            for( EmojiEntry entry : uploadedEmojis )
            {
                // The set stops a short name from being reported twice: for "a", "b", "a" the
                // count for "a" is 2, one message is added, and the second "a" is skipped.
                if( checkedShortnames.contains( entry.shortname ) )
                {
                    continue;
                }
                checkedShortnames.add( entry.shortname );
                // Duplicates are counted ignoring case, so "Cat" and "cat" count as the same name.
                if( uploadedEmojis.stream().filter( e -> e.shortname.equalsIgnoreCase( entry.shortname ) ).count() > 1 )
                {
                    messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                           translate( settings, "customemoji.shortname.duplicate", entry.shortname ),
                                                           CustomEmojiUploadItemListConfigProperty.KEY ) );
                }
                else if( EmojiData.getEmojiDescriptionsMap().entrySet().stream().anyMatch(
                        e -> !e.getKey().startsWith( "$" )
                             && e.getValue().getNames() != null
                             && e.getValue().getNames().contains( entry.shortname ) ) )
                {
                    // Same predefined-name check as in the dialog, attached to the list property
                    // so the message shows on the list.
                    messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                           translate( settings, "customemoji.shortname.predefined", entry.shortname ),
                                                           CustomEmojiUploadItemListConfigProperty.KEY ) );
                }
            }
        }
    }

    @Override
    public ConfigStructure.SaveState save( String key, String value, @Nonnull ConfigStructureSettings settings )
    {
        if( CustomEmojiUploadItemListConfigProperty.KEY.equals( key ) )
        {
            List<EmojiEntry> uploadedEmojis = loadEmojiEntries( settings, false );
            List<EmojiEntry> originallyUploadedEmojis = loadEmojiEntries( settings, true );
            // The order is taken before the lists are trimmed, so it holds every pending short
            // name and the indexes refer to the full list.
            List<String> order = uploadedEmojis.stream().map( d -> d.shortname ).collect( Collectors.toList() );
            // keep only the changed entries in both lists
            originallyUploadedEmojis.removeIf( uploadedEmojis::contains );
            uploadedEmojis.removeIf( originallyUploadedEmojis::contains );
            // Deletion runs before saving, so an emoji whose data changed under the same name is
            // removed and then written anew; in the example a is deleted and then saved with index
            // 1 from the order b, a.
            originallyUploadedEmojis.forEach( d -> EmojiData.deleteCustomEmoji( d.shortname ) );
            uploadedEmojis.forEach( d -> EmojiData.saveCustomEmoji( d.shortname, d.emojidata, order.indexOf( d.shortname ) ) );
            EmojiData.saveCustomSortOrder( order );

            // SAVE reports the key as handled here; every other key goes to the default handling.
            return ConfigStructure.SaveState.SAVE;
        }

        return super.save( key, value, settings );
    }
}

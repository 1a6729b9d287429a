/*
 * Describes the custom emoji list in the configuration: an item list of EmojiEntry values,
 * manually sortable, with one row action that opens an add dialog. The dialog is a category keyed
 * ADD_EMOJI + KEY with one group holding a short name text field and an SVG file upload.
 * CustomEmojiConfigStructureProvider validates those fields under the same key and saves the list
 * under KEY. EmojiEntry compares short name and image data together, which the provider's save
 * relies on to find entries that were removed or changed.
 */
package com.inet.remote.gui.structure;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigRowAction;
import com.inet.config.structure.model.FileUploadConfigProperty;
import com.inet.config.structure.model.ItemListConfigProperty;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Item list property for the uploaded custom emojis.
 */
@JsonData
public class CustomEmojiUploadItemListConfigProperty extends ItemListConfigProperty
{
    /**
     * Prefix joined with KEY to form the key of the add action and its dialog,
     * "addemojicustom.emoji.upload".
     */
    public static final String ADD_EMOJI          = "addemoji";

    /**
     * Key of the list property; the provider's save handles this key and reads its changed value
     * as JSON.
     */
    public static final String KEY                = "custom.emoji.upload";

    /**
     * Field key for the short name in the add dialog; validate checks it for allowed characters
     * and predefined names.
     */
    public static final String PROPERTY_SHORTNAME = "shortname";

    /**
     * Field key for the uploaded image, which validate requires to be a base64 SVG data URL.
     */
    public static final String PROPERTY_EMOJIDATA = "emojidata";

    public CustomEmojiUploadItemListConfigProperty( @Nonnull AbstractStructureProvider provider, List<EmojiEntry> entries, @Nonnull ConfigStructureSettings settings )
    {
        // The list is ordered with the number 100, rendered by the "ItemListCustomEmojiUpload"
        // type and labelled with the group's translated name.
        super( 100, KEY, "ItemListCustomEmojiUpload", entries,
               provider.translate( settings, CustomEmojiConfigStructureProvider.GROUP_CUSTOMUPLOADS ), getRowAction( provider, settings ) );
        // Sorting matters because the provider's save stores each entry with its index in the list
        // order.
        setManuallySortable( true );
    }

    /**
     * Creates the row action with the dialog to add a new emoji.
     */
    @Nonnull
    private static ConfigRowAction[] getRowAction( @Nonnull AbstractStructureProvider provider, @Nonnull ConfigStructureSettings settings )
    {
        // The action and the dialog category share the key ADD_EMOJI + KEY, the same key that
        // validate matches.
        ConfigAction action = new ConfigAction( ADD_EMOJI + KEY, provider.translate( settings, "customemoji.addemoji" ) );
        ConfigCategory category = new ConfigCategory( 0, ADD_EMOJI + KEY, provider.translate( settings, "customemoji.addemoji" ), "system-emoji" );
        ArrayList<ConfigPropertyGroup> groups = new ArrayList<>();
        // The group key links the group to its property list in the map below, so both places must
        // use the same string.
        groups.add( new ConfigPropertyGroup( 0, "customemoji.add.group" ) );
        HashMap<String, List<ConfigProperty>> properties = new HashMap<>();
        List<ConfigProperty> groupProperties = new ArrayList<>();
        properties.put( "customemoji.add.group", groupProperties );
        // The short name field is a simple text field with an empty default value.
        groupProperties.add( new ConfigProperty( 100, PROPERTY_SHORTNAME, "SimpleText",
                                                 provider.translate( settings, "customemoji.shortname" ), "",
                                                 provider.translate( settings, "customemoji.shortname.tooltip" ),
                                                 provider.translate( settings, "customemoji.shortname.placeholder" ) ) );
        // The upload field is limited to the "image/svg+xml" type, matching the data URL prefix
        // that validate checks.
        groupProperties.add( new FileUploadConfigProperty( 200, PROPERTY_EMOJIDATA, null,
                                                           provider.translate( settings, "customemoji.emojidata" ),
                                                           provider.translate( settings, "customemoji.emojidata.placeholder" ),
                                                           provider.translate( settings, "customemoji.emojidata.tooltip" ), "image/svg+xml" ) );
        ConfigRowAction[] actions = new ConfigRowAction[1];
        actions[0] = new ConfigRowAction( action, null, category, groups, properties, new ArrayList<>() );
        return actions;
    }

    /**
     * A single custom emoji with its short name and its image data.
     */
    @JsonData
    public static class EmojiEntry
    {
        /**
         * Package-private so the provider can read both fields directly.
         */
        String shortname;

        /**
         * The image as a data URL string; stored emojis are loaded in the
         * "data:image/svg+xml;base64," form.
         */
        String emojidata;

        @SuppressWarnings( "unused" )
        private EmojiEntry()
        {
        }

        public EmojiEntry( String shortname, String emojidata )
        {
            this.shortname = shortname;
            this.emojidata = emojidata;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Combines both fields with the factor 31, counting null as 0, so entries equal under
            // equals also hash alike.
            result = prime * result + ( emojidata == null ? 0 : emojidata.hashCode() );
            result = prime * result + ( shortname == null ? 0 : shortname.hashCode() );
            return result;
        }

        @Override
        public boolean equals( Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            if( obj == null )
            {
                return false;
            }
            // Classes must match exactly, so an instance of a subclass is never equal to an
            // EmojiEntry.
            if( getClass() != obj.getClass() )
            {
                return false;
            }
            EmojiEntry other = (EmojiEntry)obj;
            // Both fields are compared null-safely; two entries with null data and the same short
            // name are equal.
            if( emojidata == null )
            {
                if( other.emojidata != null )
                {
                    return false;
                }
            }
            else if( !emojidata.equals( other.emojidata ) )
            {
                return false;
            }
            if( shortname == null )
            {
                if( other.shortname != null )
                {
                    return false;
                }
            }
            else if( !shortname.equals( other.shortname ) )
            {
                return false;
            }
            return true;
        }
    }
}

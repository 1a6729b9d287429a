package com.inet.remote.gui.emoji;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.classloader.I18nMessages;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.ReaderSearchTree;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.ApplicationDescription;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Data holder for emoji definitions.
 */
@InternalApi
public class EmojiData
{

    private static HashMap<String, String> shortNameCache;

    private static HashMap<String, EmojiDescription> emojiDescriptionsCache;

    private static HashMap<String, String> textEmojiCache;

    private static ReaderSearchTree<Map.Entry<String, String>> unicodeSearchTree;

    static final I18nMessages MSG = new I18nMessages("com.inet.remote.gui.emoji.i18n.LanguageResources", EmojiData.class);

    /**
     * The order here is the tab order. getCategories inserts the custom category at index 1.
     */
    private static final List<EmojiCategory> categories = new ArrayList<EmojiCategory>()
    {
        {
            add(new EmojiCategory("Recently Used", ":clock3:", () -> MSG.getMsg("category.recentlyused")));
            add(new EmojiCategory("Smileys & Emotion", ":grinning:", () -> MSG.getMsg("category.smileysemotion")));
            add(new EmojiCategory("People & Body", ":technologist:", () -> MSG.getMsg("category.peoplebody")));
            add(new EmojiCategory("Animals & Nature", ":penguin:", () -> MSG.getMsg("category.animalsnature")));
            add(new EmojiCategory("Food & Drink", ":coffee:", () -> MSG.getMsg("category.fooddrink")));
            add(new EmojiCategory("Activities", ":soccer:", () -> MSG.getMsg("category.activities")));
            add(new EmojiCategory("Travel & Places", ":oncoming_automobile:", () -> MSG.getMsg("category.travelplaces")));
            add(new EmojiCategory("Objects", ":bulb:", () -> MSG.getMsg("category.objects")));
            add(new EmojiCategory("Symbols", ":infinity:", () -> MSG.getMsg("category.symbols")));
            add(new EmojiCategory("Flags", ":checkered_flag:", () -> MSG.getMsg("category.flags")));
        }
    };

    /**
     * Return a map with all shortnames of all available emojis. The key is the shortname and the value is the
     * corresponding emoji identifier.
     *
     * @return a map with the shortnames
     */
    @Nonnull
    public static HashMap<String, String> getShortNameMap()
    {
        // The field is read once into a local. The cache is only published after the custom
        // entries are added, so a non-null field is always a finished map.
        HashMap<String, String> shortNameCache = EmojiData.shortNameCache;
        if (shortNameCache == null)
        {
            shortNameCache = new HashMap<>();
            // If parsing yields null the map stays empty. An IOException is logged, and the cache
            // is still built from custom emojis alone.
            try (InputStream resourceAsStream =
                         EmojiData.class.getResourceAsStream("/META-INF/resources/webjars/twemoji/emoji-shortname.json"))
            {
                HashMap<String, String> map = new Json().fromJson(resourceAsStream,
                        new JsonParameterizedType(HashMap.class, new Type[]{String.class, String.class}), null, null);
                if (map != null)
                {
                    shortNameCache = map;
                }
            }
            catch (IOException e)
            {
                RemoteGuiServerPlugin.LOGGER.error(e);
            }
            // Custom entries are put after the built-in map is loaded, so a custom name equal to a
            // built-in shortname replaces that entry. The "$" prefix on the value is what
            // convertCodeToCharacter and findEmojiImageURL test for.
            List<PersistenceEntry> customEmojis = getCustomEmojis();
            for (PersistenceEntry pe : customEmojis)
            {
                //we use custom emojis as link, not as characters
                shortNameCache.put(pe.getName(), "$" + pe.getName());
            }
            // From here on the map is shared. deleteCustomEmoji and saveCustomEmoji modify it in
            // place instead of rebuilding it.
            EmojiData.shortNameCache = shortNameCache;
        }
        return shortNameCache;
    }

    /**
     * Resolve the emoji for the given shortname.
     *
     * @param shortname the shortname
     * @return the unicode character of the emoji
     */
    public static String getCharacterForShortName(String shortname)
    {
        String code = getShortNameMap().get(shortname);
        if (code == null)
        {
            // Unknown shortnames come back in colon form unchanged, so "foo" becomes ":foo:".
            return ":" + shortname + ":";
        }
        return convertCodeToCharacter(code);
    }

    /**
     * Convert the given code to a unicode character.
     *
     * @param code the code
     * @return the unicode character
     */
    public static String convertCodeToCharacter(String code)
    {
        // Custom codes render as text, not as a character. "$logo" becomes ":logo:".
        if (code.startsWith("$"))
        {
            return ":" + code.substring(1) + ":";
        }
        code = code.toLowerCase();
        // A code is hex code points joined by "-". For example, "1f44d-1f3fb" yields U+1F44D
        // followed by U+1F3FB. A segment that is not hex throws NumberFormatException.
        String[] codes = code.split("-");
        StringBuilder b = new StringBuilder();
        for (String s : codes)
        {
            b.appendCodePoint(Integer.parseInt(s, 16));
        }
        return b.toString();
    }

    /**
     * Return a map that contains all emojis including there short names and description.
     *
     * @return a map with emoji descriptions
     */
    @Nonnull
    public static HashMap<String, EmojiDescription> getEmojiDescriptionsMap()
    {
        HashMap<String, EmojiDescription> emojiDescriptionsCache = EmojiData.emojiDescriptionsCache;
        if (emojiDescriptionsCache == null)
        {
            emojiDescriptionsCache = new HashMap<>();
            try (InputStream resourceAsStream =
                         EmojiData.class.getResourceAsStream("/META-INF/resources/webjars/twemoji/emoji-code.json"))
            {
                HashMap<String, EmojiDescription> map = new Json().fromJson(resourceAsStream,
                        new JsonParameterizedType(HashMap.class, new Type[]{String.class, EmojiDescription.class}), null, null);
                if (map != null)
                {
                    emojiDescriptionsCache = map;
                }
            }
            catch (IOException e)
            {
                RemoteGuiServerPlugin.LOGGER.error(e);
            }

            // The sort order is read once for all custom emojis. indexOf returns -1 for unlisted
            // names, which createCustomDescription turns into Integer.MAX_VALUE.
            List<String> customSortOrder = getCustomSortOrder();
            List<PersistenceEntry> customEmojis = getCustomEmojis();
            for (PersistenceEntry persistenceEntry : customEmojis)
            {
                EmojiDescription customEmojiDescritpion = createCustomDescription(persistenceEntry.getName(), customSortOrder.indexOf(persistenceEntry.getName()));
                // Description keys carry the "$" prefix, while shortname map keys are the bare
                // name.
                emojiDescriptionsCache.put("$" + persistenceEntry.getName(), customEmojiDescritpion);
            }

            EmojiData.emojiDescriptionsCache = emojiDescriptionsCache;
        }

        return emojiDescriptionsCache;
    }

    private static EmojiDescription createCustomDescription(String shortname, int customPos)
    {
        EmojiDescription customEmojiDescritpion = new EmojiDescription();
        customEmojiDescritpion.c = "custom";
        customEmojiDescritpion.n = List.of(shortname);
        int offset = 1000000000; //offset keeps custom emojis apart from the built-in sort orders
        // Example: customPos 3 gives 1000000003. An unlisted emoji (-1) gets Integer.MAX_VALUE, so
        // it follows all listed custom emojis.
        customEmojiDescritpion.s =
                customPos == -1 ? Integer.MAX_VALUE : offset + customPos; //-1 for not sorted Entries
        return customEmojiDescritpion;
    }

    /**
     * Return the description of the given emoji code.
     *
     * @param shortname the emoji code
     * @return the description or <code>null</code> if the emoji was not found
     */
    @Nullable
    public static EmojiDescription getEmojiDescription(String shortname)
    {
        // Keys are emoji codes, with custom ones prefixed by "$", so the argument must be a code
        // rather than a colon-wrapped shortname.
        return getEmojiDescriptionsMap().get(shortname);
    }

    /**
     * Return a search tree that contains all emojis. Each entry maps the emoji code to the unicode character of the
     * emoji; the tree is searched by the unicode character.
     *
     * @return a search tree with emoji search entries.
     */
    @Nonnull
    public static ReaderSearchTree<Map.Entry<String, String>> getUnicodeSearchTree()
    {
        ReaderSearchTree<Map.Entry<String, String>> unicodeSearchTree = EmojiData.unicodeSearchTree;
        if (unicodeSearchTree == null)
        {
            List<Map.Entry<String, String>> zones = new ArrayList<>();
            getEmojiDescriptionsMap().keySet()
                    .forEach(key -> zones.add(new AbstractMap.SimpleEntry<>(key, convertCodeToCharacter(key))));
            // The tree matches the rendered string and yields the code. Custom codes render as
            // ":name:", so they are found by that text.
            EmojiData.unicodeSearchTree = unicodeSearchTree = new ReaderSearchTree<>(zones, e -> e.getValue());
        }
        return unicodeSearchTree;
    }

    /**
     * A Map with all known emoji text representation. The map key is the text presentation e.g. ":)" and the value is
     * the emoji short name.
     *
     * @return the map
     */
    @Nonnull
    public static HashMap<String, String> getTextEmojiMap()
    {
        HashMap<String, String> textEmojiCache = EmojiData.textEmojiCache;
        if (textEmojiCache == null)
        {
            textEmojiCache = new HashMap<>();
            try (InputStream resourceAsStream =
                         EmojiData.class.getResourceAsStream("/META-INF/resources/webjars/twemoji/emoji-texts.json"))
            {
                HashMap<String, String> map = new Json().fromJson(resourceAsStream,
                        new JsonParameterizedType(HashMap.class, new Type[]{String.class, String.class}), null, null);
                if (map != null)
                {
                    textEmojiCache = map;
                }
            }
            catch (IOException e)
            {
                RemoteGuiServerPlugin.LOGGER.error(e);
            }

            EmojiData.textEmojiCache = textEmojiCache;
        }
        return textEmojiCache;
    }

    /**
     * Find emoji url for the given emoji path.
     *
     * @param emoji the emoji short name or a custom emoji character
     * @return the url
     */
    public static URL findEmojiImageURL(String emoji)
    {
        // first check if the emoji has the char dollar $ at the start so it is a custom emoji
        emoji = emoji.toLowerCase();
        if (emoji.startsWith("$"))
        {
            PersistenceEntry customEmoji = getCustomEmoji(emoji.substring(1));
            try
            {
                // A custom emoji that does not exist falls through to the twemoji lookup below
                // with its "$" name.
                if (customEmoji != null)
                {
                    // The stored bytes are embedded as a base64 data URL that declares SVG
                    // content.
                    URL url = new URL(
                            "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(customEmoji.getBytes()));
                    return url;
                }
            }
            catch (MalformedURLException e)
            {
                RemoteGuiServerPlugin.LOGGER.error(e);
            }
        }
        //check if the emoji is a number, the twemoji library define this with the 2 digit character and then the 20e3 half circle emoji
        if (emoji.startsWith("00"))
        {
            // Expects at least four characters. For example, "0031" becomes "31-20e3", and
            // anything after the fourth character is dropped.
            emoji = emoji.substring(2, 4) + "-20e3";
        }
        /*
         * The emji svg ae and a9 does not exist in twemoji, the &#174; an &#169; is used instead.
         * At the moment we do not have &#174; and &#169; in our list of emojis because in twemoji they store it with
         * the prefi &reg and &copy; so we need to replace it with the correct emoji file.
         */
        if ("a9-20e3".equals(emoji))
        {
            emoji = "a9";
        }
        if ("ae-20e3".equals(emoji))
        {
            emoji = "ae";
        }
        // if a url does not resolve for the emoji we try to remove the specific twemoji force text parameter
        if (EmojiData.class.getResource("/META-INF/resources/webjars/twemoji/assets/svg/" + emoji + ".svg") == null)
        {
            emoji = emoji.replace("-fe0f", "");
        }
        // else the file should exist in the twemoji library and can be easily used
        return EmojiData.class.getResource("/META-INF/resources/webjars/twemoji/assets/svg/" + emoji + ".svg");
    }

    /**
     * Return all categories that contains emojis.
     *
     * @return the list of emoji categories
     */
    public static List<EmojiCategory> getCategories()
    {
        // Copied so the insertion below never changes the shared category list.
        ArrayList<EmojiCategory> arrayCategories = new ArrayList<>(categories);
        if (hasCustomEmojis())
        {
            // place the custom section right after the first category
            arrayCategories.add(1,
                    new EmojiCategory("custom", ":$$:", () -> ApplicationDescription.get().getRemoteGuiInformation().getTitle()));
        }
        return arrayCategories;
    }

    /**
     * Retrieve if there are emojis which were uploaded and customized by the customer.
     *
     * @return <code>true</code> if there are uploaded emojis
     */
    public static boolean hasCustomEmojis()
    {
        // Only checks that the folder exists. A folder holding nothing but the sort order file
        // still counts.
        return Persistence.getInstance().resolve("customemoji").exists();
    }

    /**
     * Retrieve all customized emojis that were uploaded as svg files.
     *
     * @return the list with all customized emojis
     */
    public static List<PersistenceEntry> getCustomEmojis()
    {
        PersistenceEntry resolve = Persistence.getInstance().resolve("customemoji");
        List<PersistenceEntry> children = resolve.getChildren();
        // remote the custom sort oder file itself from the list
        children.removeIf(persistenceEntry -> "_customsortorder".equals(persistenceEntry.getName()));
        //Sort the entries for having custom order inside
        List<String> customSortOrder = getCustomSortOrder();
        Comparator naturalComparator = Comparator.naturalOrder();
        // Names missing from the sort order list get index -1 and therefore precede every listed
        // name here. Entries with equal indexes, including all unlisted ones, fall back to name
        // order. The sort order file is read once, before sorting, not per comparison.
        children.sort((entry1, entry2) -> {
            int index1 = customSortOrder.indexOf(entry1.getName());
            int index2 = customSortOrder.indexOf(entry2.getName());
            int compared = Integer.compare(index1, index2);
            if (compared != 0)
            {
                return compared;
            }
            //the ordering is not specified, so sort by natural order
            return naturalComparator.compare(entry1.getName(), entry2.getName());
        });
        return children;
    }

    /**
     * Retrieve a custom emoji by its given shortname.
     *
     * @param shortname the shortname of the custom emoji
     * @return The custom emoji, or <code>null</code> if not existing
     */
    public static PersistenceEntry getCustomEmoji(String shortname)
    {
        Persistence instance = Persistence.getInstance();
        PersistenceEntry file = instance.resolve("customemoji/" + shortname);
        if (!file.exists())
        {
            return null;
        }
        return file;
    }

    /**
     * Delete an emoji by the given shortname.
     *
     * @param shortname the shortname
     */
    public static void deleteCustomEmoji(String shortname)
    {
        // The write lock is per shortname and covers both the file deletion and the cache updates.
        try (ServerLock lock = ThreadUtils.getWriteLock(shortname))
        {
            Persistence instance = Persistence.getInstance();
            PersistenceEntry folder = instance.resolve("customemoji/" + shortname);
            folder.deleteTree();
            getEmojiDescriptionsMap().remove("$" + shortname);
            getShortNameMap().remove(shortname);
        }
    }

    /**
     * Store custom emoji
     *
     * @param shortname The emoji short name
     * @param url the data url of the emoji, needs ot be in base64 encoding e.g. starting with "data:image/svg+xml;base64,"
     * @param customPos the position of the emoji inside the custom emoji list
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "Only reading base64 image data.")
    public static void saveCustomEmoji(String shortname, String url, int customPos)
    {
        // All failures, including a non-data URL, are logged rather than thrown, so the caller
        // gets no failure signal. The caches are updated only after the bytes were copied.
        try (ServerLock lock = ThreadUtils.getWriteLock(shortname))
        {
            Persistence persistence = Persistence.getInstance();
            try (OutputStream out = persistence.resolve("customemoji/" + shortname).getOutputStream();)
            {
                URL dataUrl = new URL(url);
                // Only data URLs are read, so openStream below decodes inline content instead of
                // opening a connection.
                if (!"data".equalsIgnoreCase(dataUrl.getProtocol()))
                {
                    throw new MalformedURLException("Unsupported URL protocol: " + dataUrl.getProtocol());
                }
                try (InputStream in = dataUrl.openStream();)
                {
                    IOFunctions.copyData(in, out);
                    EmojiData.getEmojiDescriptionsMap().put("$" + shortname, createCustomDescription(shortname, customPos));
                    EmojiData.getShortNameMap().put(shortname, "$" + shortname);
                }
            }
            catch (Throwable e1)
            {
                RemoteGuiServerPlugin.LOGGER.error(e1);
            }
        }
    }

    /**
     * Save a list of some emojis to sort the emojis manuel.
     *
     * @param emojisToBeSorted list of emoji shortnames in the order they should be sorted
     */
    public static void saveCustomSortOrder(List<String> emojisToBeSorted)
    {
        // Shares the lock name with the read lock in getCustomSortOrder, so a read never sees a
        // half-written file.
        try (ServerLock lock = ThreadUtils.getWriteLock("customsortorder"))
        {
            // A null or empty list deletes the file, after which getCustomSortOrder returns an
            // empty list.
            if (emojisToBeSorted == null || emojisToBeSorted.isEmpty())
            {
                Persistence.getInstance().resolve("customemoji/_customsortorder").deleteTree();
                return;
            }
            Persistence persistence = Persistence.getInstance();
            try (OutputStream out = persistence.resolve("customemoji/_customsortorder").getOutputStream();)
            {
                Json json = new Json();
                json.toJson(emojisToBeSorted, out);
            }
            catch (Throwable e1)
            {
                RemoteGuiServerPlugin.LOGGER.error(e1);
            }
        }
    }

    /**
     * Load the list of emojis the sort order is specified.
     *
     * @return the list of emojis for which the sort order should be used
     */
    public static List<String> getCustomSortOrder()
    {
        // Returns an empty, immutable list when the file is missing or cannot be parsed.
        try (ServerLock lock = ThreadUtils.getReadLock("customsortorder"))
        {
            Persistence persistence = Persistence.getInstance();
            PersistenceEntry entry = persistence.resolve("customemoji/_customsortorder");
            if (entry.exists())
            {
                try (InputStreamReader reader = new InputStreamReader(entry.getInputStream()))
                {
                    Json json = new Json();
                    return json.fromJson(reader, new JsonParameterizedType(ArrayList.class, new Type[]{String.class}));
                }
                catch (Throwable e1)
                {
                    RemoteGuiServerPlugin.LOGGER.error(e1);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Return all emojis the shortname matches the given phrase.
     *
     * @param phrase the phrase to search
     * @return the list with all matches
     */
    public static List<EmojiMatch> searchEmojis(String phrase)
    {
        List<EmojiMatch> results = new ArrayList<EmojiData.EmojiMatch>();
        // ":smile:" and ":smile" both become "smile". A lone ":" becomes an empty phrase, which
        // matches every shortname as a prefix.
        if (phrase.length() > 1 && phrase.startsWith(":") && phrase.endsWith(":"))
        {
            phrase = phrase.substring(1, phrase.length() - 1);
        }
        else if (phrase.startsWith(":"))
        {
            phrase = phrase.substring(1);
        }
        String searchphrase = phrase.toLowerCase();
        for (Map.Entry<String, String> emojis : getShortNameMap().entrySet())
        {
            // Priority 0 is an exact match, 1 a prefix, 2 a match at a word start after "_", "-"
            // or "+", and 3 a match anywhere.
            if (emojis.getKey().equals(searchphrase))
            {
                results.add(new EmojiMatch(emojis.getValue(), ":" + emojis.getKey() + ":", 0, true));
            }
            else if (emojis.getKey().startsWith(searchphrase))
            {
                results.add(new EmojiMatch(emojis.getValue(), ":" + emojis.getKey() + ":", 1, true));
            }
            else if (emojis.getKey().contains("_" + searchphrase) || emojis.getKey().contains("-" + searchphrase)
                    || emojis.getKey().contains("+" + searchphrase))
            {
                results.add(new EmojiMatch(emojis.getValue(), ":" + emojis.getKey() + ":", 2, true));
            }
            else if (emojis.getKey().contains(searchphrase))
            {
                results.add(new EmojiMatch(emojis.getValue(), ":" + emojis.getKey() + ":", 3, true));
            }
        }

        if (!StringFunctions.isEmpty(phrase))
        {
            // Text emojis are keyed like ":)", so the stripped phrase gets its colon back. Input
            // ":)" becomes ")" above and ":)" here. Matching uses the phrase's original case.
            String searchphraseWithColon = ":" + phrase;
            String lowerSearchphraseWithColon = ":" + phrase.toLowerCase();
            for (Map.Entry<String, String> emoji : getTextEmojiMap().entrySet())
            {
                if (emoji.getKey().equals(searchphraseWithColon))
                {
                    results.add(new EmojiMatch(emoji.getValue(), emoji.getKey(), 0, false));
                    continue;
                }
                else if (emoji.getKey().equalsIgnoreCase(searchphraseWithColon))
                {
                    results.add(new EmojiMatch(emoji.getValue(), emoji.getKey(), 1, false));
                    continue;
                }
                else if (emoji.getKey().startsWith(searchphraseWithColon))
                {
                    results.add(new EmojiMatch(emoji.getValue(), emoji.getKey(), 2, false));
                    continue;
                }
                else if (emoji.getKey().toLowerCase().startsWith(lowerSearchphraseWithColon))
                {
                    results.add(new EmojiMatch(emoji.getValue(), emoji.getKey(), 3, false));
                }
            }
        }
        // Ordered by match priority, then by description sort order, then by shortname ignoring
        // case.
        results.sort((emojiResult1, emojiResult2) -> {
            int compared = Integer.compare(emojiResult1.getSortPriority(), emojiResult2.getSortPriority());
            if (compared != 0)
            {
                return compared;
            }
            //check sort order, custom emoji have a higher sort order in the list
            compared = Integer.compare(emojiResult1.getSortOrder(), emojiResult2.getSortOrder());
            if (compared != 0)
            {
                return compared;
            }
            return emojiResult1.getEmojiShortName().compareToIgnoreCase(emojiResult2.getEmojiShortName());
        });

        return results;
    }

    @JsonData
    public static class EmojiDescription
    {
        // short field names match the keys of the emoji json file
        private String c;

        private String v;

        /**
         * Custom descriptions receive their values from createCustomDescription, not from the
         * JSON.
         */
        private int s;

        private List<String> n;

        private List<String> t;

        /**
         * Still reachable from createCustomDescription, because the outer class may call a nested
         * class's private constructor.
         */
        private EmojiDescription()
        {
            // data class only for deserialization
        }

        public String getCategory()
        {
            return c;
        }

        public List<String> getNames()
        {
            return n;
        }

        public int getSortOrder()
        {
            return s;
        }

        @Nullable
        public List<String> getTextEmojis()
        {
            return t;
        }

        public String getVariationParent()
        {
            return v;
        }

    }

    public static class EmojiCategory
    {

        private String categoryKey;

        private String emojiShortname;

        /**
         * Evaluated on every getDisplayName call rather than once at construction.
         */
        private Supplier<String> displayNameSupplier;

        /**
         * Creata a new emoji category
         *
         * @param categoryKey       the entry in the emoji json file
         * @param emojiShortname    the shortname of the emoji for the category tab button
         * @param displayNameSupplier a displayname for the list header
         */
        public EmojiCategory(String categoryKey, String emojiShortname, Supplier<String> displayNameSupplier)
        {
            this.categoryKey = categoryKey;
            this.emojiShortname = emojiShortname;
            this.displayNameSupplier = displayNameSupplier;
        }

        /**
         * The key that is used in the emoji json file to group emojis in a category
         *
         * @return the key of the category
         */
        public String getCategoryKey()
        {
            return categoryKey;
        }

        /**
         * The emoji shortname that should be used as button text for this category
         *
         * @return the emoji short name
         */
        public String getEmojiShortname()
        {
            return emojiShortname;
        }

        /**
         * The displayname for the category
         *
         * @return the name of the category that it is shown in the gui
         */
        public String getDisplayName()
        {
            return displayNameSupplier.get();
        }
    }

    @JsonData
    public static class EmojiMatch
    {

        private String code;

        private int sortPriority;

        /**
         * Matches without a description keep Integer.MAX_VALUE and sort last within their
         * priority.
         */
        private int sortOrder = Integer.MAX_VALUE;

        private EmojiDescription emojiDescription;

        private boolean matchedByShortName;

        private String emojiShortName;

        public EmojiMatch(String code, String emojiShortname, int sortPriority, boolean matchedByShortName)
        {
            this.code = code;
            this.emojiShortName = emojiShortname;
            this.sortPriority = sortPriority;
            this.matchedByShortName = matchedByShortName;
            this.emojiDescription = EmojiData.getEmojiDescription(code);
            if (this.emojiDescription != null)
            {
                this.sortOrder = this.emojiDescription.getSortOrder();
            }
        }

        public EmojiDescription getEmojiDescription()
        {
            return emojiDescription;
        }

        public String getCode()
        {
            return code;
        }

        public String getEmojiShortName()
        {
            return emojiShortName;
        }

        /**
         * Returns the shortname, but removes the eventually starting ':' and ending ':' char
         *
         * @return a short name
         */
        public String getCleanEmojiShortName()
        {
            // For example, ":smile:" becomes "smile".
            if (emojiShortName.startsWith(":") && emojiShortName.endsWith(":"))
            {
                return emojiShortName.substring(1, emojiShortName.length() - 1);
            }
            return emojiShortName;
        }

        public int getSortPriority()
        {
            return sortPriority;
        }

        /**
         * The sort order taken from the emoji description, or <code>Integer.MAX_VALUE</code> if the emoji has no
         * description.
         *
         * @return the sort oder
         */
        public int getSortOrder()
        {
            return sortOrder;
        }

        /**
         * Whether the entry was matched by its short name rather than by a text representation of the emoji.
         *
         * @return <code>true</code> if the matched search entry is not a text representation of the emoji
         */
        public boolean isMatchedByShortName()
        {
            return matchedByShortName;
        }

    }
}

package com.inet.adhoc.server.model;

import com.inet.report.translation.Translations;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A translated text.
 */
public class TranslatedText implements Serializable {

    /**
     * Pattern to check that a name is exactly like Report<number> with any case sensibility.
     */
    public final static Pattern reportNamePattern = Pattern.compile("Report(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * The empty locale.
     */
    public final static Locale rootLocale = new Locale("");

    /**
     * Null when nothing could be translated. getText then always returns its defaultText.
     */
    private Map<Locale, String> translations;

	/**
	 * @param defaultInXMLText
	 *            the default text inside the document
	 * @param translations
	 *            the translations of the document
	 */
	public TranslatedText( String defaultInXMLText, Translations translations ) {
		this( defaultInXMLText, translations, null );
	}

    /**
     * Constructor.
     *
     * @param rootValue default value.
     * @param translations the translations.
     * @param skipDefaultIf if the default value matches, it is not stored as root translation; may be null
     */
    public TranslatedText(String rootValue, Translations translations, Pattern skipDefaultIf) {
        this.translations = buildTranslations(rootValue, translations, skipDefaultIf);
    }

    private Map<Locale, String> buildTranslations(String rootValue, Translations translations,
            Pattern skipDefaultIf) {
        Map<Locale, String> newTranslations = new HashMap<>();
        // translations must not be null.
        List<Locale> availableLocales = translations.getAvailableLocales();
        // A null or empty rootValue leaves no map, so the caller's default is used.
        if (availableLocales != null && rootValue != null && rootValue.length() != 0) {
            // With reportNamePattern, a generated name such as "report12" is not kept as root
            // text. The caller's default then wins when no language matches.
            if (skipDefaultIf == null || !skipDefaultIf.matcher(rootValue).matches()) {
                newTranslations.put(rootLocale, rootValue);
            }
            for (Locale locale : availableLocales) {
                // rootValue itself is the lookup key in each locale's properties.
                String translation = translations.getTranslation(locale).getProperty(rootValue);
                if (translation != null) {
                    newTranslations.put(locale, translation);
                }
            }
            // The map can be empty only if the root was skipped and no locale had a translation.
            if (newTranslations.size() > 0) {
                return newTranslations;
            }
        }
        return null;
    }

    /**
     * Get the best text for this locale.
     *
     * @param clientLocale the request locale.
     * @param defaultText the text to return if no translation fits
     *
     * @return the text.
     */
    public String getText(Locale clientLocale, String defaultText) {
        if (translations == null) {
            return defaultText;
        }
        if (clientLocale != null) {
            // Only the language is compared; the country is ignored. If several stored locales
            // share a language, HashMap order decides which one is returned.
            String lang = clientLocale.getLanguage().toLowerCase();
            for (Map.Entry<Locale, String> translation : translations.entrySet()) {
                if (lang.equals(translation.getKey().getLanguage())) {
                    return translation.getValue();
                }
            }
        }
        // A stored root value is preferred over defaultText.
        if (translations.containsKey(rootLocale)) {
            return translations.get(rootLocale);
        } else {
            return defaultText;
        }
    }
}

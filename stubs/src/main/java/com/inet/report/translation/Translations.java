/*
 * Stand-in for the report engine's translations: for each locale, the translated text of each
 * original text.
 */
package com.inet.report.translation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The translations of a report.
 */
public class Translations {

    private final Map<Locale, Properties> translations = new LinkedHashMap<>();

    /** @return the locales that have translations */
    public List<Locale> getAvailableLocales() {
        return new ArrayList<>( translations.keySet() );
    }

    /**
     * @param locale the locale
     * @return the translations of the locale, original text to translated text; empty if there are none
     */
    public Properties getTranslation( Locale locale ) {
        Properties p = translations.get( locale );
        return p == null ? new Properties() : p;
    }

    /**
     * @param locale the locale
     * @param original the original text
     * @param translated the translated text
     */
    public void addTranslation( Locale locale, String original, String translated ) {
        translations.computeIfAbsent( locale, l -> new Properties() ).setProperty( original, translated );
    }
}

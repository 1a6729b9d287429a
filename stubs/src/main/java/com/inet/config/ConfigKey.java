/*
 * Stand-in for the host platform's ConfigKey: the name, default and type of one configuration value.
 * Here: a plain holder, plus the keys that the plug-in reads.
 */
package com.inet.config;

import javax.annotation.Nullable;

public class ConfigKey {

    /**
     * Name of the PWA prompt filter in use, empty for the default filter.
     */
    public static final ConfigKey PWA_PROMPT_FILTER = new ConfigKey( "pwa.promptfilter", "", String.class );

    /**
     * Whether the cookie banner is shown.
     */
    public static final ConfigKey COOKIEBANNER_ACTIVE = new ConfigKey( "cookiebanner.active", "false", Boolean.class );

    /**
     * Text of the cookie banner, empty for the default text.
     */
    public static final ConfigKey COOKIEBANNER_MESSAGE = new ConfigKey( "cookiebanner.message", "", String.class );

    /**
     * Link of the cookie banner to the privacy policy.
     */
    public static final ConfigKey COOKIEBANNER_LINK = new ConfigKey( "cookiebanner.link", "", String.class );

    /**
     * Support email address, empty for none.
     */
    public static final ConfigKey SUPPORT_EMAIL = new ConfigKey( "supportemail", "", String.class );

    /**
     * The URL under which users reach the server; by default the host's local address and port.
     */
    public static final ConfigKey SERVER_URL = new ConfigKey( "serverurl", "http://127.0.0.1:" + System.getProperty( "host.port", "8080" ) + "/", String.class );

    /**
     * URL of the imprint page, empty for none.
     */
    public static final ConfigKey IMPRINT_CONTENT_URL = new ConfigKey( "imprint.content.url", "", String.class );

    /**
     * Text of the imprint link.
     */
    public static final ConfigKey IMPRINT_CONTENT_LINKTEXT = new ConfigKey( "imprint.content.linktext", "", String.class );

    /**
     * The stored master password (encrypted value and salt, Base64, separated by ':'), unset by default.
     */
    public static final ConfigKey MASTER_PASSWORD = new ConfigKey( "masterpassword", null, String.class );

    private final String key;

    private final String defaultValue;

    private final Class<?> type;

    /**
     * @param key the name of the value
     * @param defaultValue the value while none is stored
     * @param type the type the value converts to
     */
    public ConfigKey( String key, @Nullable String defaultValue, Class<?> type ) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getDefault() {
        return defaultValue;
    }

    public Class<?> getType() {
        return type;
    }
}

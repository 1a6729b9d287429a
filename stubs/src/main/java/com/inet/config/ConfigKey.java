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

    /**
     * Where the AdHoc layouts and data views lie: "0" the layouts shipped with the plug-in, "1" the folder
     * ADHOC_DATALOCATION_DIRECTORY, "2" the repository.
     */
    public static final ConfigKey ADHOC_DATALOCATION_TYPE = new ConfigKey( "adhoc.datalocation.type", "0", String.class );

    /**
     * The folder of the AdHoc layouts and data views for the data location "1".
     */
    public static final ConfigKey ADHOC_DATALOCATION_DIRECTORY = new ConfigKey( "adhoc.datalocation.directory", "", String.class );

    /**
     * The repository folder of the AdHoc layouts for the data location "2".
     */
    public static final ConfigKey ADHOC_DATALOCATION_ROOT = new ConfigKey( "adhoc.datalocation.root", "", String.class );

    /**
     * Where users save their AdHoc settings: "false" nowhere, "true" the folder ADHOC_SAVE_DIRECTORY,
     * "repo" their repository home folder.
     */
    public static final ConfigKey ADHOC_SAVE_ENABLED = new ConfigKey( "adhoc.save.enabled", "false", String.class );

    /**
     * The folder of the saved AdHoc settings.
     */
    public static final ConfigKey ADHOC_SAVE_DIRECTORY = new ConfigKey( "adhoc.save.directory", "", String.class );

    /**
     * Whether users may upload CSV data in AdHoc.
     */
    public static final ConfigKey ADHOC_UPLOAD_ENABLED = new ConfigKey( "adhoc.upload.enabled", "true", Boolean.class );

    /**
     * The largest AdHoc upload in KB.
     */
    public static final ConfigKey ADHOC_UPLOAD_SIZELIMIT = new ConfigKey( "adhoc.upload.sizelimit", "1024", Integer.class );

    /**
     * The most columns of an AdHoc upload.
     */
    public static final ConfigKey ADHOC_UPLOAD_COLUMNLIMIT = new ConfigKey( "adhoc.upload.columnlimit", "100", Integer.class );

    /**
     * Whether users may download the AdHoc wizard state.
     */
    public static final ConfigKey ADHOC_DOWNLOAD_STATE_ENABLED = new ConfigKey( "adhoc.download.state.enabled", "true", Boolean.class );

    /**
     * Whether users may download the AdHoc report as .rpt.
     */
    public static final ConfigKey ADHOC_DOWNLOAD_RPT_ENABLED = new ConfigKey( "adhoc.download.rpt.enabled", "true", Boolean.class );

    /**
     * The format of the AdHoc preview: "0" PDF, "1" JPG, "2" PNG.
     */
    public static final ConfigKey ADHOC_RENDERING_FORMAT = new ConfigKey( "adhoc.rendering.format", "2", String.class );

    /**
     * Whether a data source that no configuration names may be used with a password.
     */
    public static final ConfigKey PERMISSION_ALLOW_UNKNOWN_DATASOURCE = new ConfigKey( "permission.allowunknowndatasource", "false", Boolean.class );

    /**
     * Whether the permission files of the folders (reportPermissions.xml) are in force.
     */
    public static final ConfigKey SYSTEMPERMISSION_ENABLED = new ConfigKey( "systempermission.enabled", "false", Boolean.class );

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

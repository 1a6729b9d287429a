/*
 * Holds the start-up data that InitMethod sends to the Angular GUI. Every field is set only
 * through the constructor.
 */
package com.inet.remote.gui.angular;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Response of init request in Remote Angular GUI
 *
 */
@JsonData
public class InitResponse {

    private String[] availablePlugins;

    private boolean recoveryMode;

    /**
     * An empty string when there is no current user.
     */
    private String userid;

    /**
     * Whether the server has a guest account at all, unlike isGuest, which tells whether the
     * current user is a guest.
     */
    private boolean hasGuestAccount;

    private boolean isGuest;

    private boolean isAdmin;

    /**
     * True when a default AI provider exists, independent of the per-feature flags.
     */
    private boolean aiAvailable;

    private boolean aiSuggestAvailable;

    private boolean aiSummarizeAvailable;

    private boolean aiRewriteAvailable;

    private boolean aiAdhocAvailable;

    private boolean aiKbEntryAvailable;

    private GUID serverSessionUID;

    /**
     * The raw stored settings text; null when none is stored or it is empty.
     */
    private String globalUserViewSettings;

    /**
     * The root servlet's path spec, or "/start" when there is none.
     */
    private String rootAppPath;

    /**
     * Response of init request in Remote Angular GUI
     */
    public InitResponse( String[] availablePlugins, boolean recoveryMode, String userid, boolean hasGuestAccount,
                         boolean isGuest, boolean isAdmin, boolean aiAvailable, boolean aiSuggestAvailable,
                         boolean aiSummarizeAvailable, boolean aiRewriteAvailable, boolean aiAdhocAvailable,
                         boolean aiKbEntryAvailable, GUID serverSessionUID, String globalUserViewSettings, String rootAppPath ) {
        this.availablePlugins = availablePlugins;
        this.recoveryMode = recoveryMode;
        this.userid = userid;
        this.hasGuestAccount = hasGuestAccount;
        this.isGuest = isGuest;
        this.isAdmin = isAdmin;
        this.aiAvailable = aiAvailable;
        this.aiSuggestAvailable = aiSuggestAvailable;
        this.aiSummarizeAvailable = aiSummarizeAvailable;
        this.aiRewriteAvailable = aiRewriteAvailable;
        this.aiAdhocAvailable = aiAdhocAvailable;
        this.aiKbEntryAvailable = aiKbEntryAvailable;
        this.serverSessionUID = serverSessionUID;
        this.globalUserViewSettings = globalUserViewSettings;
        this.rootAppPath = rootAppPath;
    }
}

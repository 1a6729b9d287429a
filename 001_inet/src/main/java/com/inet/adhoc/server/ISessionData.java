package com.inet.adhoc.server;

import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.cache.intf.SessionCacheable;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * This interface is used by ad hoc to access session specific data.
 */
public interface ISessionData extends PasswordData,
        SessionCacheable, Serializable {

    /**
     * A helper class which holds pages and name to store in a history.<br>
     * The history allows the user to repeat his recent actions.
     */
    public static class HistoryEntry {

        /**
         * Label shown in the history menu.
         */
        private String name;

        /**
         * The list is kept as passed; copying the pages is the caller's job (see
         * storeHistoryEntry).
         */
        private List<Page> pages;

        /**
         * @param name the name as shown in the history menu
         * @param pages the pages which are set as recent state
         */
        public HistoryEntry( String name, List<Page> pages ) {
            this.name = name;
            this.pages = pages;
        }

        /**
         * Returns the pages 
         * @return the pages
         */
        public List<Page> getPages() {
            return pages;
        }

        /**
         * Returns the name of this history entry for the UI
         * @return the name
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Key of last warning for join editing.
     */
    public final String PROPERTY_JOIN_WARNING = "warning.join";

    /**
     * Key for adding information if initialization done.
     */
    public final String PROPERTY_INIT_DONE = "init.done"; //$NON-NLS-1$

    /**
     * Number of history entries offered to the user.
     */
    public static final int HISTORY_SIZE = 5;

    /**
     * Get pages list.
     * 
     * @return the pages list.
     */
    public List<Page> getPagesList();

    /**
     * Set pages list.
     * @param pages the pages list.
     */
    public void setPagesList( List<Page> pages );

    /**
     * Get the page with the given page type.
     * 
     * @param pageType Type of searched page
     * @return the page with the given page type, if it does not exist, it will be created.
     */
    public Page getPage( PageType pageType );

    /**
     * @return the selected report type
     */
    public int getChosenReportType();

    /**
     * @param type the chosen report type
     */
    public void setChosenReportType( int type );

    /**
     * @return All available report types for this version of ad hoc
     */
    public List<PageType> getAvailablePageTypes();

    /**
     * Get pages to show.
     * 
     * @return Pages which should be shown in the pages panel
     */
    public List<PageType> getEnabledPageTypes();

    /**
     * Set user Locale.
     * @param locale The locale to set.
     */
    public void setUserLocale( Locale locale );

    /**
     * Get user Locale.
     * @return user Locale.
     */
    public Locale getUserLocale();

    /**
     * Get custom data.
     * 
     * @return custom data
     */
    public Properties getCustomData();

    /**
     * A copy was created to temp process this session data and will never be persisted
     * @return true if this is a copy of another ISessionData
     */
    public boolean isCopy();

    /**
     * Create a copy of this session data<br>
     * The copy has no user context information and can't be stored!
     * @return a new SessionData
     */
    public ISessionData createCopy();

    /**
     * Returns the AdHoc revision.
     * @return revision
     */
    public int getRevision( boolean isOriginal );

    /**
     * Stores a history entry for fast history access<br>
     * Every Page is copied, no reference is stored
     * @param name the name shown t the user
     */
    public void storeHistoryEntry( String name );

    /**
     * Returns all stored history entries to build the history menu
     * @return List of HistoryEntry objects
     */
    public List<HistoryEntry> getAllHistoryEntries();

}

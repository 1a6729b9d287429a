package com.inet.adhoc.server;

import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * This is implementation of the {@link ISessionData}
 *
 */
public class SessionDataImpl implements ISessionData {

    /**
     * Backup of all pages and customisations made.
     */
    private List<Page> pagesList;

    /**
     * copies made keep the original as the passwords provider to not have copies of passwords
     */
    private final PasswordData passwordData;

    /**
     * Stores the report type chosen by the user.
     */
    private int chosenReportType;

    /**
     * Stores the locale of the user.
     */
    private Locale userLocale;

    /**
     * Interal store for custom client data
     */
    private Properties customData;

    /**
     * <tt>true</tt>, if this is a copy of a {@link ISessionData}
     */
    private boolean copy;

    /**
     * initialise default values.
     */
    public SessionDataImpl() {
        pagesList = new ArrayList<Page>();
        userLocale = Locale.getDefault();
        customData = new Properties();
        chosenReportType = 0;

        // Without a given store, each session keeps its own passwords.
        passwordData = new PasswordMap();
    }

    /**
     * initialise default values.
     */
    public SessionDataImpl(PasswordData passwordData) {
        pagesList = new ArrayList<Page>();
        userLocale = Locale.getDefault();
        customData = new Properties();
        // A null store falls back to a private password store.
        if (passwordData != null) {
            this.passwordData = passwordData;
        } else {
            this.passwordData = new PasswordMap();
        }
        chosenReportType = 0;
    }

    /**
     * copy constructor.
     *
     * @param data the {@link ISessionData} that should be copied.
     */
    public SessionDataImpl(ISessionData data) {
        // Pages are copied with page.copy() and custom data goes into new Properties, while the
        // locale and the history entries themselves are shared with the source.
        chosenReportType = data.getChosenReportType();
        userLocale = data.getUserLocale();
        customData = new Properties();
        customData.putAll(data.getCustomData());
        pagesList = new ArrayList<Page>();
        for (Page page : data.getPagesList()) {
            pagesList.add(page.copy());
        }
        // Password reads and writes on the copy go to the source session, so the copy holds no
        // passwords of its own.
        passwordData = data;
        // The historyEntries field initialiser runs before this body, so the list already exists
        // here.
        historyEntries.addAll(data.getAllHistoryEntries());
        copy = true;
    }

    @Override
    public List<PageType> getAvailablePageTypes() {
        List<PageType> pages = new ArrayList<>();
        for (Page p : getPagesList()) {
            if (p.isAvailable()) {
                pages.add(p.getPageType());
            }
        }
        return pages;
    }

    @Override
    public int getChosenReportType() {
        return chosenReportType;
    }

    @Override
    public Properties getCustomData() {
        // Returns the live Properties; changes affect this session.
        return customData;
    }

    @Override
    public List<PageType> getEnabledPageTypes() {
        // Stops after the first Report, VisualLinking, Datasource or DataView page without user
        // choices. That page is still listed if it is available; later pages are not.
        List<PageType> pages = new ArrayList<PageType>();
        for (Page p : getPagesList()) {
            if (p.isAvailable()) {
                pages.add(p.getPageType());
            }
            if (p.getUserChoices() == null) {
                if ((p.getPageType() == PageType.Report) || (p.getPageType() == PageType.VisualLinking)
                    || (p.getPageType() == PageType.Datasource) || (p.getPageType() == PageType.DataView)) {
                    break;
                }
            }
        }
        return pages;
    }

    @Override
    public Page getPage(PageType pageType) {
        for (Page p : getPagesList()) {
            if (p.getPageType() == pageType) {
                return p;
            }
        }
        return null;
    }

    @Override
    public List<Page> getPagesList() {
        return pagesList;
    }

    @Override
    public Locale getUserLocale() {
        return userLocale;
    }

    @Override
    public void setChosenReportType(int chosenReportType) {
        this.chosenReportType = chosenReportType;
    }

    /**
     * set the user locale
     *
     * @param userLocale the locale.
     */
    public void setUserLocale(Locale userLocale) {
        this.userLocale = userLocale;
    }

    /**
     * @return <tt>true</tt>, if this is a copy of a {@link ISessionData}
     */
    @Override
    @SuppressWarnings("javadoc")
    public boolean isCopy() {
        return copy;
    }

    /**
     * @param pages the pages backup list to apply to this session data
     */
    @Override
    public void setPagesList(List<Page> pages) {
        // The list is kept as given, not copied, so the caller's later changes show up here.
        if (pages == null) {
            throw new IllegalArgumentException("Parameter 'pages' is null.");
        }
        pagesList = pages;
    }

    /**
     * Starts at 0; getRevision(true) turns 0 into 1 and returns 1.
     */
    private int revision = 0;

    @Override
    public int getRevision(boolean increment) {
        if (increment) {
            revision++;
        }
        return revision;
    }

    @Override
    @SuppressWarnings("javadoc")
    public Object getCustomValue(String key) {
        return customData.get(key);
    }

    @Override
    @SuppressWarnings("javadoc")
    public void removeCustomValue(String key) {
        customData.remove(key);
    }

    @Override
    @SuppressWarnings("javadoc")
    public void putCustomValue(String key, Object value) {
        customData.put(key, value);
    }

    @Override
    public String getPassword(Object resource) {
        return passwordData.getPassword(resource);
    }

    @Override
    public void setPassword(String password, Object resource) {
        passwordData.setPassword(password, resource);
    }

    @Override
    public ISessionData createCopy() {
        // The copy delegates passwords to this session.
        return new SessionDataImpl(this);
    }

    /**
     * default implementatio of the {@link ISessionData#getPassword(Object resource)}, etc. to use if no main
     * {@link ISessionData} is used
     */
    private static class PasswordMap implements PasswordData, Serializable {

        /**
         * Keyed by resource object, so lookups rely on the resource's equals and hashCode.
         */
        private HashMap<Object, String> passwords;


        /**
         * Create a new Password store.
         */
        PasswordMap() {
            passwords = new HashMap<Object, String>();
        }

        @Override
        public String getPassword(Object resource) {
            return passwords.get(resource);
        }

        @Override
        public void setPassword(String password, Object resource) {
            passwords.put(resource, password);
        }

    }

    private LinkedList<HistoryEntry> historyEntries = new LinkedList<>();

    @Override
    public void storeHistoryEntry(String metaInf) {
        List<Page> pageCopyList = new ArrayList<>();
        for (Page page : pagesList) {
            Page copy = page.copy();
            // The report page keeps only the chosen report type, so changes to its page data alone
            // do not create a new entry.
            if (copy.getPageType() == PageType.Report) {
                // report pages only keep the chosen report type
                copy.setPageData(null);

                copy.setUserChoices(new NumberVO(getChosenReportType()));
            }
            pageCopyList.add(copy);
        }
        // skip if nothing changed since the last entry
        if (historyEntries.size() > 0 && historyEntries.peekLast().getPages().equals(pageCopyList)) {
            return;
        }

        String time = " (" + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date())
            + ')';
        // A null metaInf leaves only the time in parentheses.
        metaInf = metaInf == null ? time : metaInf + time;
        historyEntries.offer(new HistoryEntry(metaInf, pageCopyList));
        // At most 5 entries are kept; adding a sixth drops the oldest.
        if (historyEntries.size() > 5) {
            historyEntries.poll();
        }
    }

    @Override
    public List<HistoryEntry> getAllHistoryEntries() {
        // Returns the live list, which copies made from this session also share.
        return historyEntries;
    }

}

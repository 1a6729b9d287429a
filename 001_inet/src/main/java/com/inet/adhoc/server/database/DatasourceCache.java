package com.inet.adhoc.server.database;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.cache.MemoryStoreMap;
import com.inet.report.DatabaseOracle;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationChangeListener;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.database.DataFactory;
import com.inet.report.database.DatabaseUtils;
import com.inet.report.database.TableSourceInfo;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.usersandgroups.api.user.UserManager;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to store a datasource and a list of all its database tables and views. Result from retrieving the database entries is cached.
 */
public class DatasourceCache {

    /**
     * Shared across all threads and keyed by datasource name plus user account ID, so each user
     * gets a separate cache for the same configuration.
     */
    private static final Map<String, DatasourceCache> instances;

    static {
        MemoryStoreMap map = new MemoryStoreMap();
        // Entries expire after 1800 seconds; an expired instance is simply rebuilt and its table
        // list reloaded on the next getOrCreate.
        map.setTimeout(1800, false);
        // Wrapped so single calls are atomic; compound check-then-put sequences still synchronize
        // on this same map object.
        instances = Collections.synchronizedMap(map);

        // Registered once per class load so any configuration change or removal drops the matching
        // cached instances.
        DataSourceConfigurationManager.addDataSourceConfigurationListener(new ConfigChangeListener());
    }

    private final Datasource                   datasource;

    private Map<String, DatabaseEntry>         entries = new HashMap<String, DatabaseEntry>();

    private DatasourceCache(Datasource datasource) {
        if (datasource == null) {
            throw new IllegalArgumentException("Parameter 'datasource' is null.");
        }
        this.datasource = datasource;
    }

    /**
     * Creates a DatasourceCache object or returns an existing one.
     *
     * @param datasourceName the name of the datasource configuration.
     * @param password the password for the datasource connection.
     * @param url the location the engine is relocated to, may be null.
     * @return a DatasourceCache object or null if the datasource could not be opened.
     */
    public static DatasourceCache getOrCreate(String datasourceName, String password, URL url) {
        // An unknown configuration fails fast instead of being cached as null.
        if (!DataSourceConfigurationManager.exists(datasourceName)) {
            throw new IllegalStateException(ReportErrorCode.dscNotDefined.getMsg(new Object[] { datasourceName }));
        }
        String cacheKey = getCacheKey(datasourceName);
        DatasourceCache cache = instances.get(cacheKey);
        if (cache == null) {
            // Double-checked lookup: the second get inside the lock stops two threads from both
            // creating an engine for the same key.
            synchronized (instances) {
                cache = instances.get(cacheKey);
                if (cache == null) {
                    // May return null when the datasource cannot be opened, and that null is
                    // stored, so later calls for this key return null rather than retrying.
                    cache = createInstance(datasourceName, password, url);
                    instances.put(cacheKey, cache);
                }
            }
        }
        return cache;
    }

    /**
     * Removes a {@link DatasourceCache} instance form the cache.
     *
     * @param datasourceName the name of the {@link DataSourceConfiguration}
     */
    public static void removeDatasource(String datasourceName) {
        instances.remove(getCacheKey(datasourceName));
    }

    private static DatasourceCache createInstance(String datasourceName, String password, URL url) {
        Engine engine = RDC.createEmptyEngine("java");
        Datasource datasource = null;
        try {
            // relocate the engine to the given url before the datasource is created
            if (url != null) {
                // Must happen before createDatasource so the datasource is created against the
                // relocated engine.
                engine.relocateFile(url);
            }
            datasource = engine.getDatabaseTables().createDatasource(datasourceName);
        } catch (ReportException e) {
            AHBaseUtils.logException(e);
            return null;
        }
        DataSourceConfiguration dsc = datasource.getDataSourceConfiguration();
        // The caller's password is applied only when the configuration needs one and stores an
        // empty one; a stored password is never overridden.
        if (dsc.isNeedPassword() && "".equals(dsc.getPassword())) {
            datasource.setPassword(password);
        }
        return new DatasourceCache(datasource);
    }

    /**
     * Retrieves entries stored in the cache or if they are not already read it gets the values from the datasource.
     *
     * @throws ReportException can be thrown by the datasource
     */
    public DatabaseEntry[] getDatabaseEntries() throws ReportException {
        ensureLoaded();
        // Copying into a TreeMap returns the entries sorted by name, e.g. keys "B" and "A" come
        // back as A then B.
        return new TreeMap<String, DatabaseEntry>(entries).values().toArray(new DatabaseEntry[entries.size()]);
    }

    private synchronized void ensureLoaded() throws ReportException {
        // An empty map means not loaded yet, so a datasource whose tables all get skipped is
        // queried again on every call.
        if (!entries.isEmpty()) {
            return;
        }

        String catalog = datasource.getCatalog();
        // An empty catalog is passed on as null.
        if ("".equals(catalog)) {
            catalog = null;
        }
        loadEntries(catalog);
    }

    private void loadEntries(String catalog) throws ReportException {
        try {
            DataFactory df = datasource.getDataFactory();
            boolean isOracle = df instanceof DatabaseOracle;
            Map<String, TableSourceInfo> entriesMap = df.getTableSourceInfos(datasource, catalog);
            for (Map.Entry<String, TableSourceInfo> entry : entriesMap.entrySet()) {
                TableSourceInfo tableSourceInfo = entry.getValue();
                DatabaseEntry databaseEntry = new DatabaseEntry(datasource, tableSourceInfo.getCatalog(), tableSourceInfo.getSchema(),
                        tableSourceInfo.getTable(), tableSourceInfo.getType(), isOracle);
                // Entries that return no result set are left out, so findEntry and
                // getDatabaseEntries never see them.
                if (!databaseEntry.returnsResultSet()) {
                    continue;
                }
                entries.put(tableSourceInfo.getName(), databaseEntry);
            }
        } catch (Exception e) {
            entries.clear();
            // Any failure, including runtime exceptions, is reported as a table structure read
            // error for the requested catalog.
            throw ReportExceptionFactory.createReportExceptionWithCause(e, ReportErrorCode.errorReadingTableStructure, new Object[] { catalog });
        }
    }

    /**
     * Checks whether the datasource points to an Oracle database.
     *
     * @return true when the datasource points to Oracle or false if not.
     */
    public boolean isOracle() {
        return datasource.getDataFactory() instanceof DatabaseOracle;
    }

    public boolean usesJdbcDriver() {
        return DatabaseUtils.useJdbcDriver(datasource.getDataFactory());
    }

    /**
     * Removes all currently open tableSources.
     *
     * @throws ReportException can be thrown by the datasource
     */
    public void clearTableSources() throws ReportException {
        int count = datasource.getTableSourceCount();
        for (int i = 0; i < count; i++) {
            // Always index 0 because each removal shifts the remaining table sources down; count
            // is read once before the loop.
            TableSource ts = datasource.getTableSource(0);
            datasource.removeTableSource(ts);
        }
        // The connection is closed only after every table source has been removed.
        datasource.closeConnection();
    }

    /**
     * Returns the underlying datasource.
     *
     * @return the underlying datasource.
     */
    public Datasource getDatasource() {
        return datasource;
    }

    /**
     * Finds a DatabaseEntry of the datasource.
     *
     * @param datasource the full name of the entry's path.
     * @return the DatabaseEntry or null when no entry could be found.
     * @throws ReportException can be thrown by the datasource
     */
    public DatabaseEntry findEntry(String datasource) throws ReportException {
        for (DatabaseEntry entry : getDatabaseEntries()) {
            // The parameter holds an entry's full path name, not a datasource; the first match
            // wins.
            if (entry != null && entry.getPath().getFullName().equals(datasource)) {
                return entry;
            }
        }
        return null;
    }

    private static class ConfigChangeListener implements DataSourceConfigurationChangeListener {

        @Override
        public void propertyChanged(DataSourceConfiguration dsc, String property, String oldValue, String newValue) {
            // Any property change drops the cached instance for the current user's key only; other
            // users' entries remain until they time out.
            synchronized (instances) {
                instances.remove(getCacheKey(dsc.getConfigurationName()));
            }
        }

        @Override
        public void addedDataSourceConfiguration(DataSourceConfiguration dsc) {
        }

        @Override
        public void removedDataSourceConfiguration(DataSourceConfiguration dsc) {
            synchronized (instances) {
                instances.remove(getCacheKey(dsc.getConfigurationName()));
            }
        }

    }

    /**
     * Returns true if this datasource is already cached
     *
     * @param datasourceName the name of the datasource configuration
     * @return true if the datasource is cached
     */
    public static boolean isCached(String datasourceName) {
        return instances.get(getCacheKey(datasourceName)) != null;
    }

    private static String getCacheKey(String datasourceName) {
        // the cache is kept separately for each user account
        String user = String.valueOf( UserManager.getInstance().getCurrentUserAccountID() );
        // The newline separates name and account ID, e.g. "Sales" and user "u1" give "Sales\nu1".
        return datasourceName + "\n" + user;
    }
}

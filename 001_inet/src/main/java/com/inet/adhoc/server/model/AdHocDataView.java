package com.inet.adhoc.server.model;

import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.PasswordData;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extension of DataViewVO to hold key.
 */
public class AdHocDataView extends DataViewVO {
    private TranslatedText nameTranslation;

    private TranslatedText descriptionTranslation;

    private String key;

    private boolean enabled = true;

    /**
     * Shared by all instances, so each view gets a distinct key within the JVM, even when views
     * are built concurrently.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private final long version;

    private List<String> requiredPasswords = new ArrayList<>();

    /**
     * @param dataViewName the name of the data view
     * @param id the id of the data view
     * @param url the url of the data view
     * @param version the version
     */
    public AdHocDataView(String dataViewName, String id, URL url, long version) {
        super(dataViewName, id, url);
        this.version = version;
        // The key comes from the counter, not from id, so two views with the same id still differ.
        // For example, the third view created gets "DataView2".
        key = "DataView" + Integer.toString(counter.getAndIncrement());
    }

    /**
     * @param dataViewName the name of the data view
     * @param id the id of the data view
     */
    public AdHocDataView(String dataViewName, String id) {
        super(dataViewName, id);
        // Views built without a URL always report version 0.
        this.version = 0;
        key = "DataView" + Integer.toString(counter.getAndIncrement());
    }

    /**
     * Set the name translation.
     *
     * @param nameTranslation the translation
     */
    public void setNameTranslation(TranslatedText nameTranslation) {
        this.nameTranslation = nameTranslation;
    }

    /**
     * Set the description translation.
     *
     * @param descriptionTranslation the translation
     */
    public void setDescriptionTranslation(TranslatedText descriptionTranslation) {
        this.descriptionTranslation = descriptionTranslation;
    }

    @Override
    public String getDisplayName(Locale clientLocale) {
        // Without a translation the plain name is shown. TranslatedText also falls back to
        // getName() when no locale fits.
        return nameTranslation != null ? nameTranslation.getText(clientLocale, getName()) : getName();
    }

    @Override
    public String getDisplayDescription(Locale clientLocale) {
        // without a description translation the description is empty
        return descriptionTranslation != null
                ? descriptionTranslation.getText(clientLocale, super.getDisplayDescription(clientLocale)) : "";
    }

    @Override
    public DataViewVO copy() {
        // Returns this same instance, so setEnabled or addRequiredPassword on the result also
        // change this view.
        return this;
    }

    /**
     * Find an missing password for this data view.
     *
     * @param passwords the current passwords
     * @return the missing password, null if all available.
     */
    public String findMissingPassword(PasswordData passwords) {
        // Returns the first name in insertion order that the given data has no password for. An
        // empty list always yields null.
        if (requiredPasswords.size() > 0) {
            for (String p : requiredPasswords) {
                if (passwords.getPassword(p) == null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * The count of required passwords.
     *
     * @return count
     */
    public int getRequiredPasswordCount() {
        return requiredPasswords.size();
    }

    @Override
    public Object getKey() {
        return key;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Add a required password
     *
     * @param passwordName a password name
     */
    public void addRequiredPassword(String passwordName) {
        // No duplicate check is made, so getRequiredPasswordCount counts repeated names.
        requiredPasswords.add(passwordName);
    }

}

package com.inet.adhoc.server.model;

import com.inet.adhoc.base.model.ReportTypeVO;

import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Report type with a translatable name.
 */
public class ReportTypeItem extends ReportTypeVO {

    private TranslatedText nameTranslation;

    private String key;

    private boolean enabled = true;

    private long version;

    /**
     * This counter is separate from the data view counter. Keys run "ReportType0", "ReportType1",
     * and so on, unique per JVM.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * @param type the report type
     * @param image the icon.
     * @param name the name
     * @param version the version
     */
    public ReportTypeItem(int type, URL image, String name, long version) {
        super(type, image, name);
        // The version is set only here and never changed afterwards.
        this.version = version;
        key = "ReportType" + Integer.toString(counter.getAndIncrement());
    }

    /**
     * Set a translation for the name.
     *
     * @param nameTranslation the translation
     */
    public void setNameTranslation(TranslatedText nameTranslation) {
        this.nameTranslation = nameTranslation;
    }

    @Override
    public String getDisplayName(Locale clientLocale) {
        // Without a translation the plain name is shown for every locale.
        return nameTranslation != null ? nameTranslation.getText(clientLocale, getName()) : getName();
    }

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

}

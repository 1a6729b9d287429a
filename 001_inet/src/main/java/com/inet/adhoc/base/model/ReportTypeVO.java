package com.inet.adhoc.base.model;

import java.net.URL;
import java.util.Locale;

/**
 * A layout that the user can start from: its id, the URL of its report file, its name and a
 * thumbnail.
 */
public class ReportTypeVO extends BoundVO {

    private int id;

    /**
     * May be null, for a layout without a report file.
     */
    private URL url;

    private String name;

    /**
     * No constructor sets it, so it stays null until setThumbnail is called.
     */
    private byte[] thumbnail;

    /**
     * Creates an empty layout.
     */
    public ReportTypeVO() {
    }

    /**
     * @param id the id, see {@link com.inet.adhoc.base.page.AHConstants.LayoutType}
     * @param url the report file, may be null
     * @param name the name
     */
    public ReportTypeVO( int id, URL url, String name ) {
        this.id = id;
        this.url = url;
        this.name = name;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * The id.
     * {@inheritDoc}
     */
    @Override
    public Object getKey() {
        // Only the id makes the key, so two layouts with the same id share a key whatever their
        // URL or name.
        return Integer.valueOf( id );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getURL() {
        return url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param locale the locale of the user
     * @return the name to show
     */
    public String getDisplayName( Locale locale ) {
        return name;
    }

    /**
     * @return the thumbnail image, may be null
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * @param thumbnail the thumbnail image
     */
    public void setThumbnail( byte[] thumbnail ) {
        this.thumbnail = thumbnail;
    }
}

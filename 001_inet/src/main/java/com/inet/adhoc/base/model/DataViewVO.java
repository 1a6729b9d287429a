package com.inet.adhoc.base.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A data view: a prepared set of fields over one or more data sources, stored in a file.
 */
public class DataViewVO extends BoundVO {

    private String name;

    private String id;

    private URL url;

    private List<FieldVO> fields = new ArrayList<>();

    /**
     * A data view counts as usable until it is marked otherwise.
     */
    private boolean valid = true;

    /**
     * Creates an empty data view.
     */
    public DataViewVO() {
    }

    /**
     * @param name the name
     * @param id the id
     */
    public DataViewVO( String name, String id ) {
        // Without a URL, getURL returns null.
        this( name, id, null );
    }

    /**
     * @param name the name
     * @param id the id
     * @param url the file of the data view
     */
    public DataViewVO( String name, String id, URL url ) {
        this.name = name;
        this.id = id;
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getKey() {
        // The id is the key. The name is only shown.
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getURL() {
        return url;
    }

    /**
     * @param locale the locale of the user
     * @return the name to show
     */
    public String getDisplayName( Locale locale ) {
        // The locale is not used, so every locale gets the same name.
        return name;
    }

    /**
     * @param locale the locale of the user
     * @return the description to show, empty if there is none
     */
    public String getDisplayDescription( Locale locale ) {
        // Always empty, whatever the locale.
        return "";
    }

    /**
     * @return the fields
     */
    public List<FieldVO> getFields() {
        return fields;
    }

    /**
     * @param fields the fields
     */
    public void setFields( List<FieldVO> fields ) {
        // Never null, because null becomes an empty list.
        this.fields = fields != null ? fields : new ArrayList<FieldVO>();
    }

    /**
     * @param fieldName the name of a field
     * @return the field with the name or null
     */
    public FieldVO getField( String fieldName ) {
        for( FieldVO field : fields ) {
            // The first field whose name equals exactly, with matching case, is returned. A field
            // with a null name would throw here.
            if( field.getName().equals( fieldName ) ) {
                return field;
            }
        }
        return null;
    }

    /**
     * @return false if the file of the data view cannot be used
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * @param valid false if the file of the data view cannot be used
     */
    public void setValid( boolean valid ) {
        this.valid = valid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataViewVO copy() {
        return (DataViewVO)super.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Neither the URL nor the fields count, only the id and the name.
        return id == null && name == null;
    }
}

package com.inet.adhoc.base.model;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The choices of the document page: the title, author and comment of the report and whether the
 * date, time, page number and record number are printed. A value that a layout does not offer is
 * not contained.
 */
public class DocumentVO extends VO {

    private static final String TITLE = "KEY_REPORT_TITLE";

    /**
     * contains matches this string exactly, so a caller must pass it as spelled here.
     */
    private static final String AUTHOR = "KEY_AUTOR";

    private static final String COMMENT = "KEY_COMMENT";

    private static final String DATE = "KEY_DATE";

    private static final String TIME = "KEY_TIME";

    private static final String PAGE_NUMBER = "KEY_PAGE_NUMBER";

    private static final String RECORD_NUMBER = "KEY_RECORD_NUMBER";

    /**
     * Keys get in only through the setters, so contains tells a set value from an absent one. The
     * getters cannot, since they return empty or false for both.
     */
    private Map<String, Object> values = new LinkedHashMap<>();

    /**
     * @param key one of KEY_REPORT_TITLE, KEY_AUTOR, KEY_COMMENT, KEY_DATE, KEY_TIME, KEY_PAGE_NUMBER, KEY_RECORD_NUMBER
     * @return true if the value is set
     */
    public boolean contains( String key ) {
        return values.containsKey( key );
    }

    /**
     * @param locale the locale of the user, null for the stored text
     * @return the title, empty if not set
     */
    public String getReportTitle( Locale locale ) {
        return text( TITLE );
    }

    /**
     * @param title the title
     */
    public void setReportTitle( String title ) {
        values.put( TITLE, title );
    }

    /**
     * @return the author, empty if not set
     */
    public String getAuthor() {
        return text( AUTHOR );
    }

    /**
     * @param author the author
     */
    public void setAuthor( String author ) {
        values.put( AUTHOR, author );
    }

    /**
     * @param locale the locale of the user, null for the stored text
     * @return the comment, empty if not set
     */
    public String getComment( Locale locale ) {
        return text( COMMENT );
    }

    /**
     * @param comment the comment
     */
    public void setComment( String comment ) {
        values.put( COMMENT, comment );
    }

    /**
     * @return true if the print date is shown
     */
    public boolean getDate() {
        return flag( DATE );
    }

    /**
     * @param date true if the print date is shown
     */
    public void setDate( boolean date ) {
        values.put( DATE, Boolean.valueOf( date ) );
    }

    /**
     * @return true if the print time is shown
     */
    public boolean getTime() {
        return flag( TIME );
    }

    /**
     * @param time true if the print time is shown
     */
    public void setTime( boolean time ) {
        values.put( TIME, Boolean.valueOf( time ) );
    }

    /**
     * @return true if the page number is shown
     */
    public boolean getPageNumber() {
        return flag( PAGE_NUMBER );
    }

    /**
     * @param pageNumber true if the page number is shown
     */
    public void setPageNumber( boolean pageNumber ) {
        values.put( PAGE_NUMBER, Boolean.valueOf( pageNumber ) );
    }

    /**
     * @return true if the record number is shown
     */
    public boolean getRecordNumber() {
        return flag( RECORD_NUMBER );
    }

    /**
     * @param recordNumber true if the record number is shown
     */
    public void setRecordNumber( boolean recordNumber ) {
        values.put( RECORD_NUMBER, Boolean.valueOf( recordNumber ) );
    }

    /**
     * A stored null, as from setReportTitle(null), reads as empty just like an absent key. Any
     * other value is given by its toString.
     */
    private String text( String key ) {
        Object value = values.get( key );
        return value != null ? value.toString() : "";
    }

    /**
     * Only a stored Boolean.TRUE counts. An absent key or a null reads as false, so getDate cannot
     * tell an unset flag from false; use contains for that.
     */
    private boolean flag( String key ) {
        return Boolean.TRUE.equals( values.get( key ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DocumentVO copy() {
        return (DocumentVO)super.copy();
    }
}

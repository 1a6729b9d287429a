package com.inet.adhoc.server.handler;

import java.util.HashMap;
import java.util.List;

import com.inet.report.Element;
import com.inet.report.ReportException;

/**
 * The columns of a layout with one column placeholder: they share its width.
 */
public class SingleColumnLayout {

    private final HashMap<String, Element> formatProperties;

    /**
     * @param formatProperties the elements whose alignment the columns take, by field reference name
     */
    public SingleColumnLayout( HashMap<String, Element> formatProperties ) {
        this.formatProperties = formatProperties;
    }

    /**
     * @param columns the columns, FormattedFieldVOs
     * @param placeholders the one placeholder element
     * @throws ReportException if the engine refuses a field
     */
    public void applyColumns( List<?> columns, List<Element> placeholders ) throws ReportException {
        // Only the first placeholder is used. An empty list makes get(0) throw
        // IndexOutOfBoundsException before any column is placed.
        new ColumnLayoutBuilder( 0, formatProperties ).applyColumns( columns, placeholders.get( 0 ), null );
    }
}

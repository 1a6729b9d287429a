package com.inet.adhoc.server.handler;

import java.util.HashMap;
import java.util.List;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * The columns of a layout with one placeholder per column: the n-th column takes the place of the
 * n-th placeholder (left to right); placeholders without a column are removed.
 */
public class MultiColumnLayout {

    private final HashMap<String, Element> formatProperties;

    /**
     * @param formatProperties the elements whose alignment the columns take, by field reference name
     */
    public MultiColumnLayout( HashMap<String, Element> formatProperties ) {
        this.formatProperties = formatProperties;
    }

    /**
     * @param columns the columns, FieldVOs or FormattedFieldVOs
     * @param placeholders the placeholder elements
     * @throws ReportException if the engine refuses a field
     */
    public void applyColumns( List<?> columns, List<Element> placeholders ) throws ReportException {
        // This sorts the caller's list in place by x, so column n lands on the n-th placeholder
        // from the left. The sort is stable, so placeholders with the same x keep their order.
        placeholders.sort( ( a, b ) -> Integer.compare( a.getX(), b.getX() ) );
        for( int i = 0; i < placeholders.size(); i++ ) {
            Element placeholder = placeholders.get( i );
            Section section = placeholder.getParent();
            // Placeholders past the last column get no field but are still removed. Columns past
            // the last placeholder are dropped.
            if( i < columns.size() ) {
                Object column = columns.get( i );
                FieldVO vo = column instanceof FormattedFieldVO ? ((FormattedFieldVO)column).getField() : (FieldVO)column;
                Field field = PageHandlerUtilities.getField( placeholder.getEngine(), vo );
                // A column whose field the engine lacks leaves its placeholder empty.
                if( field != null ) {
                    FieldElement element = section.addFieldElement( field, placeholder.getX(), placeholder.getY(), placeholder.getWidth(), placeholder.getHeight() );
                    Element format = formatProperties.get( field.getRefName() );
                    // Alignment comes from the element of the same field reference name, else from
                    // the placeholder.
                    element.setHorAlign( format != null ? format.getHorAlign() : placeholder.getHorAlign() );
                }
            }
            section.remove( placeholder );
        }
    }
}

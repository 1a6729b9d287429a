package com.inet.adhoc.server.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.LayoutVO;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * Lays out the chosen columns side by side in the place of one template element of a layout.
 */
public class ColumnLayoutBuilder {

    private final int availableWidth;

    private final HashMap<String, Element> formatProperties;

    /**
     * @param availableWidth the width of the columns together, 0 for the width of the template element
     * @param formatProperties the elements whose alignment the columns take, by field reference name
     */
    public ColumnLayoutBuilder( int availableWidth, HashMap<String, Element> formatProperties ) {
        this.availableWidth = availableWidth;
        this.formatProperties = formatProperties;
    }

    /**
     * @param fieldElements the field elements of a layout's detail area
     * @return the ruler of the elements: one marker per element with its width
     */
    public LayoutVO createLayoutVO( List<Element> fieldElements ) {
        List<Integer> widths = new ArrayList<>();
        for( Element element : fieldElements ) {
            widths.add( Integer.valueOf( element.getWidth() ) );
        }
        LayoutVO layout = new LayoutVO();
        layout.setMarkerAsWidth( widths );
        return layout;
    }

    /**
     * Puts one field element per column in the section of the template, from the template's x on,
     * and removes the template.
     * @param columns the columns, FormattedFieldVOs
     * @param template the element whose place the columns take
     * @param layout the ruler whose widths the columns take if it is active and has one per column; null for equal widths
     * @throws ReportException if the engine refuses a field
     */
    public void applyColumns( List<?> columns, Element template, LayoutVO layout ) throws ReportException {
        Section section = template.getParent();
        Engine engine = template.getEngine();
        // An availableWidth of 0 or less falls back to the template's own width.
        int width = availableWidth > 0 ? availableWidth : template.getWidth();
        // The ruler's widths are used only when it is active and has exactly one marker per
        // column. Otherwise every column gets an equal share of the width.
        List<Integer> widths = layout != null && layout.isActive() && layout.getMarkerWidth().size() == columns.size() ? layout.getMarkerWidth() : null;
        int x = template.getX();
        for( int i = 0; i < columns.size(); i++ ) {
            Field field = PageHandlerUtilities.getField( engine, ((FormattedFieldVO)columns.get( i )).getField() );
            // The equal share uses integer division, so 1000 over 3 columns gives 333 each and
            // leaves 1 unused at the right. With no columns the loop does not run, so there is no
            // division by zero.
            int w = widths != null ? widths.get( i ).intValue() : width / columns.size();
            if( field != null ) {
                FieldElement element = section.addFieldElement( field, x, template.getY(), w, template.getHeight() );
                Element format = formatProperties.get( field.getRefName() );
                element.setHorAlign( format != null ? format.getHorAlign() : template.getHorAlign() );
            }
            // x advances even when the field is not found. An unknown column leaves a gap of its
            // width, and the later columns keep their places.
            x += w;
        }
        // The template is removed even when no field element was added.
        section.remove( template );
    }
}

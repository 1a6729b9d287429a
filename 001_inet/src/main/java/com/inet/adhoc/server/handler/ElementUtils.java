package com.inet.adhoc.server.handler;

import java.util.ArrayList;
import java.util.List;

import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldPart;
import com.inet.report.ReferenceHolder;
import com.inet.report.TextPart;

/**
 * Lookups on the elements of a report.
 */
public class ElementUtils {

    private ElementUtils() {
    }

    /**
     * @param elements the elements
     * @param fieldType the field type, one of the *_FIELD numbers of Field
     * @return the elements that show a field of the type
     */
    public static List<Element> filterByFieldType( List<Element> elements, int fieldType ) {
        List<Element> list = new ArrayList<>();
        for( Element element : elements ) {
            // Elements that show no field are skipped.
            if( element.getField() != null && element.getField().getType() == fieldType ) {
                list.add( element );
            }
        }
        return list;
    }

    /**
     * @param engine the engine
     * @param field a field
     * @return the first part of a text of the engine that shows the field, null if no text shows it
     */
    public static TextPart findTextPart( Engine engine, Field field ) {
        for( ReferenceHolder holder : field.getReferenceHolders() ) {
            // A field's reference holders can sit in texts of another engine. Only a FieldPart
            // whose text belongs to this engine is returned, the first in the holders' order.
            if( holder instanceof FieldPart && ((FieldPart)holder).getParentParagraph().getText().getEngine() == engine ) {
                return (FieldPart)holder;
            }
        }
        return null;
    }
}

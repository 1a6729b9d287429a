/*
 * Checks how FilterVO and Expr turn filter conditions into record selection formula text, which
 * operators Op offers for a value type, and when a condition counts as valid. Each field is built
 * from a name, a table and a value type number, and each condition goes through the expr helper,
 * so the tests only differ in fields, operators and values.
 */
package com.inet.adhoc.base.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.filter.Expr;
import com.inet.adhoc.base.model.filter.ExprValue;
import com.inet.adhoc.base.model.filter.FilterVO;
import com.inet.adhoc.base.model.filter.Op;

/**
 * A filter of the filter page becomes the record selection formula.
 */
public class FilterFormulaTest {

    /**
     * Wraps one or two values in an ExprValue; the tests pass null as value2 except with
     * OP_BETWEEN, which needs both ends.
     */
    private static Expr expr( FieldVO field, Op op, Object value1, Object value2 ) {
        ExprValue value = new ExprValue();
        value.setValue1( value1 );
        value.setValue2( value2 );
        return new Expr( field, op, value );
    }

    @Test
    public void conditionsOfOneFieldAreOredAndFieldsAnded() {
        FieldVO country = new FieldVO( "Country", "Orders", 11 );
        FieldVO amount = new FieldVO( "Amount", "Orders", 7 );
        FilterVO filter = new FilterVO();
        filter.add( expr( country, Op.OP_EQUAL, "Say \"hi\"", null ) );
        filter.add( expr( amount, Op.OP_GREATER_THAN, " 100.5", null ) );
        filter.add( expr( country, Op.OP_STARTS_WITH, "Pe", null ) );
        assertEquals( 3, filter.getSize() );
        // The two Country conditions end up together, joined with "or" inside parentheses and
        // placed before the Amount condition, although the Amount condition was added between
        // them. The quote inside the text is doubled, the leading space of " 100.5" is gone, and
        // OP_GREATER_THAN is written as ">=".
        assertEquals( "({Orders.Country} = \"Say \"\"hi\"\"\" or {Orders.Country} startswith \"Pe\") and {Orders.Amount} >= 100.5",
                      filter.toFormulaString() );
        // An empty filter gives no formula text at all.
        assertEquals( "", new FilterVO().toFormulaString() );
    }

    @Test
    public void valuesFollowTheTypeOfTheField() {
        FieldVO date = new FieldVO( "Shipped", "Orders", 9 );
        FieldVO flag = new FieldVO( "@Late", null, 8 );
        FieldVO name = new FieldVO( "Name", "Customers", 11 );
        // GregorianCalendar counts months from zero, so the month arguments 1 and 2 appear as 2
        // and 3 in the Date(...) calls; OP_BETWEEN is written as "in ... to ...".
        assertEquals( "{Orders.Shipped} in Date(2024, 2, 29) to Date(2024, 3, 1)",
                      expr( date, Op.OP_BETWEEN, new GregorianCalendar( 2024, 1, 29 ).getTime(), new GregorianCalendar( 2024, 2, 1 ).getTime() ).toFormulaString() );
        // A field without a table is written with its name alone in the braces, here {@Late}.
        assertEquals( "{@Late} = true", expr( flag, Op.OP_TRUE, null, null ).toFormulaString() );
        assertEquals( "not IsNull({Customers.Name})", expr( name, Op.OP_NOT_NULL, null, null ).toFormulaString() );
        assertEquals( "Right({Customers.Name}, 3) <> \"son\"", expr( name, Op.OP_ENDS_WITH_NOT, "son", null ).toFormulaString() );
        assertEquals( "InStr({Customers.Name}, \"an\") > 0", expr( name, Op.OP_CONTAINS, "an", null ).toFormulaString() );
        // a number field with a text that is no number keeps it quoted
        assertEquals( "{Orders.Amount} = \"ten\"", expr( new FieldVO( "Amount", "Orders", 6 ), Op.OP_EQUAL, "ten", null ).toFormulaString() );
    }

    @Test
    public void operatorsAndValidityFollowTheValueType() {
        // The operator list depends only on the value type number: type 8 offers the true, false
        // and null checks, type 14 only the two null checks.
        assertArrayEquals( new Op[] { Op.OP_TRUE, Op.OP_FALSE, Op.OP_NULL, Op.OP_NOT_NULL }, Op.getOperators( 8 ) );
        assertEquals( Op.OP_EQUAL, Op.getOperators( 11 )[0] );
        assertArrayEquals( new Op[] { Op.OP_NULL, Op.OP_NOT_NULL }, Op.getOperators( 14 ) );
        FieldVO amount = new FieldVO( "Amount", "Orders", 6 );
        // OP_BETWEEN with an empty second value is invalid, while OP_NULL needs no values and is
        // valid with both null.
        assertEquals( false, expr( amount, Op.OP_BETWEEN, "1", "" ).isValid() );
        assertEquals( true, expr( amount, Op.OP_BETWEEN, "1", "2" ).isValid() );
        assertEquals( true, expr( amount, Op.OP_NULL, null, null ).isValid() );
    }
}

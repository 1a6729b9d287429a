package com.inet.adhoc.base.model.filter;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.VO;

import java.util.Calendar;
import java.util.Date;

/**
 * One condition of a filter: a field, an operator and the values. Conditions on the same field are
 * joined by their concatenation operator, 0 for "or" and 1 for "and".
 */
public class Expr extends VO {

    private FieldVO field;

    private Op op;

    private ExprValue value;

    /**
     * 0 by default, so a new condition joins the one before it with "or".
     */
    private int concatOp;

    private Expr() {
    }

    /**
     * @param field the field
     * @param op the operator
     * @param value the values
     */
    public Expr( FieldVO field, Op op, ExprValue value ) {
        this.field = field;
        this.op = op;
        // Null becomes empty values, so isValid and toFormulaString can read the values without a
        // null check.
        this.value = value != null ? value : new ExprValue();
    }

    /**
     * @return the field
     */
    public FieldVO getField() {
        return field;
    }

    /**
     * @return the operator
     */
    public Op getOp() {
        return op;
    }

    /**
     * @return the values
     */
    public ExprValue getValue() {
        return value;
    }

    /**
     * @return how this condition joins the one before it on the same field: 0 "or", 1 "and"
     */
    public int getConcatOp() {
        return concatOp;
    }

    /**
     * @return true if the condition has the values its operator needs
     */
    public boolean isValid() {
        int count = op.getRequiredValueCount();
        // Count 0 needs no value, 1 needs value1, 2 needs both. Between with only value1 set is
        // not valid.
        return ( count < 1 || isSet( value.getValue1() ) ) && ( count < 2 || isSet( value.getValue2() ) );
    }

    private static boolean isSet( Object value ) {
        // Only an empty text counts as unset; a text of blanks counts as set.
        return value != null && !value.toString().isEmpty();
    }

    /**
     * The condition as a record selection formula, for example {Orders.Amount} >= 100.
     * @return the formula
     */
    public String toFormulaString() {
        String name = field.getCCName();
        switch( op ) {
            case OP_EQUAL:
                return name + " = " + literal( value.getValue1() );
            case OP_NOT_EQUAL:
                return name + " <> " + literal( value.getValue1() );
            case OP_GREATER_THAN:
                // OP_GREATER_THAN is written as >= and OP_GREATER as >; OP_LESS_THAN and OP_LESS
                // map the same way.
                return name + " >= " + literal( value.getValue1() );
            case OP_GREATER:
                return name + " > " + literal( value.getValue1() );
            case OP_LESS_THAN:
                return name + " <= " + literal( value.getValue1() );
            case OP_LESS:
                return name + " < " + literal( value.getValue1() );
            case OP_BETWEEN:
                // Both ends are part of the range.
                return name + " in " + literal( value.getValue1() ) + " to " + literal( value.getValue2() );
            case OP_CONTAINS:
                // InStr gives 0 when the text is not found, so > 0 means it is found.
                return "InStr(" + name + ", " + text( value.getValue1() ) + ") > 0";
            case OP_CONTAINS_NOT:
                return "InStr(" + name + ", " + text( value.getValue1() ) + ") = 0";
            case OP_STARTS_WITH:
                return name + " startswith " + text( value.getValue1() );
            case OP_STARTS_WITH_NOT:
                return "not (" + name + " startswith " + text( value.getValue1() ) + ")";
            case OP_ENDS_WITH:
                // Compares the last characters: for "abc" this gives Right(name, 3) = "abc". The
                // length counts the characters before quotes are doubled.
                return "Right(" + name + ", " + length( value.getValue1() ) + ") = " + text( value.getValue1() );
            case OP_ENDS_WITH_NOT:
                return "Right(" + name + ", " + length( value.getValue1() ) + ") <> " + text( value.getValue1() );
            case OP_NULL:
                return "IsNull(" + name + ")";
            case OP_NOT_NULL:
                return "not IsNull(" + name + ")";
            case OP_TRUE:
                return name + " = true";
            case OP_FALSE:
                return name + " = false";
            default:
                // Any operator without a case throws, so a new operator needs a case here.
                throw new IllegalStateException( op.name() );
        }
    }

    /**
     * A value as a literal of the type of the field: a number as is, a date as Date(y, m, d), a time as Time(h, m, s),
     * a date-time as DateTime(y, m, d, h, m, s), else a quoted text.
     */
    private String literal( Object val ) {
        int type = field.getValueType();
        // Types 6 and 7 write a parseable text unquoted and trimmed: " 100 " becomes 100. Text
        // that does not parse is quoted.
        if( ( type == 6 || type == 7 ) && val != null ) {
            String number = val.toString().trim();
            try {
                // parseDouble also takes forms such as "1e3" or "NaN", which are then written
                // unchanged.
                Double.parseDouble( number );
                return number;
            } catch( NumberFormatException e ) {
                return text( val );
            }
        }
        // Only a Date on types 9, 10 or 15 becomes a date literal; any other value falls through
        // to a quoted text.
        if( val instanceof Date && ( type == 9 || type == 10 || type == 15 ) ) {
            // Uses the default time zone of the JVM, so the parts of the same Date depend on where
            // it runs.
            Calendar cal = Calendar.getInstance();
            cal.setTime( (Date)val );
            // Calendar months count from 0, hence the +1: March gives 3.
            String date = cal.get( Calendar.YEAR ) + ", " + ( cal.get( Calendar.MONTH ) + 1 ) + ", " + cal.get( Calendar.DAY_OF_MONTH );
            String time = cal.get( Calendar.HOUR_OF_DAY ) + ", " + cal.get( Calendar.MINUTE ) + ", " + cal.get( Calendar.SECOND );
            // 9 gives Date, 10 gives Time, and 15 gives DateTime.
            return type == 9 ? "Date(" + date + ")" : type == 10 ? "Time(" + time + ")" : "DateTime(" + date + ", " + time + ")";
        }
        return text( val );
    }

    private static String text( Object val ) {
        // Inner quotes are doubled: He said "hi" becomes "He said ""hi""". Null becomes "".
        return "\"" + String.valueOf( val != null ? val : "" ).replace( "\"", "\"\"" ) + "\"";
    }

    private static int length( Object val ) {
        // Null counts as length 0, which pairs with the empty text that text() gives for null.
        return val != null ? val.toString().length() : 0;
    }
}

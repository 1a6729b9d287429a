/*
 * Stand-in's plain formula evaluator for record selection and formula fields. It knows field
 * references ({alias.column}, {@formula}, {%sql}, {?prompt}), number, string and boolean literals,
 * = <> < > <= >=, and or not, in [list], in a to b, startswith, like (* and ?), + - * / &, and the
 * functions IsNull, Date, DateTime, Time, ToText, UpperCase, LowerCase, Length, InStr, Left and
 * Right. Keywords and function names are case-insensitive.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * A parsed formula.
 */
class FormulaEvaluator {

    /**
     * A parsed expression; it takes the values of the fields of one record.
     */
    interface Expr {
        Object eval( Function<Field, Object> record ) throws ReportException;
    }

    private final String text;

    private final Fields fields;

    private final List<String> tokens = new ArrayList<>();

    private int pos;

    private final Expr expr;

    /**
     * @param text the formula
     * @param fields the fields the references are looked up in
     * @throws ReportException if the formula cannot be parsed
     */
    FormulaEvaluator( String text, Fields fields ) throws ReportException {
        this.text = text;
        this.fields = fields;
        tokenize();
        expr = tokens.isEmpty() ? r -> Boolean.TRUE : parseOr();
        if( pos < tokens.size() ) {
            throw error( "unexpected " + tokens.get( pos ) );
        }
    }

    /**
     * @param record the values of the fields of one record
     * @return the value of the formula
     * @throws ReportException if the formula cannot be evaluated
     */
    Object evaluate( Function<Field, Object> record ) throws ReportException {
        return expr.eval( record );
    }

    private ReportException error( String msg ) {
        return ReportExceptionFactory.createReportException( ReportErrorCode.errorInFormula, text, msg );
    }

    /**
     * No case here handles // comments, which Crystal-syntax formulas in the report engine allow,
     * so a formula with one fails in this stub with an unexpected "/".
     */
    private void tokenize() throws ReportException {
        int i = 0;
        while( i < text.length() ) {
            char c = text.charAt( i );
            int start = i;
            if( Character.isWhitespace( c ) ) {
                i++;
                continue;
            }
            if( c == '{' ) {
                i = text.indexOf( '}', i );
                if( i < 0 ) {
                    throw error( "missing }" );
                }
                i++;
            } else if( c == '"' || c == '\'' ) {
                i++;
                while( i < text.length() ) {
                    if( text.charAt( i ) == c ) {
                        if( i + 1 < text.length() && text.charAt( i + 1 ) == c ) {
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    i++;
                }
                if( i >= text.length() ) {
                    throw error( "missing " + c );
                }
                i++;
            } else if( Character.isDigit( c ) || (c == '.' && i + 1 < text.length() && Character.isDigit( text.charAt( i + 1 ) )) ) {
                while( i < text.length() && (Character.isDigit( text.charAt( i ) ) || text.charAt( i ) == '.') ) {
                    i++;
                }
            } else if( Character.isLetter( c ) || c == '_' ) {
                while( i < text.length() && (Character.isLetterOrDigit( text.charAt( i ) ) || text.charAt( i ) == '_') ) {
                    i++;
                }
            } else if( (c == '<' || c == '>') && i + 1 < text.length() && (text.charAt( i + 1 ) == '=' || (c == '<' && text.charAt( i + 1 ) == '>')) ) {
                i += 2;
            } else {
                i++;
            }
            tokens.add( text.substring( start, i ) );
        }
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get( pos ) : null;
    }

    private boolean accept( String token ) {
        if( token.equalsIgnoreCase( peek() == null ? "" : peek() ) ) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect( String token ) throws ReportException {
        if( !accept( token ) ) {
            throw error( "expected " + token + " instead of " + peek() );
        }
    }

    private Expr parseOr() throws ReportException {
        Expr left = parseAnd();
        while( accept( "or" ) ) {
            Expr l = left, r = parseAnd();
            left = rec -> Boolean.valueOf( isTrue( l.eval( rec ) ) || isTrue( r.eval( rec ) ) );
        }
        return left;
    }

    private Expr parseAnd() throws ReportException {
        Expr left = parseNot();
        while( accept( "and" ) ) {
            Expr l = left, r = parseNot();
            left = rec -> Boolean.valueOf( isTrue( l.eval( rec ) ) && isTrue( r.eval( rec ) ) );
        }
        return left;
    }

    private Expr parseNot() throws ReportException {
        if( accept( "not" ) ) {
            Expr e = parseNot();
            return rec -> Boolean.valueOf( !isTrue( e.eval( rec ) ) );
        }
        return parseCompare();
    }

    private Expr parseCompare() throws ReportException {
        Expr left = parseAdd();
        String op = peek();
        if( op == null ) {
            return left;
        }
        switch( op.toLowerCase( Locale.ROOT ) ) {
            case "=":
            case "<>":
            case "<":
            case ">":
            case "<=":
            case ">=": {
                pos++;
                Expr right = parseAdd();
                return rec -> {
                    Object a = left.eval( rec ), b = right.eval( rec );
                    if( a == null || b == null ) {
                        return Boolean.valueOf( "=".equals( op ) ? a == b : "<>".equals( op ) && a != b );
                    }
                    int c = compare( a, b );
                    switch( op ) {
                        case "=":
                            return Boolean.valueOf( c == 0 );
                        case "<>":
                            return Boolean.valueOf( c != 0 );
                        case "<":
                            return Boolean.valueOf( c < 0 );
                        case ">":
                            return Boolean.valueOf( c > 0 );
                        case "<=":
                            return Boolean.valueOf( c <= 0 );
                        default:
                            return Boolean.valueOf( c >= 0 );
                    }
                };
            }
            case "in": {
                pos++;
                if( "[".equals( peek() ) ) {
                    Expr list = parsePrimary();
                    return rec -> {
                        Object a = left.eval( rec );
                        for( Object o : (List<?>)list.eval( rec ) ) {
                            if( a != null && o != null && compare( a, o ) == 0 ) {
                                return Boolean.TRUE;
                            }
                        }
                        return Boolean.FALSE;
                    };
                }
                Expr from = parseAdd();
                expect( "to" );
                Expr to = parseAdd();
                return rec -> {
                    Object a = left.eval( rec ), f = from.eval( rec ), t = to.eval( rec );
                    return Boolean.valueOf( a != null && f != null && t != null && compare( a, f ) >= 0 && compare( a, t ) <= 0 );
                };
            }
            case "startswith": {
                pos++;
                Expr right = parseAdd();
                return rec -> {
                    Object a = left.eval( rec ), b = right.eval( rec );
                    return Boolean.valueOf( a != null && b != null && toText( a ).startsWith( toText( b ) ) );
                };
            }
            case "like": {
                pos++;
                Expr right = parseAdd();
                return rec -> {
                    Object a = left.eval( rec ), b = right.eval( rec );
                    if( a == null || b == null ) {
                        return Boolean.FALSE;
                    }
                    String regex = Pattern.quote( toText( b ) ).replace( "*", "\\E.*\\Q" ).replace( "?", "\\E.\\Q" );
                    return Boolean.valueOf( Pattern.compile( regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL ).matcher( toText( a ) ).matches() );
                };
            }
            default:
                return left;
        }
    }

    private Expr parseAdd() throws ReportException {
        Expr left = parseMul();
        while( "+".equals( peek() ) || "-".equals( peek() ) || "&".equals( peek() ) ) {
            String op = tokens.get( pos++ );
            Expr l = left, r = parseMul();
            left = rec -> {
                Object a = l.eval( rec ), b = r.eval( rec );
                if( "&".equals( op ) || (!(a instanceof Number) && "+".equals( op ) && (a instanceof String || b instanceof String)) ) {
                    return toText( a ) + toText( b );
                }
                if( a == null || b == null ) {
                    return null;
                }
                return "+".equals( op ) ? number( a ).add( number( b ) ) : number( a ).subtract( number( b ) );
            };
        }
        return left;
    }

    private Expr parseMul() throws ReportException {
        Expr left = parseUnary();
        while( "*".equals( peek() ) || "/".equals( peek() ) ) {
            String op = tokens.get( pos++ );
            Expr l = left, r = parseUnary();
            left = rec -> {
                Object a = l.eval( rec ), b = r.eval( rec );
                if( a == null || b == null ) {
                    return null;
                }
                if( "*".equals( op ) ) {
                    return number( a ).multiply( number( b ) );
                }
                // A divisor of zero makes the result null in this stub, while the report engine's
                // Crystal-syntax formulas stop with a division-by-zero error.
                if( number( b ).signum() == 0 ) {
                    return null;
                }
                return number( a ).divide( number( b ), java.math.MathContext.DECIMAL64 );
            };
        }
        return left;
    }

    private Expr parseUnary() throws ReportException {
        if( accept( "-" ) ) {
            Expr e = parseUnary();
            return rec -> {
                Object a = e.eval( rec );
                return a == null ? null : number( a ).negate();
            };
        }
        return parsePrimary();
    }

    private Expr parsePrimary() throws ReportException {
        String t = peek();
        if( t == null ) {
            throw error( "unexpected end" );
        }
        pos++;
        char c = t.charAt( 0 );
        if( c == '(' ) {
            Expr e = parseOr();
            expect( ")" );
            return e;
        }
        if( c == '[' ) {
            List<Expr> items = new ArrayList<>();
            if( !accept( "]" ) ) {
                do {
                    items.add( parseAdd() );
                } while( accept( "," ) );
                expect( "]" );
            }
            return rec -> {
                List<Object> values = new ArrayList<>();
                for( Expr e : items ) {
                    values.add( e.eval( rec ) );
                }
                return values;
            };
        }
        if( c == '"' || c == '\'' ) {
            String s = t.substring( 1, t.length() - 1 ).replace( "" + c + c, "" + c );
            return rec -> s;
        }
        if( Character.isDigit( c ) || c == '.' ) {
            BigDecimal n = new BigDecimal( t );
            return rec -> n;
        }
        if( c == '{' ) {
            Field f = fields.findByRefName( t );
            if( f == null ) {
                throw error( "unknown field " + t );
            }
            return rec -> rec.apply( f );
        }
        if( Character.isLetter( c ) ) {
            String name = t.toLowerCase( Locale.ROOT );
            if( "true".equals( name ) || "false".equals( name ) ) {
                Boolean b = Boolean.valueOf( name );
                return rec -> b;
            }
            List<Expr> args = new ArrayList<>();
            expect( "(" );
            if( !accept( ")" ) ) {
                do {
                    args.add( parseOr() );
                } while( accept( "," ) );
                expect( ")" );
            }
            return function( name, args );
        }
        throw error( "unexpected " + t );
    }

    private Expr function( String name, List<Expr> args ) throws ReportException {
        switch( name ) {
            case "isnull":
                return rec -> Boolean.valueOf( args.get( 0 ).eval( rec ) == null );
            case "totext":
                return rec -> toText( args.get( 0 ).eval( rec ) );
            case "uppercase":
                return rec -> toText( args.get( 0 ).eval( rec ) ).toUpperCase();
            case "lowercase":
                return rec -> toText( args.get( 0 ).eval( rec ) ).toLowerCase();
            case "length":
                return rec -> BigDecimal.valueOf( toText( args.get( 0 ).eval( rec ) ).length() );
            case "instr":
                return rec -> BigDecimal.valueOf( toText( args.get( 0 ).eval( rec ) ).indexOf( toText( args.get( 1 ).eval( rec ) ) ) + 1 );
            case "left":
            case "right":
                return rec -> {
                    String s = toText( args.get( 0 ).eval( rec ) );
                    int n = Math.max( 0, Math.min( s.length(), number( args.get( 1 ).eval( rec ) ).intValue() ) );
                    return "left".equals( name ) ? s.substring( 0, n ) : s.substring( s.length() - n );
                };
            case "date":
            case "datetime":
            case "time":
                return rec -> {
                    int[] v = new int[args.size()];
                    for( int i = 0; i < v.length; i++ ) {
                        v[i] = number( args.get( i ).eval( rec ) ).intValue();
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    if( "time".equals( name ) ) {
                        cal.set( 1970, 0, 1, v[0], v[1], v.length > 2 ? v[2] : 0 );
                        return new Time( cal.getTimeInMillis() );
                    }
                    cal.set( v[0], v[1] - 1, v[2], v.length > 3 ? v[3] : 0, v.length > 4 ? v[4] : 0, v.length > 5 ? v[5] : 0 );
                    return "date".equals( name ) ? new java.sql.Date( cal.getTimeInMillis() ) : new Timestamp( cal.getTimeInMillis() );
                };
            default:
                // Only the few functions in this switch are known in this stub, while the report
                // engine also has functions such as Round, Trim and Mid, which end up here as
                // unknown.
                throw error( "unknown function " + name );
        }
    }

    static boolean isTrue( Object value ) {
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : value != null && "true".equalsIgnoreCase( value.toString() );
    }

    static String toText( Object value ) {
        if( value == null ) {
            return "";
        }
        if( value instanceof BigDecimal ) {
            return ((BigDecimal)value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    private BigDecimal number( Object value ) throws ReportException {
        if( value instanceof BigDecimal ) {
            return (BigDecimal)value;
        }
        if( value instanceof Number ) {
            return new BigDecimal( value.toString() );
        }
        try {
            return new BigDecimal( toText( value ).trim() );
        } catch( NumberFormatException e ) {
            throw error( "not a number: " + value );
        }
    }

    /**
     * Compares numbers as numbers, dates by time, booleans and anything else as text.
     * @param a the first value, not null
     * @param b the second value, not null
     * @return less than, equal to or greater than 0
     */
    static int compare( Object a, Object b ) {
        if( a instanceof Number && b instanceof Number ) {
            return new BigDecimal( a.toString() ).compareTo( new BigDecimal( b.toString() ) );
        }
        if( a instanceof Date && b instanceof Date ) {
            return Long.compare( ((Date)a).getTime(), ((Date)b).getTime() );
        }
        if( a instanceof Number || b instanceof Number ) {
            try {
                return new BigDecimal( toText( a ).trim() ).compareTo( new BigDecimal( toText( b ).trim() ) );
            } catch( NumberFormatException e ) {
                // compared as text below
            }
        }
        return toText( a ).compareTo( toText( b ) );
    }

    /**
     * Turns the text of a prompt value into a value of the prompt's type.
     * @param text the text
     * @param valueType the value type
     * @return the value
     */
    static Object parsePromptValue( String text, int valueType ) {
        try {
            switch( valueType ) {
                case Field.NUMBER:
                case Field.CURRENCY:
                    return new BigDecimal( text.trim() );
                case Field.BOOLEAN:
                    return Boolean.valueOf( text.trim() );
                case Field.DATE:
                    return java.sql.Date.valueOf( text.trim() );
                case Field.DATETIME:
                    return Timestamp.valueOf( text.trim() );
                case Field.TIME:
                    return Time.valueOf( text.trim() );
                default:
                    return text;
            }
        } catch( IllegalArgumentException e ) {
            return text;
        }
    }
}

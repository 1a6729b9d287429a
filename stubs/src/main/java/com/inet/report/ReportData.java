/*
 * Stand-in's data reader: the records of an engine, from the data given with Engine.setData or by
 * JDBC from the data source configuration (one SELECT of the table sources' columns, with their
 * joins; prompt values in SQL commands as parameters), then filtered by the record selection
 * formula and sorted by the groups and sort fields.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The records of an engine.
 */
class ReportData {

    private static final Pattern PROMPT_REF = Pattern.compile( "\\{\\?([^}]*)\\}" );

    private final Engine engine;

    private final Map<FormulaField, FormulaEvaluator> formulas = new IdentityHashMap<>();

    ReportData( Engine engine ) {
        this.engine = engine;
    }

    /**
     * @return the selected, sorted records; each gives the value of any field
     * @throws ReportException if the data cannot be read or a formula is wrong
     */
    List<Function<Field, Object>> read() throws ReportException {
        List<Map<Field, Object>> rows = engine.getDataRows() != null ? fromData() : fromDatabase();
        if( engine.getReportProperties().isDistinct() ) {
            Set<List<Object>> seen = new LinkedHashSet<>();
            rows.removeIf( row -> !seen.add( new ArrayList<>( row.values() ) ) );
        }
        List<Function<Field, Object>> records = new ArrayList<>();
        for( Map<Field, Object> row : rows ) {
            records.add( record( row ) );
        }
        if( !engine.getSFField().isEmpty() ) {
            FormulaEvaluator selection = new FormulaEvaluator( engine.getSF(), engine.fields() );
            List<Function<Field, Object>> selected = new ArrayList<>();
            for( Function<Field, Object> record : records ) {
                if( FormulaEvaluator.isTrue( selection.evaluate( record ) ) ) {
                    selected.add( record );
                }
            }
            records = selected;
        }
        Comparator<Function<Field, Object>> order = null;
        for( Group g : engine.groups ) {
            order = then( order, g.getField(), g.getSort() );
        }
        for( SortField s : engine.fields().sortFields ) {
            order = then( order, s.getField(), s.getSortOrder() );
        }
        if( order != null ) {
            records.sort( order );
        }
        return records;
    }

    private static Comparator<Function<Field, Object>> then( Comparator<Function<Field, Object>> order, Field field, int sortOrder ) {
        Comparator<Function<Field, Object>> c = ( a, b ) -> {
            Object x = a.apply( field ), y = b.apply( field );
            if( x == null || y == null ) {
                return x == y ? 0 : x == null ? -1 : 1;
            }
            return FormulaEvaluator.compare( x, y );
        };
        if( sortOrder == SortField.DESCENDING ) {
            c = c.reversed();
        }
        return order == null ? c : order.thenComparing( c );
    }

    private Function<Field, Object> record( Map<Field, Object> row ) {
        return new Function<Field, Object>() {
            @Override
            public Object apply( Field f ) {
                if( f instanceof PromptField ) {
                    return ((PromptField)f).getValue();
                }
                if( f instanceof FormulaField ) {
                    try {
                        FormulaField ff = (FormulaField)f;
                        FormulaEvaluator e = formulas.get( ff );
                        if( e == null ) {
                            e = new FormulaEvaluator( ff.getFormula(), engine.fields() );
                            formulas.put( ff, e );
                        }
                        return e.evaluate( this );
                    } catch( ReportException e ) {
                        throw new IllegalStateException( e.getMessage(), e );
                    }
                }
                return row.get( f );
            }
        };
    }

    private List<Map<Field, Object>> fromData() throws ReportException {
        List<String> columns = Arrays.asList( engine.getDataColumns() );
        List<DatabaseField> fields = new ArrayList<>();
        for( Datasource ds : engine.tables().datasources ) {
            for( TableSource ts : ds.tableSources ) {
                fields.addAll( ts.columns );
            }
        }
        List<Map<Field, Object>> rows = new ArrayList<>();
        for( Object[] values : engine.getDataRows() ) {
            Map<Field, Object> row = new IdentityHashMap<>();
            for( DatabaseField f : fields ) {
                int index = columns.indexOf( f.getShortName() );
                if( index < 0 ) {
                    throw ReportExceptionFactory.createReportException( ReportErrorCode.FieldNotFound, f.getShortName() );
                }
                row.put( f, values[index] );
            }
            rows.add( row );
        }
        return rows;
    }

    private List<Map<Field, Object>> fromDatabase() throws ReportException {
        List<Map<Field, Object>> rows = new ArrayList<>();
        Datasource ds = null;
        for( Datasource d : engine.tables().datasources ) {
            if( !d.tableSources.isEmpty() ) {
                ds = d;
                break;
            }
        }
        if( ds == null ) {
            return rows;
        }
        try {
            Connection con = ds.getConnection();
            String quote = con.getMetaData().getIdentifierQuoteString();
            quote = quote == null || quote.trim().isEmpty() ? "" : quote.trim();
            List<Field> selected = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            StringBuilder sql = new StringBuilder( engine.getReportProperties().isDistinct() ? "SELECT DISTINCT " : "SELECT " );
            for( TableSource ts : ds.tableSources ) {
                for( DatabaseField f : ts.columns ) {
                    sql.append( selected.isEmpty() ? "" : ", " ).append( quote ).append( ts.getAlias() ).append( quote ).append( '.' ).append( quote ).append( f.getShortName() ).append( quote );
                    selected.add( f );
                }
            }
            for( SQLField f : engine.fields().sqlFields ) {
                if( f.getDatasource() == null || f.getDatasource() == ds ) {
                    sql.append( selected.isEmpty() ? "" : ", " ).append( '(' ).append( prompts( f.getSQLExpression(), params ) ).append( ')' );
                    selected.add( f );
                }
            }
            if( selected.isEmpty() ) {
                return rows;
            }
            sql.append( " FROM " );
            Set<String> placed = new LinkedHashSet<>();
            List<Join> joins = new ArrayList<>( engine.tables().joins );
            for( TableSource ts : ds.tableSources ) {
                if( placed.contains( ts.getAlias() ) ) {
                    continue;
                }
                sql.append( placed.isEmpty() ? "" : ", " ).append( from( ts, quote, params ) );
                placed.add( ts.getAlias() );
                boolean added = true;
                while( added ) {
                    added = false;
                    for( Join join : new ArrayList<>( joins ) ) {
                        boolean hasSource = placed.contains( join.getSourceAlias() ), hasTarget = placed.contains( join.getTargetAlias() );
                        if( hasSource != hasTarget ) {
                            TableSource other = engine.tables().findTableSource( hasSource ? join.getTargetAlias() : join.getSourceAlias() );
                            sql.append( ' ' ).append( join.getSqlJoinKeyword() ).append( ' ' ).append( from( other, quote, params ) ).append( " ON " );
                            for( int i = 0; i < join.getConditionCount(); i++ ) {
                                sql.append( i > 0 ? " AND " : "" ).append( quote ).append( join.getSourceAlias() ).append( quote ).append( '.' ).append( quote ).append( join.getConditionSourceColumn( i ) ).append( quote )
                                   .append( ' ' ).append( join.getSqlLink( i ) ).append( ' ' )
                                   .append( quote ).append( join.getTargetAlias() ).append( quote ).append( '.' ).append( quote ).append( join.getConditionTargetColumn( i ) ).append( quote );
                            }
                            placed.add( other.getAlias() );
                            joins.remove( join );
                            added = true;
                        }
                    }
                }
            }
            try( PreparedStatement st = con.prepareStatement( sql.toString() ) ) {
                for( int i = 0; i < params.size(); i++ ) {
                    st.setObject( i + 1, params.get( i ) );
                }
                try( ResultSet rs = st.executeQuery() ) {
                    while( rs.next() ) {
                        Map<Field, Object> row = new IdentityHashMap<>();
                        for( int i = 0; i < selected.size(); i++ ) {
                            row.put( selected.get( i ), rs.getObject( i + 1 ) );
                        }
                        rows.add( row );
                    }
                }
            }
        } catch( SQLException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorReadingData, e.getMessage() );
        } finally {
            ds.closeConnection();
        }
        return rows;
    }

    private String from( TableSource ts, String quote, List<Object> params ) {
        if( ts.getSql() != null ) {
            return "(" + prompts( ts.getSql(), params ) + ") " + quote + ts.getAlias() + quote;
        }
        StringBuilder name = new StringBuilder();
        for( String part : ts.getDatabaseIdentifier().split( "\\." ) ) {
            name.append( name.length() > 0 ? "." : "" ).append( quote ).append( part ).append( quote );
        }
        return name + " " + quote + ts.getAlias() + quote;
    }

    /**
     * Replaces each prompt reference {?name} in SQL by a parameter and adds the prompt's value.
     */
    private String prompts( String sql, List<Object> params ) {
        Matcher m = PROMPT_REF.matcher( sql );
        StringBuffer sb = new StringBuffer();
        while( m.find() ) {
            PromptField p = engine.fields().getPromptField( m.group( 1 ) );
            if( p == null ) {
                continue;
            }
            params.add( p.getValue() );
            m.appendReplacement( sb, "?" );
        }
        m.appendTail( sb );
        return sb.toString();
    }
}

/*
 * Carries out the visual database wizard's commands directly on the database tables of one session
 * engine. The commands add, replace and remove data sources and tables, read and rewrite joins,
 * and give SQL for tables and SQL expression fields. Column lists for the client are read through
 * a DatabaseFactory with the session's passwords, while the engine's own objects are changed in
 * place. Subclasses supply two rules: checkDatasourceConfiguration guards each method that brings
 * a configuration into the engine, and getDatasourceNames chooses the names that checkPassword and
 * cleanDatasources work on, for which collectDatasourceNames is a helper. Lookups by alias go
 * through tableSource, which searches every data source without regard to case.
 */
package com.inet.adhoc.server.visualdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.Link;
import com.inet.adhoc.base.model.Parameter;
import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.base.model.RefreshResultVO;
import com.inet.adhoc.base.model.StringVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.server.database.DatabaseFactory;
import com.inet.adhoc.server.database.NeedParametersException;
import com.inet.adhoc.server.handler.DatasourcePageHandler;
import com.inet.adhoc.server.handler.PageHandlerUtilities;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Join;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.formula.javafunctions.Signature;

/**
 * The commands of the visual database wizard on the engine of a session. Subclasses decide which
 * data source configurations the engine may use and which it leaves behind.
 */
public abstract class VLCommandImpl implements IVLCommand {

    /**
     * May be null: getLocalEngine, collectDatasourceNames and the formula provider allow for that,
     * but most commands call engine.getDatabaseTables() directly and so need an engine.
     */
    private final Engine engine;

    private final PasswordData passwordData;

    /**
     * One factory per command object; it only reads tables and columns and checks passwords, it
     * never changes the engine.
     */
    private final DatabaseFactory factory = new DatabaseFactory();

    /**
     * @param engine the engine of the session, may be null
     * @param passwordData the passwords of the session
     */
    protected VLCommandImpl( Engine engine, PasswordData passwordData ) {
        this.engine = engine;
        this.passwordData = passwordData;
    }

    /**
     * @param name the name of a data source configuration
     * @throws ReportException if the engine may not use it
     */
    public abstract void checkDatasourceConfiguration( String name ) throws ReportException;

    /**
     * @param engine the engine
     * @return the names of the engine's data sources that the command works with
     */
    protected abstract List<String> getDatasourceNames( Engine engine );

    /**
     * @param engine the engine
     * @param scopes the scopes of the configurations, a bit mask: 1 system, 2 user, 4 temporary
     * @param withSubreports true to take the data sources of the subreports too
     * @return the names of the engine's data sources whose configuration lies in one of the scopes
     */
    protected List<String> collectDatasourceNames( Engine engine, int scopes, boolean withSubreports ) {
        // Names keep the order in which they are first seen and appear at most once, even when a
        // configuration exists in several scopes or several data sources.
        List<String> names = new ArrayList<>();
        if( engine == null ) {
            return names;
        }
        try {
            DatabaseTables tables = engine.getDatabaseTables();
            for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
                String name = tables.getDatasource( i ).getDataSourceConfigurationName();
                // The scope doubles from 1 to 2 to 4 and stops at 8. With scopes 6, for example,
                // only 2 and 4 are tested, so a configuration that exists only in the system scope
                // 1 is left out.
                for( int scope = 1; scope <= 4; scope <<= 1 ) {
                    if( (scopes & scope) != 0 && name != null && DataSourceConfigurationManager.exists( name, scope ) && !names.contains( name ) ) {
                        names.add( name );
                    }
                }
            }
        } catch( ReportException e ) {
            // If the engine fails to give its tables, the names found so far are returned and no
            // subreport is visited.
            return names;
        }
        // The recursive call passes false, so only the direct subreports are visited, not their
        // subreports.
        if( withSubreports ) {
            for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                for( String name : collectDatasourceNames( engine.getSubReport( i ), scopes, false ) ) {
                    if( !names.contains( name ) ) {
                        names.add( name );
                    }
                }
            }
        }
        return names;
    }

    /**
     * Removes the temporary configurations (scope 4) of the engine's data sources, if the scopes
     * hold the temporary scope.
     * @param scopes the scopes of the configurations, a bit mask: 1 system, 2 user, 4 temporary
     */
    protected void cleanDatasources( int scopes ) {
        // Nothing is removed unless bit 4 is set; scopes 3, for example, leaves every
        // configuration. Only names that still exist in the temporary scope are removed.
        if( (scopes & 4) != 0 ) {
            for( String name : getDatasourceNames( engine ) ) {
                if( DataSourceConfigurationManager.exists( name, 4 ) ) {
                    DataSourceConfigurationManager.removeDatasourceConfiguration( name, 4 );
                }
            }
        }
    }

    @Override
    public Engine getLocalEngine() {
        return engine;
    }

    @Override
    public List<DatasourceVO> getAllDatasourceVOs() {
        return DatasourcePageHandler.getAllDatasourceVOs( true ).getVOList();
    }

    @Override
    public List<String> checkDatasources( List<DatasourceDescription> datasources ) {
        List<String> missing = new ArrayList<>();
        for( DatasourceDescription description : datasources ) {
            // A user data source is never reported, since the client brings its configuration. Any
            // other name counts as missing if no configuration of that name exists in any scope.
            // The result keeps the input order and repeats a name that is listed twice.
            if( !description.isUserDatasource() && !DataSourceConfigurationManager.exists( description.getName() ) ) {
                missing.add( description.getName() );
            }
        }
        return missing;
    }

    @Override
    public DatabaseVO addDatasource( String name, boolean refresh ) throws ReportException {
        // The check comes first, so a refused configuration never gets a Datasource in the engine.
        // datasource() reuses an existing one, so adding the same name twice does not create a
        // second. Only then are the tables read.
        checkDatasourceConfiguration( name );
        datasource( name );
        return refreshDatasource( name, refresh );
    }

    @Override
    public DatabaseVO refreshDatasource( String name, boolean refresh ) throws ReportException {
        // Only reads the tables through the factory, with the session's password for that name;
        // the engine is not touched, which is why addDatasource creates the engine's Datasource
        // first.
        return factory.createDatabaseVO( new DatasourceVO( name, null ), passwordData.getPassword( name ), true, !refresh, null );
    }

    @Override
    public VO isDatasourceEnabled( String name, boolean enable ) {
        // The answer is "true" or "false" and depends only on whether a configuration of the name
        // exists in any scope.
        return new StringVO( Boolean.toString( DataSourceConfigurationManager.exists( name ) ) );
    }

    @Override
    public void removeDatasource( String name ) throws ReportException {
        // Only the table sources are removed; the Datasource itself stays in the engine. Counting
        // down keeps the indexes of the tables not yet visited from shifting as each one is
        // removed.
        Datasource datasource = engine.getDatabaseTables().getDatasource( name );
        if( datasource != null ) {
            for( int t = datasource.getTableSourceCount() - 1; t >= 0; t-- ) {
                datasource.removeTableSource( datasource.getTableSource( t ) );
            }
        }
    }

    @Override
    public DatabaseVO replaceDatasource( DatasourceVO datasource, DatasourceVO replacement, boolean keepTables, boolean refresh ) throws ReportException {
        // The replacement is checked before anything changes. If the engine has no data source of
        // the old name, the engine stays as it is, but the tables of the replacement are still
        // returned.
        checkDatasourceConfiguration( replacement.getName() );
        Datasource old = engine.getDatabaseTables().getDatasource( datasource.getName() );
        if( old != null ) {
            if( !keepTables ) {
                removeDatasource( datasource.getName() );
            }
            // The existing Datasource is pointed at the new configuration in place, so with
            // keepTables its table sources stay and now belong to the replacement.
            old.setDataSourceConfigurationName( replacement.getName() );
        }
        return refreshDatasource( replacement.getName(), refresh );
    }

    @Override
    public void checkPassword( String password ) throws ReportException {
        // The same password is tried against each name in turn; the first failure ends the loop
        // with its ReportException, and later names are not checked.
        for( String name : getDatasourceNames( engine ) ) {
            factory.checkPassword( password, name );
        }
    }

    @Override
    public void setPassword( String name, String password ) {
        // PasswordData takes the password first and the name second, the reverse of this method's
        // parameters.
        passwordData.setPassword( password, name );
    }

    @Override
    public TableSourceVO addDBItem( TableSourceVO table, List<Parameter> parameters ) throws ReportException, NeedParametersException {
        checkDatasourceConfiguration( table.getDatasource() );
        // The columns are read before the engine changes, so if reading fails or the procedure
        // needs parameters, the report is left as it was.
        TableSourceVO filled = factory.fillTableSourceVO( table, Collections.emptyList(), passwordData, null );
        Datasource datasource = datasource( table.getDatasource() );
        // A command table is built from its SQL and quote prompts, any other table from its
        // database identifier; both take the alias that the client gave.
        TableSource source = table.isCommand() ? datasource.createTableSourceCommand( table.getAlias(), table.getSqlStatement(), table.getQuoteStringPrompts() )
                        : datasource.createTableSource( table.getDatabaseIdentifier(), table.getAlias() );
        // The engine's new table gets exactly the columns that were read, with their names and
        // value types.
        for( FieldVO field : filled.getFieldList() ) {
            source.addColumn( field.getName(), field.getValueType() );
        }
        return filled;
    }

    @Override
    public void removeDBItem( TableSourceVO table ) throws ReportException {
        // Lookup is by alias without regard to case; an unknown alias removes nothing and raises
        // no error.
        TableSource source = tableSource( table.getAlias() );
        if( source != null ) {
            source.getDatasource().removeTableSource( source );
        }
    }

    @Override
    public JoinListVO getTablesAndJoins() throws ReportException {
        JoinListVO list = new JoinListVO();
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            Datasource datasource = tables.getDatasource( i );
            for( int t = 0; t < datasource.getTableSourceCount(); t++ ) {
                TableSource source = datasource.getTableSource( t );
                // Each table carries the configuration name, catalog and schema of its data
                // source, so the client can tell tables of different data sources apart.
                TableSourceVO vo = new TableSourceVO( datasource.getDataSourceConfigurationName(), datasource.getCatalog(), datasource.getSchema(), source.getDatabaseIdentifier(), source.getAlias(), source.getType() );
                for( int c = 0; c < source.getColumnCount(); c++ ) {
                    vo.getFieldList().add( PageHandlerUtilities.getFieldVO( source.getDatabaseField( c ) ) );
                }
                list.addTableSource( vo );
            }
        }
        // Each condition of a join becomes its own JoinVO with the join's type, so a join on two
        // column pairs gives two entries. Both aliases are looked up through tableSource.
        for( Join join : tables.getJoinsEntries() ) {
            for( int c = 0; c < join.getConditionCount(); c++ ) {
                FieldVO first = PageHandlerUtilities.getFieldVO( tableSource( join.getSourceAlias() ).getDatabaseField( join.getConditionSourceColumn( c ) ) );
                FieldVO second = PageHandlerUtilities.getFieldVO( tableSource( join.getTargetAlias() ).getDatabaseField( join.getConditionTargetColumn( c ) ) );
                list.addJoin( new JoinVO( first, second, join.getJoinType(), join.getConditionLinkType( c ) ) );
            }
        }
        return list;
    }

    @Override
    public void applyJoins( JoinListVO joins ) throws ReportException {
        DatabaseTables tables = engine.getDatabaseTables();
        // Clearing first makes the given list replace the report's joins. If addJoin throws part
        // way, the report keeps only the joins added so far.
        tables.getJoinsEntries().clear();
        for( JoinVO join : joins.getJoinList() ) {
            for( Link link : join.getLinks() ) {
                // Each link becomes a separate engine join, linking the two fields by their table
                // source names and column names.
                tables.addJoin( link.getFirstField().getTableSourceName(), link.getFirstField().getName(), link.getSecondField().getTableSourceName(), link.getSecondField().getName(),
                                PageHandlerUtilities.mapJoinType( join.getJoinType() ), PageHandlerUtilities.mapJoinLinkType( link.getJoinOp() ) );
            }
        }
    }

    @Override
    public VO getFields( TableSourceVO table ) throws ReportException {
        // The columns come fresh from the database through refreshTableSource, not from the
        // engine's copy of the table.
        return new VOList<>( ((TableSourceVO)refreshTableSource( table )).getFieldList() );
    }

    @Override
    public VO refreshTableSource( TableSourceVO table ) throws ReportException {
        try {
            // No parameter values are given here, so a procedure that needs them fails; that
            // failure is passed on as a ReportException with code 0, the only exception that the
            // interface declares.
            return factory.fillTableSourceVO( table, Collections.emptyList(), passwordData, null );
        } catch( NeedParametersException e ) {
            throw new ReportException( e.getMessage(), e, 0 );
        }
    }

    @Override
    public TableSourceVO convertToCommand( TableSourceVO table ) throws ReportException {
        TableSource source = tableSource( table.getAlias() );
        if( source == null ) {
            throw new ReportException( "The report has no table " + table.getAlias() + ".", null, 0 );
        }
        // The table's SQL becomes a select of all columns of its database identifier, and the
        // returned VO is built from the SQL that the engine then holds.
        source.setSql( "SELECT * FROM " + source.getDatabaseIdentifier() );
        return new TableSourceVO( table.getDatasource(), table.getAlias(), source.getSql(), source.getQuoteStringPrompts() );
    }

    @Override
    public RefreshResultVO changeCommand( TableSourceVO command, TableSourceVO changed ) throws ReportException {
        TableSource source = tableSource( command.getAlias() );
        if( source == null ) {
            throw new ReportException( "The report has no command " + command.getAlias() + ".", null, 0 );
        }
        // The engine takes the new SQL before the columns are read again, so if that reading fails
        // the new SQL stays in the report.
        source.setSql( changed.getSqlStatement() );
        return new RefreshResultVO( (TableSourceVO)refreshTableSource( changed ) );
    }

    @Override
    public VO changeTablesource( TableSourceVO table, String name, String alias, String id, List<Parameter> parameters ) throws ReportException {
        // Every call is refused with a ReportException, as are replaceColumns and setSQLExpression
        // below.
        throw new ReportException( "The report engine cannot rename a table.", null, 0 );
    }

    @Override
    public void replaceColumns( List<FieldVO[]> columns ) throws ReportException {
        throw new ReportException( "The report engine cannot remove the columns of a table.", null, 0 );
    }

    @Override
    public void addSQLField( String name, String sql ) throws ReportException {
        // The new field is always typed as a string and is bound to the engine's first data
        // source.
        engine.getFields().addSQLField( name, Field.STRING, sql, engine.getDatabaseTables().getDatasource( 0 ) );
    }

    @Override
    public void setSQLExpression( SQLField field, String sql ) throws ReportException {
        throw new ReportException( "The report engine cannot change a SQL expression field.", null, 0 );
    }

    @Override
    public void duplicateSQLField( SQLField field, String name ) throws ReportException {
        // The copy keeps the value type, expression and data source of the original under the new
        // name.
        engine.getFields().addSQLField( name, field.getValueType(), field.getSQLExpression(), field.getDatasource() );
    }

    @Override
    public String[] showSQL() throws ReportException {
        List<String> statements = new ArrayList<>();
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            Datasource datasource = tables.getDatasource( i );
            for( int t = 0; t < datasource.getTableSourceCount(); t++ ) {
                // One statement per table, in data source order and then table order, each taken
                // through getSQL.
                statements.add( getSQL( datasource.getTableSource( t ).getAlias() ) );
            }
        }
        return statements.toArray( new String[0] );
    }

    @Override
    public String getSQL( String name ) throws ReportException {
        TableSource source = tableSource( name );
        if( source != null ) {
            // Table aliases are tried before SQL expression field names, so a table wins over a
            // field of the same name. A table without its own SQL gets "SELECT * FROM" and its
            // database identifier.
            return source.getSql() != null ? source.getSql() : "SELECT * FROM " + source.getDatabaseIdentifier();
        }
        SQLField field = engine.getFields().getSQLExpressionField( name );
        return field != null ? field.getSQLExpression() : null;
    }

    /**
     * The engine has no formula expanders.
     */
    @Override
    public String getFormulaExpanderClasses() {
        // An empty string stands for a comma list without any class name.
        return "";
    }

    /**
     * The functions are the user functions of the report, each returning its formula's value.
     */
    @Override
    public FormulaMethodProvider getFormulaMethodProvider() {
        // The engine is read each time getMethodNames is called, so functions added after this
        // call still appear.
        return () -> {
            Map<String, List<Signature>> methods = new LinkedHashMap<>();
            try {
                // A null engine ends the loop at once and gives an empty map. The LinkedHashMap
                // keeps the engine's order; a repeated name keeps only its last signature.
                for( int i = 0; engine != null && i < engine.getFields().getFunctionsCount(); i++ ) {
                    String name = engine.getFields().getFunction( i ).getName();
                    methods.put( name, Collections.singletonList( new Signature( name, Field.UNKNOWN ) ) );
                }
            } catch( ReportException e ) {
                // an engine without fields has no functions
            }
            return methods;
        };
    }

    /**
     * @param name a data source configuration
     * @return the engine's data source of the configuration, created if it has none
     * @throws ReportException if the engine refuses
     */
    private Datasource datasource( String name ) throws ReportException {
        DatabaseTables tables = engine.getDatabaseTables();
        Datasource datasource = tables.getDatasource( name );
        // Reusing the existing data source means that repeated adds of one configuration all share
        // a single engine data source.
        return datasource != null ? datasource : tables.createDatasource( name );
    }

    /**
     * @param alias an alias
     * @return the engine's table source of the alias, null if it has none
     * @throws ReportException if the engine refuses
     */
    private TableSource tableSource( String alias ) throws ReportException {
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            Datasource datasource = tables.getDatasource( i );
            for( int t = 0; t < datasource.getTableSourceCount(); t++ ) {
                // The first match across all data sources wins, so of two aliases that differ only
                // in case, the earlier one is always returned.
                if( datasource.getTableSource( t ).getAlias().equalsIgnoreCase( alias ) ) {
                    return datasource.getTableSource( t );
                }
            }
        }
        return null;
    }
}

package com.inet.adhoc.server.visualdb;

import java.util.List;
import java.util.Map;

import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.Parameter;
import com.inet.adhoc.base.model.RefreshResultVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.server.database.NeedParametersException;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.formula.javafunctions.Signature;

/**
 * The commands of the visual database wizard of a remote client, on the engine of its session.
 */
public interface IVLCommand {

    /**
     * A data source that a client's report uses.
     */
    class DatasourceDescription {

        /**
         * Set once by the constructor, so a description never changes after it is made.
         */
        private final String name;

        /**
         * VLCommandImpl.checkDatasources never reports a description with this flag as missing,
         * whether or not the server has the configuration.
         */
        private final boolean userDatasource;

        /**
         * @param name the name of the data source configuration
         * @param userDatasource true if the client brings the configuration itself
         */
        public DatasourceDescription( String name, boolean userDatasource ) {
            // The name is not checked here and may be null.
            this.name = name;
            this.userDatasource = userDatasource;
        }

        /**
         * @return the name of the data source configuration
         */
        public String getName() {
            return name;
        }

        /**
         * @return true if the client brings the configuration itself
         */
        public boolean isUserDatasource() {
            return userDatasource;
        }
    }

    /**
     * The formula functions that a client may use.
     */
    interface FormulaMethodProvider {

        /**
         * @return the signatures of the functions, by function name
         */
        Map<String, List<Signature>> getMethodNames();
    }

    /**
     * @return the engine of the session, may be null
     */
    Engine getLocalEngine();

    /**
     * @return the data sources of the server, DatasourceVOs
     */
    List<DatasourceVO> getAllDatasourceVOs();

    /**
     * @param datasources the data sources of the client's report
     * @return the names of those that the server does not have
     */
    List<String> checkDatasources( List<DatasourceDescription> datasources );

    /**
     * @param name the name of a data source configuration
     * @param refresh true to read the tables again
     * @return the tables of the data source, now a data source of the report
     * @throws ReportException if the data source cannot be read
     */
    DatabaseVO addDatasource( String name, boolean refresh ) throws ReportException;

    /**
     * @param name the name of a data source of the report
     * @param refresh true to read the tables again
     * @return the tables of the data source
     * @throws ReportException if the data source cannot be read
     */
    DatabaseVO refreshDatasource( String name, boolean refresh ) throws ReportException;

    /**
     * @param name the name of a data source configuration
     * @param enable true to use the data source
     * @return "true" if the server has the data source
     * @throws ReportException if the data source cannot be read
     */
    VO isDatasourceEnabled( String name, boolean enable ) throws ReportException;

    /**
     * @param name the name of a data source of the report; its tables are removed
     * @throws ReportException if the engine refuses
     */
    void removeDatasource( String name ) throws ReportException;

    /**
     * @param datasource a data source of the report
     * @param replacement the data source of the server that takes its place
     * @param keepTables true to keep the tables
     * @param refresh true to read the tables again
     * @return the tables of the replacement
     * @throws ReportException if the data source cannot be read
     */
    DatabaseVO replaceDatasource( DatasourceVO datasource, DatasourceVO replacement, boolean keepTables, boolean refresh ) throws ReportException;

    /**
     * @param password the password to check with the report's data sources
     * @throws ReportException if a connection cannot be opened
     */
    void checkPassword( String password ) throws ReportException;

    /**
     * @param name the name of a data source configuration
     * @param password its password in this session
     */
    void setPassword( String name, String password );

    /**
     * @param table a table of a data source
     * @param parameters the parameter values of a procedure
     * @return the table with its columns, now a table of the report
     * @throws ReportException if the table cannot be read
     * @throws NeedParametersException if the procedure's parameters have no values
     */
    TableSourceVO addDBItem( TableSourceVO table, List<Parameter> parameters ) throws ReportException, NeedParametersException;

    /**
     * @param table a table of the report to remove
     * @throws ReportException if the engine refuses
     */
    void removeDBItem( TableSourceVO table ) throws ReportException;

    /**
     * @return the tables of the report with their columns, and its joins
     * @throws ReportException if the engine refuses
     */
    JoinListVO getTablesAndJoins() throws ReportException;

    /**
     * @param joins the joins that replace those of the report
     * @throws ReportException if the engine refuses a join
     */
    void applyJoins( JoinListVO joins ) throws ReportException;

    /**
     * @param table a table of a data source
     * @return its columns
     * @throws ReportException if the table cannot be read
     */
    VO getFields( TableSourceVO table ) throws ReportException;

    /**
     * @param table a table of a data source
     * @return the table with its columns read again
     * @throws ReportException if the table cannot be read
     */
    VO refreshTableSource( TableSourceVO table ) throws ReportException;

    /**
     * @param table a table of the report
     * @return the table as a SQL command that selects all its columns
     * @throws ReportException if the engine refuses
     */
    TableSourceVO convertToCommand( TableSourceVO table ) throws ReportException;

    /**
     * @param command a command of the report
     * @param changed the command with its new SQL
     * @return the result of the change
     * @throws ReportException if the engine refuses
     */
    RefreshResultVO changeCommand( TableSourceVO command, TableSourceVO changed ) throws ReportException;

    /**
     * @param table a table of the report
     * @param name the new name in the database
     * @param alias the new alias
     * @param id the id of the table in the client
     * @param parameters the parameter values of a procedure
     * @return the changed table
     * @throws ReportException if the engine refuses
     */
    VO changeTablesource( TableSourceVO table, String name, String alias, String id, List<Parameter> parameters ) throws ReportException;

    /**
     * @param columns per table of the report, the columns that it keeps
     * @throws ReportException if the engine refuses
     */
    void replaceColumns( List<FieldVO[]> columns ) throws ReportException;

    /**
     * @param name the name of the new SQL expression field
     * @param sql its SQL expression
     * @throws ReportException if the engine refuses
     */
    void addSQLField( String name, String sql ) throws ReportException;

    /**
     * @param field a SQL expression field of the report
     * @param sql its new SQL expression
     * @throws ReportException if the engine refuses
     */
    void setSQLExpression( SQLField field, String sql ) throws ReportException;

    /**
     * @param field a SQL expression field of the report
     * @param name the name of the copy
     * @throws ReportException if the engine refuses
     */
    void duplicateSQLField( SQLField field, String name ) throws ReportException;

    /**
     * @return the SQL of each table of the report and of each SQL expression field
     * @throws ReportException if the engine refuses
     */
    String[] showSQL() throws ReportException;

    /**
     * @param name the alias of a command or the name of a SQL expression field
     * @return its SQL, null if the report has none of the name
     * @throws ReportException if the engine refuses
     */
    String getSQL( String name ) throws ReportException;

    /**
     * @return the class names of the formula expanders, separated by commas
     */
    String getFormulaExpanderClasses();

    /**
     * @return the formula functions that a client may use
     */
    FormulaMethodProvider getFormulaMethodProvider();

    /**
     * Drops what the commands created on the server for the report.
     */
    void clean();
}

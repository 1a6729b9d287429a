package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.Parameter;
import com.inet.adhoc.base.model.RefreshResultVO;
import com.inet.adhoc.base.model.StringVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.database.NeedParametersException;
import com.inet.adhoc.server.io.SimpleRequestHandler;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.json.Json;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.formula.javafunctions.JSONBasedSignature;
import com.inet.report.formula.javafunctions.Signature;
import com.inet.report.i18n.ReportErrorCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all VL requests.
 */
public class VLRequestHandler implements SimpleRequestHandler {

    private final ISessionData sessionData;

    private IVLCommand command;

    private final IVLCommandFactory commandFactory;

    /**
     * When false, only the datasource check and the two password commands may run; every other
     * command gets an error response.
     */
    private final boolean allowDatasources;

    /**
     * Creates instance.
     * 
     * @param sessionData for current session
     * @param commandFactory a factory to create the command for the engine
     * @param allowDatasources whether commands other than the datasource and password checks are allowed
     */
    public VLRequestHandler( ISessionData sessionData, IVLCommandFactory commandFactory, boolean allowDatasources ) {
        this.sessionData = sessionData;
        this.commandFactory = commandFactory;
        this.allowDatasources = allowDatasources;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IResponse handleRequest( final IRequest req ) throws ResponseException {
       // Sets the session locale on this thread first, so messages built while handling the
       // request use the user's language.
       ClientLocale.setThreadLocale( sessionData.getUserLocale() );
        final HashMap<String, XMLSerializable> properties = req.getProperties();
        VO result = null;
        // Requests without properties or without a string VL_CMD are rejected before anything else
        // is read.
        if( properties == null || !(properties.get( "VL_CMD" ) instanceof XMLSerializableString) ) {
            throw ResponseException.create( new ErrorResponse( req, "Invalid remote visual linking request!" ) );
        }

        VLCommandClient.CommandType cmdType;
        final String cmdKey = ((XMLSerializableString)properties.get( "VL_CMD" )).getValue();
        try {
            // An unknown command name makes valueOf throw, which is turned into the same
            // invalid-request error.
            cmdType = VLCommandClient.CommandType.valueOf( cmdKey );
        } catch( final IllegalArgumentException e ) {
            throw ResponseException.create( new ErrorResponse( req, "Invalid remote visual linking request!" ) );
        }
        if( !allowDatasources ) {
            switch( cmdType ) {
                case checkDatasources:
                case checkPassword:
                case setPassword:
                    // these are allowed commands
                    break;

                default:
                    // The forbidden case returns an error response rather than throwing, and it
                    // does so before any engine is loaded or changed.
                    return new ErrorResponse( req,
                            "CODE:" + ReportErrorCode.errorDatasourcesForbidden.name(), true );
            }
        }

        Engine engine = null;
        XMLSerializable localEngine = properties.get( "KEY_ENGINE_DATA" );
        // Starts from the engine kept in the session; a request carrying engine bytes replaces it
        // below.
        engine = (Engine)sessionData.getCustomData().get( "VL_SESSION_ENGINE" );
        if( localEngine instanceof XMLSerializableByteArray ) {
            // Engine bytes are removed from the properties, which are echoed back as response
            // properties, so the report is not sent back on every reply.
            properties.remove( "KEY_ENGINE_DATA" );
            try {
                ByteArrayInputStream engineStream = new ByteArrayInputStream(
                        ((XMLSerializableByteArray)localEngine).getValue() );
                XMLSerializableString enginePath = (XMLSerializableString)properties.get( "KEY_ENGINE_NAME" );
                // A missing engine name loads without a location URL.
                engine = RDC.loadEngine(
                        enginePath == null ? null : new URL( enginePath.toString() ),
                        engineStream, "java", null );
                // Stored passwords must be applied before the engine is cached in the session, so
                // later commands see datasources that already carry credentials.
                applyPasswords( engine );
                sessionData.getCustomData().put( "VL_SESSION_ENGINE", engine );
                engineStream = null;
            } catch( Exception e ) {
                throw ResponseException.create( new ErrorResponse( req, e ) );
            }
        }

        // -1 means no subreport was asked for; only a positive id is searched among the
        // subreports.
        int sid = -1;
        if( properties.get( "VL_SID" ) instanceof XMLSerializableInteger ) {
            sid = ((XMLSerializableInteger)properties.get( "VL_SID" )).getValue();
        }
        BaseUtils.debug( "Command: " + cmdType );
        HashMap<String, XMLSerializable> responseProperties = properties;
        Page requestPage = req.getCurrentPage();
        try {

            Engine subEngine = engine;
            // If no subreport has the requested id, the command runs on the main engine.
            if( sid > 0 && engine != null ) {
                for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                    Engine subReport = engine.getSubReport( i );
                    if( sid == subReport.getReportID() ) {
                        subEngine = subReport;
                        break;
                    }
                }
            }
            try {
                // A new command is built for each request against the chosen engine or subreport;
                // it is kept in a field so the helper methods can use it.
                command = commandFactory.create( subEngine );
            } catch( CommandCreationException e ) {
                return new ErrorResponse( req, e );
            }
            switch( cmdType ) {
                case changeCommand:
                    result = changeCommand( (TableSourceVO)requestPage.getPageData(),
                            (TableSourceVO)requestPage.getUserChoices() );
                    break;
                case checkPassword:
                    checkPassword( properties );
                    break;
                case setPassword:
                    setPassword( properties );
                    break;
                case checkDatasources:
                    result = checkDatasources( requestPage.getPageData(), requestPage.getUserChoices() );
                    break;
                case convertToCommand:
                    result = convertToCommand( (TableSourceVO)requestPage.getPageData() );
                    break;
                case getAllDatasourceVOs:
                    result = new VOList( (List<? extends VO>)command.getAllDatasourceVOs() );
                    break;
                case replaceDatasource:
                    result = replaceDatasource( properties, requestPage );
                    break;
                case getSQL:
                    result = getSQL( properties );
                    break;
                case removeDatasource:
                    removeDatasource( properties );
                    break;
                case addDatasource:
                    result = addDatasource( properties );
                    break;
                case enableDatasource:
                    result = enableDatasource( properties );
                    break;
                case refreshDatasource:
                    result = refreshDatasource( properties );
                    break;
                case addDBItem:
                    result = addDBItem( requestPage );
                    break;
                case removeDBItem:
                    command.removeDBItem( (TableSourceVO)requestPage.getUserChoices() );
                    break;
                case getTablesAndJoins:
                    result = command.getTablesAndJoins();
                    break;
                case applyJoins:
                    applyJoins( requestPage );
                    break;
                case getExpanderClasses:
                    result = new StringVO( command.getFormulaExpanderClasses() );
                    break;
                case showSQL:
                    result = showSQL();
                    break;
                case changeTablesource:
                    result = changeTableSource( properties, (TableSourceVO)requestPage.getPageData(),
                            (VOList<Parameter>)requestPage.getUserChoices() );
                    break;
                case addSQLfield:
                    addSQLField( properties );
                    break;
                case setSQLfield:
                    setSQLField( properties );
                    break;
                case duplicateSQLfield:
                    duplicateSQLField( properties );
                    break;
                case getEngine:
                    // getEngine replies with fresh properties holding only the engine bytes, not
                    // an echo of the request.
                    responseProperties = new HashMap<String, XMLSerializable>();
                    try {
                        ByteArrayOutputStream temp = new ByteArrayOutputStream();
                        // Saving always writes the top-level report, even when a subreport was
                        // selected.
                        if( engine != null && engine.isSubEngine() ) {
                            engine = engine.getParent();
                        }
                        RDC.saveEngine( temp, engine );
                        localEngine = new XMLSerializableByteArray( temp.toByteArray() );
                    } catch( IOException e ) {
                        throw ResponseException.create( new ErrorResponse( req, e ) );
                    }
                    responseProperties.put( "KEY_ENGINE_DATA", localEngine );
                    break;
                case clearEngine:
                    // Only drops the cached engine from the session; the engine loaded in this
                    // request is not otherwise touched.
                    sessionData.getCustomData().remove( "VL_SESSION_ENGINE" );
                    break;
                case getMethodProvider:
                    result = getFormulaMethods();
                    break;
                case getFields:
                    result = command.getFields( (TableSourceVO)requestPage.getPageData() );
                    break;
                case replaceColumns:
                    replaceColumns( (VOList<VOList<FieldVO>>)requestPage.getPageData() );
                    break;
                case refreshTableSource:
                    result = command.refreshTableSource( (TableSourceVO)requestPage.getPageData() );
                    break;
                case clean:
                    command.clean();
                    break;
                default:
                    break;

            }
        } catch( ReportException e ) {
            if( BaseUtils.isParanoid() ) {
                BaseUtils.paranoid( e );
            }
            ErrorResponse response = new ErrorResponse( req, e );
            // Copies the report error code onto the response so the client can tell errors apart
            // by code, not only by text.
            response.setErrorCode( e.getErrorCode() );
            throw ResponseException.create( response );
        } catch( NeedParametersException e ) {
            // A table that needs parameters is reported back as a RemoteVL page listing them,
            // marked with KEY_PR so the client asks for the values.
            Page p = new Page( PageType.RemoteVL );
            p.setUserChoices( new VOList<Parameter>( e.getParameters() ) );
            IRequest requestMessage = new Request( req.getCommand(), p, new HashMap<String, XMLSerializable>() );
            requestMessage.getProperties().put( "KEY_PR", new XMLSerializableString( "KEY_PR" ) );
            throw ResponseException.create( new ErrorResponse( requestMessage, e ) );
        } catch( RuntimeException e ) {
            if( BaseUtils.isDebug() ) {
                BaseUtils.debug( e );
            }
            // If a runtime message matches a known error key, the user gets a localized error of
            // type 1; any other message becomes a plain error.
            ErrorCodes code = ErrorCodes.getCodeByKey( e.getMessage() );
            if( code != null ) {
                ErrorResponse response = new ErrorResponse( req, e, code, sessionData.getUserLocale() );
                response.setType( 1 );
                throw ResponseException.create( response );
            } else {
                throw ResponseException.create( new ErrorResponse( req, e ) );
            }
        }
        Page p = new Page( PageType.RemoteVL );
        p.setUserChoices( result );
        // Properties are echoed back to the client unless getEngine replaced them; result stays
        // null for commands that return nothing.
        return new Response( null, p, null, responseProperties );
    }

    /**
     * @return the methods
     * @throws ReportException if a report exception occurs
     */
    public VOList<StringVO> getFormulaMethods() throws ReportException {
        // The first entry is always the expander class list; every method signature after it is
        // serialized as one JSON string.
        List<StringVO> allSignatures = new ArrayList<StringVO>();
        allSignatures.add( new StringVO( command.getFormulaExpanderClasses() ) );
        Map<String, List<Signature>> signatures = command.getFormulaMethodProvider().getMethodNames();
        Json json = new Json();
        for( List<Signature> sigs : signatures.values() ) {
            for( Signature signature : sigs ) {
                allSignatures.add( new StringVO( json.toJson( new JSONBasedSignature( signature ) ) ) );
            }
        }
        return new VOList<StringVO>( allSignatures );
    }

    /**
     * Checks if an existing datasource is selected.
     *
     * @param pageData the datasources
     * @param userChoices the possible parameter for a datasource
     * @return Datasources which could not be found
     * @throws ReportException if a report exception occurs
     */
    private VO checkDatasources( VO pageData, VO userChoices ) throws ReportException {
        // Both lists are read by the same index, so the parameter list must be at least as long as
        // the names list; a value that is not "true" counts as false.
        VOList<VO> versions = (VOList<VO>)pageData;
        VOList<VO> parameter = (VOList<VO>)userChoices;

        List<IVLCommand.DatasourceDescription> requestedDS = new ArrayList<IVLCommand.DatasourceDescription>();
        for( int i = 0; i < versions.getSize(); i++ ) {
            String dsvo = ((StringVO)versions.getVOList().get( i )).getValue();
            boolean flag = Boolean.valueOf( ((StringVO)parameter.getVOList().get( i )).getValue() );
            requestedDS.add( new IVLCommand.DatasourceDescription( dsvo, flag ) );
        }

        List<String> missingDSVOs = command.checkDatasources( requestedDS );

        VOList<VO> toRet = new VOList<VO>( new ArrayList<VO>() );
        // A null or empty result from the command gives an empty list, never null.
        if( missingDSVOs != null && missingDSVOs.size() > 0 ) {
            for( String vo : missingDSVOs ) {
                toRet.getVOList().add( new StringVO( vo ) ); // missing datasources need to be reported back to the
                                                             // user later on.
            }
        }
        return toRet;
    }

    /**
     * @param columns the list of columns
     * @throws ReportException if a report error occurs
     */
    private void replaceColumns( VOList<VOList<FieldVO>> columns ) throws ReportException {
        // A null or empty column list changes nothing and never reaches the command.
        if( columns.getVOList() == null || columns.getSize() == 0 ) {
            return;
        }
        List<FieldVO[]> fields = new ArrayList<FieldVO[]>();
        for( VOList<FieldVO> f : columns.getVOList() ) {
            // Each inner list becomes its own array in the same order, for example two lists of 3
            // and 2 fields give arrays of length 3 and 2.
            FieldVO[] array = new FieldVO[f.getSize()];
            int i = 0;
            for( FieldVO a : f.getVOList() ) {
                array[i++] = a;
            }
            fields.add( array );
        }
        command.replaceColumns( fields );
    }

    /**
     * Duplicates a SQLExpression field
     *
     * @param properties the property defines the field to duplicate
     * @throws ReportException if a report error occurs
     */
    private void duplicateSQLField( HashMap<String, XMLSerializable> properties ) throws ReportException {
        // A missing name or id property becomes null and is passed on as null.
        XMLSerializableString is = (XMLSerializableString)properties.get( "P_NAME" );
        String name = is != null ? is.getValue() : null;
        is = (XMLSerializableString)properties.get( "P_ID" );
        String fieldToDuplicate = is != null ? is.getValue() : null;
        Engine engine = command.getLocalEngine();
        // Without a local engine the request silently does nothing.
        if( engine != null ) {
            // The field is found by its id; an unknown id raises FieldNotFound before the command
            // is called.
            SQLField field = engine.getFields().getSQLExpressionField( fieldToDuplicate );
            if( field == null ) {
                throw ReportExceptionFactory
                        .createReportException( ReportErrorCode.FieldNotFound, new Object[] { fieldToDuplicate } );
            }
            command.duplicateSQLField( field, name );
        }
    }

    /**
     * Sets each datasource's stored session password, looked up by its configuration name;
     * datasources without a stored password keep theirs.
     */
    private void applyPasswords( Engine engine ) throws ReportException {
        if( engine == null ) {
            return;
        }
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            Datasource ds = tables.getDatasource( i );
            if( ds != null ) {
                String pwd = sessionData.getPassword( ds.getDataSourceConfigurationName() );
                if( pwd != null ) {
                    ds.setPassword( pwd );
                }
            }
        }
        // Recurses only from the main report, so subreports are visited once and never walk
        // further down.
        if( !engine.isSubEngine() ) {
            for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                applyPasswords( engine.getSubReport( i ) );
            }
        }
    }

    /**
     * -P_Name -P_STM Changes a SQLExpression field
     *
     * @param properties Contains the name of the SQLExpression to change and the new value
     * @throws ReportException if a report error occurs
     */
    private void setSQLField( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        String fieldname = name != null ? name.getValue() : null;
        name = (XMLSerializableString)properties.get( "P_STM" );
        String stm = name != null ? name.getValue() : null;
        Engine engine = command.getLocalEngine();
        if( engine != null ) {
            // An unknown field name raises FieldNotFound; without a local engine nothing changes.
            SQLField field = engine.getFields().getSQLExpressionField( fieldname );
            if( field == null ) {
                throw ReportExceptionFactory
                        .createReportException( ReportErrorCode.FieldNotFound, new Object[] { fieldname } );
            }
            command.setSQLExpression( field, stm );
        }
    }

    /**
     * -P_NAME -P_STM Adds a SQLExpression field
     *
     * @param properties Contains the name of the field to add and the SQL string
     * @throws ReportException if a report error occurs
     */
    private void addSQLField( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        String fieldname = name != null ? name.getValue() : null;
        name = (XMLSerializableString)properties.get( "P_STM" );
        String stm = name != null ? name.getValue() : null;
        command.addSQLField( fieldname, stm );
    }

    /**
     * -P_NAME -P_ALIAS -P_ID Changes a item in the tree.
     *
     * @param properties the properties
     * @param tableSourcePageData the old data
     * @param tableSourceUserChoices the changes
     * @return the changed tablesource
     * @throws ReportException if a report error occurs
     */
    private VO changeTableSource( HashMap<String, XMLSerializable> properties,
            TableSourceVO tableSourcePageData,
            VOList<Parameter> tableSourceUserChoices ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        String longname = name != null ? name.getValue() : null;
        name = (XMLSerializableString)properties.get( "P_ALIAS" );
        String alias = name != null ? name.getValue() : null;
        name = (XMLSerializableString)properties.get( "P_ID" );
        String id = name != null ? name.getValue() : null;
        List<Parameter> plist = null;
        // No user choices means a null parameter list is passed to the command, not an empty one.
        if( tableSourceUserChoices != null ) {
            plist = tableSourceUserChoices.getVOList();
        }
        return command.changeTablesource( tableSourcePageData, longname, alias, id, plist );
    }

    /**
     * -P_PWD -P_NAME
     *
     * @param properties Contains the encrypted password and the name of the password to add
     * @throws ReportException if a report error occurs
     */
    private void setPassword( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString pwme = (XMLSerializableString)properties.get( "P_PWD" );
        // The password arrives encrypted and is decrypted here; checkPassword below passes its
        // value on without decrypting.
        String pwd = pwme != null ? VLCommandClient.decrypt( pwme.getValue() ) : null;
        pwme = (XMLSerializableString)properties.get( "P_NAME" );
        String pwdname = pwme != null ? pwme.getValue() : null;
        command.setPassword( pwdname, pwd );
        // Passwords are applied again right away, so the engine's datasources use the new password
        // before the next command.
        applyPasswords( command.getLocalEngine() );
    }

    /**
     * Gets a list with SQL Statements. Have to be one if the statement is normal. But if SQLExpression are included
     * each string contains the name of the expression and its SQL-Statement.
     *
     * @return SQL Statements or SQLExpresison
     * @throws ReportException if a report error occurs
     */
    private VOList<StringVO> showSQL() throws ReportException {
        String[] sqlStatements = command.showSQL();
        List<StringVO> toRet = new ArrayList<StringVO>();
        // A null statement array from the command gives an empty list.
        if( sqlStatements != null ) {
            for( String stm : sqlStatements ) {
                toRet.add( new StringVO( stm ) );
            }
        }
        return new VOList<StringVO>( toRet );
    }

    /**
     * Replaces a datasource by a new server specific one. -P_RIS -P_IST
     *
     * @param properties Contains Flags which defines a special replacement
     * @param requestPage the message from the client
     * @return the new datasource
     * @throws ReportException if a report error occurs
     */
    private DatabaseVO replaceDatasource( HashMap<String, XMLSerializable> properties, Page requestPage )
            throws ReportException {
        DatasourceVO datasource = (DatasourceVO)requestPage.getPageData();
        DatasourceVO viaUSER = (DatasourceVO)requestPage.getUserChoices();
        XMLSerializableBoolean dsFlag = (XMLSerializableBoolean)properties.get( "P_RIS" );
        // A missing flag counts as false.
        boolean ris = dsFlag != null ? dsFlag.getValue() : false;
        XMLSerializableBoolean vecFLag = (XMLSerializableBoolean)properties.get( "P_IST" );
        boolean ist = vecFLag != null ? vecFLag.getValue() : false;
        return command.replaceDatasource( datasource, viaUSER, ris, ist );
    }

    /**
     * Removes a datasource. -P_NAME
     *
     * @param properties contains the name of the datasource
     * @throws ReportException if a report error occurs
     */
    private void removeDatasource( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        String sname = name != null ? name.getValue() : null;
        command.removeDatasource( sname );
    }

    /**
     * Gets the SQL Statement of a independent datasource (SQLSources or SQLExpresisons) -P_NAME
     *
     * 
     * @return the SQL statement
     * @throws ReportException if a report error occurs
     */
    private StringVO getSQL( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        String sName = name != null ? name.getValue() : null;
        String out = command.getSQL( sName );
        // A null statement is returned as null, which the client gets as an empty result.
        if( out != null ) {
            return new StringVO( out );
        }
        return null;
    }

    /**
     * @param vo the TableSource to convert
     * @return the converted TableSource
     * @throws ReportException if a report error occurs
     */
    private TableSourceVO convertToCommand( TableSourceVO vo ) throws ReportException {
        return command.convertToCommand( vo );
    }

    /**
     * @param vo the old command
     * @param voNew the new command
     * @return the new command
     * @throws ReportException if a reported error occurs
     */
    private RefreshResultVO changeCommand( TableSourceVO vo, TableSourceVO voNew ) throws ReportException {
        return command.changeCommand( vo, voNew );
    }

    /**
     * @param properties password
     * @throws ReportException if a reported error occurred
     */
    private void checkPassword( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString pwme = (XMLSerializableString)properties.get( "P_PWD" );
        // The value goes to the command as received, with no decryption here.
        String pwd = pwme != null ? pwme.getValue() : null;
        command.checkPassword( pwd );
    }

    /**
     * Applies the joins from the GUI to the report-engine
     */
    private void applyJoins( Page requestPage ) throws ReportException {
        JoinListVO jvo = (JoinListVO)requestPage.getUserChoices();
        command.applyJoins( jvo );
    }

    /**
     * Converts a TableSource received from client to a VisualLinking Object and sends it back to the client.
     *
     * 
     * @throws ReportException if a report error occurs
     * @throws NeedParametersException if the table need additional parameter
     */
    private TableSourceVO addDBItem( Page requestPage ) throws ReportException, NeedParametersException {
        TableSourceVO tvo = (TableSourceVO)requestPage.getUserChoices();
        List<Parameter> oldParameter = null;
        if( requestPage.getPageData() instanceof VOList ) {
            oldParameter = ((VOList<Parameter>)requestPage.getPageData()).getVOList();
        }
        // A missing or non-list page data gives an empty parameter list, so the command never gets
        // null.
        if( oldParameter == null ) {
            oldParameter = new ArrayList<Parameter>();
        }
        return command.addDBItem( tvo, oldParameter );
    }

    /**
     * Enables or Disables an existing datasource. -P_NAME -P_IST
     *
     * 
     * @throws ReportException if an error occurs
     */
    private VO enableDatasource( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        XMLSerializableBoolean userChoices = (XMLSerializableBoolean)properties.get( "P_IST" );
        String sName = name != null ? name.getValue() : null;
        // A missing P_IST flag counts as false.
        boolean ist = userChoices != null ? userChoices.getValue() : false;
        return command.isDatasourceEnabled( sName, ist );
    }

    /**
     * Refreshes an existing datasource. -P_NAME -P_IST
     *
     * 
     * @throws ReportException if an error occurs
     */
    private DatabaseVO refreshDatasource( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        XMLSerializableBoolean userChoices = (XMLSerializableBoolean)properties.get( "P_IST" );
        String sName = name != null ? name.getValue() : null;
        boolean ist = userChoices != null ? userChoices.getValue() : false;
        return command.refreshDatasource( sName, ist );
    }

    /**
     * -P_NAME -P_IST Add a datasource to the report.
     *
     * 
     * @return a DatabaseVO with all Tables which invoke from this datasource.
     * @throws ReportException if a report error occurs
     */
    private DatabaseVO addDatasource( HashMap<String, XMLSerializable> properties ) throws ReportException {
        XMLSerializableString name = (XMLSerializableString)properties.get( "P_NAME" );
        String sName = name != null ? name.getValue() : null;
        XMLSerializableBoolean userChoices = (XMLSerializableBoolean)properties.get( "P_IST" );
        boolean ist = userChoices != null ? userChoices.getValue() : false;
        return command.addDatasource( sName, ist );
    }

}

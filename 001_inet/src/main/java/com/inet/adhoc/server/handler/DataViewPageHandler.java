package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.model.AdHocDataView;
import com.inet.adhoc.server.model.TranslatedText;
import com.inet.report.BaseUtils;
import com.inet.report.CascadingSource;
import com.inet.report.CascadingValueProvider;
import com.inet.report.DatabaseField;
import com.inet.report.DatabasePicture;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.DynamicValueProvider;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FieldValueProvider;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Join;
import com.inet.report.PromptField;
import com.inet.report.QueryValueProvider;
import com.inet.report.RDC;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReferencedObject;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.SummaryInfo;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.translation.Translations;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * This is a Handler for the Page representation DataViewPage.
 */
public class DataViewPageHandler implements PageHandler {

  @Override
  public Page createPage( Engine engine, PageInfo pageInfo ) {
    // Ready-made reports get no data view page, so null is returned for them.
    if( pageInfo.isReadyReport() ) {
      return null;
    }
    return new Page( PageType.DataView );
  }

  @Override
  public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) throws ReportException {
    if( vo instanceof DataViewVO ) {
      final DataViewVO dataViewVO = (DataViewVO)vo;
      // A data view without a URL has no template; the engine is then filled from the raw columns,
      // types and data held by dataInfo.
      if( dataViewVO.getURL() == null ) {
        return populateEngineData( engine, dataInfo.getColumns(), dataInfo.getValueTypes(), dataInfo.getData() );
      }

      if( BaseUtils.isDebug() ) {
        BaseUtils.debug( "[AdHoc] set data view properties" );
      }

      Engine templateEngine = loadEngine( dataViewVO, engine.getLocale() );

      // copy the data sources
      for( int i = 0; i < templateEngine.getDatabaseTables().getDatasourceCount(); i++ ) {
        Datasource templateDatasource = templateEngine.getDatabaseTables().getDatasource( i );
        String datasourceName = templateDatasource.getDataSourceConfigurationName();
        // A new datasource is created unnamed and then bound to the template's configuration name,
        // so the target engine reaches the same configured connection.
        Datasource newDatasource = engine.getDatabaseTables().createDatasource( null );
        newDatasource.setDataSourceConfigurationName( datasourceName );
        // Only an AdHocDataView takes passwords from dataInfo; they are looked up per
        // configuration name and set only when one is found.
        if( dataViewVO instanceof AdHocDataView ) {
          PasswordData passData = dataInfo.getPasswordData();
          if( passData != null ) {
            String pass = passData.getPassword( templateDatasource.getDataSourceConfigurationName() );
            if( pass != null ) {
              newDatasource.setPassword( pass );
            }
          }
        }
        copyTableSources( templateDatasource, newDatasource, dataViewVO );
      }

      // copy the joins
      copyJoins( templateEngine.getDatabaseTables(), engine.getDatabaseTables() );

      // copy the formula fields
      copyFormulaFields( templateEngine.getFields(), engine, dataViewVO );

      // copy SQL fields
      copySQLFields( templateEngine.getFields(), engine, dataViewVO );

      // copy prompts
      copyPromptFields( templateEngine.getFields(), engine );

      // remember format properties
      HashMap<String, Element> formatProperties = getFieldElementMap( templateEngine, dataViewVO );
      dataInfo.setFormatProperties( formatProperties );

      // copy record selection formula
      if( templateEngine.getSFField() != null && !templateEngine.getSFField().isEmpty() ) {
        dataInfo.setRSF( templateEngine.getSF() );
        copyField( templateEngine.getSFField(), engine );
      }

      // copy user functions
      Fields templatesFields = templateEngine.getFields();
      if( templatesFields.getFunctionsCount() > 0 ) {
        for( int i = 0; i < templatesFields.getFunctionsCount(); i++ ) {
          UserFunction function = templatesFields.getFunction( i );
          engine.getFields().addFunction( function.getName(), function.getFormula(), function.getSyntax() );
        }
      }

      // copy distinct flag
      if( templateEngine.getReportProperties().isDistinct() ) {
        engine.getReportProperties().setDistinct( true );
      }

    }
    return engine;
  }

  /**
   * Copy a single field
   * 
   * @param field
   * @param engine
   *        the target engine
   * @throws ReportException
   */
  private void copyField( Field field, Engine engine ) throws ReportException {
    boolean fieldExists = false;
    Fields fields = engine.getFields();
    // The case values are field type codes; a field that is referenced but of another type, such
    // as a database field, is expected to exist already through the copied table sources.
    switch( field.getType() ) {
      case 17: {
        fieldExists = fields.getSQLExpressionField( field.getName() ) != null;
        copySQLField( (SQLField)field, engine );
        break;
      }
      case 13: {
        FormulaField formulaField = (FormulaField)field;
        // Only formula fields of type 0 are copied; any other formula type is skipped and its
        // references are not followed.
        if( formulaField.getFormulaType() == 0 ) {
          fieldExists = fields.getFormulaField( field.getName() ) != null;
          copyFormulaField( formulaField, engine );
        }
        break;
      }
      case 16: {
        fieldExists = fields.getPromptField( field.getName() ) != null;
        copyPromptField( (PromptField)field, engine );
        break;
      }
      // Field types other than SQL expression, formula and prompt fields are not copied, and their
      // references are not followed.
      default: {
        return;
      }
    }
    // Referenced fields are followed only when this field was not already in the target engine, so
    // fields shared by several formulas are walked once and a cycle of references cannot recurse
    // again after the first copy has added the field.
    if( !fieldExists && (field instanceof ReferenceHolder) ) {
      ReferencedObject[] refObjects = ((ReferenceHolder)field).getReferencedObjects();
      if( refObjects != null && refObjects.length > 0 ) {
        for( ReferencedObject ro : refObjects ) {
          if( ro instanceof Field ) {
            Field refField = (Field)ro;
            // recursive descent the refrenced fields
            copyField( refField, engine );
          }
        }
      }
    }
  }

  /**
   * Copy the prompt fields into the engine, if they not already contained in the engine
   * 
   * @param templateFields
   *        the prompt fields from the template engine
   * @param engine
   *        the target engine where the prompt fields are copied
   * @throws ReportException
   */
  private void copyPromptFields( Fields templateFields, Engine engine ) throws ReportException {
    for( int i = 0; i < templateFields.getPromptFieldsCount(); i++ ) {
      copyField( (Field)templateFields.getPromptField( i ), engine );
    }
  }

  /**
   * Copy a single prompt field into the engine
   * 
   * @param field
   *        the prompt field from the template engine
   * @param engine
   *        the target engine
   * @throws ReportException
   */
  private void copyPromptField( PromptField field, Engine engine ) throws ReportException {
    Fields engineFields = engine.getFields();
    PromptField newField = engineFields.getPromptField( field.getName() );
    if( newField == null ) {
      newField = engineFields.addPromptField( field.getName(), field.getPromptText(), field.getValueType() );
    } else {
      // set the prompt field properties from the template
      newField.setPromptText( field.getPromptText() );
      newField.setValueType( field.getValueType() );
    }

    // set common prompt properties from the template
    newField.setAllowMultipleValues( field.getAllowMultipleValues() );
    newField.setDescriptionOnly( field.isDescriptionOnly() );
    newField.setEditable( field.isEditable() );
    newField.setField( field.getField() );
    newField.setGroup( field.getGroup() );
    newField.setDiscreteOrRangeType( field.getDiscreteOrRangeType() );
    newField.setUseRange( field.getUseRange() );

    // This copies the stored procedure parameters from the template prompt onto the target prompt.
    field.copySPParametersTo( newField );

    // Range limits are copied only when ranges are used, after setUseRange has already been
    // applied above.
    if( field.getUseRange() ) {
      newField.setMinMaxRangeValues( field.getMinRangeValue(), field.getMaxRangeValue() );
    }
    newField.setPasswordField( field.isPasswordField() );

    DynamicValueProvider valueProvider = field.getDefaultValueProvider();
    if( valueProvider != null ) {
      if( valueProvider instanceof QueryValueProvider ) {
        // Replace the Datasource
        String dataSourceConfigurationName = // get name from template
        ((QueryValueProvider)valueProvider).getDatasource().getDataSourceConfigurationName();
        // The query provider is rebuilt around the target engine's datasource with the same
        // configuration name, so the prompt does not keep a link into the template engine.
        Datasource oldDatasource = engine.getDatabaseTables().getDatasource( dataSourceConfigurationName );
        String query = ((QueryValueProvider)valueProvider).getQuery();
        valueProvider = new QueryValueProvider( query, oldDatasource );
        newField.setDefaultValueProvider( valueProvider );
      } else if( valueProvider instanceof FieldValueProvider ) {
        // Replace the DatabaseField
        DatabaseField values = engine.getFields()
            .getDatabaseField( ((FieldValueProvider)valueProvider).getValues().getName() );
        DatabaseField descs = ((FieldValueProvider)valueProvider).getDescriptions();
        DatabaseField descsTargetEngine = descs == null ? null : engine.getFields().getDatabaseField( descs.getName() );
        int sortType = ((FieldValueProvider)valueProvider).getSortType();
        if( valueProvider instanceof CascadingValueProvider ) {
          PromptField parent = ((CascadingValueProvider)valueProvider).getParent();
          // A parent prompt not yet in the target engine is copied there first; it is then
          // resolved there by name.
          if( engine.getFields().getPromptField( parent.getName() ) == null ) {
            copyField( (Field)parent, engine );
          }
          parent = engine.getFields().getPromptField( parent.getName() ); // get name from template
          ((CascadingValueProvider)valueProvider).getParentSource().getFieldRefName();
          // The new cascading provider uses the default value provider of the target engine's
          // parent prompt as its source.
          CascadingSource cS = (CascadingSource)parent.getDefaultValueProvider();
          valueProvider = new CascadingValueProvider( parent, cS, values, descsTargetEngine, sortType );
        } else {
          valueProvider = new FieldValueProvider( values, descsTargetEngine, sortType );
        }
        newField.setDefaultValueProvider( valueProvider );
      } else {
        newField.setDefaultValueProvider( valueProvider );
      }
    } else {
      // Without a dynamic provider the static default values and their descriptions are copied
      // instead.
      newField.setDefaultValues( field.getDefaultValues() );
      newField.setPromptValueDescriptions( field.getPromptValueDescriptions() );
    }
  }

  /**
   * Read the format of FieldElements of the detail area from the template engine.
   * 
   * @param engine
   *        the template engine
   * @param dataViewVO
   *        - the DataViewVO with the data source and path.
   * @return HashMap with ReportElements for properties of the fields. The field name is the key of the HashMap.
   */
  private HashMap<String, Element> getFieldElementMap( Engine engine, DataViewVO dataViewVO ) {
    HashMap<String, Element> elements = new HashMap<String, Element>();
    try {
      // Only elements of the detail area "D" are read. The map is keyed by the field's reference
      // name, so when two elements show the same field the later one wins.
      List<Element> dElements = PageHandlerUtilities.getElementsOfArea( engine.getArea( "D" ), FieldElement.class );
      for( Element element : dElements ) {
        if( element instanceof FieldElement && element.getField() != null ) {
          FieldElement fElement = (FieldElement)element;
          elements.put( fElement.getField().getRefName(), fElement );
        }
      }
    } catch( ReportException e ) {
      if( BaseUtils.isWarning() ) {
        BaseUtils.warning( e );
      }
      // On failure null is returned rather than an empty map, so callers must allow for null.
      return null;
    }
    return elements;
  }

  /**
   * Copy the table sources from the given templateDatasource to the given newDatasource. Additionally to the engine
   * the user defined labels of the fields are copied. In case of the field is not defined the default database field
   * name is used as label.
   * 
   * @param templateDatasource
   *        the datasource of the template Engine
   * @param newDatasource
   *        the new created datasource in the target engine
   * @param dataViewVO
   *        the DataViewVO with the data source access rights
   * @throws ReportException
   *         Is thrown when a database field of the target report is null.
   */
  private void copyTableSources( Datasource templateDatasource, Datasource newDatasource, DataViewVO dataViewVO )
      throws ReportException {
    for( int t = 0; t < templateDatasource.getTableSourceCount(); t++ ) {
      TableSource templateTS = templateDatasource.getTableSource( t );
      String svarchar = null;
      TableSource newTS = newDatasource.createTableSource( templateTS.getDatabaseIdentifier(), templateTS.getAlias() );
      for( int col = 0; col < templateTS.getColumnCount(); col++ ) {
        DatabaseField databaseField = templateTS.getDatabaseField( col );
        newTS.addColumn( databaseField.getShortName(), databaseField.getValueType(), databaseField.getColumnLabel() );
        DatabaseField newField = newTS.getDatabaseField( databaseField.getShortName() );
        // The alias the data view defines for a field overrides the template's column label;
        // fields without a view entry keep the template label.
        FieldVO field = dataViewVO.getField( databaseField.getName() );
        if( field != null ) {
          newField.setColumnLabel( field.getAlias() );
        }
      }
      // SQL table sources also take over their statement and the quoting of string prompts.
      if( templateTS.getSql() != null ) {
        newTS.setSql( templateTS.getSql() );
        newTS.setQuoteStringPrompts( templateTS.getQuoteStringPrompts() );
      }
    }
  }

  /**
   * {@link Join}s are copied from the template engine to the engine that contains the new data.
   *
   * @param templateTables
   *        - the Joins of the template engine.
   * @param newTables
   *        - the Joins of the target engine.
   */
  private void copyJoins( DatabaseTables templateTables, DatabaseTables newTables ) {
    Vector joins = templateTables.getJoinsEntries();
    try {
      for( Object joinObj : joins ) {
        Join aJoin = (Join)joinObj;
        // The first condition (index 0) is given to addJoin; conditions from index 1 onwards are
        // added one by one. A join with no conditions would fail at index 0.
        Join newJoin = newTables.addJoin( aJoin.getSourceAlias(), aJoin.getConditionSourceColumn( 0 ),
            aJoin.getTargetAlias(), aJoin.getConditionTargetColumn( 0 ), aJoin.getJoinType(),
            aJoin.getConditionLinkType( 0 ) );
        for( int i = 1; i < aJoin.getConditionCount(); i++ ) {
          newJoin.addCondition( aJoin.getConditionSourceColumn( i ), aJoin.getConditionTargetColumn( i ),
              aJoin.getConditionLinkType( i ) );
        }
      }
    } catch( ReportException e ) {
      if( BaseUtils.isWarning() ) {
        BaseUtils.warning( e );
      }
    }
  }

  /**
   * Copy the formula fields to the engine that contains the contains the new data.
   *
   * @param templateFields
   *        - Fields of the template engine.
   * @param engine
   *        - the target engine.
   * @param dataViewVO
   *        - the DataViewVO with the field definitions.
   * @throws ReportException
   */
  private void copyFormulaFields( Fields templateFields, Engine engine, DataViewVO dataViewVO ) throws ReportException {
    List<FieldVO> dataViewFields = (List<FieldVO>)(List)dataViewVO.getFields();
    for( FieldVO viewField : dataViewFields ) {
      if( viewField.isFormulaField() ) {
        FormulaField aTemplateField = templateFields.getFormulaField( viewField.getName() );
        // Each formula field named by the data view must exist in the template; if one is missing
        // the whole fill is stopped.
        if( aTemplateField == null ) {
          throw new IllegalStateException( "The formula field '" + viewField.getName()
              + "' is not defined in the dataview '" + dataViewVO.getName() + "'" );
        }
        copyField( aTemplateField, engine );
        // -1 marks a formula whose value type could not be determined
        if( aTemplateField.getValueType() == -1 && BaseUtils.isWarning() ) {
          BaseUtils.warning( "AdHoc: Formula field '" + viewField.getName() + "' of DataView '" + dataViewVO.getName()
              + "' seems to have an error and should be reviewed." );
        }
      }
    }
  }

  /**
   * Copies a single formula field to the target engine
   * 
   * @param aTemplateField
   *        the fomula field in the template engine
   * @param engine
   *        the target engine.
   * @throws ReportException
   */
  private void copyFormulaField( FormulaField aTemplateField, Engine engine ) throws ReportException {
    Fields engineFields = engine.getFields();
    FormulaField formulaField = engineFields.getFormulaField( aTemplateField.getName() );
    if( formulaField == null ) {
      // New formula fields are created with formula type 0, the only type that copyField copies.
      formulaField = engineFields.addFormulaField( aTemplateField.getName(), aTemplateField.getFormula(), 0 );
    } else {
      formulaField.setFormula( aTemplateField.getFormula() );
    }
    formulaField.setSyntax( aTemplateField.getSyntax() );
    formulaField.setNullBehavior( aTemplateField.getNullBehavior() );
    formulaField.setSyntax( aTemplateField.getSyntax() );
    formulaField.setValueType( aTemplateField.getValueType() );
  }

  /**
   * Copy the sql expression field to the engine that contains the contains the new data.
   *
   * @param templateFields
   *        - Fields of the template engine.
   * @param engine
   *        - the target engine.
   * @param dataViewVO
   *        - the DataViewVO with the field definitions.
   * @throws ReportException
   */
  private void copySQLFields( Fields templateFields, Engine engine, DataViewVO dataViewVO ) throws ReportException {
    List<FieldVO> dataViewFields = (List<FieldVO>)(List)dataViewVO.getFields();
    for( FieldVO viewField : dataViewFields ) {
      if( viewField.isSQLField() ) {
        SQLField sqlExpressionField = templateFields.getSQLExpressionField( viewField.getName() );
        copyField( sqlExpressionField, engine );
      }
    }
  }

  /**
   * Copies a single sql field to the target engine
   * 
   * @param aTemplateField
   *        the sql field in the template engine
   * @param engine
   *        the target engine.
   * @throws ReportException
   */
  private void copySQLField( SQLField aTemplateField, Engine engine ) throws ReportException {
    Datasource aTemplateDatasource = aTemplateField.getDatasource();
    String dataSourceConfigurationName = aTemplateDatasource.getDataSourceConfigurationName();
    // The datasource is matched by configuration name; if no match is found, null is passed to
    // addSQLField.
    Datasource engineDatasource = findDatasource( engine, dataSourceConfigurationName );
    Fields fields = engine.getFields();
    SQLField sqlField = fields.getSQLExpressionField( aTemplateField.getName() );
    // An SQL field that already exists in the target keeps its expression and datasource; only its
    // value type is refreshed.
    if( sqlField == null ) {
      sqlField = fields.addSQLField( aTemplateField.getName(), aTemplateField.getValueType(),
          aTemplateField.getSQLExpression(), engineDatasource );
    }
    sqlField.setValueType( aTemplateField.getValueType() );
  }

  /**
   * Finds the datasource with the given configuration name in the given engine.
   * 
   * @param engine
   *        - the engine to search in
   * @param configName
   *        - the configuration name of the data source.
   * @return the searched data source or null.
   */
  private Datasource findDatasource( Engine engine, String configName ) {
    try {
      DatabaseTables databaseTables = engine.getDatabaseTables();
      for( int i = 0; i < databaseTables.getDatasourceCount(); i++ ) {
        Datasource datasource = databaseTables.getDatasource( i );
        // The first datasource whose configuration name matches is returned, and a null name on a
        // datasource would throw here.
        if( datasource.getDataSourceConfigurationName().equals( configName ) ) {
          return datasource;
        }
      }
    } catch( ReportException e ) {
      if( BaseUtils.isWarning() ) {
        BaseUtils.warning( e );
      }
    }
    return null;
  }

  public void clean( Engine engine ) throws ReportException {
    new VisualLinkingHandler().clean( engine );
    new DatasourcePageHandler().clean( engine );
  }

  /**
   * Reads field VOs of DataView.
   *
   * @param dataViewVO
   *        - the DataViewVO with the data source path.
   * @param locale
   *        - the current locale
   * @return A not null list with field VOs.
   * @throws ReportException
   */
  public List<FieldVO> getFieldVOs( DataViewVO dataViewVO, Locale locale ) throws ReportException {
    Engine engine = null;
    try {
      // If the template cannot be loaded, an AdHocDataView is marked invalid before the exception
      // is passed on to the caller.
      engine = loadEngine( dataViewVO, locale );
    } catch( ReportException e ) {
      if( dataViewVO instanceof AdHocDataView ) {
        ((AdHocDataView)dataViewVO).setValid( false );
      }
      throw e;
    }
    List<FieldVO> fieldList = new ArrayList<FieldVO>();

    List<Element> dElements = PageHandlerUtilities.getElementsOfArea( engine.getArea( "D" ), FieldElement.class );
    for( Element element : dElements ) {
      if( element instanceof FieldElement && element.getField() != null ) {
        FieldElement fElement = (FieldElement)element;
        Field aField = fElement.getField();
        FieldVO fieldVO = PageHandlerUtilities.getFieldVO( aField );
        fieldList.add( fieldVO );
        // 14 is the type of a database field
        if( aField.getType() == 14 ) {
          String aliasName = PageHandlerUtilities.getAlias( (DatabaseField)aField );
          fieldVO.setAlias( aliasName );
        }
      }
    }

    // Database pictures in the detail area also count as data view fields and are added after the
    // plain field elements.
    List<Element> picElements = PageHandlerUtilities.getElementsOfArea( engine.getArea( "D" ), DatabasePicture.class );
    for( Element element : picElements ) {
      if( element instanceof DatabasePicture && element.getField() != null ) {
        fieldList.add( PageHandlerUtilities.getFieldVO( element.getField() ) );
      }
    }
    if( dataViewVO instanceof AdHocDataView ) {
      AdHocDataView adHocDataView = (AdHocDataView)dataViewVO;
      Translations translations = engine.getTranslations();
      SummaryInfo summaryInfo = engine.getSummaryInfo();
      adHocDataView.setNameTranslation( new TranslatedText( summaryInfo.getReportTitle(), translations, TranslatedText.reportNamePattern ) );
      adHocDataView.setDescriptionTranslation( new TranslatedText( summaryInfo.getComments(), translations ) );
      DatabaseTables databaseTables = engine.getDatabaseTables();
      if( databaseTables.getDatasourceCount() > 0 ) {
        for( int i = 0; i < databaseTables.getDatasourceCount(); i++ ) {
          Datasource datasource = databaseTables.getDatasource( i );
          DataSourceConfiguration dataSourceConfiguration = datasource.getDataSourceConfiguration();
          if( dataSourceConfiguration != null ) {
            // A datasource is listed as needing a password when its configuration demands one and
            // the template stores none or an empty one.
            if( dataSourceConfiguration.isNeedPassword()
                && (datasource.getPassword() == null || datasource.getPassword().length() == 0) ) {
              adHocDataView.addRequiredPassword( datasource.getDataSourceConfigurationName() );
            }
          }
        }
      }
    }
    return fieldList;
  }

  /**
   * Loads the report template of the DataView.
   * 
   * @param dataViewVO
   *        the DataViewVO with the data source path.
   * @param locale
   *        the current locale
   * @return {@link Engine} representation of the loaded report template.
   * @throws ReportException
   */
  private Engine loadEngine( DataViewVO dataViewVO, Locale locale ) throws ReportException {
    String name = null;
    URL url = dataViewVO.getURL();
    InputStream is = null;
    Engine newEngine;
    try {
      is = url.openStream();
      // The stream is opened here and handed to RDC.loadEngine together with the URL.
      newEngine = RDC.loadEngine( url, is, null, null );
    } catch( IOException e ) {
      throw ReportExceptionFactory.createReportExceptionWithCause( e,
          ReportErrorCode.errorIOReadingDataview, url );
    } finally {
      if( is != null ) {
        try {
          is.close();
        } catch( IOException e ) {
          if( BaseUtils.isWarning() ) {
            BaseUtils.warning( e );
          }
        }
      }
    }
    return newEngine;
  }

  /**
   * Creates a temporary data source , prepare the report engine
   * and populate the columns and the data.
   * Enforce that the CSV connection is created and use the {@link Engine#setData(String[], Object[][])} method.
   * 
   * @param anEngine
   *        The engine to fill with data.
   * @param columns
   *        The array with column names
   * @param fieldTypes
   *        The array with data types for the columns.
   * @param data
   *        The data of the data source as two dimensional array.
   *
   * @throws ReportException
   * @throws IllegalArgumentException
   *         If the parameter count of columns is not equal with the parameter count of column value types or anyone is
   *         null or if the count of column is not equal with the number of data columns.
   */
  private Engine populateEngineData( Engine anEngine, String[] columns, int[] fieldTypes, Object[][] data )
      throws ReportException, IllegalArgumentException {
    if( columns == null ) {
      throw new IllegalArgumentException( "Parameter 'columns' is null." );
    }
    if( fieldTypes == null ) {
      throw new IllegalArgumentException( "Parameter 'fieldTypes' is null." );
    }
    if( data == null ) {
      throw new IllegalArgumentException( "Parameter 'data' is null." );
    }

    if( columns.length != fieldTypes.length ) {
      throw new IllegalArgumentException(
          "The count of column names is not equal to the count of column value types" );
    }

    // Only the first row is checked against the column count; an empty data array is accepted, and
    // later rows are not checked.
    if( data.length > 0 && columns.length != data[0].length ) {
      throw new IllegalArgumentException(
          "The count of column names is not equal to the count of data columns" );
    }

    // A temporary configuration of type 4 is created only so that the datasource and its "csv"
    // table source can be set up, and it is removed again once the columns are added.
    DataSourceConfiguration dataSourceCfg = DataSourceConfigurationManager.createDataSourceConfiguration(
        "userDataTempConfig", 4 );
    Datasource tempDatasource = anEngine.getDatabaseTables().createDatasource(
        dataSourceCfg.getConfigurationName() );

    // initalize the CSV connection in the engine objects
    TableSource source = tempDatasource.createTableSource( "csv" );
    for( int i = 0; i < columns.length; i++ ) {
      source.addColumn( columns[i], fieldTypes[i] );
    }
    DataSourceConfigurationManager.removeDatasourceConfiguration( "userDataTempConfig", 4 );

    // setData fills the engine with the given rows under the same column names that were just
    // added to the table source.
    anEngine.setData( columns, data );
    return anEngine;
  }
}

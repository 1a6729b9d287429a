/*
 * Stand-in for the report engine: the model of one report (data sources, fields, areas with
 * sections and elements, groups, sort, record selection, summaries, properties) and its data. The
 * stand-in's ReportRenderer draws it; RDC saves and loads it in the stand-in's own XML.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.translation.Translations;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * A report.
 */
public class Engine {

    private String exportFormat;

    private Locale locale = Locale.getDefault();

    private Locale clientLocale;

    private Date printDate = new Date();

    private final Map<String, Object> metaProperties = new HashMap<>();

    private final ReportProperties reportProperties = new ReportProperties();

    private final SummaryInfo summaryInfo = new SummaryInfo();

    private final Translations translations = new Translations();

    private final DatabaseTables databaseTables = new DatabaseTables( this );

    private final Fields fields = new Fields( this );

    private final Area reportHeader = new Area( this, "RH" );

    private final Area pageHeader = new Area( this, "PH" );

    private final Area detail = new Area( this, "D" );

    private final Area reportFooter = new Area( this, "RF" );

    private final Area pageFooter = new Area( this, "PF" );

    final List<Group> groups = new ArrayList<>();

    private final FormulaField selectionFormula;

    private String[] dataColumns;

    private Object[][] dataRows;

    private final Properties params = new Properties();

    /**
     * @param exportFormat the export format, such as "png", "pdf" or "csv"; "java" for the viewer
     */
    public Engine( String exportFormat ) {
        this.exportFormat = exportFormat;
        selectionFormula = new FormulaField( this, "RecordSelection", "", FormulaField.FORMULA_RECORD_SELECTION );
    }

    /** @return the export format */
    public String getExportFormat() {
        return exportFormat;
    }

    void setExportFormat( String exportFormat ) {
        this.exportFormat = exportFormat;
    }

    /**
     * Reads the report from a file in the stand-in's XML.
     * @param url the report file
     * @throws ReportException if the file cannot be read
     */
    public void setReportFile( URL url ) throws ReportException {
        try( InputStream in = url.openStream() ) {
            EngineXml.read( this, in );
        } catch( IOException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorIOReadingEngine, url );
        }
    }

    /**
     * Sets the place the report's relative paths are resolved against; the stand-in's reports hold
     * no relative paths, so nothing changes.
     * @param url the place
     */
    public void relocateFile( URL url ) {
        // no relative paths to resolve
    }

    /** @return the locale of the report */
    public Locale getLocale() {
        return locale;
    }

    /** @param locale the locale of the report */
    public void setLocale( Locale locale ) {
        this.locale = locale;
    }

    /** @return the locale of the client, or null */
    public Locale getClientLocale() {
        return clientLocale;
    }

    /** @param clientLocale the locale of the client */
    public void setClientLocale( Locale clientLocale ) {
        this.clientLocale = clientLocale;
    }

    /** @param printDate the print date */
    public void setPrintDate( Date printDate ) {
        this.printDate = printDate;
    }

    /** @return properties of the program that built the engine */
    public Map<String, Object> getMetaProperties() {
        return metaProperties;
    }

    /** @return the report properties */
    public ReportProperties getReportProperties() {
        return reportProperties;
    }

    /** @return title and comments */
    public SummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    /** @return the translations */
    public Translations getTranslations() {
        return translations;
    }

    /**
     * @return the data sources and joins
     * @throws ReportException never in the stand-in; kept for the callers
     */
    public DatabaseTables getDatabaseTables() throws ReportException {
        return databaseTables;
    }

    DatabaseTables tables() {
        return databaseTables;
    }

    /**
     * @return the fields
     * @throws ReportException never in the stand-in; kept for the callers
     */
    public Fields getFields() throws ReportException {
        return fields;
    }

    Fields fields() {
        return fields;
    }

    /** @return the areas in print order: RH, PH, GH1.., D, ..GF1, RF, PF */
    List<Area> areas() {
        List<Area> list = new ArrayList<>();
        list.add( reportHeader );
        list.add( pageHeader );
        for( Group g : groups ) {
            list.add( g.getHeader() );
        }
        list.add( detail );
        for( int i = groups.size() - 1; i >= 0; i-- ) {
            list.add( groups.get( i ).getFooter() );
        }
        list.add( reportFooter );
        list.add( pageFooter );
        return list;
    }

    /**
     * @param name the name of the area, such as "RH", "PH", "D", "GH1", "GF1", "RF" or "PF"
     * @return the area
     * @throws ReportException if there is no area of that name
     */
    public Area getArea( String name ) throws ReportException {
        for( Area a : areas() ) {
            if( a.getName().equals( name ) ) {
                return a;
            }
        }
        throw new ReportException( "No area " + name, ReportErrorCode.unexpected.getErrorCodeNumber() );
    }

    /**
     * @param index the index in print order
     * @return the area
     * @throws ReportException if there is no area of that index
     */
    public Area getArea( int index ) throws ReportException {
        List<Area> list = areas();
        if( index < 0 || index >= list.size() ) {
            throw new ReportException( "No area " + index, ReportErrorCode.unexpected.getErrorCodeNumber() );
        }
        return list.get( index );
    }

    /** @return the number of areas */
    public int getAreaCount() {
        return areas().size();
    }

    /**
     * Groups the records by a field; the group gets its header and footer area.
     * @param field the field
     * @return the new group
     */
    public Group addGroup( Field field ) {
        Group g = new Group( this, field, groups.size() + 1 );
        groups.add( g );
        return g;
    }

    /**
     * @param field the field of a chart's category or series
     * @return a group that belongs to the chart only
     */
    public Group createChartGroup( Field field ) {
        return new Group( this, field, 0 );
    }

    /** @return the number of groups */
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * @param index the index
     * @return the group
     */
    public Group getGroup( int index ) {
        return groups.get( index );
    }

    /** @return the record selection formula, empty if there is none */
    public String getSF() {
        return selectionFormula.getFormula();
    }

    /** @param formula the record selection formula */
    public void setSF( String formula ) {
        selectionFormula.setFormula( formula );
    }

    /** @return the record selection formula as a field */
    public FormulaField getSFField() {
        return selectionFormula;
    }

    /**
     * Gives the report its data directly, instead of a database.
     * @param columns the column names, as the table source's columns name them
     * @param rows the rows, one value for each column
     */
    public void setData( String[] columns, Object[][] rows ) {
        this.dataColumns = columns;
        this.dataRows = rows;
    }

    String[] getDataColumns() {
        return dataColumns;
    }

    Object[][] getDataRows() {
        return dataRows;
    }

    Properties getParams() {
        return params;
    }

    /** @return null: the stand-in has no subreports */
    public Engine getParent() {
        return null;
    }

    /** @return false: the stand-in has no subreports */
    public boolean isSubEngine() {
        return false;
    }

    /** @return 0 for the main report */
    public int getReportID() {
        return 0;
    }

    /** @return 0: the stand-in has no subreports */
    public int getSubReportCount() {
        return 0;
    }

    /**
     * @param index the index
     * @return never: the stand-in has no subreports
     */
    public Engine getSubReport( int index ) {
        throw new IndexOutOfBoundsException( "No subreport " + index );
    }
}

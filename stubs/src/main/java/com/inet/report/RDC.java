/*
 * Stand-in for the report engine's entry point: makes, loads and saves engines (in the stand-in's
 * own XML, see EngineXml) and hands request properties to them.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Creates, loads and saves engines.
 */
public class RDC {

    /**
     * @param exportFormat the export format, such as "png" or "pdf"; "java" or null for the viewer
     * @return a new engine without data source and elements
     */
    public static Engine createEmptyEngine( String exportFormat ) {
        return new Engine( exportFormat );
    }

    /**
     * @param url the place of the report
     * @param in the report file
     * @param exportFormat the export format, or null
     * @param props the request properties, or null
     * @return the engine read from the file
     * @throws ReportException if the file is no report of the stand-in
     */
    public static Engine loadEngine( URL url, InputStream in, String exportFormat, Properties props ) throws ReportException {
        Engine engine = new Engine( exportFormat );
        try {
            EngineXml.read( engine, in );
        } catch( IOException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorIOReadingEngine, url );
        }
        return engine;
    }

    /**
     * @param out the stream to write the report file to
     * @param engine the engine
     * @throws ReportException if the XML cannot be made
     * @throws IOException if the stream cannot be written
     */
    public static void saveEngine( OutputStream out, Engine engine ) throws ReportException, IOException {
        EngineXml.write( engine, out );
        out.flush();
    }

    /**
     * Hands the request properties to the engine: the checker checks and completes them, then
     * "export_fmt" sets the format and "prompt" + name (or "prompt" + index) sets a prompt's value.
     * @param engine the engine
     * @param props the request properties
     * @param checker the checker, or null
     * @param object a parameter for the checker
     * @throws ReportException if the checker refuses the properties
     */
    public static void setEngineParams( Engine engine, Properties props, PropertiesChecker checker, Object object ) throws ReportException {
        if( checker != null ) {
            checker.checkProperties( props, object );
            checker.checkProperties( engine, props, object );
        }
        engine.getParams().putAll( props );
        String format = props.getProperty( "export_fmt" );
        if( format != null ) {
            engine.setExportFormat( format );
        }
        for( int i = 0; i < engine.fields().prompts.size(); i++ ) {
            PromptField prompt = engine.fields().prompts.get( i );
            String value = props.getProperty( "prompt" + prompt.getName(), props.getProperty( "prompt" + i ) );
            if( value != null ) {
                prompt.setValue( FormulaEvaluator.parsePromptValue( value, prompt.getValueType() ) );
            }
        }
    }
}

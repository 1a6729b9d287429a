/*
 * Stand-in for the report engine's helpers: asks for the prompt fields that have no value yet.
 */
package com.inet.report.util;

import com.inet.report.Engine;
import com.inet.report.PromptField;
import com.inet.report.PromptRequestWarning;
import com.inet.report.ReportException;
import com.inet.report.prompt.Prompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine helpers.
 */
public class EngineUtils {

    /**
     * @param engine the engine
     * @param onlyVisible unused by the stand-in: every prompt field is asked for
     * @throws ReportException a PromptRequestWarning with the prompt fields that have no value
     */
    public static void checkPrompts( Engine engine, boolean onlyVisible ) throws ReportException {
        List<Prompt> missing = new ArrayList<>();
        for( int i = 0; i < engine.getFields().getPromptFieldsCount(); i++ ) {
            PromptField field = engine.getFields().getPromptField( i );
            if( !field.hasValue() ) {
                missing.add( new Prompt( field ) );
            }
        }
        if( !missing.isEmpty() ) {
            throw new PromptRequestWarning( missing.toArray( new Prompt[0] ) );
        }
    }
}

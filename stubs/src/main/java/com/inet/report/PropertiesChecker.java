/*
 * Stand-in for the report engine's properties checker: checks and completes the request
 * properties before the engine takes them.
 */
package com.inet.report;

import java.util.Properties;

/**
 * Checks the properties of a report request.
 */
public interface PropertiesChecker {

    /**
     * @param properties the request properties
     * @param object a parameter of the caller
     * @throws ReportException if the properties are not allowed
     */
    void checkProperties( Properties properties, Object object ) throws ReportException;

    /**
     * @param engine the engine
     * @param properties the request properties
     * @param object a parameter of the caller
     * @throws ReportException if the properties are not allowed
     */
    void checkProperties( Engine engine, Properties properties, Object object ) throws ReportException;

    /**
     * @param properties the request properties of an HTML page
     * @throws ReportException if the properties are not allowed
     */
    void checkHtmlPageProperties( Properties properties ) throws ReportException;
}

/*
 * Stand-in for the report engine's provider of prompt default values.
 */
package com.inet.report;

/**
 * Gives the default values of a prompt at run time.
 */
public interface DynamicValueProvider {
}

/*
 * Stand-in for the host platform's DefaultConfigurationProvider, which a ConfigStructure is built
 * with. Here: the host has only the current configuration, so it carries nothing.
 */
package com.inet.config.provider;

public class DefaultConfigurationProvider {
}

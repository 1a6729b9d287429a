package com.inet.adhoc.server.visualdb;

/**
 * No command of the visual database wizard can be made for an engine.
 */
public class CommandCreationException extends Exception {
}

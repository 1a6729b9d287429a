/*
 * Stand-in for the host platform's select option result.
 * Here: only the type that select option providers return to the GUI; the host stand-in has no such provider.
 */
package com.inet.field;

public class SelectOptionResult {
}

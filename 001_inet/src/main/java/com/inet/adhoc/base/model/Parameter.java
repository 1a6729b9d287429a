package com.inet.adhoc.base.model;

/**
 * A parameter that a table source (a stored procedure or a command) needs. The server fills its
 * kinds; the wizard passes them on.
 */
public class Parameter extends VO {
}

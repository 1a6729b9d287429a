/*
 * Stand-in for the host platform's VetoType: the kinds of veto. The host has no veto, so there are
 * none.
 */
package com.inet.plugin.veto;

public enum VetoType {
}

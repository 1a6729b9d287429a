/*
 * Stand-in for the host platform's second login factor extension point.
 * Here: only the type; the host stand-in registers none, so logins have one step.
 */
package com.inet.authentication.base;

public interface TwoFactorManager {
}

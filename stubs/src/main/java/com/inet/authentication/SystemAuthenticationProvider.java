/*
 * Stand-in for the host platform's type of providers that log in with accounts of the operating system.
 * Here: only a marker; the host stand-in has no such provider.
 */
package com.inet.authentication;

public interface SystemAuthenticationProvider extends AuthenticationProvider {
}

/*
 * Stand-in for the host platform's type of providers that log in with tokens instead of user input.
 * Here: only a marker; the host stand-in has no such provider.
 */
package com.inet.authentication;

public interface TokenAuthenticationProvider extends AuthenticationProvider {
}

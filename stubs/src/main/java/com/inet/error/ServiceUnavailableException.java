/*
 * Stand-in for the host platform's ServiceUnavailableException: a service needed for the request is
 * not available (HTTP 503). Here: the host's services do not fail this way, so callers only catch it.
 */
package com.inet.error;

public class ServiceUnavailableException extends RuntimeException {
}

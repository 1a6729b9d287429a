package com.inet.adhoc.server.handler;

import com.inet.report.cache.EngineFactory;

/**
 * Builds the report engine of a wizard session from the session's pages, for the preview and
 * the download of the report.
 */
public interface IEngineCreator extends EngineFactory {
}

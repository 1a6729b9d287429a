package com.inet.remote.gui.modules.start;

import com.inet.config.ModulePriority;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Service method that asks the browser to clear its cache by sending a
 * Clear-Site-Data header together with a minimal html page.
 */
class ClearCacheMethod extends ServiceMethod<ModulePriority, Void> {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        return "clearcache";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType() {
        return 2;
    }

    /**
     * @return always null
     */
    public Void clearCache(HttpServletRequest request, HttpServletResponse response, ModulePriority body)
                    throws IOException {
        // ask the browser to clear its cache
        response.addHeader( "Clear-Site-Data", "\"cache\"" );
        // Headers and content type are set before the output stream is written, because they have
        // no effect once the response is committed.
        response.setContentType( "text/html; charset=utf-8" );
        ServletOutputStream out = response.getOutputStream();
        // send a minimal page instead of an empty response
        out.write( "<html><head></head><body></body></html>".getBytes( StandardCharsets.UTF_8 ) );
        // Returns null because the page has already been written to the response directly.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Void invoke(HttpServletRequest request, HttpServletResponse response, ModulePriority body) throws IOException {
        return clearCache(request, response, body);
    }

}

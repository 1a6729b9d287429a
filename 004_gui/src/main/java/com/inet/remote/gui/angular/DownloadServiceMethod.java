package com.inet.remote.gui.angular;

import com.inet.lib.io.FastByteArrayInputStream;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A {@link DownloadServiceMethod} is a {@link ServiceMethod} that return an binary file instead of JSON.
 * 
 * @param <INPUT> the type of the input payload of the JSON request
 */
public abstract class DownloadServiceMethod<INPUT> extends ServiceMethod<INPUT, Void>
{
    /**
     * @see com.inet.remote.gui.angular.ServiceMethod#invoke(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
     */
    @Override
    public final Void invoke( HttpServletRequest req, HttpServletResponse resp, INPUT input ) throws IOException
    {
        // The whole file is held in memory; it is served with the current time as its modification
        // time.
        byte[] fileData = invokeDownload( req, resp, input );
        AngularContentService.serveStaticContent( req, resp, new FastByteArrayInputStream( fileData ), System.currentTimeMillis(), getMimeType(), false );
        return null;
    }

    /**
     * Called by {@link ServiceMethod#invoke(HttpServletRequest, HttpServletResponse, Object)} and return the binary file data.
     * 
     * @param req {@link HttpServletRequest}
     * @param resp {@link HttpServletResponse}
     * @param input the payload of the JSON request
     * @return the binary data
     * @throws IOException when data could not created successfully
     */
    public abstract byte[] invokeDownload( HttpServletRequest req,
                                           HttpServletResponse resp,
                                           INPUT input )
        throws IOException;

    /**
     * Get the mime type which should used by {@link #invoke(HttpServletRequest, HttpServletResponse, Object)}.
     * 
     * @return the mime type
     */
    public abstract String getMimeType();

}

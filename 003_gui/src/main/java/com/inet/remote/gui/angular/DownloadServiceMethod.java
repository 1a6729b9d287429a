package com.inet.remote.gui.angular;

import com.inet.lib.io.FastByteArrayInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link ServiceMethod} which downloads an attachment to the client.
 * 
 * @param <INPUT> type of the payload
 */
public abstract class DownloadServiceMethod<INPUT> extends ServiceMethod<INPUT, Void>
{

    /**
     * The whole download is held in memory as a byte array; the current time is passed as the
     * modification time.
     */
    @Override
    public final Void invoke( HttpServletRequest req, HttpServletResponse resp, INPUT payload ) throws IOException
    {
        byte[] arr = invokeDownload( req, resp, payload );
        InputStream inp = new FastByteArrayInputStream( arr );
        // The final false is passed straight to serveStaticContent.
        AngularContentService.serveStaticContent( req, resp, inp, System.currentTimeMillis(), getMimeType(), false );
        return null;
    }

    /**
     * Create the data for the download
     * 
     * @param req the request
     * @param resp the response
     * @param payload the payload
     * @return the download data
     * @throws IOException if something goes wrong
     */
    public abstract byte[] invokeDownload( HttpServletRequest req, HttpServletResponse resp, INPUT payload ) throws IOException;

    /**
     * Get the mime type.
     * 
     * @return mimeType to rely on
     */
    public abstract String getMimeType();

}

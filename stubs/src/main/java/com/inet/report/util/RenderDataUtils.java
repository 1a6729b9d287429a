/*
 * Stand-in for the viewer's render data helpers: packs a named file into an export chunk.
 */
package com.inet.report.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Render data helpers.
 */
public class RenderDataUtils {

    /**
     * Writes the name (UTF), the length and the bytes of a file.
     * @param out the chunk
     * @param name the file name
     * @param data the file
     * @throws IOException if it cannot be written
     */
    public static void writeFileData( ByteArrayOutputStream out, String name, byte[] data ) throws IOException {
        DataOutputStream dos = new DataOutputStream( out );
        dos.writeUTF( name );
        dos.writeInt( data == null ? 0 : data.length );
        if( data != null ) {
            dos.write( data );
        }
        dos.flush();
    }

    /**
     * @return a plain HTML page that shows the exported page files 1.html, 2.html, ... one below the other
     */
    public static byte[] getHtmlViewerData() {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Report</title></head><body><script>"
            + "for(var i=1;;i++){var r=new XMLHttpRequest();r.open('GET',i+'.html',false);r.send();if(r.status!=200)break;"
            + "document.body.insertAdjacentHTML('beforeend',r.responseText);}</script></body></html>").getBytes( StandardCharsets.UTF_8 );
    }
}

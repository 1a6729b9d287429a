/*
 * Stand-in for the host platform's reader of the permission files of report folders
 * (".inet.permissions", else "reportPermissions.xml"). Here: a file holds properties, in the XML
 * form if it starts with "<", of user name (or "*") to bit mask (1 read, 2 write, 4 run).
 */
package com.inet.permissions.url;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

public class FilePermissions {

    private FilePermissions() {
    }

    /**
     * @param folder the URL of a folder
     * @return the permissions of its permission file, null if it has none
     * @throws IOException if the file cannot be read
     * @throws URISyntaxException if the URL is no file URL
     */
    public static PermissionUrlObject getPermission( URL folder ) throws IOException, URISyntaxException {
        File dir = new File( folder.toURI() );
        File file = new File( dir, ".inet.permissions" );
        if( !file.isFile() ) {
            file = new File( dir, "reportPermissions.xml" );
        }
        if( !file.isFile() ) {
            return null;
        }
        try( InputStream in = Files.newInputStream( file.toPath() ) ) {
            return getPermission( in );
        }
    }

    /**
     * @param in the content of a permission file
     * @return its permissions
     * @throws IOException if it cannot be read
     */
    public static PermissionUrlObject getPermission( InputStream in ) throws IOException {
        byte[] content = in.readAllBytes();
        Properties masks = new Properties();
        if( new String( content, 0, Math.min( content.length, 64 ), java.nio.charset.StandardCharsets.UTF_8 ).trim().startsWith( "<" ) ) {
            masks.loadFromXML( new ByteArrayInputStream( content ) );
        } else {
            masks.load( new ByteArrayInputStream( content ) );
        }
        return new PermissionUrlObject( masks );
    }
}

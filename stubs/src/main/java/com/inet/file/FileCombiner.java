/*
 * Stand-in for the host platform's file combiner. A CombinedFile joins class-path resources,
 * runtime data and i18n messages into one file; FileCombiner finds the CombinedFileDescriptions
 * registered with the plug-in manager for its app key by name.
 */
package com.inet.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;

import com.inet.classloader.I18nMessages;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;

public class FileCombiner {

    private final String appKey;

    /**
     * @param appKey the app key whose combined files this combiner serves
     */
    public FileCombiner( String appKey ) {
        this.appKey = appKey;
    }

    /**
     * Finds the combined file registered for this app key under the name. Several descriptions
     * with the same name are joined into one file, by descending priority, else in order of
     * registration.
     * @param name the name of the file
     * @return the file or null if none is registered
     */
    public CombinedFile getCombinedFile( String name ) {
        if( name == null ) {
            return null;
        }
        List<CombinedFileDescription> found = new ArrayList<>();
        for( CombinedFileDescription description : ServerPluginManager.getInstance().get( CombinedFileDescription.class ) ) {
            if( appKey.equals( description.getAppKey() ) && name.equals( description.getName() ) ) {
                found.add( description );
            }
        }
        if( found.isEmpty() ) {
            return null;
        }
        if( found.size() == 1 ) {
            return found.get( 0 ).getCombinedFile();
        }
        found.sort( Comparator.comparingInt( CombinedFileDescription::getPriority ).reversed() );
        CombinedFile joined = new CombinedFile( found.get( 0 ).getCombinedFile().getMimeType() );
        for( CombinedFileDescription description : found ) {
            joined.parts.addAll( description.getCombinedFile().parts );
        }
        return joined;
    }

    /**
     * Content that is computed for each request.
     */
    public interface RuntimeData {

        /**
         * @return the content, or null for none
         */
        InputStream getDataStream();
    }

    /**
     * A file joined from parts in the order they are added: class-path resources, runtime data
     * and i18n messages (as a script that adds the bundle's keys and values to window.inetI18n).
     */
    public static class CombinedFile {

        private static final long START = System.currentTimeMillis();

        private final String mimeType;

        private final List<Object> parts = new ArrayList<>();

        /**
         * @param mimeType the content type the file is served with
         */
        public CombinedFile( String mimeType ) {
            this.mimeType = mimeType;
        }

        /**
         * @param mimeType the content type the file is served with
         * @param urls the first resources of the file
         */
        public CombinedFile( String mimeType, URL[] urls ) {
            this( mimeType );
            for( URL url : urls ) {
                add( url );
            }
        }

        /**
         * Adds a class-path resource, resolved like Class.getResource: a path starting with "/" is
         * absolute, others are relative to the package of the class. A missing resource is skipped.
         * @param cls the class to resolve with
         * @param path the path of the resource
         */
        public void add( Class<?> cls, String path ) {
            URL url = cls.getResource( path );
            if( url != null ) {
                parts.add( url );
            }
        }

        /**
         * Adds a resource by its URL; a null URL (a missing resource) is skipped.
         * @param url the resource
         */
        public void add( URL url ) {
            if( url != null ) {
                parts.add( url );
            }
        }

        /**
         * @param data content computed for each request
         */
        public void addRuntimeData( RuntimeData data ) {
            parts.add( data );
        }

        /**
         * @param msg messages that are added as script, in the locale of the request
         */
        public void addMessages( I18nMessages msg ) {
            parts.add( msg );
        }

        /**
         * @return the added messages or null if none
         */
        public ArrayList<I18nMessages> getMessages() {
            ArrayList<I18nMessages> messages = new ArrayList<>();
            for( Object part : parts ) {
                if( part instanceof I18nMessages ) {
                    messages.add( (I18nMessages)part );
                }
            }
            return messages.isEmpty() ? null : messages;
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * @return false if a part is computed for each request
         */
        public boolean isCachingAllowed() {
            for( Object part : parts ) {
                if( !(part instanceof URL) ) {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return the newest modification time of the resources, now if a part is computed
         */
        public long getLastModified() {
            if( !isCachingAllowed() ) {
                return System.currentTimeMillis();
            }
            long last = 0;
            for( Object part : parts ) {
                try {
                    URLConnection connection = ((URL)part).openConnection();
                    last = Math.max( last, connection.getLastModified() );
                    connection.getInputStream().close();
                } catch( IOException e ) {
                    // a resource that cannot be read adds no time
                }
            }
            return last > 0 ? last : START;
        }

        /**
         * @return the joined content, parts separated by a line break
         * @throws IOException if a resource cannot be read
         */
        public InputStream getStream() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( Object part : parts ) {
                InputStream in;
                if( part instanceof URL ) {
                    in = ((URL)part).openStream();
                } else if( part instanceof RuntimeData ) {
                    in = ((RuntimeData)part).getDataStream();
                } else {
                    in = messagesScript( (I18nMessages)part );
                }
                if( in == null ) {
                    continue;
                }
                if( out.size() > 0 ) {
                    out.write( '\n' );
                }
                try( InputStream input = in ) {
                    input.transferTo( out );
                }
            }
            return new ByteArrayInputStream( out.toByteArray() );
        }

        /**
         * @param msg the messages
         * @return a script that adds the keys and values of the bundle to window.inetI18n
         */
        private static InputStream messagesScript( I18nMessages msg ) {
            ResourceBundle bundle = msg.getBundle();
            TreeMap<String, String> values = new TreeMap<>();
            for( String key : bundle.keySet() ) {
                values.put( key, bundle.getString( key ) );
            }
            String script = "window.inetI18n = Object.assign( window.inetI18n || {}, " + new Json().toJson( values ) + " );\n";
            return new ByteArrayInputStream( script.getBytes( StandardCharsets.UTF_8 ) );
        }
    }
}

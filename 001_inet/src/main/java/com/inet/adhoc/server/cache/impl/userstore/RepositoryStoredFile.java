/*
 * Backs a stored settings entry with a named resource in the user's repository store folder, which
 * is looked up through the factory on every stream open and delete. Writes go to an in-memory
 * buffer and reach the resource only when the stream is closed, which save does in its finally
 * block.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.report.repository.CCFolder;
import com.inet.report.repository.CCResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stored file access to a Repository resource.
 * 
 */
public class RepositoryStoredFile extends AbstractStoredFile
{

    /**
     * Name of the resource inside the store folder; it is separate from the display name kept in
     * the XML content.
     */
    private String resourceName;

    private final RepositoryUserStoreFactory factory;

    /**
     * Create a instance.
     * 
     * @param name the name of this resource.
     * @param factory facotry to access the storefolder (authnetication)
     */
    public RepositoryStoredFile( String name, RepositoryUserStoreFactory factory )
    {
        this.resourceName = name;
        this.factory = factory;
    }

    @Override
    protected OutputStream openOutputStream() throws UserStoreException
    {
        try
        {
            CCFolder folder = factory.getStoreFolder();
            CCResource resource = folder.getResource( resourceName );
            // A missing resource is created so that the first save of a new entry succeeds; a
            // failed creation is raised as an IOException and then wrapped below.
            if( resource == null )
            {
                resource = folder.createResource( resourceName );
                if( resource == null )
                {
                    throw new IOException( "Resource not found: " + resourceName );
                }
            }

            return new ResourceOutputStream( resource );
        }
        catch( UserStoreException e )
        {
            // Rethrown as is so folder errors keep their own error code instead of the general
            // one.
            throw e;
        }
        catch( Exception e )
        {
            throw new UserStoreException( ErrorCodes.errorUserStoreGeneralError, e, e.getMessage() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected InputStream openInputStream() throws IOException
    {
        try
        {
            CCFolder folder = factory.getStoreFolder();
            CCResource resource = folder.getResource( resourceName );
            if( resource == null )
            {
                throw new IOException( "Resource not found: " + resourceName );
            }

            // The resource data is returned directly as the stream that readStoredFile parses and
            // then closes.
            return resource.getDataStream( true );
        }
        catch( UserStoreException e )
        {
            // Folder errors become an IOException keeping only the message, to fit the abstract
            // signature.
            throw new IOException( e.getMessage() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete()
    {
        try
        {
            CCFolder folder = factory.getStoreFolder();
            CCResource resource = folder.getResource( resourceName );
            if( resource != null )
            {
                return resource.delete();
            }
            // A resource that is already gone counts as deleted.
            return true;
        }
        catch( UserStoreException e )
        {
            // When the folder cannot be reached the entry is reported as not deleted, so the store
            // keeps it in its list.
            return false;
        }
    }

    /**
     * Write output into the written resource.
     */
    private class ResourceOutputStream extends OutputStream
    {

        /**
         * Collects every written byte in memory; nothing reaches the resource before close.
         */
        private ByteArrayOutputStream bos = new ByteArrayOutputStream();

        private final CCResource resource;

        public ResourceOutputStream( CCResource res )
        {
            resource = res;
        }

        @Override
        public void write( int b ) throws IOException
        {
            bos.write( b );
        }

        @Override
        public void write( byte[] b ) throws IOException
        {
            bos.write( b );
        }

        @Override
        public void write( byte[] b, int off, int len ) throws IOException
        {
            bos.write( b, off, len );
        }

        @Override
        public void close() throws IOException
        {
            // The whole buffer replaces the resource data in one call, and each further close
            // writes the full buffer again.
            resource.setData( new ByteArrayInputStream( bos.toByteArray() ) );
        }

    }

}

package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.report.BaseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A saved settings to a file.
 * 
 */
public class FileStoredFile extends AbstractStoredFile
{

    /**
     * Null only after the no-argument constructor; delete then reports success.
     */
    private File file;

    /**
     * Default constructor.
     */
    public FileStoredFile()
    {
        // only needed to construct
    }

    /**
     * Wrap a existing file as userstore. Two cases can occure <br/>
     * - the file existis and could be used as source <br/>
     * - the file does not exist and is empty so that we fill it up.
     * 
     * @param file the target file to write.
     */
    public FileStoredFile( File file )
    {
        this.file = file;
        // Files that exist are parsed at once so that bad content is logged early; a failure does
        // not stop the file being listed.
        if( file.canRead() )
        {
            try
            {
                // Loads and caches the pages, along with the name and layout target when they come
                // first.
                getStoredPages(); // reading the pages for testing
            }
            catch( Exception e )
            {
                if( BaseUtils.isInfo() )
                {
                    BaseUtils.info( "Ad Hoc UserStore: The stored file '"
                                    + file.getName()
                                    + "' could not be read." );
                }
            }
        }
    }

    @Override
    protected OutputStream openOutputStream() throws UserStoreException
    {
        try
        {
            // Creates the file or truncates it; a missing parent directory or no permission is
            // reported as a store error.
            return new FileOutputStream( file );
        }
        catch( FileNotFoundException e )
        {
            throw new UserStoreException( ErrorCodes.errorUserStoreGeneralError, e, e.getMessage() );
        }
    }

    protected FileInputStream openFileInputStream() throws FileNotFoundException
    {
        return new FileInputStream( file );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete()
    {
        if( file != null )
        {
            return file.delete();
        }
        // Nothing on disk to remove, so the caller may drop the entry.
        return true;
    }

    @Override
    protected InputStream openInputStream() throws IOException
    {
        return openFileInputStream();
    }

}

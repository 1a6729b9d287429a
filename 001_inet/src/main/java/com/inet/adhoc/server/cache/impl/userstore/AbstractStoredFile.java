/*
 * Persists one user's saved ad hoc settings as an XML document and reads them back: a name, a
 * layout reference and a list of pages. Subclasses supply only the byte streams. save writes
 * through writeXml, and the getters parse the stream lazily through readStoredFile. The name and
 * layout target stay in fields once saved or read. The parsed pages are held only through a soft
 * reference, so they are parsed again after a save or after the garbage collector clears them.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.cache.intf.IUserStoredSettings;
import com.inet.report.BaseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The stored saved settings from a user.
 * 
 */
public abstract class AbstractStoredFile implements IUserStoredSettings
{

    /**
     * Constant names are used verbatim as the XML element and attribute names, so renaming one
     * changes the file format and stops existing stored files from being read.
     */
    private enum StoredFileElement
    {
        store, storagename, layoutref, pages, page, pageType
    }

    /**
     * Null until save sets it or a read of the stored document finds the storagename element.
     */
    private String name;

    private String layoutTarget;

    /**
     * Soft so the parsed pages can be dropped under memory pressure; getStoredPages treats a null
     * reference or a cleared one as a cache miss and parses again.
     */
    private SoftReference<List<Page>> pagesCache;

    /**
     * Saves the given settings to the output stream of this stored file.
     * 
     * @param name the name of the stored settings
     * @param layoutTarget the layout reference
     * @param pages the pages to store
     * @throws UserStoreException if the settings could not be written
     */
    public void save( String name, String layoutTarget, List<Page> pages ) throws UserStoreException
    {
        // Setting the fields before writing lets getName and getLayoutTarget answer without
        // reading the stream back.
        this.name = name;
        this.layoutTarget = layoutTarget;
        // Opened outside the try, so a failure here propagates as the subclass's own
        // UserStoreException and no close is attempted.
        OutputStream os = openOutputStream();

        try
        {
            writeXml( name, layoutTarget, pages, os );
            // The caller's pages go on changing after saving, so the pages are read again from what was written.
            pagesCache = null;
        }
        catch( Exception e )
        {
            // Any failure while building or transforming the XML is wrapped with the general user
            // store error code, keeping the original as cause.
            throw new UserStoreException( ErrorCodes.errorUserStoreGeneralError, e, e.getMessage() );
        }
        finally
        {
            try
            {
                // The stream is closed even after a failed write; for the repository variant this
                // close is the step that actually stores the buffered bytes.
                os.close();
            }
            catch( IOException e )
            {
                throw new UserStoreException( ErrorCodes.errorUserStoreGeneralError, e, e.getMessage() );
            }
        }
    }

    protected abstract OutputStream openOutputStream() throws UserStoreException;

    protected abstract InputStream openInputStream() throws IOException;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLayoutTarget()
    {
        // Lazy read without parsing pages; as a side effect it fills both the name and the layout
        // target from the document, and a failure leaves null to be returned.
        if( layoutTarget == null )
        {
            try
            {
                readStoredFile( false );
            }
            catch( Exception e )
            {
                // not fatal, the layout target stays unknown
            }
        }
        return layoutTarget;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // Same lazy read as getLayoutTarget; if it fails the name stays null and null is returned.
        if( name == null )
        {
            try
            {
                readStoredFile( false );
            }
            catch( Exception e )
            {
                // not fatal, the name stays unknown
            }
        }
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Page> getStoredPages() throws IOException
    {
        // A cache hit only while the soft reference exists and its referent has not been
        // collected.
        List<Page> list = pagesCache != null ? pagesCache.get() : null;
        if( list != null )
        {
            return list;
        }

        try
        {
            // When the document has a pages element, parsePages fills the cache; without one, null
            // is returned and nothing is cached.
            return readStoredFile( true );
        }
        catch( Exception e )
        {
            if( BaseUtils.isInfo() )
            {
                BaseUtils.info( "Ad Hoc-UserStore: The stored file '" + name + "' could not be read." );
            }
            // IOExceptions pass through unchanged; parser configuration and SAX errors are wrapped
            // so the method keeps its single checked exception type.
            if( e instanceof IOException )
            {
                throw ( (IOException)e );
            }
            throw new IOException( e );
        }
    }

    /**
     * Parses the whole stream into a DOM and scans only the root's direct children. With
     * parsePages false the result is always null and only the name and layout target fields are
     * updated. With it true the scan returns at the pages element; since writeXml puts storagename
     * and layoutref before pages, both fields are already set by then.
     */
    private List<Page> readStoredFile( boolean parsePages ) throws SAXException, IOException,
                                                            ParserConfigurationException
    {
        InputStream in = null;
        try
        {
            in = openInputStream();
            Document document = AHBaseUtils.getDocumentBuilderFactory().newDocumentBuilder().parse( in );
            Element documentElement = document.getDocumentElement();
            NodeList children = documentElement.getChildNodes();
            for( int i = 0; i < children.getLength(); i++ )
            {
                Node child = children.item( i );
                if( child instanceof Element )
                {
                    if( child.getNodeName().equals( StoredFileElement.storagename.name() ) )
                    {
                        name = child.getTextContent();
                    }
                    else if( child.getNodeName().equals( StoredFileElement.layoutref.name() ) )
                    {
                        layoutTarget = child.getTextContent();
                    }
                    else if( parsePages && child.getNodeName().equals( StoredFileElement.pages.name() ) )
                    {
                        // we stop here this is our only need.
                        return parsePages( child );
                    }
                }
            }
        }
        finally
        {
            // The stream is closed on every path, including the early return from inside the loop;
            // a close failure is dropped so it cannot hide the parse result or exception.
            if( in != null )
            {
                try
                {
                    in.close();
                }
                catch( IOException e )
                {
                    // ignore
                }
            }
        }
        // Reached when pages are not wanted or the document has no pages element.
        return null;
    }

    /**
     * Builds one Page per page child of the pages element, in document order, and replaces the
     * soft cache with the new list.
     */
    private List<Page> parsePages( Node pagesNode )
    {
        List<Page> pages = new ArrayList<>();

        NodeList children = pagesNode.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ )
        {
            Node child = children.item( i );
            if( child instanceof Element && child.getNodeName().equals( StoredFileElement.page.name() ) )
            {
                Page page = new Page();
                // writeXml gives each page element exactly one child, the page's own XML element,
                // so the first child is taken as that element.
                page.readXMLElement( (Element)child.getFirstChild() );
                pages.add( page );
            }
        }

        pagesCache = new SoftReference<>( pages );
        return pages;
    }

    /**
     * Write the store of the current page to the given outputstream.
     * 
     * @param name the name of the stored settings
     * @param layoutres the layout reference
     * @param pages the pages to store
     * @param out the target stream
     * @throws IOException
     * @throws TransformerException
     */
    public void writeXml( String name, String layoutres, List<Page> pages, OutputStream out ) throws IOException,
                    TransformerException
    {
        // Builds store with storagename, layoutref and pages children, one page element per kept
        // page carrying a pageType attribute and the page's serialized element, then serializes it
        // to out without closing the stream, which stays the caller's job.
        Document document = AHBaseUtils.createBlankDocument();

        // Create root element.
        Element root = document.createElement( StoredFileElement.store.name() );

        // Layout
        Element layoutName = document.createElement( StoredFileElement.storagename.name() );
        layoutName.setTextContent( name );
        root.appendChild( layoutName );

        Element layoutRef = document.createElement( StoredFileElement.layoutref.name() );
        layoutRef.setTextContent( layoutres );
        root.appendChild( layoutRef );

        // Pages
        Element pagesNode = document.createElement( StoredFileElement.pages.name() );
        root.appendChild( pagesNode );

        // Pages with null user choices are skipped, so the stored list can be shorter than the
        // input; an empty input still writes an empty pages element.
        for( Page p : pages )
        {
            if( p.getUserChoices() != null ) // is true if the page has valid
                                             // values for a store
            {
                // The copy has its page data cleared so the stored XML omits that data while the
                // caller's page keeps it.
                Page copy = p.copy();
                copy.setPageData( null );
                Element page = document.createElement( StoredFileElement.page.name() );
                pagesNode.appendChild( page );
                page.setAttribute( StoredFileElement.pageType.name(), p.getPageType().name() );
                // Serialized with the server JVM's default locale, not a per-request locale.
                page.appendChild( copy.getXMLElement( document, Locale.getDefault() ) );
            }
        }
        // The root is attached last; its children were built on the detached element beforehand.
        document.appendChild( root );
        AHBaseUtils.transform( document, new StreamResult( out ) );
    }

}

package com.inet.adhoc.io;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableString;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds the requests of the wizard.
 */
public class RequestFactory implements IRequestFactory {

    /**
     * The locale goes in KEY_CLIENT_LOCALE, as language_COUNTRY_variant.
     * {@inheritDoc}
     */
    @Override
    public IRequest createInitRequest( Locale locale ) {
        HashMap<String, XMLSerializable> properties = new HashMap<>();
        if( locale != null ) {
            // For Locale.GERMANY this stores "de_DE". A null locale leaves the key out and is not
            // an error.
            properties.put( "KEY_CLIENT_LOCALE", new XMLSerializableString( locale.toString() ) );
        }
        return new Request( AHCommand.Init, null, properties );
    }

    /**
     * A GetPage request for the current page with the choices; the target page goes in
     * KEY_REQUEST_PAGE_TYPE, the flag in KEY_PRE_RENDER.
     * {@inheritDoc}
     */
    @Override
    public IRequest createPageRequest( PageType from, PageType to, VO choices, boolean preRender ) {
        HashMap<String, XMLSerializable> properties = new HashMap<>();
        // The target must not be null, or name() throws a NullPointerException. It is stored by
        // its enum name.
        properties.put( "KEY_REQUEST_PAGE_TYPE", new XMLSerializableString( to.name() ) );
        // Put only when true; a missing key means false.
        if( preRender ) {
            properties.put( "KEY_PRE_RENDER", new XMLSerializableBoolean( true ) );
        }
        // The page carries the choices of the current page but no page data.
        return new Request( AHCommand.GetPage, new Page( from, choices, null ), properties );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRequest createReloadRequest( PageType type ) {
        // An empty map, not null, with no choices and no page data.
        return new Request( AHCommand.UpdatePage, new Page( type ), new HashMap<String, XMLSerializable>() );
    }

    /**
     * Asks for the columns of a table source that is added to the visual linking page. The table
     * source is the only one of the choices, the table sources it belongs to are the page data.
     * @param tableSource the table source
     * @param parentTableSources the table sources of the data source
     * @return the request
     */
    public IRequest createTablesourceDetailRequest( TableSourceVO tableSource, List<TableSourceVO> parentTableSources ) {
        // The new table source is the only choice.
        JoinListVO choices = new JoinListVO();
        choices.addTableSource( tableSource );
        DatabaseVO database = new DatabaseVO();
        // The list must not be null, or addAll throws a NullPointerException.
        database.getTableSourceList().addAll( parentTableSources );
        return new Request( AHCommand.GetTableSourceDetails, new Page( PageType.VisualLinking, choices, database ), new HashMap<String, XMLSerializable>() );
    }
}

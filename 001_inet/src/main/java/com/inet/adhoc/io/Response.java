package com.inet.adhoc.io;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;

import java.util.HashMap;
import java.util.List;

/**
 * A valid answer to a request.
 */
public class Response implements IResponse {

    private final List<PageType> availablePageTypes;

    private final Page currentPage;

    private final List<PageType> enabledPageTypes;

    /**
     * The field is final, but the map stays open to puts; ErrorResponse adds its markers after the
     * constructor.
     */
    private final HashMap<String, XMLSerializable> properties;

    /**
     * Creates an empty answer.
     */
    public Response() {
        // An empty map instead of null, so callers can put properties without a check.
        this( null, null, null, new HashMap<String, XMLSerializable>() );
    }

    /**
     * @param availablePageTypes the pages of the report, may be null
     * @param currentPage the page to show, may be null
     * @param enabledPageTypes the pages the user can go to, may be null
     * @param properties the properties, may be null
     */
    public Response( List<PageType> availablePageTypes, Page currentPage, List<PageType> enabledPageTypes, HashMap<String, XMLSerializable> properties ) {
        this.availablePageTypes = availablePageTypes;
        this.currentPage = currentPage;
        this.enabledPageTypes = enabledPageTypes;
        // The lists and the map are kept as given, not copied. Later changes by the caller show in
        // the answer.
        this.properties = properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PageType> getAvailablePageTypes() {
        return availablePageTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PageType> getEnabledPageTypes() {
        return enabledPageTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Page getCurrentPage() {
        return currentPage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap<String, XMLSerializable> getProperties() {
        return properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidResponse() {
        // ErrorResponse overrides this with false.
        return true;
    }
}

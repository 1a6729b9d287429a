package com.inet.adhoc.io;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;

import java.util.HashMap;
import java.util.List;

/**
 * The answer to a request: the pages of the report, the pages the user can go to, the current page
 * and properties.
 */
public interface IResponse {

    /**
     * @return the pages of the report, may be null
     */
    List<PageType> getAvailablePageTypes();

    /**
     * @return the pages the user can go to, may be null
     */
    List<PageType> getEnabledPageTypes();

    /**
     * @return the page to show, may be null
     */
    Page getCurrentPage();

    /**
     * @return the properties, may be null
     */
    HashMap<String, XMLSerializable> getProperties();

    /**
     * @return false for an error response
     */
    boolean isValidResponse();
}

package com.inet.adhoc.io;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.XMLSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the wizard.
 */
public class Request implements IRequest {

    private final AHCommand command;

    private final Page currentPage;

    private final HashMap<String, XMLSerializable> properties;

    /**
     * @param command the command
     * @param currentPage the page the request is about, may be null
     * @param properties the properties, may be null; a HashMap is kept as it is, another map is copied
     */
    public Request( AHCommand command, Page currentPage, Map<String, XMLSerializable> properties ) {
        this.command = command;
        this.currentPage = currentPage;
        // A HashMap is shared with the caller, so changes show on both sides. Another map is
        // copied, so later changes to it are not seen. Null stays null, so getProperties may
        // return null. The cast holds because of the instanceof test.
        this.properties = properties == null || properties instanceof HashMap ? (HashMap<String, XMLSerializable>)properties : new HashMap<>( properties );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AHCommand getCommand() {
        return command;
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
    public boolean isRemoteDesignerRequest() {
        // Always false for this class.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Request " + command + ( currentPage != null ? " " + currentPage.getPageType() : "" );
    }
}

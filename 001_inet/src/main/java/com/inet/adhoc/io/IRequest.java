package com.inet.adhoc.io;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.XMLSerializable;

import java.util.HashMap;

/**
 * A request of the AdHoc protocol: a command, the current page with its choices and properties.
 */
public interface IRequest {

    /**
     * @return the command
     */
    AHCommand getCommand();

    /**
     * @return the page the request is about, may be null
     */
    Page getCurrentPage();

    /**
     * @return the properties, the live map; may be null
     */
    HashMap<String, XMLSerializable> getProperties();

    /**
     * @return true if the request comes from a remote designer instead of the wizard
     */
    boolean isRemoteDesignerRequest();
}

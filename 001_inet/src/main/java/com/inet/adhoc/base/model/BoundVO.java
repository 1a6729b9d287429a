package com.inet.adhoc.base.model;

import java.net.URL;

/**
 * A value object bound to a resource: a key, a name and the URL of the resource.
 */
public abstract class BoundVO extends VO {

    /**
     * @return the key that identifies the resource
     */
    public abstract Object getKey();

    /**
     * @return the name
     */
    public abstract String getName();

    /**
     * @return the URL of the resource, may be null
     */
    public abstract URL getURL();

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Shows the name, so a subclass changes this text by what its getName returns.
        return getName();
    }
}

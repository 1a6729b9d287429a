package com.inet.adhoc.base.model;

/**
 * The passwords that a user entered in this session, by resource (for example a data source name).
 */
public interface PasswordData {

    /**
     * @param resource the resource, for example the name of a data source
     * @return the password or null
     */
    String getPassword( Object resource );

    /**
     * @param password the password
     * @param resource the resource, for example the name of a data source
     */
    void setPassword( String password, Object resource );
}

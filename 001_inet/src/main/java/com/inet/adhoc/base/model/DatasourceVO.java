package com.inet.adhoc.base.model;

/**
 * A data source configuration that the user can choose: its name and its driver.
 */
public class DatasourceVO extends VO {

    private String name;

    private String driver;

    /**
     * Creates an empty data source.
     */
    public DatasourceVO() {
    }

    /**
     * @param name the name of the configuration
     * @param driver the driver class
     */
    public DatasourceVO( String name, String driver ) {
        this.name = name;
        this.driver = driver;
    }

    /**
     * @return the name of the configuration
     */
    public String getName() {
        return name;
    }

    /**
     * @return the driver class
     */
    public String getDriver() {
        return driver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Returns the name alone, so a list of data sources shows the configuration name. It is
        // null for an instance made by the empty constructor.
        return name;
    }
}

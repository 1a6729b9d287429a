package com.inet.adhoc.base.model;

/**
 * The answer to a changed SQL command of the visual database wizard: the command with the columns
 * that its new SQL gives.
 */
public class RefreshResultVO extends VO {

    /**
     * The only field; the copy, equality and XML form of the base class all go over it.
     */
    private TableSourceVO tableSource;

    /**
     * For the XML form.
     */
    public RefreshResultVO() {
    }

    /**
     * @param tableSource the command with its columns
     */
    public RefreshResultVO( TableSourceVO tableSource ) {
        this.tableSource = tableSource;
    }
}

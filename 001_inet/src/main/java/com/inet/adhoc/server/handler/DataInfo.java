package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.PasswordData;
import com.inet.report.Element;

import java.util.HashMap;

/**
 * Class for storing data of the report.
 */
public class DataInfo {

    private HashMap<String, Element> formatProperties;

    private String                   rsf;

    /**
     * Column names; the same index into valueTypes and each row of data is expected to describe
     * the same column.
     */
    private String[]                 columns;

    private int[]                    valueTypes;

    /**
     * Row-major table of values, one inner array per row.
     */
    private Object[][]               data;

    private PasswordData             passwordData;

    /**
     * @param formatProperties the formatProperties to set
     */
    public void setFormatProperties(HashMap<String, Element> formatProperties) {
        this.formatProperties = formatProperties;
    }

    /**
     * @return the formatProperties
     */
    public HashMap<String, Element> getFormatProperties() {
        return formatProperties;
    }

    /**
     * @param rsf the rsf to set
     */
    public void setRSF(String rsf) {
        this.rsf = rsf;
    }

    /**
     * @return the rsf
     */
    public String getRSF() {
        return rsf;
    }

    /**
     * @param columns the columns to set
     */
    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    /**
     * @return the columns
     */
    public String[] getColumns() {
        return columns;
    }

    /**
     * @param valueTypes the valueTypes to set
     */
    public void setValueTypes(int[] valueTypes) {
        this.valueTypes = valueTypes;
    }

    /**
     * @return the valueTypes
     */
    public int[] getValueTypes() {
        return valueTypes;
    }

    /**
     * @param data the data to set
     */
    public void setData(Object[][] data) {
        this.data = data;
    }

    /**
     * @return the data
     */
    public Object[][] getData() {
        return data;
    }

    /**
     * @return the passwordData
     */
    public PasswordData getPasswordData() {
        return passwordData;
    }

    /**
     * @param passwordData the passwordData to set
     */
    public void setPasswordData(PasswordData passwordData) {
        this.passwordData = passwordData;
    }

}

package com.inet.adhoc.server.cache.impl.upload;

import com.inet.adhoc.base.model.ColumnDescription;
import com.inet.adhoc.base.model.DataViewVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for upload data.
 *
 */
public class UploadData implements Serializable {

    private String name;

    private String fileName;

    private ColumnDescription[] columns;

    // The DataView can be stored in addition to the columns
    private DataViewVO dataView;

    private Object[][] rows;

    private char separator;

    /**
     * The original file data.
     */
    private byte[] data;

    /**
     * @return the columns
     */
    public ColumnDescription[] getColumns() {
        return columns;
    }

    /**
     * @param columns the columns to set
     */
    public void setColumns(ColumnDescription[] columns) {
        this.columns = columns;
    }

    /**
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return the defaultDataView
     */
    public DataViewVO getDataView() {
        return dataView;
    }

    /**
     * @param defaultDataView the defaultDataView to set
     */
    public void setDataView(DataViewVO defaultDataView) {
        this.dataView = defaultDataView;
    }

    /**
     * @return the rows
     */
    public Object[][] getRows() {
        return rows;
    }

    /**
     * @param rows the rows to set
     */
    public void setRows(Object[][] rows) {
        this.rows = rows;
    }

    /**
     * @return the separator
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * @param separator the separator to set
     */
    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the dataView-name of the uploaded data.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the dataview to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the column names
     */
    public String[] getColumnNames() {
        if (columns != null) {
            List<String> list = new ArrayList<String>();
            for (ColumnDescription columnDescription : columns) {
                list.add(columnDescription.getName());
            }
            // The order of names matches the columns array; null columns give null rather than an
            // empty array.
            return list.toArray(new String[list.size()]);
        }
        return null;
    }

    /**
     * @return the types of each column
     */
    public int[] getValueTypes() {
        if (columns != null) {
            // Each entry is the type of the column at the same index as getColumnNames.
            int[] types = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                types[i] = columns[i].getType();
            }
            return types;
        }
        return null;
    }
}

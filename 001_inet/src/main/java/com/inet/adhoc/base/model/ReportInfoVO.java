package com.inet.adhoc.base.model;

/**
 * A saved state of the wizard: the zipped XML of its pages and the name of the file.
 */
public class ReportInfoVO extends VO {

    /**
     * Kept and returned as the same array, not copied, so a caller's later change to the bytes
     * shows here.
     */
    private byte[] zippedXmlData;

    private String fileName;

    /**
     * Private; only the XML form of the base class needs an instance without values.
     */
    private ReportInfoVO() {
    }

    /**
     * @param zippedXmlData the zip with the entry "adhoc.data"
     * @param fileName the name of the layout file
     */
    public ReportInfoVO( byte[] zippedXmlData, String fileName ) {
        this.zippedXmlData = zippedXmlData;
        this.fileName = fileName;
    }

    /**
     * @return the zip with the entry "adhoc.data"
     */
    public byte[] getZippedXmlData() {
        return zippedXmlData;
    }

    /**
     * @return the name of the layout file
     */
    public String getFileName() {
        return fileName;
    }
}

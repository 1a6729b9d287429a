/*
 * Stand-in for the report engine's report properties: paper format and orientation, distinct
 * records, and whether a saved report keeps its data source.
 */
package com.inet.report;

/**
 * The properties of a report.
 */
public class ReportProperties {

    /** paper format A4 */
    public static final int PAPER_A4 = 9;
    /** paper format letter */
    public static final int PAPER_LETTER = 1;
    /** portrait orientation */
    public static final int PORTRAIT = 1;
    /** landscape orientation */
    public static final int LANDSCAPE = 2;

    /** margin on each side in twips */
    static final int MARGIN = 720;

    private int paperFormat = PAPER_A4;

    private int orientation = PORTRAIT;

    private boolean distinct;

    private boolean saveDatasource = true;

    /** @return the paper format */
    public int getPaperFormat() {
        return paperFormat;
    }

    /** @return PORTRAIT or LANDSCAPE */
    public int getPaperOrient() {
        return orientation;
    }

    /**
     * @param orientation PORTRAIT or LANDSCAPE
     * @param paperFormat the paper format
     */
    public void setPaperOrient( int orientation, int paperFormat ) {
        this.orientation = orientation;
        this.paperFormat = paperFormat;
    }

    /** @return whether equal records are shown once */
    public boolean isDistinct() {
        return distinct;
    }

    /** @param distinct whether equal records are shown once */
    public void setDistinct( boolean distinct ) {
        this.distinct = distinct;
    }

    /** @return whether a saved report keeps its data source */
    public boolean isSaveDatasource() {
        return saveDatasource;
    }

    /** @param save whether a saved report keeps its data source */
    public void setSaveDatasource( boolean save ) {
        this.saveDatasource = save;
    }

    /** @return the paper width in twips, after the orientation */
    public int getPaperWidth() {
        int[] size = paperSize();
        return orientation == LANDSCAPE ? size[1] : size[0];
    }

    /** @return the paper height in twips, after the orientation */
    public int getPaperHeight() {
        int[] size = paperSize();
        return orientation == LANDSCAPE ? size[0] : size[1];
    }

    int getPrintableWidth() {
        return getPaperWidth() - 2 * MARGIN;
    }

    private int[] paperSize() {
        // This stub gives any paper format other than letter the A4 size, while the library has a
        // size for each paper format it defines.
        return paperFormat == PAPER_LETTER ? new int[] { 12240, 15840 } : new int[] { 11906, 16838 };
    }
}

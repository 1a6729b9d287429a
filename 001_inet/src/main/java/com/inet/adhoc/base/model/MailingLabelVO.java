package com.inet.adhoc.base.model;

import java.awt.Insets;

/**
 * The size of a mailing label and of the gaps between the labels, in twips (1440 an inch), the
 * margins of the sheet and the unit that the user sees.
 */
public class MailingLabelVO extends VO {

    /** The labels to choose from; the first is the custom label that the user sizes. */
    public static final MailingLabelVO[] MAILIG_LABELS = { new MailingLabelVO( "mailingLabels.custom", 3780, 1440, 180, 0, new Insets( 720, 270, 720, 270 ) ),
                                                           new MailingLabelVO( "mailingLabels.address1x2_5_8", 3780, 1440, 180, 0, new Insets( 720, 270, 720, 270 ) ),
                                                           new MailingLabelVO( "mailingLabels.address1x4", 5760, 1440, 216, 0, new Insets( 720, 216, 720, 216 ) ),
                                                           new MailingLabelVO( "mailingLabels.address2x4", 5760, 2880, 216, 0, new Insets( 720, 216, 720, 216 ) ),
                                                           new MailingLabelVO( "mailingLabels.shipping3_1_3x4", 5760, 4800, 216, 0, new Insets( 720, 216, 720, 216 ) ),
                                                           new MailingLabelVO( "mailingLabels.a4_63_5x38_1", 3600, 2160, 144, 0, new Insets( 864, 432, 864, 432 ) ) };

    private String name;

    private int width;

    private int height;

    private int hGap;

    /**
     * Every predefined label has a vertical gap of 0, so the labels of one column touch.
     */
    private int vGap;

    private int top;

    private int left;

    private int bottom;

    private int right;

    /**
     * The constructor sets neither unit nor rightDown, so they start at 0 and false.
     */
    private int unit;

    private boolean rightDown;

    private MailingLabelVO() {
    }

    /**
     * @param name the name, a key of the bundle
     * @param width the width of a label
     * @param height the height of a label
     * @param hGap the gap between two labels side by side
     * @param vGap the gap between two labels one above the other
     * @param margins the margins of the sheet
     */
    public MailingLabelVO( String name, int width, int height, int hGap, int vGap, Insets margins ) {
        this.name = name;
        // In twips, 3780 is 2.625 inches and 1440 is one inch.
        this.width = width;
        this.height = height;
        this.hGap = hGap;
        this.vGap = vGap;
        // The margins are copied into four int fields, so later changes to the passed Insets do
        // not reach this label.
        top = margins.top;
        left = margins.left;
        bottom = margins.bottom;
        right = margins.right;
    }

    /**
     * @return the name, a key of the bundle
     */
    public String getName() {
        return name;
    }

    /**
     * @return the width of a label
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height of a label
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the gap between two labels side by side
     */
    public int getHGap() {
        return hGap;
    }

    /**
     * @return the gap between two labels one above the other
     */
    public int getVGap() {
        return vGap;
    }

    /**
     * @return the margins of the sheet
     */
    public Insets getMargins() {
        // A new Insets is built on each call, so a caller can change it without changing the
        // label.
        return new Insets( top, left, bottom, right );
    }

    /**
     * @return the unit that the user sees the sizes in
     */
    public int getUnit() {
        return unit;
    }

    /**
     * @param unit the unit that the user sees the sizes in
     */
    public void setUnit( int unit ) {
        // setUnit and setRightDown change the object in place. Called on an entry of
        // MAILIG_LABELS, they change that entry for every user of the array.
        this.unit = unit;
    }

    /**
     * @return true to fill the labels top to bottom first, false to fill them left to right first
     */
    public boolean isRightDown() {
        return rightDown;
    }

    /**
     * @param rightDown true to fill the labels top to bottom first
     */
    public void setRightDown( boolean rightDown ) {
        this.rightDown = rightDown;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // This returns the bundle key, not the translated name.
        return name;
    }
}

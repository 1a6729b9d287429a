/*
 * Stand-in for the report engine's plot with its style and look: colors as RGB numbers, alpha,
 * outline and labels.
 */
package com.inet.report.chart.plot;

/**
 * A plot with a style.
 */
public abstract class AbstractPlot implements ChartPlot {

    private final ChartStyle style;

    private int backColor = 0xffffff;

    private int[] colorSequence;

    private float foregroundAlpha = 1f;

    private int gradientSetting;

    private int itemLabelColor;

    private int outlineColor;

    private int outlineStyle;

    private int outlineWidth;

    private boolean showLabel;

    private boolean showValue;

    AbstractPlot( ChartStyle style ) {
        this.style = style;
    }

    /** @return the style */
    public ChartStyle getStyle() {
        return style;
    }

    /** @return the background color */
    public int getBackColor() {
        return backColor;
    }

    /** @param backColor the background color */
    public void setBackColor( int backColor ) {
        this.backColor = backColor;
    }

    /** @return the colors of the series */
    public int[] getColorSequence() {
        return colorSequence;
    }

    /** @param colorSequence the colors of the series */
    public void setColorSequence( int[] colorSequence ) {
        this.colorSequence = colorSequence;
    }

    /** @return the alpha of the foreground */
    public float getForegroundAlpha() {
        return foregroundAlpha;
    }

    /** @param foregroundAlpha the alpha of the foreground */
    public void setForegroundAlpha( float foregroundAlpha ) {
        this.foregroundAlpha = foregroundAlpha;
    }

    /** @return the gradient setting */
    public int getGradientSetting() {
        return gradientSetting;
    }

    /** @param gradientSetting the gradient setting */
    public void setGradientSetting( int gradientSetting ) {
        this.gradientSetting = gradientSetting;
    }

    /** @return the color of the item labels */
    public int getItemLabelColor() {
        return itemLabelColor;
    }

    /** @param itemLabelColor the color of the item labels */
    public void setItemLabelColor( int itemLabelColor ) {
        this.itemLabelColor = itemLabelColor;
    }

    /** @return the outline color */
    public int getOutlineColor() {
        return outlineColor;
    }

    /** @param outlineColor the outline color */
    public void setOutlineColor( int outlineColor ) {
        this.outlineColor = outlineColor;
    }

    /** @return the outline style */
    public int getOutlineStyle() {
        return outlineStyle;
    }

    /** @param outlineStyle the outline style */
    public void setOutlineStyle( int outlineStyle ) {
        this.outlineStyle = outlineStyle;
    }

    /** @return the outline width */
    public int getOutlineWidth() {
        return outlineWidth;
    }

    /** @param outlineWidth the outline width */
    public void setOutlineWidth( int outlineWidth ) {
        this.outlineWidth = outlineWidth;
    }

    /** @return whether labels are shown */
    public boolean isShowLabel() {
        return showLabel;
    }

    /** @param showLabel whether labels are shown */
    public void setShowLabel( boolean showLabel ) {
        this.showLabel = showLabel;
    }

    /** @return whether values are shown */
    public boolean isShowValue() {
        return showValue;
    }

    /** @param showValue whether values are shown */
    public void setShowValue( boolean showValue ) {
        this.showValue = showValue;
    }
}

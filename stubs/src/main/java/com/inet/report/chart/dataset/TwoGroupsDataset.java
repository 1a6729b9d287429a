/*
 * Stand-in for the report engine's dataset with a summary for each category and series.
 */
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.SummaryField;

/**
 * A summary for each category and series.
 */
public class TwoGroupsDataset extends BaseDataset implements StandardDataset {

    private Group categoryGroup;

    private Group seriesGroup;

    private SummaryField dataField;

    /**
     * @param chart the chart
     */
    public TwoGroupsDataset( Chart2 chart ) {
        super( chart );
    }

    /** @return the category group */
    public Group getCategoryGroup() {
        return categoryGroup;
    }

    /** @param field the field of the categories */
    public void setCategoryGroup( Field field ) {
        categoryGroup = getChart().getEngine().createChartGroup( field );
    }

    /** @return the series group */
    public Group getSeriesGroup() {
        return seriesGroup;
    }

    /** @param field the field of the series */
    public void setSeriesGroup( Field field ) {
        seriesGroup = getChart().getEngine().createChartGroup( field );
    }

    /** @return the summary field */
    public SummaryField getDataField() {
        return dataField;
    }

    /**
     * @param operation one of the SummaryField operations
     * @param field the summarized field
     * @param secondField a second field of the operation, or null
     * @param n the n of an n-th operation
     */
    public void setDataField( int operation, Field field, Field secondField, int n ) {
        dataField = new SummaryField( "chart" + field.getName(), field, operation );
    }
}

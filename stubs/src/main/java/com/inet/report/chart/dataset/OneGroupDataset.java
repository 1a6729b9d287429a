/*
 * Stand-in for the report engine's dataset with one value for each group of a category field.
 */
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.Group;

/**
 * One value for each category.
 */
public class OneGroupDataset extends BaseDataset implements StandardDataset, PieDataset {

    private Group categoryGroup;

    /**
     * @param chart the chart
     */
    public OneGroupDataset( Chart2 chart ) {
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
}

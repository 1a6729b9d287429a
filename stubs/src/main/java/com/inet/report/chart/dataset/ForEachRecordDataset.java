/*
 * Stand-in for the report engine's dataset with one value for each record.
 */
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * One value for each record.
 */
public class ForEachRecordDataset extends BaseDataset implements StandardDataset, PieDataset {

    /**
     * @param chart the chart
     */
    public ForEachRecordDataset( Chart2 chart ) {
        super( chart );
    }
}

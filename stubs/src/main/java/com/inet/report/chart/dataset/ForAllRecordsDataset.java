/*
 * Stand-in for the report engine's dataset with summaries over all records.
 */
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.SummaryField;

import java.util.ArrayList;
import java.util.List;

/**
 * Summaries over all records.
 */
public class ForAllRecordsDataset extends BaseDataset implements StandardDataset, PieDataset {

    private final List<SummaryField> dataFields = new ArrayList<>();

    /**
     * @param chart the chart
     */
    public ForAllRecordsDataset( Chart2 chart ) {
        super( chart );
    }

    /**
     * @param operation one of the SummaryField operations
     * @param field the summarized field
     * @param secondField a second field of the operation, or null
     * @param n the n of an n-th operation
     */
    public void addDataField( int operation, Field field, Field secondField, int n ) {
        dataFields.add( new SummaryField( "chart" + field.getName() + dataFields.size(), field, operation ) );
    }

    /**
     * @param index the index
     * @return the summary field
     */
    public SummaryField getDataField( int index ) {
        return dataFields.get( index );
    }

    /** @return the number of summary fields */
    public int getDataFieldsCount() {
        return dataFields.size();
    }
}

package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The choices of the chart page: the type of the chart, what its data is (the dataset state), the
 * groups for the categories and the series, and the summaries it shows.
 */
public class ChartVO extends VO {

    /**
     * The types of chart.
     */
    public enum ChartType {
        /** bars */
        Bar_2D,
        /** stacked bars */
        Bar_2D_Stacked,
        /** bars in percent */
        Bar_2D_Percent,
        /** 3D bars */
        Bar_3D,
        /** stacked 3D bars */
        Bar_3D_Stacked,
        /** 3D bars in percent */
        Bar_3D_Percent,
        /** lines */
        Line,
        /** stacked lines */
        Line_Stacked,
        /** lines in percent */
        Line_Percent,
        /** lines with markers */
        Line_Marker,
        /** stacked lines with markers */
        Line_Marker_Stacked,
        /** lines with markers in percent */
        Line_Marker_Percent,
        /** stacked areas */
        Area_2D_Stacked,
        /** areas in percent */
        Area_2D_Percent,
        /** stacked 3D areas */
        Area_3D_Stacked,
        /** 3D areas in percent */
        Area_3D_Percent,
        /** a pie */
        Pie_2D,
        /** a 3D pie */
        Pie_3D,
        /** a ring */
        Ring_2D,
        /** a 3D ring */
        Ring_3D;

        /**
         * @return the bar types
         */
        public static ChartType[] getBarTypes() {
            // Groups are chosen by constant-name prefix, so renaming a constant moves it between
            // groups. "Bar_" gives the six bar types.
            return startingWith( "Bar_" );
        }

        /**
         * @return the line types
         */
        public static ChartType[] getLineTypes() {
            // The prefix has no underscore, so it matches all six line types, with and without
            // markers.
            return startingWith( "Line" );
        }

        /**
         * @return the area types
         */
        public static ChartType[] getAreaTypes() {
            // The prefix gives the four area types.
            return startingWith( "Area_" );
        }

        /**
         * @return the pie and ring types
         */
        public static ChartType[] getPieTypes() {
            // Pies and rings form one group, which gives four types.
            return Arrays.stream( values() ).filter( type -> type.name().startsWith( "Pie_" ) || type.name().startsWith( "Ring_" ) ).toArray( ChartType[]::new );
        }

        private static ChartType[] startingWith( String prefix ) {
            // Builds a new array on every call, so callers may change it.
            return Arrays.stream( values() ).filter( type -> type.name().startsWith( prefix ) ).toArray( ChartType[]::new );
        }
    }

    /**
     * What the chart shows.
     */
    public enum DatasetState {
        /** one value for all records */
        State_For_All_Records,
        /** one value for each record */
        State_For_Each_Record,
        /** one value for each group of the category */
        State_For_One_Group,
        /** one value for each group of the category and the series */
        State_For_Two_Groups
    }

    /**
     * A new chart is a flat bar chart over all records. These defaults do not count for isEmpty.
     */
    private ChartType chartType = ChartType.Bar_2D;

    private DatasetState datasetState = DatasetState.State_For_All_Records;

    private GroupVO category;

    private GroupVO series;

    /**
     * Never null, because the setter replaces null with an empty list. isValid and isEmpty rely on
     * that.
     */
    private List<SumVO> sums = new ArrayList<>();

    private boolean horizontal;

    /**
     * @return the type of chart
     */
    public ChartType getChartType() {
        return chartType;
    }

    /**
     * @param chartType the type of chart
     */
    public void setChartType( ChartType chartType ) {
        this.chartType = chartType;
    }

    /**
     * @return what the chart shows
     */
    public DatasetState getDatasetState() {
        return datasetState;
    }

    /**
     * @param datasetState what the chart shows
     */
    public void setDatasetState( DatasetState datasetState ) {
        this.datasetState = datasetState;
    }

    /**
     * @return the group of the categories
     */
    public GroupVO getCategory() {
        return category;
    }

    /**
     * @param category the group of the categories
     */
    public void setCategory( GroupVO category ) {
        this.category = category;
    }

    /**
     * @return the group of the series
     */
    public GroupVO getSeries() {
        return series;
    }

    /**
     * @param series the group of the series
     */
    public void setSeries( GroupVO series ) {
        this.series = series;
    }

    /**
     * @return the summaries, the live list
     */
    public List<SumVO> getSums() {
        return sums;
    }

    /**
     * @param sums the summaries
     */
    public void setSums( List<SumVO> sums ) {
        this.sums = sums != null ? sums : new ArrayList<SumVO>();
    }

    /**
     * @return true for horizontal bars and lines
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * @param horizontal true for horizontal bars and lines
     */
    public void setHorizontal( boolean horizontal ) {
        this.horizontal = horizontal;
    }

    /**
     * Whether the chart has what its dataset state needs: a summary, for one group a category and
     * for two groups also a series.
     * @return true if the chart can be drawn
     */
    public boolean isValid() {
        // The setters accept null, so the type and the state are checked here. A chart always
        // needs at least one summary.
        if( chartType == null || datasetState == null || sums.isEmpty() ) {
            return false;
        }
        switch( datasetState ) {
            // One group needs a category. Two groups need a series as well.
            case State_For_One_Group:
                return category != null;
            case State_For_Two_Groups:
                return category != null && series != null;
            default:
                // All records and each record need only a summary.
                return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Ignores the chart type, the dataset state and the orientation, so only chosen groups or
        // summaries make a chart non-empty.
        return sums.isEmpty() && category == null && series == null;
    }
}

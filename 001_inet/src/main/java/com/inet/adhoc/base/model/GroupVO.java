package com.inet.adhoc.base.model;

/**
 * A group of the report: the field it groups by, its order and, for date and time fields, the
 * period of a group.
 */
public class GroupVO extends VO {

    /**
     * The order of the groups.
     */
    public enum SortOrder {
        /** a to z */
        Ascending,
        /** z to a */
        Descending,
        /** in the order of the data */
        Original;

        /**
         * @return the key of the name in the bundle
         */
        public String getI18nKey() {
            // The key is built from the constant name, so renaming a constant changes its bundle
            // key.
            return "SortOrder." + name();
        }
    }

    /**
     * The period that a group of a date or time field covers. The time periods come last, from
     * Second on.
     */
    public enum TimePeriod {
        /** one group a day */
        Day,
        /** a week */
        Week,
        /** two weeks */
        TwoWeeks,
        /** half a month */
        HalfMonth,
        /** a month */
        Month,
        /** a quarter */
        Quarter,
        /** half a year */
        HalfYear,
        /** a year */
        Year,
        /** a second */
        Second,
        /** a minute */
        Minute,
        /** an hour */
        Hour,
        /** before and after noon */
        AmPm;

        /**
         * @return the key of the name in the bundle
         */
        public String getI18nKey() {
            // As with SortOrder, renaming a constant changes its bundle key. Reordering the
            // constants changes their ordinal values.
            return "TimePeriod." + name();
        }
    }

    /**
     * Which date shows a period: its start or its end.
     */
    public enum IntervalType {
        /** the first date of the period */
        Start,
        /** the last date of the period */
        End;

        /**
         * @return the key of the name in the bundle
         */
        public String getI18nKey() {
            return "IntervalType." + name();
        }
    }

    private FieldVO field;

    private SortOrder sortOrder = SortOrder.Ascending;

    private TimePeriod timePeriod;

    private IntervalType intervalType = IntervalType.Start;

    /**
     * Creates an empty group.
     */
    public GroupVO() {
    }

    /**
     * @param field the field to group by; a date field groups by day, a time field by second
     */
    public GroupVO( FieldVO field ) {
        this.field = field;
        if( containsDateTimeField() ) {
            // A time field (10) starts grouping by Second, while date (9) and date-time (15) start
            // by Day. For any other field the period stays null.
            timePeriod = field.getValueType() == 10 ? TimePeriod.Second : TimePeriod.Day;
        }
    }

    /**
     * @return the field
     */
    public FieldVO getField() {
        return field;
    }

    /**
     * @param field the field to group by
     */
    public void setField( FieldVO field ) {
        // Unlike the constructor, this keeps the current period. A caller that switches between a
        // date or time field and another field has to set the period too.
        this.field = field;
    }

    /**
     * @return true if the field is a date, time or date-time field
     */
    public boolean containsDateTimeField() {
        // A null field counts as type 0, which is neither date nor time, so a group without a
        // field reports false.
        int type = field != null ? field.getValueType() : 0;
        return type == 9 || type == 10 || type == 15;
    }

    /**
     * @return the order
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder the order
     */
    public void setSortOrder( SortOrder sortOrder ) {
        this.sortOrder = sortOrder;
    }

    /**
     * @return the period of a group, null for other than date and time fields
     */
    public TimePeriod getGroupingByTimePeriod() {
        return timePeriod;
    }

    /**
     * @param timePeriod the period of a group
     */
    public void setGroupingByTimePeriod( TimePeriod timePeriod ) {
        this.timePeriod = timePeriod;
    }

    /**
     * @return which date shows a period
     */
    public IntervalType getIntervalType() {
        return intervalType;
    }

    /**
     * @param intervalType which date shows a period
     */
    public void setIntervalType( IntervalType intervalType ) {
        this.intervalType = intervalType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return field != null ? field.getDisplayName( true ) : "";
    }
}

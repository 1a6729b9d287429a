package com.inet.remote.gui.takeout;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * Model for each block of data will be displayed on frontend.
 *
 */
@JsonData
public class TakeoutDataDescription {

    /**
     * Display name.
     */
    String displayName;

    /**
     * Summary entries.
     */
    ArrayList<TakeoutDataDescriptionEntry> entries;

    /**
     * Default constructor for De-Serialization.
     */
    private TakeoutDataDescription() {
    }

    /**
     * Creates a new TakeoutDataDescription instance.
     *
     * @param displayName of the block
     */
    public TakeoutDataDescription( String displayName )
    {
        super();
        this.displayName = displayName;
    }

    /**
     * Add summary entry.
     *
     * @param sumTitle title
     * @param sumValues values
     * @param sumType type
     */
    public void addSummaryEntry(String sumTitle, Object[] sumValues, String sumType)
    {
        // The list is created lazily, so a description with no summary entries keeps entries as
        // null rather than an empty list.
        if( entries == null )
            entries = new ArrayList<>();
        // Entries keep insertion order; the array is stored as given, not copied, so later changes
        // by the caller show up here.
        entries.add( new TakeoutDataDescriptionEntry(sumTitle, sumValues, sumType) );
    }

    /**
     * Model for each entry within data block.
     *
     */
    @JsonData
    public static class TakeoutDataDescriptionEntry
    {

        /**
         * Description title.
         */
        private String sumTitle;

        /**
         * Description values.
         */
        private Object[] sumValues;

        /**
         * Description type.
         */
        private String sumType;

        /**
         * Default constructor for De-Serialization.
         */
        private TakeoutDataDescriptionEntry() {
        }

        /**
         * Creates a new TakeoutDataDescriptionEntry instance.
         *
         * @param sumTitle title
         * @param sumValues values
         * @param sumType OTHER/LINK
         */
        public TakeoutDataDescriptionEntry( String sumTitle, Object[] sumValues, String sumType )
        {
            super();
            this.sumTitle = sumTitle;
            // The array reference is kept as passed in; no copy is made.
            this.sumValues = sumValues;
            this.sumType = sumType;
        }

    }
}

package com.inet.adhoc.base.page;

/**
 * Constants of the AdHoc wizard.
 */
public interface AHConstants {

    /**
     * The kinds of layout ids: a layout file, saved settings (ids from {@link #STORED}'s offset on)
     * and an entry of the history (ids from {@link #HISTORY}'s offset on).
     */
    enum LayoutType {
        /** a layout file, or a negative id for an empty report */
        LAYOUT( 0 ),
        /** settings that the user saved */
        STORED( 1000000 ),
        /** an entry of the history of this session */
        HISTORY( 2000000 );

        /**
         * STORED ids must stay below 2000000, or they read back as HISTORY.
         */
        private final int offset;

        private LayoutType( int offset ) {
            this.offset = offset;
        }

        /**
         * @return the first id of this kind
         */
        public int getOffset() {
            return offset;
        }

        /**
         * @param id a layout id
         * @return the kind of the id
         */
        public static LayoutType getType( int id ) {
            // Tested from the highest offset down, so 2000005 is HISTORY, 1000005 is STORED, and
            // anything below 1000000, negative ids included, is LAYOUT.
            if( id >= HISTORY.offset ) {
                return HISTORY;
            }
            if( id >= STORED.offset ) {
                return STORED;
            }
            return LAYOUT;
        }
    }

    /**
     * The steps of a CSV upload.
     */
    enum UploadStatus {
        /** the data is taken */
        COMPLETE,
        /** the server analysed the data and asks the user to confirm the columns */
        PLEASE_CONFIRM,
        /** the user changed the settings and asks for a new analysis */
        REQUEST_REFRESH
    }
}

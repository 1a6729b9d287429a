package com.inet.adhoc.base.i18n;

/**
 * The errors that the AdHoc server reports to the wizard. Each has a message in the bundle, under
 * "error." and its name, and a number.
 */
public enum ErrorCodes {
    /** the AdHoc service is not active */
    adhocInactive,
    /** the SQL statement of a command is wrong */
    checkDBStatement,
    /** the data view file was removed */
    dbViewRemoved,
    /** a data source needs a password; the parameter is the name to show */
    errorPasswordRequired,
    /** a folder of the user store could not be created */
    errorUserStoreCouldNotCreateSubfolder,
    /** saved settings of that name exist */
    errorUserStoreDuplicateName,
    /** the user store failed */
    errorUserStoreGeneralError,
    /** the home folder of the user store could not be created */
    errorUserStoreHomeCouldNotBeCreated,
    /** the home folder of the user store is not active */
    errorUserStoreHomeInactive,
    /** the home folder of the user store is not writable */
    errorUserStoreHomeNotWritable,
    /** the layout of saved settings is missing */
    errorUserStoreLayoutMissing,
    /** saved settings need a name */
    errorUserStoreMissingName,
    /** there are no pages to save */
    errorUserStoreNoPages,
    /** there is no repository for the user store */
    errorUserStoreNoRepo,
    /** the upload failed */
    errorUserUploadFailed,
    /** the user may not upload */
    errorUserUploadForbidden,
    /** the layout was removed */
    layoutRemoved,
    /** the tables could not be linked */
    linkingError,
    /** there is no data source */
    noDatasource,
    /** no page was asked for */
    nullPageRequested,
    /** the page is not active */
    pageInactive,
    /** the page is not the report page */
    pageNotReportPage,
    /** a data view must be chosen */
    requiresDBView,
    /** a data source must be chosen */
    requiresDatasource,
    /** the table source needs parameters */
    requiresParameters,
    /** a table must be chosen */
    requiresTable,
    /** a layout must be chosen */
    requiresTemplate,
    /** the uploaded file is empty */
    uploadEmpty;

    /**
     * An error's number is BASE plus its ordinal. For example, adhocInactive is 30000,
     * checkDBStatement is 30001 and uploadEmpty is 30027. Inserting, removing or reordering
     * constants shifts every number after it, so add new errors at the end.
     */
    private static final int BASE = 30000;

    /**
     * @return the key of the message in the bundle
     */
    public String getI18nKey() {
        // Renaming a constant changes its key, and the bundle entry must be renamed with it.
        return "error." + name();
    }

    /**
     * @return the number of the error
     */
    public int getErrorCode() {
        return BASE + ordinal();
    }

    /**
     * The number that an error response and its exception carry for this error, the same as {@link #getErrorCode()}.
     * @return the number
     */
    public int getErrorCodeCC() {
        // Returns the same number, so both forms stay consistent as long as this delegates.
        return getErrorCode();
    }

    /**
     * @param key a key of the bundle, for example the message of an exception
     * @return the error with this key, or null
     */
    public static ErrorCodes getCodeByKey( String key ) {
        // The key must include the "error." prefix. A null key, or a key of no constant, gives
        // null.
        for( ErrorCodes code : values() ) {
            if( code.getI18nKey().equals( key ) ) {
                return code;
            }
        }
        return null;
    }
}

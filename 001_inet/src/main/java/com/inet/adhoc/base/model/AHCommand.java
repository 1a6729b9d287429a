package com.inet.adhoc.base.model;

/**
 * The commands of the AdHoc protocol.
 */
public enum AHCommand {
    /** starts a session */
    Init,
    /** moves to a page and sends the choices of the current one */
    GetPage,
    /** reloads a page */
    UpdatePage,
    /** asks which pages a layout has */
    GetAvailablePages,
    /** asks for the columns of a table source */
    GetTableSourceDetails,
    /** asks for the data sources again */
    GetUpdatedDatasources,
    /** saves the settings under a name */
    StoreSettings,
    /** deletes saved settings */
    RemoveSettings,
    /** uploads CSV data */
    DataUpload,
    /** sets the password of a data source */
    SetPassword,
    /** calls the viewer that renders the report */
    Preview,
    /** asks for the saved state of the wizard */
    ReportInfo,
    /** asks for the report file */
    CreateEngine,
    /** a step of the visual database wizard */
    VLRequest,
    /** loads a saved state of the wizard */
    LoadDump,
    /** keeps the session alive */
    Ping;

    /**
     * @return true if the command needs a session that Init started; Init, Ping and the visual database wizard do not
     */
    public boolean requiresInit() {
        // Any command added later requires Init unless it is listed here.
        return this != Init && this != Ping && this != VLRequest;
    }
}

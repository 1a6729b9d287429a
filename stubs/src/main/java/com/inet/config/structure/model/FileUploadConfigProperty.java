/*
 * Stand-in for the host platform's FileUploadConfigProperty: a field that uploads a file.
 * Here: a ConfigProperty of type "FileUpload"; nothing shows it, so the accepted type is not kept.
 */
package com.inet.config.structure.model;

public class FileUploadConfigProperty extends ConfigProperty {

    /**
     * @param order the sort position
     * @param key the key of the value
     * @param value the current value
     * @param label the label
     * @param placeholder the text shown while empty
     * @param tooltip the tooltip
     * @param accept the accepted mime type, e.g. "image/svg+xml"
     */
    public FileUploadConfigProperty( int order, String key, String value, String label, String placeholder, String tooltip, String accept ) {
        super( order, key, "FileUpload", label, value, tooltip, placeholder );
    }
}

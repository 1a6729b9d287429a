/*
 * Stand-in for the host platform's description of an uploaded file, read from the browser's JSON.
 * It carries the file name.
 */
package com.inet.http.upload;

import com.inet.annotations.JsonData;

@JsonData
public class AttachmentDescription {

    private String name;

    /**
     * @return the file name of the upload
     */
    public String getName() {
        return name;
    }
}

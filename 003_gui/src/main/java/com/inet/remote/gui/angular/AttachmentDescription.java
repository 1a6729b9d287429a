package com.inet.remote.gui.angular;

import com.inet.annotations.JsonData;

/**
 * Description of an attachment.
 */
@JsonData
public class AttachmentDescription {

    /**
     * The type of an attachment; a missing value reads as Unknown.
     */
    @JsonData
    public enum AttachmentType {
        /**
         * embedded image type
         */
        EmbeddedImage,

        /**
         * attachment type
         */
        Attachment,

        /**
         * signature type
         */
        Signature,

        /**
         * unknown type
         */
        Unknown
    }

    private String name;

    private long lastModified;

    private AttachmentType attachmentType;

    /**
     * reserved for JSON
     */
    @SuppressWarnings("unused")
    private AttachmentDescription() {
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the lastModified
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * @return the attachmentType
     */
    public AttachmentType getAttachmentType() {
        // An absent type, for example from JSON without the field, is reported as Unknown and
        // never as null.
        if( attachmentType == null ) {
            return AttachmentType.Unknown;
        }
        return attachmentType;
    }

}

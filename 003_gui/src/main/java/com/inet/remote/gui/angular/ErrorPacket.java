package com.inet.remote.gui.angular;

import com.inet.annotations.JsonData;
import com.inet.lib.json.Json;

/**
 * A error that must be sent to the client application.
 */
@JsonData
public class ErrorPacket
{
    /**
     * The command is always "error", for the client to tell this packet apart.
     */
    private String cmd = "error";

    private String json;

    /**
     * Create the error dynamically.
     * 
     * @param cause The exception
     */
    public ErrorPacket( Throwable cause )
    {
        StringBuilder builder = new StringBuilder();
        // The message is stored as a JSON encoded string, so a null message becomes JSON null.
        new Json().toJson( cause.getMessage(), builder );
        json = builder.toString();
    }
}

package com.inet.remote.gui.takeout;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * GDPR Takeout response
 *
 */
@JsonData
public class TakeoutDataResponseData {

    /**
     * Display name of user account.
     */
    private String displayName;

    /**
     * Response timestamp.
     */
    private long timestamp;

    /**
     * Data specification.
     */
    private ArrayList<TakeoutDataDescription> description;

    /**
     * Creates a new TakeoutDataResponseData instance.
     *
     * @param displayName of the user account
     */
    public TakeoutDataResponseData( String displayName )
    {
        super();
        // Set once at construction, in milliseconds since the epoch, so it marks when the response
        // object was built.
        this.timestamp = System.currentTimeMillis();
        this.displayName = displayName;
    }

    /**
     * Add data description.
     *
     * @param takeoutDataDescription data description
     */
    public void addDataDescription(TakeoutDataDescription takeoutDataDescription)
    {
        // Lazily created: a response with no descriptions keeps description as null rather than an
        // empty list.
        if( description == null )
            description = new ArrayList<>();
        // Descriptions keep the order in which they are added, which the service method makes
        // provider priority, then data priority.
        description.add( takeoutDataDescription );
    }

}

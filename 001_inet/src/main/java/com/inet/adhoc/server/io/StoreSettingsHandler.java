/*
 * Saves the session's full page list under a name taken from the request properties, optionally
 * overwriting an existing entry. It answers with an empty property map on success, or with an
 * error response.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;

import java.util.HashMap;

/**
 * {@link SimpleRequestHandler} for the StoreSettings command.
 */
public class StoreSettingsHandler implements SimpleRequestHandler {
    private final AdHocCache.SessionView store;
    private final ISessionData sessionData;

    /**
     * Create a new handler for the {@link AHCommand#StoreSettings} command.
     *
     * @param store for the used store
     * @param sessionData the current requests SessionData
     */
    public StoreSettingsHandler(AdHocCache.SessionView store, ISessionData sessionData) {
        this.store = store;
        this.sessionData = sessionData;
    }

    /**
     * {@inheritDoc}
     * 
     * @see SimpleRequestHandler#handleRequest(IRequest)
     */
    @Override
    public IResponse handleRequest( IRequest req ) throws ResponseException {
        HashMap<String, XMLSerializable> properties = req.getProperties();
        // The name property must be present and hold an XMLSerializableString. A missing key or a
        // null value ends in the "Missing store name" error.
        if (properties != null && properties.containsKey("KEY_STORE_NAME")) {
            String text = ((XMLSerializableString) properties.get("KEY_STORE_NAME")).getValue();
            if (text != null) {
                boolean overwrite = false;
                {
                    // check if overwriting the old store
                    XMLSerializable ser = properties.get("KEY_STORE_OVERWRITE");
                    // Overwrite stays false unless the property is present and is an
                    // XMLSerializableBoolean; a value of any other type is ignored.
                    if (ser instanceof XMLSerializableBoolean) {
                        overwrite = ((XMLSerializableBoolean) ser).getValue();
                    }
                }
                try {
                    // The complete page list of the session is handed to the store together with
                    // the name and the overwrite flag.
                    store.saveLayout(text, sessionData.getPagesList(), overwrite );
                    return new Response(null, null, null, new HashMap<String, XMLSerializable>());
                } catch (UserStoreException e) {
                    // A store failure passes its cause, error code and parameters into the error
                    // response, together with the session's locale.
                    return new ErrorResponse(req, e.getCause(), e.getErrorCode(), sessionData.getUserLocale(), e.getParams());
                }
            }
        }
        return new ErrorResponse(req, "Missing store name");
    }
}

package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache;

/**
 * {@link SimpleRequestHandler} for the RemoveSettings command.
 * <P />
 * Currently only removing a report via a report number is supported.
 *
 */
public class RemoveSettingsHandler implements SimpleRequestHandler {
    private final AdHocCache.SessionView store;
    private final ISessionData sessionData;

    /**
     * Create a new handler for the {@link AHCommand#RemoveSettings} command.
     *
     * @param store for the used store
     * @param sessionData the current requests SessionData
     */
    public RemoveSettingsHandler(AdHocCache.SessionView store, ISessionData sessionData) {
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
        
        if(req.getCurrentPage() != null && req.getCurrentPage().getPageType() == PageType.Report) {
            // The report page's user choices must be a NumberVO here, otherwise the cast throws.
            int number = ((NumberVO)req.getCurrentPage().getUserChoices()).getNumber().intValue();
            // Deletion is only attempted when getLayoutID maps the number to a different value.
            if(store.getLayoutID( number ) != number) {
                if (store.deleteStored( number ) ) {
                    // After a successful delete the chosen report type and the report choice are
                    // reset, so the session no longer refers to the removed entry.
                    sessionData.setChosenReportType( 0 );
                    sessionData.getPage( PageType.Report ).setUserChoices( null );
            		return new Response();
                }
            }
        }
        return new ErrorResponse( req, "The stored session could not be removed." );
    }

}

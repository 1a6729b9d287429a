/*
 * Maps each incoming command to a request handler for one session. createHandler first rejects
 * commands that need initialization when the session's custom data lacks the init.done key. It
 * then rejects every command except VLRequest when no store is set, and only after that dispatches
 * on the command. Handlers are built per call, except the Preview handler, which is one shared
 * instance, and the page transfer dispatcher, which getTransfer caches for non-copy sessions.
 * setStore swaps the store seen by later calls.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.MissingInitException;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.intf.IPermission;
import com.inet.adhoc.server.handler.IEngineCreator;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.PageUpdaterPersistent;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.visualdb.PasswordCommandFactory;
import com.inet.adhoc.server.visualdb.VLRequestHandler;
import com.inet.report.BaseUtils;
import com.inet.viewer.RenderData;

import java.util.Locale;

/**
 * Factory for request handlers
 */
public class RequestHandlerFactory2 implements RequestHandlerFactory {

    /**
     * Lazily created by getTransfer and then returned for every non-copy session data passed to
     * this factory, even when that differs from the session data it was built with.
     */
    private PageTransferDispatcher transferHandler;
    /**
     * Single handler reused for all Preview requests; its locale is reset from the session on each
     * dispatch.
     */
    private ViewerMethodHandler viewerHandler;
    /**
     * May be null, in which case createHandler serves only VLRequest. Replaced through setStore.
     */
    private AdHocCache.SessionView store;
    private final IPermission permission;

    /**
     * @param renderData the viewer RenderData
     * @param store the store interface
     * @param permission the permission interface
     */
    public RequestHandlerFactory2(RenderData renderData, AdHocCache.SessionView store, IPermission permission)
    {
        this.store = store;
        this.permission = permission;
        viewerHandler = new ViewerMethodHandler(renderData);
    }

    /**
     * Create the page transfer
     *
     * @param sessionData the session data
     * @return the page transfer
     */
    public PageTransferDispatcher getTransfer(ISessionData sessionData) {
        // Copied session data always gets a fresh dispatcher and never receives or replaces the
        // cached one.
        if(sessionData.isCopy()) {
            return new PageTransferDispatcher(store, sessionData);
        }
        if(transferHandler == null) {
            // Built with the store and session data of the first non-copy call. A later setStore
            // does not change the store this instance was built with.
            transferHandler = new PageTransferDispatcher(store, sessionData);
        }
        return transferHandler;
    }

    /**
     * Creates the page updater for the session
     *
     * @param sessionData the SessionData of the client
     * @return the TransferContext or null if no session data is given
     */
    public TransferContext getPageUpdater(ISessionData sessionData) {
        if (sessionData == null) {
            return null;
        }
        // A new updater is created on every call, so handlers share no updater instance across
        // requests.
        return new PageUpdaterPersistent(sessionData, store);
    }

    /**
     * @param sessionData    the associated sessions data
     * @param command        the received command
     * @param engineCreator  the creator for engines
     * @param isJSONRequest true if the request is from an JSON client
     * @return the handler to use for the request
     */
    @Override
    public SimpleRequestHandler createHandler( ISessionData sessionData, AHCommand command,
                                               IEngineCreator engineCreator, boolean isJSONRequest )
    {
        // The init.done marker must be in the session's custom data before any command whose
        // requiresInit is true is served.
        if(!sessionData.getCustomData().containsKey("init.done")
           && command.requiresInit())
        { // a non init request for a non initialized session was received

            return new SimpleRequestHandler()
            {
                @Override
                public IResponse handleRequest( IRequest req )
                    throws ResponseException
                {
                    if(BaseUtils.isDebug()) {
                        BaseUtils.debug("Received AdHoc Request for unknown session: Command="
                                        + req.getCommand() + ", Page=" + (req.getCurrentPage() != null
                                                      ? req.getCurrentPage().getPageType().name() : "none"));
                    }
                    // The request is answered with a MissingInitException error instead of being
                    // processed.
                    return new ErrorResponse(req, new MissingInitException());
                }
            };
        }
        // This check comes after the init check, so an uninitialized session gets
        // MissingInitException even when no store is set.
        if(command != AHCommand.VLRequest && store == null) {
            // without a store only VL requests can be served
            final Locale userLocale = sessionData.getUserLocale();
            // The locale is captured when the handler is created, not when it runs.
            return new SimpleRequestHandler() {
                @Override
                public IResponse handleRequest( IRequest req) throws ResponseException {
                    return new ErrorResponse( req, null, ErrorCodes.adhocInactive, userLocale);
                }
            };
        }
        switch(command)
        {
            case Init:
                return new InitRequestHandler(sessionData, store, isJSONRequest);
            case GetPage:
                return new PageRequestHandler(sessionData, getTransfer(sessionData), getPageUpdater(sessionData));
            case GetTableSourceDetails:
                return new VisualLinkingRequestHandler(sessionData);
            case GetUpdatedDatasources:
                return new DatasourceRequestHandler(sessionData);
            case StoreSettings:
                return new StoreSettingsHandler(store, sessionData);
            case RemoveSettings:
                return new RemoveSettingsHandler(store, sessionData);
            case DataUpload:
                return new CsvUploadHandler(store, sessionData, getTransfer(sessionData), getPageUpdater(sessionData));
            case SetPassword:
                return new PasswordHandler(sessionData);
            case UpdatePage:
                return new UpdatePageHandler(sessionData, getPageUpdater(sessionData), getTransfer(sessionData));
            case GetAvailablePages:
                if(command == AHCommand.GetAvailablePages) {
                    // From here on the copy, not the live session data, is passed to getTransfer,
                    // getPageUpdater and the page handler.
                    sessionData = sessionData.createCopy();
                }
                return new PageRequestHandler(sessionData, getTransfer(sessionData), getPageUpdater(sessionData));
            case Preview: {
                    // The shared viewer handler takes the locale of the session being served, so
                    // the latest Preview dispatch decides the locale it uses.
                    viewerHandler.setUserLocale(sessionData.getUserLocale());
                    return viewerHandler;
                }
            case ReportInfo:
                return new ReportInfoHandler(sessionData, store);
            case CreateEngine:
                return new SaveEngineRequestHandler(engineCreator);
            case VLRequest:
                // Without a permission object, datasource use is allowed.
                return new VLRequestHandler( sessionData, new PasswordCommandFactory(sessionData), permission != null ? permission.allowedToUseDatasources() : true);
            case LoadDump:
                return new SavedStateRequestHandler(sessionData, store, getPageUpdater( sessionData));
            case Ping:
                // Ping answers with an empty response and touches no session state.
                return new SimpleRequestHandler() {
                    @Override
                    public IResponse handleRequest( IRequest req) throws ResponseException {
                        return new Response();
                    }
                };
            default:
                // Reached for any command without a case above.
                throw new IllegalStateException("unknown " + AHCommand.class.getSimpleName() + " " + command.name());
        }
    }

    @Override
    public void setStore(AdHocCache.SessionView store) {
        // Affects handlers created afterwards and the null-store check. Handlers already created
        // keep the store they were given.
        this.store = store;
    }

}

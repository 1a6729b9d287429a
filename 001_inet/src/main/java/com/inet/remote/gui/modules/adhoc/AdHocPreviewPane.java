/*
 * Shows the rendered ad hoc report inside an Echo2 pane and drives the render cycle through HTTP
 * session attributes shared with AdHocPreviewService. refresh decides whether to leave the prompt
 * state, stop a running render or start a new one. render builds a preview service URL from the
 * format and a render uid, checks prompts through the engine and embeds the resulting HTML.
 * toggleRender creates a task queue polled about once a second by RenderPollTask, which reads the
 * render state from the session, updates the page count, shows a prompt iframe or an error, and
 * removes the queue when the render ends. Toolbar actions page through the result, change the
 * format, open a snapshot window or open the export dialog.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.AHConfigBase;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageChecker;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.viewer.WrapException;
import com.inet.remote.gui.EchoSessionUtils;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocPreviewService.RenderState;
import com.inet.remote.gui.modules.adhoc.page.ExportDialog;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.BaseUtils;
import com.inet.report.PromptRequestWarning;
import com.inet.report.cache.EngineFactory;
import com.inet.report.util.EngineUtils;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;

import echopointng.DirectHtml;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TaskQueueHandle;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.util.Uid;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webcontainer.command.BrowserOpenWindowCommand;

/**
 * Panel containing and controlling the preview pane
 */
public class AdHocPreviewPane extends ContentPane implements ActionListener
{

    /**
     * Wizard panel this preview belongs to; supplies the page data, config, revision, warning and
     * navigation bar used below.
     */
    private AdhocPanel viewer;

    /**
     * Formats for which the toolbar is told the output is an image, through the last argument of
     * updatePageState.
     */
    private static final List<String> imageFormats = new ArrayList<String>()
    {
        {
            add( "jpg" );
            add( "png" );
            add( "bmp" );
            add( "gif" );
        }
    };

    private Msg messages;

    private SplitPane splitPane;

    private Label previewLabel;

    private FormatToolbar toolbar;

    private ContentPane previewContainer;

    /**
     * Identifies the current render in the preview and snapshot URLs; it is kept across page
     * changes so every page request addresses the same render, and replaced on a reset render.
     */
    private String uid = null;

    /**
     * Non-null while a render is being polled; toggleRender uses the null check to choose between
     * starting a poll and stopping the render.
     */
    private TaskQueueHandle taskQueue = null;

    /**
     * One-based page shown in the preview; the poll task may set it to 0 when a render finishes
     * without reaching rendering.
     */
    private int currentPage = 1;

    /**
     * Number of pages, or -1 while unknown; updatePageState reads it from the session only while
     * it is not positive.
     */
    private int pageCount = -1;

    /**
     * Viewer revision of the last started render; -1 makes the next refresh render again even if
     * nothing changed.
     */
    private int renderStamp = -1;

    /**
     * Set to renderStamp when a render stops for prompts, so a refresh at the same revision still
     * renders instead of returning early.
     */
    private int promptRetryStamp = -1;

    /**
     * Current output format; null makes refresh take the toolbar's selected format.
     */
    private String format;

    /**
     * Data view and report values of the last render, compared in render to drop stale prompt
     * values when either changes.
     */
    private VO dataViewVO = null;

    private VO reportVO = null;


    /**
     * @param messages the translations
     * @param splitPane container pane
     * @param viewer1 the ad hoc panel
     */
    public AdHocPreviewPane( Msg messages, SplitPane splitPane, AdhocPanel viewer1 )
    {
        this.messages = messages;
        this.splitPane = splitPane;
        this.viewer = viewer1;
        this.layout();
        HttpSession session = EchoSessionUtils.getEchoSession( ApplicationInstance.getActive() );
        // Publishes the wizard panel in the session under "ahWizard".
        session.setAttribute( "ahWizard", viewer );
    }

    private void layout()
    {
        // Top part is a fixed 30 px strip for the format toolbar, the rest holds the preview.
        SplitPane toolbarSplit = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 30, Extent.PX ) );
        this.add( toolbarSplit );

        toolbar = new FormatToolbar( messages, viewer );
        toolbar.setActionListener( this );
        toolbarSplit.add( toolbar );

        previewContainer = new ContentPane();
        previewContainer.setStyleName( AdHocStyles.viewerBackground.getName() );
        previewLabel = new Label( messages.getMsg( "viewer.renderPreview" ) );
        previewContainer.add( previewLabel );
        toolbarSplit.add( previewContainer );

        HttpSession session = EchoSessionUtils.getEchoSession( ApplicationInstance.getActive() );
        // Clears a page limit flag left from an earlier preview in the same session.
        session.removeAttribute( "ahPageLimit" );

        // With pageCount still -1 this reads any page count and page limit flag in the session and
        // updates the toolbar.
        updatePageState();
    }

    /**
     * Render the report in the preview pane
     * 
     * @param format the output format
     * @param page the page to show
     * @param reset true to start a new render
     */
    public void render( String format, int page, boolean reset )
    {
        // Makes room for the preview before its content is replaced.
        adjustSplitPosition();

        ApplicationInstance instance = ApplicationInstance.getActive();
        ContainerContext context = (ContainerContext)instance.getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );
        HttpSession session = EchoSessionUtils.getEchoSession( instance );

        if( reset )
        {
            // A reset marks the render as started so the poll task created by toggleRender sees a
            // fresh render.
            AdHocPreviewService.setRenderState( session, RenderState.started );
        }

        VO vo = viewer.getPageData( PageType.Report );
        VO dataViewVo = viewer.getPageData( PageType.DataView );

        // Null-aware comparison against the last render; if the report or the data view differs,
        // the current prompt values no longer apply and are removed.
        if( ( vo != null ? !vo.equals( reportVO ) : reportVO != null )
                || ( dataViewVo != null ? !dataViewVo.equals( dataViewVO ) : dataViewVO != null ) )
        {
            session.removeAttribute( "ahPromptsCurrent" );
        }

        dataViewVO = dataViewVo;
        reportVO = vo;

        // Store the remote service location, for display in the prompt iFrame
        String remoteServiceLocation = context.getServiceUri( PromptDialogService.instance );
        if( remoteServiceLocation.startsWith( "/" ) )
        {
            // The service URI is stored without a leading slash, for example "/x?sid=1" becomes
            // "x?sid=1".
            remoteServiceLocation = remoteServiceLocation.substring( 1 ); // remove the leading slash
        }
        session.setAttribute( "ahRemoteServiceLocation", remoteServiceLocation );

        // Page navigation reuses the uid; only a reset or the first render creates a new one.
        if( uid == null || reset )
        {
            uid = Uid.generateUidString();
        }
        renderWithUrl( format, page, context.getServiceUri( AdHocPreviewService.instance ) + ( "&type=" + format )
                + ( "&uid=" + uid ) );
        // Pushes the current page, known count and image flag to the toolbar.
        toolbar.updatePageState( currentPage, pageCount, imageFormats.contains( format ) );

        if( reset )
        {
            // A reset clears the old page limit flag and starts polling, or stops the render if a
            // poll is still running.
            session.removeAttribute( "ahPageLimit" );
            toggleRender();
        }
    }

    private void renderWithUrl( String format, int page, String urlString )
    {
        // Only an EngineFactory handler gets the prompt check, and it is skipped for the "error"
        // format used to show a failed render.
        AHConfigBase config = viewer.getConfig();
        IRequestHandler reqHandler = config.getReqHandler();
        if( reqHandler instanceof EngineFactory
            && !AdHocPreviewService.RenderState.error.name().equals( format ) )
        {
            // set the prompt values
            Properties renderProperties = new Properties();
            renderProperties.setProperty( "export_fmt", format );
            HttpSession session = EchoSessionUtils.getEchoSession( ApplicationInstance.getActive() );
            // use prompt values that were already given, if any
            Object promptProps = session.getAttribute( "promptProperties" );
            // Prompt values already given win and turn off prompting on refresh; otherwise the
            // current prompt values, if any, are used and prompting stays on.
            if( promptProps instanceof Properties && ( (Properties)promptProps ).size() > 0 )
            {
                renderProperties.putAll( (Properties)promptProps );
                renderProperties.setProperty( "promptonrefresh", "false" );
            }
            else
            {
                promptProps = session.getAttribute( "ahPromptsCurrent" );
                if( promptProps instanceof Properties )
                {
                    renderProperties.putAll( (Properties)promptProps );
                }
                renderProperties.setProperty( "promptonrefresh", "true" );
            }
            try
            {
                // checkPrompts throws when prompt values are still missing; the format is then
                // switched to "prompt" so the built HTML shows the prompt dialog instead of the
                // report.
                EngineUtils.checkPrompts( ( (EngineFactory)reqHandler ).createEngine( renderProperties ), false );
            }
            catch( PromptRequestWarning ex )
            {
                // prompts are required: show the prompt dialog
                format = "prompt";
                // Stores the handler in the session under the key "EngineFactory".
                session.setAttribute( EngineFactory.class.getSimpleName(), reqHandler );
            }
            catch( ViewerException ex )
            {
                if( ex.isNeedPrompts() )
                {
                    format = "prompt";
                }
            }
            catch( Throwable ex )
            {
                if( BaseUtils.isDebug() )
                {
                    BaseUtils.debug( ex );
                }
                String msg = ex.getCause() != null ? ex.getCause().toString() : ex.getMessage();
                new MessageDialog( messages.getMsg( "error.heading" ), msg, ex, 2 );
            }
        }
        // The built HTML replaces whatever the preview container showed before.
        PreviewHtmlBuilder htmlBuilder = new PreviewHtmlBuilder( urlString );
        DirectHtml dh = new DirectHtml( htmlBuilder.buildContent( format, page ) );

        previewContainer.removeAll();
        previewContainer.add( dh );
    }

    /**
     * Moves the separator so that the preview and the render button have enough room
     */
    private void adjustSplitPosition()
    {
        // Worked example: separator 100 and button height 400 give buttonHeight 300; since 100 <
        // 150 the separator moves to 400 - 150 = 250. With button height 180 it would move to
        // max(50, 30) = 50.
        Extent sepPos = splitPane.getSeparatorPosition();
        Extent buttonPos = viewer.getNavigationBar().getRenderButton().getDeterminedHeight();
        // A missing separator counts as 0 px and a missing button height as 150 px.
        if( sepPos == null )
        {
            sepPos = new Extent( 0 );
        }
        if( buttonPos == null )
        {
            buttonPos = new Extent( 150 );
        }
        int buttonHeight = buttonPos.getValue() - sepPos.getValue();
        if( sepPos.getValue() < 150 || buttonHeight < 200 )
        {
            Extent newPos = Extent.add( buttonPos, new Extent( -150 ) );
            splitPane.setSeparatorPosition( new Extent( Math.max( 50, newPos.getValue() ) ) );
        }
    }

    /**
     * Leaves the prompt state, stops a running render or starts a new render
     */
    public void refresh()
    {
        HttpSession session = EchoSessionUtils.getEchoSession( ApplicationInstance.getActive() );
        AdHocPreviewService.RenderState renderState = AdHocPreviewService.getRenderState( session );
        // In the prompt state a refresh cancels the prompt: the preview is emptied and the render
        // goes back to inactive without starting a new one.
        if( renderState == AdHocPreviewService.RenderState.prompt )
        {
            AdHocPreviewService.setRenderState( session, AdHocPreviewService.RenderState.inactive );
            session.removeAttribute( "ahRenderError" );
            updatePageLimitWarning( false );
            previewContainer.removeAll();
            viewer.adjustSeparatorPosition();
            return;
        }
        // A render that is still running is stopped instead of restarted; a second refresh then
        // starts a new one because renderStamp is reset.
        RenderData rd = AdHocPreviewService.getRenderData();
        if( rd != null && ( renderState == AdHocPreviewService.RenderState.started
                || renderState == AdHocPreviewService.RenderState.rendering
                || renderState == AdHocPreviewService.RenderState.pageDone ) )
        {
            // stop the running render
            rd.stop();
            renderStamp = -1;
            AdHocPreviewService.setRenderState( session, AdHocPreviewService.RenderState.inactive );
            session.removeAttribute( "ahRenderError" );
            updatePageLimitWarning( false );
            // After pageDone the already shown page is kept; otherwise the partial preview is
            // cleared.
            if( renderState != AdHocPreviewService.RenderState.pageDone )
            {
                previewContainer.removeAll();
            }
            pageCount = -1;
            // Null format makes the next refresh use the toolbar's selected format.
            format = null;
            return;
        }
        int revision = viewer.getRevision();
        // check if something changes since the last render
        if( revision == renderStamp && promptRetryStamp != renderStamp )
        {
            adjustSplitPosition();
            updatePageLimitWarning( false );
            return;
        }
        // Starts a new render from page 1, dropping the session page count and the entered prompt
        // values.
        renderStamp = revision;
        pageCount = -1;
        session.removeAttribute( "ahPageCount" );
        session.removeAttribute( "promptProperties" );
        currentPage = 1;
        if( format == null )
        {
            format = toolbar.getSelectedFormat();
        }
        // Page -1 together with reset asks for a fresh render rather than a specific page.
        render( format, -1, true );
    }

    private void updatePageState()
    {
        // Once a positive page count is known it is not read from the session again until
        // something resets it to -1.
        if( pageCount > 0 )
        {
            return;
        }

        HttpSession session = EchoSessionUtils.getEchoSession( ApplicationInstance.getActive() );
        Object o = session.getAttribute( "ahPageCount" );

        if( o instanceof Integer )
        {
            pageCount = ( (Integer)o ).intValue();
            // For pdf the session count is reduced by one, for example 5 becomes 4.
            if( "pdf".equals( format ) )
            {
                pageCount--;
            }
            toolbar.updatePageState( currentPage, format != null ? pageCount : -1, imageFormats.contains( format ) );
            // Clamps a page beyond the end and renders it, for example current page 7 with 4 pages
            // renders page 4.
            if( currentPage > pageCount && pageCount > 0 )
            {
                currentPage = pageCount;
                render( format, currentPage, false );
            }
        }
        else
        {
            toolbar.updatePageState( currentPage, -1, imageFormats.contains( format ) );
        }

        // The page limit flag in the session switches the toolbar warning.
        o = session.getAttribute( "ahPageLimit" );
        updatePageLimitWarning( Boolean.TRUE.equals( o ) );
    }

    private void updatePageLimitWarning( boolean pageLimitExceeded )
    {
        // Without an exceeded page limit, the viewer's own warning is shown only when the result
        // has exactly one page, otherwise the warning is cleared.
        PageChecker.WARNING warning = viewer.getWarning();
        if( !pageLimitExceeded )
        {
            if( pageCount == 1 && warning != null )
            {
                toolbar.setWarning( warning );
            }
            else
            {
                toolbar.setWarning( (PageChecker.WARNING)null );
            }
        }
        else
        {
            toolbar.setWarning( PageChecker.WARNING.pagelimit );
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( e.getActionCommand() == "pageNext" )
        {
            // Next is allowed while the page count is unknown (-1) or 0, since the end is not
            // known yet.
            if( currentPage < pageCount || pageCount == -1 || pageCount == 0 )
            {
                currentPage++;
                render( format, currentPage, false );
            }
        }
        else if( e.getActionCommand() == "pagePrev" )
        {
            if( currentPage > 1 )
            {
                currentPage--;
                render( format, currentPage, false );
            }
        }
        else if( e.getActionCommand() == "pageLast" )
        {
            // Last page only works once a page count is known and greater than the current page.
            if( currentPage < pageCount )
            {
                currentPage = pageCount;
                render( format, currentPage, false );
            }
        }
        else if( e.getActionCommand() == "pageFirst" )
        {
            if( currentPage > 1 )
            {
                currentPage = 1;
                render( format, currentPage, false );
            }
        }
        else if( e.getActionCommand() == "changeFmt" )
        {
            // Clearing the format and stamp makes refresh either stop a running render or start a
            // new one with the toolbar's format.
            if( format != toolbar.getSelectedFormat() )
            {
                format = null;
                renderStamp = -1;
                refresh();
            }
        }
        else if( e.getActionCommand() == "snapshot" )
        {
            // Snapshot and export need a known page count.
            if( pageCount > 0 )
            {
                openSnapshot();
            }
        }
        else if( e.getActionCommand() == "export" )
        {
            if( pageCount > 0 )
            {
                // Export dialog height is the render button height minus the separator position;
                // an unknown button height uses 150 - 0.
                Extent sepPos = splitPane.getSeparatorPosition();
                Extent buttonPos = viewer.getNavigationBar().getRenderButton().getDeterminedHeight();
                if( sepPos == null )
                {
                    sepPos = new Extent( 0 );
                }
                if( buttonPos == null )
                {
                    sepPos = new Extent( 0 );
                    buttonPos = new Extent( 150 );
                }
                new ExportDialog( format, viewer, currentPage, pageCount, buttonPos.getValue() - sepPos.getValue() );
            }
        }
    }

    private void openSnapshot()
    {
        ApplicationInstance instance = ApplicationInstance.getActive();
        ContainerContext context = (ContainerContext)instance.getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );
        // Uses the same uid and current page as the preview so the snapshot matches what is shown,
        // and opens it in a new browser window.
        String urlString = context.getServiceUri( PreviewSnapshotService.instance ) + ( "&format=" + format )
                + ( "&uid=" + uid ) + ( "&page=" + currentPage );
        instance.enqueueCommand( new BrowserOpenWindowCommand( urlString, null, "scrollbars=yes" ) );
    }

    private void toggleRender()
    {
        if( taskQueue == null )
        {
            // Starting a poll resets the toolbar to page 1 with an unknown count.
            toolbar.updatePageState( 1, -1, false );
            ApplicationInstance instance = ApplicationInstance.getActive();
            taskQueue = instance.createTaskQueue();
            ContainerContext context = (ContainerContext)instance.getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );
            // The client calls back about every 1000 ms, which runs the queued poll task.
            context.setTaskQueueCallbackInterval( taskQueue, 1000 );
            instance.enqueueTask( taskQueue, new RenderPollTask( viewer.getNavigationBar() ) );
        }
        else
        {
            // A second call while the queue exists stops the running render, or just clears the
            // refreshing state if there is no render data.
            RenderData rd = AdHocPreviewService.getRenderData();
            if( rd != null )
            {
                rd.stop();
            }
            else
            {
                viewer.getNavigationBar().setRefreshing( false );
            }
        }
    }

    /**
     * Runs once per task queue callback and keeps itself alive by enqueuing itself again; a
     * finished or abandoned poll removes the queue and sets taskQueue back to null.
     */
    private class RenderPollTask implements Runnable
    {

        private final AdHocToolbar controller;

        private int pollCount = 0;


        /**
         * @param controller the toolbar that shows the refreshing state
         */
        public RenderPollTask( AdHocToolbar controller )
        {
            this.controller = controller;
            // The navigation bar shows the refreshing state for as long as this poll runs.
            controller.setRefreshing( true );
        }

        @Override
        public void run()
        {
            ApplicationInstance instance = ApplicationInstance.getActive();
            ContainerContext context = (ContainerContext)instance.getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );
            HttpSession session = EchoSessionUtils.getEchoSession( instance );

            // Once the pane is no longer registered in the UI, the queue is removed and polling
            // ends.
            if( !isRegistered() )
            {
                /* No longer running; remove task queue. */
                instance.removeTaskQueue( taskQueue );
                taskQueue = null;
                return;
            }
            if( session == null )
            {
                // Without a session it returns without enqueuing itself again.
                return;
            }

            RenderState state = AdHocPreviewService.getRenderState( session );
            switch( state )
            {
                case started:
                    // The first poll in the started state only waits; if the state is still
                    // started on a later poll, the render ends with a page count of 1 and page 0.
                    if( pollCount == 0 )
                    {
                        /* Requeue, and wait. */
                        instance.enqueueTask( taskQueue, this );
                        pollCount++;
                        return;
                    }
                    session.setAttribute( "ahPageCount", 1 );
                    currentPage = 0;
                    break;
                // Inactive needs no work and falls through to ending the poll.
                case inactive:
                    break;
                // Prompts were entered: the old queue is removed and render builds a new one
                // through toggleRender, with a new poll task that takes over from this one.
                case promptsSet:
                    // Prompts were entered: this queue is dropped, render(format, -1, true) builds
                    // a new queue and poll task through toggleRender, and the state is set to
                    // started for it.
                    controller.setRefreshing( false );
                    instance.removeTaskQueue( taskQueue );
                    taskQueue = null;
                    updatePageState();
                    render( format, -1, true );
                    AdHocPreviewService.setRenderState( session, RenderState.started );
                    return;
                case rendering:
                // While rendering, the page count is refreshed and polling continues.
                case pageDone:
                    updatePageState();
                    instance.enqueueTask( taskQueue, this );
                    pollCount++;
                    return;
                case waitingForPrompts:
                {
                    Object o = session.getAttribute( "ahRenderError" );
                    if( o instanceof Throwable )
                    {
                        Throwable th = (Throwable)o;
                        session.removeAttribute( "ahRenderError" );

                        // Only an error that asks for prompts shows the prompt dialog; any other
                        // error, or no error at all, falls through to the error case.
                        if( th instanceof WrapException && ( (WrapException)th ).isNeedPrompts() )
                        {
                            promptRetryStamp = renderStamp;
                            StringBuilder sb = new StringBuilder();
                            sb.append(
                                       "<iframe width=\"100%\" height=\"100%\" style=\"overflow:hidden; border:none; min-height:430px;\"" );
                            sb.append( "src=\"" );
                            String url = context.getServiceUri( PromptDialogService.instance );
                            // The current time makes each prompt dialog URL distinct.
                            sb.append( url + "&t=" + System.currentTimeMillis() );
                            sb.append( "\">" );
                            sb.append( "</iframe>" );

                            DirectHtml dh = new DirectHtml( sb.toString() );
                            previewContainer.removeAll();
                            previewContainer.add( dh );
                            // The prompt state keeps this task polling until prompts are set or
                            // refresh cancels the prompt.
                            AdHocPreviewService.setRenderState( session, RenderState.prompt );
                            instance.enqueueTask( taskQueue, this );
                            pollCount++;
                            return;
                        }
                    }
                }
                // no prompts needed: handle it as an error
                case error:
                {
                    Object o = session.getAttribute( "ahRenderError" );
                    // Shows the error preview; the "error" format skips the prompt check in
                    // renderWithUrl.
                    renderWithUrl( "error", 1, null );
                    if( o instanceof Throwable )
                    {
                        Throwable th = (Throwable)o;
                        session.removeAttribute( "ahRenderError" );

                        String title = messages.getMsg( "viewer.renderErrorTitle" );
                        String detail = messages.getMsg( "viewer.renderError", th.getMessage() );
                        new MessageDialog( title, detail, th, 2 );
                        // Without a stamp a later refresh would see the same revision and skip the
                        // render.
                        renderStamp = -1; // force a new render for the next action
                    }
                    // Setting inactive lets the next poll end through the inactive case.
                    AdHocPreviewService.setRenderState( session, RenderState.inactive );
                    instance.enqueueTask( taskQueue, this );
                    pollCount++;
                    return;
                }
                default:
                    // Any other state, such as prompt, keeps polling unchanged.
                    instance.enqueueTask( taskQueue, this );
                    pollCount++;
                    return;
            }

            // Ends the poll: marks the render inactive, clears the refreshing state, removes the
            // queue and reads the final page count.
            AdHocPreviewService.setRenderState( session, RenderState.inactive );
            controller.setRefreshing( false );
            instance.removeTaskQueue( taskQueue );
            taskQueue = null;
            updatePageState();
        }
    }
}

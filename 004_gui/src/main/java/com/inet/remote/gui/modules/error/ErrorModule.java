/*
 * Internal Echo2 module at /error that renders the error stored in the active application.
 * buildContent reads the "errormessage" context property and lets ErrorPanelFactory build a panel
 * for it. It inserts that panel into the application's current template and sets the localized
 * gui.title. getContent simply delegates to buildContent.
 */
package com.inet.remote.gui.modules.error;

import com.inet.http.servlet.ClientLocale;
import com.inet.permissions.Permission;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.template.DefaultTemplate;

import java.net.URL;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;

/**
 * This Module shows error messages
 */
public class ErrorModule implements IModule
{
    /**
     * ErrorPanelFactory which is used to create the error panel to show
     */
    private ErrorPanelFactory panelFactory = new ErrorPanelFactory();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return "Module for formatting and displaying error messages";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUrl()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl( int size )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return "Error";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return "/error";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission()
    {
        return null;
    }

    /**
     * Create error page.
     *
     * @param moduleManager ModuleManager
     * @return ContentPane
     */
    public ContentPane buildContent( ModuleManager moduleManager )
    {
        ApplicationInstance app = ApplicationInstance.getActive();
        Object error = app == null ? null : app.getContextProperty( "errormessage" );

        // With no active application on this thread there is no template to fill, so an empty pane
        // is returned and the property read above stays unused.
        if( app == null )
        {
            return new ContentPane();
        }
        Msg msg = Msg.getInstance( ClientLocale.getThreadLocale(), "com.inet.remote.gui.modules.error.LanguageResources",
                                   getClass().getClassLoader() );
        // The cast requires the active application to be a MainRemoteApplication; any other
        // ApplicationInstance throws ClassCastException here.
        DefaultTemplate mainTemplate = ( (MainRemoteApplication)app ).getTemplateProvider().getCurrentTemplate();
        // The raw stored object is passed on as it is, and ErrorPanelFactory decides which panel
        // type shows it.
        mainTemplate.insertContent( panelFactory.createErrorPanel( error ).createContent() );
        // The same localized string is used for both title arguments.
        mainTemplate.setTitle( msg.getMsg( "gui.title" ), msg.getMsg( "gui.title" ), this );
        return mainTemplate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TYPE getType()
    {
        return TYPE.ECHO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean blockableByVeto()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getContent( ModuleManager moduleManager )
    {
        return buildContent( moduleManager );
    }
}

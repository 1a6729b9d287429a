/*
 * Error panel for a ModuleNotFoundException. It overrides ErrorPanel's icon with the module error
 * image, and it formats the exception's message into the localized gui.moduleNotFound text.
 */
package com.inet.remote.gui.modules.error;

import com.inet.remote.gui.ModuleNotFoundException;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.i18n.Msg;

import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ResourceImageReference;

/**
 * {@link ErrorPanel} for missing modules.
 */
public class ModuleErrorPanel extends ErrorPanel
{

    private final ModuleNotFoundException moduleError;

    /**
     * @param moduleError The ModuleError to display.
     */
    public ModuleErrorPanel( ModuleNotFoundException moduleError )
    {
        this.moduleError = moduleError;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceImageReference getIconImage()
    {
        return new StaticImageReference( "/com/inet/remote/gui/template/images/error/error-types-modul.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDisplayMessage()
    {
        ApplicationInstance active = ApplicationInstance.getActive();
        // Falls back to the JVM default locale when no Echo2 application is active on the current
        // thread.
        Locale locale = active == null ? Locale.getDefault() : active.getLocale();
        Msg msg = new Msg( locale, "com.inet.remote.gui.modules.error.LanguageResources", getClass().getClassLoader() );

        return msg.getMsg( "gui.moduleNotFound", moduleError.getMessage() );
    }
}

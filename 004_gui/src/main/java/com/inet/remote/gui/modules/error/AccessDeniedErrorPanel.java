/*
 * Error panel for an AccessDeniedException. It overrides ErrorPanel's icon with the permission
 * image, and it fills the exception's message into the localized gui.accessDenied text.
 */
package com.inet.remote.gui.modules.error;

import com.inet.permissions.AccessDeniedException;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.i18n.Msg;

import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ResourceImageReference;

/**
 * {@link ErrorPanel} for missing module permissions.
 */
public class AccessDeniedErrorPanel extends ErrorPanel
{

    private final AccessDeniedException exception;

    /**
     * @param exception The exception to display.
     */
    public AccessDeniedErrorPanel( AccessDeniedException exception )
    {
        this.exception = exception;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceImageReference getIconImage()
    {
        return new StaticImageReference( "/com/inet/remote/gui/template/images/error/error-types-permission.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDisplayMessage()
    {
        ApplicationInstance active = ApplicationInstance.getActive();
        // getActive is null when no Echo2 application is bound to the current thread; the JVM
        // default locale is then used for the resource lookup.
        Locale locale = active == null ? Locale.getDefault() : active.getLocale();
        Msg msg = new Msg( locale, "com.inet.remote.gui.modules.error.LanguageResources", getClass().getClassLoader() );

        return msg.getMsg( "gui.accessDenied", exception.getMessage() );
    }
}

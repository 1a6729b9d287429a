/*
 * Error panel for an arbitrary error object. For a Throwable, the content is the base panel
 * followed by a 150-pixel spacer and one "code"-styled label per stack frame. The message then
 * names the exception class and message. For any other object, the message is its toString, or the
 * localized gui.unknown text when it is null.
 */
package com.inet.remote.gui.modules.error;

import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.i18n.Msg;

import echopointng.ContainerEx;
import echopointng.LabelEx;

import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;

/**
 * {@link ErrorPanel} to display default exceptions.
 */
public class ExceptionErrorPanel extends ErrorPanel
{

    private final Object cause;

    /**
     * @param cause The exception or error object which caused this error panel.
     */
    public ExceptionErrorPanel( Object cause )
    {
        this.cause = cause;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component createContent()
    {
        // The cast assumes ErrorPanel.createContent returns a ContainerEx; the spacer and stack
        // frames are appended after whatever the base added.
        ContainerEx cont = (ContainerEx)super.createContent();
        if( cause instanceof Throwable )
        {
            Throwable exception = (Throwable)cause;
            LabelEx ex = new LabelEx( "\n\n" );
            ex.setHeight( new Extent( 150, Extent.PX ) );
            ex.setIntepretNewlines( true );
            cont.add( ex );
            for( StackTraceElement element : exception.getStackTrace() )
            {
                Label label = new Label( element.toString() );
                label.setStyleName( "code" );
                cont.add( label );
            }
        }
        return cont;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceImageReference getIconImage()
    {
        return new StaticImageReference( "/com/inet/remote/gui/template/images/error/error-types-error.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDisplayMessage()
    {
        ApplicationInstance active = ApplicationInstance.getActive();
        Locale locale = active == null ? Locale.getDefault() : active.getLocale();
        Msg msg = new Msg( locale, "com.inet.remote.gui.modules.error.LanguageResources", getClass().getClassLoader() );

        if( cause instanceof Throwable )
        {
            Throwable exception = (Throwable)cause;

            // For new IllegalStateException("bad") the argument becomes "IllegalStateException:
            // bad"; a null message gives "IllegalStateException: null" through string
            // concatenation.
            return msg.getMsg( "gui.exception", exception.getClass().getSimpleName() + ": " + exception.getMessage() );
        }
        // Non-Throwable causes use toString; a null cause falls back to the localized gui.unknown
        // text.
        return msg.getMsg( "gui.exception", cause != null ? cause.toString() : msg.getMsg( "gui.unknown" ) );
    }
}

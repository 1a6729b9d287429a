package com.inet.remote.gui;

import com.inet.error.BaseException;
import com.inet.error.ErrorCode;

/**
 * An exception of the remote GUI described by an {@link ErrorCode}.
 */
public class GuiException extends BaseException
{

    /**
     * Create a {@link GuiException}.
     * 
     * @param errorCode according to this {@link ErrorCode}.
     * @param args The arguments for the output of the message.
     */
    public GuiException( ErrorCode errorCode, Object... args )
    {
        super( errorCode, null, args );
    }

    /**
     * Create a {@link GuiException}.
     * 
     * @param errorCode according to this {@link ErrorCode}.
     * @param cause The cause of this Exception.
     * @param args The arguments for the output of the message.
     */
    public GuiException( ErrorCode errorCode, Throwable cause, Object... args )
    {
        super( errorCode, cause, args );
    }
}

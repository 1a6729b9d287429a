/*
 * Checks ResponseException.create over an ErrorResponse built in three ways: from an ErrorCodes
 * entry with a locale and an argument, from a thrown exception, and from a message key or a plain
 * text. getType gives 0 for the coded password error and for the plain text built with false, and
 * 1 for the exception and for the keyed server message; only the exception case carries a remote
 * stack trace.
 */
package com.inet.adhoc.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializableString;

/**
 * A failed request becomes the exception that the wizard maps to its dialogs.
 */
public class ErrorResponseTest {

    /**
     * A page request from Column to Next without choices, used as the request that every error
     * here answers.
     */
    private final IRequest request = new RequestFactory().createPageRequest( PageType.Column, PageType.Next, null, false );

    @Test
    public void knownErrorIsAnInformationWithItsCode() {
        // The message is the English text of errorPasswordRequired with the argument "Sales DB"
        // filled in, and the same argument is also stored under KEY_PASSWORD_REQUIRED.
        ResponseException e = ResponseException.create( new ErrorResponse( request, null, ErrorCodes.errorPasswordRequired, Locale.ENGLISH, "Sales DB" ) );
        assertEquals( ErrorCodes.errorPasswordRequired.getErrorCodeCC(), e.getErrorCode() );
        assertEquals( 0, e.getType() );
        assertEquals( "The data source Sales DB needs a password.", e.getMessage() );
        assertEquals( "Sales DB", ( (XMLSerializableString)e.getProperty( "KEY_PASSWORD_REQUIRED" ) ).getValue() );
        // the request's own properties come back with the error
        assertEquals( "Next", e.getProperty( "KEY_REQUEST_PAGE_TYPE" ).toString() );
        // A coded error has no remote stack trace.
        assertFalse( e.hasRemoteStackTrace() );
    }

    @Test
    public void exceptionIsAnErrorWithStackTrace() {
        IOException cause = new IOException( "disk full" );
        ErrorResponse response = new ErrorResponse( request, cause );
        // An ErrorResponse built from an exception is not a valid response.
        assertFalse( response.isValidResponse() );
        ResponseException e = ResponseException.create( (IResponse)response );
        assertEquals( 1, e.getType() );
        assertEquals( "disk full", e.getMessage() );
        // The message comes from the exception, and the exception itself is kept as the cause, the
        // very same object.
        assertSame( cause, e.getCause() );
        assertTrue( e.hasRemoteStackTrace() );
        assertNull( e.getProperty( "KEY_PASSWORD_REQUIRED" ) );
    }

    @Test
    public void serverMessagesAndCodes() {
        // a message key that an IllegalStateException carries maps back to its code, as the page handlers do it
        ErrorCodes code = ErrorCodes.getCodeByKey( ErrorCodes.layoutRemoved.getI18nKey() );
        // getCodeByKey finds the code from its own i18n key; the error code is set after
        // construction and comes back in its getErrorCodeCC form.
        ErrorResponse response = new ErrorResponse( request, Locale.ENGLISH, code.getI18nKey() );
        response.setErrorCode( code.getErrorCode() );
        ResponseException e = ResponseException.create( response );
        assertEquals( ErrorCodes.layoutRemoved.getErrorCodeCC(), e.getErrorCode() );
        assertEquals( "The layout was removed.", e.getMessage() );
        assertEquals( 1, e.getType() );
        // A key that belongs to no code gives null.
        assertNull( ErrorCodes.getCodeByKey( "error.unknown" ) );
        // A plain text built with false gives type 0.
        assertEquals( 0, ResponseException.create( new ErrorResponse( request, "Nothing to show", false ) ).getType() );
    }
}

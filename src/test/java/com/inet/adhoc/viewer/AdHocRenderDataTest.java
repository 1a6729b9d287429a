/*
 * Checks that AdHocRenderData, passing through AdHocRenderDataCommunicatorImpl and a
 * RequestFactory to an in-memory handler, sends each viewer call as a Preview request. The method
 * name and first argument travel as request properties, and the result comes back in a
 * return-value property. The stub derives each answer from the argument, so the tests see that the
 * value made the round trip. Two methods throw ResponseException instead, to drive the error path
 * that ends in WrapException.
 */
package com.inet.adhoc.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableProperties;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.RequestFactory;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;

/**
 * Each call of the viewer becomes a Preview request; a report that waits for prompts comes back as
 * a WrapException with the prompt page.
 */
public class AdHocRenderDataTest {

    /** A server that answers as its viewer method handler does: page n is n bytes, a refresh asks for prompts. */
    private static class Server implements IRequestHandler {

        @Override
        public IResponse handleRequest( IRequest request, boolean ignoreTimeouts ) throws ResponseException {
            // Checked on every call, so a viewer method sent with any other command fails the
            // test.
            assertEquals( AHCommand.Preview, request.getCommand() );
            HashMap<String, XMLSerializable> properties = request.getProperties();
            // The method name arrives as a serializable value; its string form is matched against
            // the viewer method names below.
            String method = properties.get( "KEY_VIEWER_METHOD_NAME" ).toString();
            XMLSerializable param = properties.get( "KEY_VIEWER_METHOD_PARAM00" );
            switch( method ) {
                case "getPageData":
                    // Page n comes back as n zero bytes, so getPageData(3) yields new byte[3] and
                    // proves the page number arrived intact.
                    properties.put( "KEY_VIEWER_METHOD_RETURN_VALUE", new XMLSerializableByteArray( new byte[( (XMLSerializableInteger)param ).getValue().intValue()] ) );
                    break;
                case "getExportChunkCount":
                    String format = ( (XMLSerializableProperties)param ).getValue().getProperty( "export_fmt" );
                    // The chunk count is the length of the export_fmt property, so "pdf" gives 3.
                    properties.put( "KEY_VIEWER_METHOD_RETURN_VALUE", new XMLSerializableInteger( format.length() ) );
                    break;
                case "refreshPageData":
                    // The PromptException is the cause of an outer exception, so the test shows
                    // that a prompt request below a wrapper is still recognized.
                    throw ResponseException.create( new ErrorResponse( request, new IllegalStateException( "wrapped", new PromptException( new Object[0], "<html>prompt</html>" ) ) ) );
                case "getPageCount":
                    // A message-only error with no PromptException, for a failure that needs no
                    // prompts.
                    throw ResponseException.create( new ErrorResponse( request, "failed" ) );
                default:
                    // Any other method echoes its own name, so getReportTitle returns
                    // "getReportTitle".
                    properties.put( "KEY_VIEWER_METHOD_RETURN_VALUE", new XMLSerializableString( method ) );
            }
            // Answers with the same property map, which now carries the return value.
            return new Response( null, null, null, properties );
        }

        @Override
        public Locale getUserLocale() {
            return Locale.ENGLISH;
        }

        @Override
        public String getName() {
            return "test";
        }
    }

    @Test
    public void callsBecomePreviewRequests() {
        AdHocRenderData renderData = new AdHocRenderData( new AdHocRenderDataCommunicatorImpl( new Server(), new RequestFactory() ) );
        assertArrayEquals( new byte[3], renderData.getPageData( 3 ) );
        Properties props = new Properties();
        props.setProperty( "export_fmt", "pdf" );
        assertEquals( 3, renderData.getExportChunkCount( props ) );
        assertEquals( "getReportTitle", renderData.getReportTitle() );
    }

    @Test
    public void failedCallNeedsPrompts() {
        AdHocRenderData renderData = new AdHocRenderData( new AdHocRenderDataCommunicatorImpl( new Server(), new RequestFactory() ) );
        // refreshPageData is answered with the wrapped PromptException, which must surface as a
        // WrapException that asks for prompts and carries the prompt page.
        WrapException e = assertThrows( WrapException.class, () -> renderData.refreshPageData( 1 ) );
        assertTrue( e.isNeedPrompts() );
        assertEquals( "<html>prompt</html>", e.getPromptPage() );
        // other failures need no prompts
        assertFalse( assertThrows( WrapException.class, () -> renderData.getPageCount() ).isNeedPrompts() );
    }
}

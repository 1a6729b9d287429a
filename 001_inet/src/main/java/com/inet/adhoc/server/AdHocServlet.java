/*
 * Serves the AdHoc request protocol over HTTP POST: the body is parsed into a Request, passed to
 * the request handler of the caller's HTTP session, and the IResponse is written back as XML. The
 * factory comes from setFactory and is read once per request, while each session's handler is
 * created on its first request and kept as a session attribute. Wrong methods get 405, a missing
 * factory or a refused handler 503, and unreadable XML 400. A ResponseException is not an HTTP
 * error but a response with valid="false".
 */
package com.inet.adhoc.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLValues;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.adhoc.io.ResponseException;
import com.inet.http.PluginServlet;

/**
 * The remote entry of the AdHoc request protocol, for clients outside the server (the remote
 * designer and JSON clients). A POST carries one request as XML, the page and each property value
 * in the form of {@link XMLValues}, e.g.
 * {@code <request command="GetPage"><page type="Report"><userChoices><v t="obj" c="com.inet.adhoc.base.model.NumberVO"><v n="number" t="i">1</v></v></userChoices></page>
 * <property key="KEY_REQUEST_PAGE_TYPE"><v t="value" c="com.inet.adhoc.base.xml.XMLSerializableString"><XMLSerializableString>Next</XMLSerializableString></v></property></request>};
 * the answer is {@code <response valid="true"><available>..</available><enabled>..</enabled><page .../><property .../></response>},
 * or {@code <response valid="false" errorCode=".." type="..">message</response>}. Each HTTP session
 * has its own request handler.
 */
public class AdHocServlet implements PluginServlet {

    /**
     * Session attribute key under which getHandler keeps the handler, so later requests of the
     * same session reach the same handler and its wizard state.
     */
    private static final String HANDLER = "adhoc.requesthandler";

    /**
     * Volatile, so a factory set from another thread is seen by request threads without a lock.
     */
    private volatile IRequestHandlerFactory factory;

    /**
     * @param factory the factory of the request handlers; until it is set, requests are answered with 503
     */
    public void setFactory( IRequestHandlerFactory factory ) {
        this.factory = factory;
    }

    @Override
    public void init( ServletConfig config ) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPathSpec() {
        return "/adhocserver";
    }

    @Override
    public void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
        if( !"POST".equals( req.getMethod() ) ) {
            resp.sendError( HttpServletResponse.SC_METHOD_NOT_ALLOWED );
            return;
        }
        // Read once into a local, so the null check and the later use see the same factory even if
        // setFactory runs meanwhile.
        IRequestHandlerFactory current = factory;
        if( current == null ) {
            resp.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
            return;
        }
        Request request;
        try {
            // Parser errors and an IllegalArgumentException from reading the request both become
            // 400 with the exception's message; nothing is handed to a handler then.
            request = readRequest( AHBaseUtils.getDocumentBuilderFactory().newDocumentBuilder().parse( req.getInputStream() ).getDocumentElement() );
        } catch( SAXException | IllegalArgumentException | javax.xml.parsers.ParserConfigurationException e ) {
            resp.sendError( HttpServletResponse.SC_BAD_REQUEST, e.getMessage() );
            return;
        }
        // The root element exists before handling, so the success path and the ResponseException
        // path both fill the same "response" element.
        Document document = AHBaseUtils.createBlankDocument();
        Element answer = document.createElement( "response" );
        document.appendChild( answer );
        try {
            // getSession() creates a session when there is none, so a client's first request also
            // creates its handler.
            IResponse response = getHandler( req.getSession(), current, req ).handleRequest( request, false );
            answer.setAttribute( "valid", "true" );
            writePageTypes( document, answer, "available", response.getAvailablePageTypes() );
            writePageTypes( document, answer, "enabled", response.getEnabledPageTypes() );
            // A response may have no current page; then only the page types and properties are
            // written.
            if( response.getCurrentPage() != null ) {
                answer.appendChild( response.getCurrentPage().getXMLElement( document, req.getLocale() ) );
            }
            writeProperties( document, answer, response.getProperties() );
        } catch( ResponseException e ) {
            // The error goes in attributes and text, and the HTTP status stays as on success; the
            // client checks "valid".
            answer.setAttribute( "valid", "false" );
            answer.setAttribute( "errorCode", Integer.toString( e.getErrorCode() ) );
            answer.setAttribute( "type", Integer.toString( e.getType() ) );
            answer.setTextContent( e.getMessage() );
        } catch( javax.management.ServiceNotFoundException e ) {
            // The handler could not be created; the half-built answer document is dropped and only
            // the 503 is sent.
            resp.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getMessage() );
            return;
        }
        // Set only here, after every sendError path has returned.
        resp.setContentType( "text/xml; charset=utf-8" );
        try {
            AHBaseUtils.transform( document, new StreamResult( resp.getOutputStream() ) );
        } catch( TransformerException e ) {
            // Wrapped because service may throw only IOException.
            throw new IOException( e );
        }
    }

    /**
     * @return the request handler of the HTTP session, created on the first request
     */
    private static IRequestHandler getHandler( HttpSession session, IRequestHandlerFactory factory, HttpServletRequest req ) throws javax.management.ServiceNotFoundException {
        // Locking on the session keeps two parallel first requests of one session from each
        // creating a handler and one overwriting the other.
        synchronized( session ) {
            IRequestHandler handler = (IRequestHandler)session.getAttribute( HANDLER );
            if( handler == null ) {
                handler = factory.createRequestHandler( req.getLocale() );
                session.setAttribute( HANDLER, handler );
            }
            return handler;
        }
    }

    /**
     * Reads a request element.
     * @param element the element "request"
     * @return the request
     */
    private static Request readRequest( Element element ) {
        // A missing "command" attribute reads as the empty string, which valueOf then has to
        // reject.
        AHCommand command = AHCommand.valueOf( element.getAttribute( "command" ) );
        Page page = null;
        Map<String, XMLSerializable> properties = new HashMap<>();
        // Only direct children of "request" are read; of several "page" elements the last wins,
        // and a repeated property key keeps the later value.
        for( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {
            if( "page".equals( node.getNodeName() ) ) {
                page = new Page();
                page.readXMLElement( (Element)node );
            } else if( "property".equals( node.getNodeName() ) && node.getFirstChild() instanceof Element ) {
                properties.put( ( (Element)node ).getAttribute( "key" ), (XMLSerializable)XMLValues.read( (Element)node.getFirstChild() ) );
            }
        }
        return new Request( command, page, properties );
    }

    private static void writePageTypes( Document document, Element parent, String name, List<PageType> types ) {
        // A null list writes no element, while an empty list writes an empty one, so the client
        // can tell "not sent" from "none".
        if( types != null ) {
            Element element = document.createElement( name );
            StringBuilder text = new StringBuilder();
            for( PageType type : types ) {
                // The names are joined by single spaces, with no leading space: two types give "A
                // B".
                text.append( text.length() > 0 ? " " : "" ).append( type.name() );
            }
            element.setTextContent( text.toString() );
            parent.appendChild( element );
        }
    }

    private static void writeProperties( Document document, Element parent, Map<String, XMLSerializable> properties ) {
        // Each entry becomes a "property" element with a "key" attribute and one value element
        // from XMLValues, the same shape that readRequest reads.
        if( properties != null ) {
            for( Map.Entry<String, XMLSerializable> property : properties.entrySet() ) {
                Element element = document.createElement( "property" );
                element.setAttribute( "key", property.getKey() );
                element.appendChild( XMLValues.write( document, property.getValue() ) );
                parent.appendChild( element );
            }
        }
    }
}

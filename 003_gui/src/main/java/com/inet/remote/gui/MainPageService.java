/*
 * Renders the HTML start page that boots the Echo2 client for a connection. It builds a
 * BaseHtmlDocument with a compatibility meta tag, the client engine and jQuery script includes,
 * and a favicon link. It also adds an onload handler that starts the client engine, a fallback
 * message in the loadstatus div for browsers without JavaScript, and an inline body style. The
 * service keeps no state, so the shared INSTANCE serves every connection. The cast at the start
 * requires that the connection already has a ContainerInstance, which NewInstanceService creates
 * before delegating here.
 */
package com.inet.remote.gui;

import java.io.IOException;

import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webrender.BaseHtmlDocument;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.ContentType;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.output.CssStyle;
import nextapp.echo2.webrender.service.CoreServices;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This service is the main page and call the initialization of the client
 */
public class MainPageService implements Service {

    /**
     * Relative to the web application's context path, which is prepended when the link is written.
     */
    private static final String FAVICON_ICON = "/client/favicon.ico";

    /** the single instance of this service */
    public static final MainPageService INSTANCE = new MainPageService();

    /**
     * JavaScript service that serves jquery.
     */
    public static final JavaScriptService JQUERY_SERVICE = JavaScriptService.forResource( "jquery",
            "/com/inet/remote/gui/js/jquery.js" );

    /**
     * @see nextapp.echo2.webrender.Service#getId()
     */
    @Override
    public String getId() {
        return "Echo.Default";
    }

    /**
     * @see nextapp.echo2.webrender.Service#getVersion()
     */
    @Override
    public int getVersion() {
        // In Echo2 the value -1 marks the output as not cacheable, so each request renders the
        // page again.
        return -1;
    }

    /**
     * Renders the main page for the Remote-Interface
     * 
     * @param conn the http connection
     * @throws IOException thrown if there are problems writing to the connection's output stream
     */
    @Override
    public void service( Connection conn ) throws IOException {
        // This throws ClassCastException if no ContainerInstance has been bound to the connection
        // yet.
        ContainerInstance ci = (ContainerInstance)conn.getUserInstance();
        conn.setContentType( ContentType.TEXT_HTML );

        // Debug mode is on unless the init parameter is exactly "false", so a missing parameter
        // (null) also enables it.
        boolean debugMode = !"false".equals( conn.getServlet().getInitParameter( "echo2.debug" ) );
        BaseHtmlDocument document = new BaseHtmlDocument( "c_root" );

        document.setGenarator( "NextApp Echo v2.1.1" );

        // write X-UA-Compatible header to request the IE7 document mode
        Element xuaElement = document.getDocument().createElement( "meta" );
        xuaElement.setAttribute( "http-equiv", "X-UA-Compatible" );
        xuaElement.setAttribute( "content", "IE=7" );
        document.getHeadElement().appendChild( xuaElement );

        // Add JavaScript Includes
        document.addJavaScriptInclude( ci.getServiceUri( CoreServices.CLIENT_ENGINE ) );
        // jQuery is included after the client engine, so scripts appear in this order in the head.
        document.addJavaScriptInclude( ci.getServiceUri( JQUERY_SERVICE ) );

        String contextPath = conn.getRequest().getContextPath();
        Element exe = document.getDocument().createElement( "link" );
        exe.setAttribute( "REL", "SHORTCUT ICON" );
        // For example, context path "/app" gives "/app/client/favicon.ico", and the root context
        // "" gives "/client/favicon.ico".
        exe.setAttribute( "HREF", contextPath + FAVICON_ICON );
        document.getHeadElement().appendChild( exe );

        // For example, this produces EchoClientEngine.init('/app/remote', true); with the servlet
        // URI and the debug flag from above.
        document.getBodyElement().setAttribute( "onload",
                "EchoClientEngine.init('" + ci.getServletUri() + "', " + debugMode + ");" );

        // when javascript is not enabled, write an error message into the loadstatus div
        Element bodyElement = document.getBodyElement();
        // getElementsByTagName finds nested divs too, and the text is appended to every div whose
        // id matches "loadstatus" in any letter case.
        NodeList divs = bodyElement.getElementsByTagName( "div" );
        for( int i = 0; i < divs.getLength(); i++ )
        {
            Node child = divs.item( i );
            NamedNodeMap attributes = child.getAttributes();
            if( attributes != null )
            {
                Node node = attributes.getNamedItem( "id" );
                if( node != null && "loadstatus".equalsIgnoreCase( node.getNodeValue() ) )
                {
                    child.appendChild( document.getDocument().createTextNode(
                            " Loading Remote-Interface failed. Please ensure that javascript is enabled and your browser accepts cookies." ) );
                }
            }
        }

        // set default style
        CssStyle defaultStyle = new CssStyle();
        defaultStyle.setAttribute( "position", "absolute" );
        defaultStyle.setAttribute( "font-family", "verdana, arial, helvetica, sans-serif" );
        defaultStyle.setAttribute( "font-size", "10pt" );
        defaultStyle.setAttribute( "height", "100%" );
        defaultStyle.setAttribute( "width", "100%" );
        defaultStyle.setAttribute( "padding", "0px" );
        defaultStyle.setAttribute( "margin", "0px" );
        defaultStyle.setAttribute( "overflow", "hidden" );
        // Replaces any style attribute the body already carried with the inline rendering of the
        // rules above.
        bodyElement.setAttribute( "style", defaultStyle.renderInline() );

        // Rendering comes last so that every change to the head and body above is part of the
        // written page.
        document.render( conn.getWriter() );
    }
}

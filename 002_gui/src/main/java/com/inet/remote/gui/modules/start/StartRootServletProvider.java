/*
 * Decides whether a request should go to the start servlet. Any path beginning with "/webaction."
 * is accepted at once. Any other path except "/" is rejected. For "/", the request is accepted
 * only when every parameter name is in a fixed allow-list. An accepted request gets the match
 * built in the constructor, and a rejected one gets NO_MATCH.
 */
package com.inet.remote.gui.modules.start;

import com.inet.http.RootServletPriorityMatch;
import com.inet.http.RootServletProvider;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

/**
 * The {@link RootServletProvider} for the start servlet
 */
public class StartRootServletProvider implements RootServletProvider {

    /**
     * Names are compared exactly and case-sensitively, so "/?locale=en&theme=dark" matches but
     * "/?Locale=en" or "/?foo=1" does not.
     */
    private static final HashSet<String> allowedParameterNames = new HashSet<>(Arrays.asList("locale", "embedded",
                                                                                             "method", "modulepath",
                                                                                             "iconsize", "context",
                                                                                             "application_context",
                                                                                             "themetimestamp",
                                                                                             "themecolors", "theme",
                                                                                             "emojicode",
                                                                                             "emojiname", "userid",
                                                                                             "notificationgroupkey",
                                                                                             "type"));

    /**
     * Created once and returned for every accepted request, so all matches share this instance.
     */
    private final RootServletPriorityMatch priorityMatch;

    /**
     * @param servlet the {@link StartServlet}
     */
    public StartRootServletProvider( @Nonnull StartServlet servlet ) {
        // Priority 1000 is carried by every match this provider returns.
        priorityMatch = new RootServletPriorityMatch( 1000, servlet );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    @Override
    public RootServletPriorityMatch getRootServletMatch( String parameterString, HttpServletRequest request ) {
        // Web action paths skip the parameter check entirely.
        if( parameterString.startsWith( "/webaction." ) ) {
            return priorityMatch;
        } else if( !parameterString.equals( "/" ) ) { // NOSONAR
            return NO_MATCH;
        }
        // A null enumeration or one with no elements ends the loop at once, so a bare "/" matches.
        for( Enumeration<String> e = (Enumeration<String>)request.getParameterNames(); e != null
            && e.hasMoreElements(); ) {
            String key = e.nextElement();
            // A single unknown name rejects the whole request, whatever the other names are.
            if( !allowedParameterNames.contains( key ) ) {
                return NO_MATCH;
            }
        }
        return priorityMatch;
    }
}

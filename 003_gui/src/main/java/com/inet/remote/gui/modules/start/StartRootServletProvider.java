package com.inet.remote.gui.modules.start;

import com.inet.http.RootServletPriorityMatch;
import com.inet.http.RootServletProvider;
import com.inet.remote.gui.RemoteGuiServerPlugin;

import javax.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.annotation.Nonnull;

/**
 * This matcher will match for the start page when:
 * <ul>
 * <li>requesting on the root (/) path with only parameters known by
 * the remote gui</li>
 * <li>requesting on a webaction.. path</li>
 * </ul>
 */
public class StartRootServletProvider implements RootServletProvider {

    /**
     * On "/", any parameter outside this set makes the start page give up the match. A new
     * parameter the start page must accept has to be added here.
     */
    private static final HashSet<String> KNOWN_PARAMETERS = new HashSet<String>(Arrays.asList("locale", "embedded", "method",
                    "modulepath", "iconsize", "context", "application_context", "themetimestamp", "themecolors", "theme",
                    "emojicode", "emojiname", "userid", "notificationgroupkey", "type", "hash", "modified", "_gl",
                    "fieldKey", "iconKey"));

    private final RootServletPriorityMatch priorityMatch;

    /**
     * Creates the provider for the given start servlet
     * @param startServlet the servlet to match
     */
    public StartRootServletProvider(@Nonnull StartModuleServlet startServlet) {
        // The same match object, with priority 1000, is returned for every path that matches.
        priorityMatch = new RootServletPriorityMatch(1000, startServlet);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull RootServletPriorityMatch getRootServletMatch(@Nonnull String path, @Nonnull HttpServletRequest req) {
        // This is checked before the root test, so webaction paths match whatever their parameters
        // are.
        if (path.startsWith("/webaction.")) {
            // webaction paths are served by the start module with the given priority
            return priorityMatch;
        }
        if (!path.equals("/")) {
            return NO_MATCH;
        }
        try {
            // in this case we do have a root path, but if any parameter is not
            // known by the remote gui we do not use the start page
            Enumeration<String> it = req.getParameterNames();
            // A null enumeration is treated as a request with no parameters.
            while (it != null && it.hasMoreElements()) {
                String param = it.nextElement();
                if (!KNOWN_PARAMETERS.contains(param)) {
                    return NO_MATCH;
                }
            }
        } catch (Throwable t) {
            // A failure while reading parameters is only logged at debug level and falls through,
            // so the root path still matches.
            RemoteGuiServerPlugin.LOGGER.debug(t);
        }
        return priorityMatch;
    }

}

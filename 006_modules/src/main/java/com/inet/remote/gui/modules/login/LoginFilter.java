/*
 * Intercepts 401 statuses raised further down the filter chain. It does this by passing on a
 * response wrapper that routes sendError and setStatus into one handler. The handler first records
 * the status on the real response. For a 401 it then renders a page, unless the request path
 * starts with "/login": application requests get an error page with a login-required message, and
 * other requests get the login page. Every other status passes through, except that sendError
 * without a message only sets the status.
 */
package com.inet.remote.gui.modules.login;

import com.inet.authentication.base.LoginManager;
import com.inet.error.BaseErrorCode;
import com.inet.http.ClientMessageException;
import com.inet.http.error.ServletErrorHandler;
import com.inet.remote.gui.RemoteGuiServerPlugin;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Converts a 401 status into the login page or, for application requests, into an error page.
 */
public class LoginFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // do nothing
    }

    @Override
    public void doFilter(final ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        filterChain.doFilter(servletRequest, new HttpServletResponseWrapper((HttpServletResponse)servletResponse) {
            @Override
            public void sendError(int sc) throws IOException {
                // Unlike the two-argument form, every code goes to handleStatus here, so for codes
                // other than 401 only the status is set and the wrapped sendError is never called.
                handleStatus(sc);
            }

            @Override
            public void sendError(int sc, String msg) throws IOException {
                if (sc == HttpServletResponse.SC_UNAUTHORIZED) {
                    handleStatus(sc);
                } else {
                    super.sendError(sc, msg);
                }
            }

            @Override
            public void setStatus(int sc) {
                handleStatus(sc);
            }

            private void handleStatus(int status) {
                // The status goes onto the wrapped response before any page is written, so the 401
                // still reaches the client when a page follows.
                super.setStatus(status);
                switch (status) {
                    case HttpServletResponse.SC_UNAUTHORIZED:
                        HttpServletRequest req = ((HttpServletRequest)servletRequest);
                        String pathInfo = req.getPathInfo();
                        // Requests whose path (servlet path and path info) starts with "/login" keep
                        // the bare 401, so the login page does not replace itself.
                        String path = req.getServletPath() + (pathInfo == null ? "" : pathInfo);
                        // The check is a plain prefix test: servlet path "/login" with path info
                        // "/master" gives "/login/master", which also keeps the bare 401.
                        if (path.startsWith("/login")) {
                            return;
                        }
                        if (LoginManager.isApplicationRequest(req)) {
                            // The inner wrapper drops setStatus and addHeader calls made by the
                            // error handler, so the 401 set above stays and the error page adds no
                            // headers.
                            ServletErrorHandler.sendErrorPage(req,
                                    new HttpServletResponseWrapper((HttpServletResponse)servletResponse) {
                                        @Override
                                        public void addHeader(String name, String value) {//do nothing
                                        }

                                        @Override
                                        public void setStatus(int sc) {//do nothing
                                        }
                                    }, new ClientMessageException(
                                            BaseErrorCode.UserLoginRequired.getMsg("")));
                        } else {
                            try {
                                LoginServlet.serveLoginPage(req, (HttpServletResponse)servletResponse, new HashMap<>());
                            } catch (IOException io) {
                                // A failure while writing the login page is logged only when it is
                                // not a client abort, and it is never rethrown to the chain.
                                if (!ServletErrorHandler.isClientAbort(io)) {
                                    RemoteGuiServerPlugin.LOGGER.error(io);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void destroy() {
        // do nothing
    }
}

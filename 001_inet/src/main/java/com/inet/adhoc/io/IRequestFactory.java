package com.inet.adhoc.io;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageType;

import java.util.Locale;

/**
 * Builds the requests of the wizard.
 */
public interface IRequestFactory {

    /**
     * @param locale the locale of the user
     * @return the request that starts a session
     */
    IRequest createInitRequest( Locale locale );

    /**
     * @param from the current page
     * @param to the page to move to, or Next or Previous
     * @param choices the choices of the current page
     * @param preRender true to check the pages for a preview
     * @return the request
     */
    IRequest createPageRequest( PageType from, PageType to, VO choices, boolean preRender );

    /**
     * @param type the page to reload
     * @return the request
     */
    IRequest createReloadRequest( PageType type );
}

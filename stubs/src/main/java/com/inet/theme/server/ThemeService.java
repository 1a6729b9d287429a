/*
 * Stand-in for the host platform's theme service of one application. There is no theme plug-in:
 * no theme is installed or configured, so the default look stays and nothing is served.
 */
package com.inet.theme.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.plugin.ApplicationDescription;

public class ThemeService {

    /**
     * What users may choose: themes and colours, themes only, colours only, or nothing.
     */
    public enum THEMEPERMISSIONS {
        all, themeonly, colorsonly, none
    }

    /**
     * The result of serving the theme CSS.
     */
    public enum THEMESERVEDSTATE {
        notheme, served, notmodified, error
    }

    /**
     * @param appKey the key of the application; not kept, since no theme is served
     */
    public ThemeService( String appKey ) {
    }

    /**
     * @param req the request
     * @return false: no theme is configured
     */
    public boolean isThemeingConfigured( HttpServletRequest req ) {
        return false;
    }

    /**
     * @param req the request
     * @return false: no theme is configured
     */
    public boolean isThemeingActive( HttpServletRequest req ) {
        return isThemeingConfigured( req );
    }

    /**
     * @return an empty list: no theme is installed
     */
    public ArrayList<String> listAvailableThemes() {
        return new ArrayList<>();
    }

    /**
     * @return the colours of the default look, a new map on each call
     */
    public HashMap<String, String> getDefaultColors() {
        HashMap<String, String> colors = new HashMap<>();
        colors.put( "main-color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor() );
        return colors;
    }

    /**
     * @param req the request
     * @param resp the response
     * @return notheme: there is no theme to serve
     * @throws IOException never here
     */
    public THEMESERVEDSTATE serveCorporateTheme( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
        return THEMESERVEDSTATE.notheme;
    }
}

/*
 * Serves the takeout page as an Angular module. The constructor binds it to "/takeout" and
 * registers a data service method, and each GET builds module metadata from an HTML template, a
 * script and a localized name for AngularContentService to render.
 */
package com.inet.remote.gui.takeout;

import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * servlet class for the takeout page.
 *
 */
public class TakeoutServlet extends AngularApplicationServlet {

    /**
     * {@link I18nMessages} for this class
     *
     */
    public static I18nMessages MSG = new I18nMessages("com.inet.remote.gui.takeout.i18n.LanguageResources",
                                                      TakeoutServlet.class);

    /**
     * {@link TakeoutServlet} default constructor
     */
    public TakeoutServlet() {
        super("/takeout");
        // Registered in the constructor, so the service method exists before any request reaches
        // the servlet.
        addServiceMethod(new TakeoutDataServiceMethod());
    }

    @Override
    public void handleGet(HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String, String> replace)
                                                                                                                          throws IOException {
        // The leading slash makes getResource look up the template from the classpath root.
        ModuleMetaData data = new ModuleMetaData(getPath(), getClass().getResource("/com/inet/remote/gui/takeout/takeoutdata.html"));
        data.addJsPath("takeoutdata.js");
        // The display name comes from the takeout.modulename key in the bundle behind MSG.
        data.setName(MSG.getMsg("takeout.modulename"));
        AngularContentService.serveTemplate(req, resp, null, data);
    }
}

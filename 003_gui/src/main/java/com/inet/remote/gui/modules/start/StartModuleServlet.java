/*
 * Serves the start page and its service calls from one servlet under "/start". The constructor
 * registers three service methods: one loads the ordered module lists, one saves the user's
 * priorities, and one asks the browser to clear its cache. handleGet ignores the path and the
 * incoming template values and always serves start.html with its script, with PWA support and the
 * install prompt turned on.
 */
package com.inet.remote.gui.modules.start;

import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

/**
 * This servlet is used to show a list of all modules the user has access to.
 */
public class StartModuleServlet extends AngularApplicationServlet {

    /**
     * StartModule also reads this bundle for its module name, so the resource keys here serve both
     * classes.
     */
    public static I18nMessages I18N = new I18nMessages("com.inet.remote.gui.modules.start.i18n.LanguageResources",
                    StartModuleServlet.class);

    /**
     * Creates the start module handler
     */
    public StartModuleServlet() {
        super("/start");

        addServiceMethod(new LoadModulesMethod());
        addServiceMethod(new SaveModulesMethod());
        addServiceMethod(new ClearCacheMethod());
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IOException
     */
    @Override
    public void handleGet(HttpServletRequest req, HttpServletResponse resp, String pathInfo,
                             HashMap<String, String> nameValues) throws IOException {
        ModuleMetaData moduleMetaData = new ModuleMetaData(getPath(), getClass().getResource("start.html"));
        moduleMetaData.setPWAEnabled(true);
        moduleMetaData.setShowPwaPrompt(true);
        moduleMetaData.setName(I18N.getMsg("module.start.name"));
        moduleMetaData.addJsPath("startmodule.app.js");
        // null is passed instead of nameValues, so any template values handed to this method are
        // not used by the start page.
        AngularContentService.serveTemplate(req, resp, null, moduleMetaData);
    }

}

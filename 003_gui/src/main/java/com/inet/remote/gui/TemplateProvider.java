package com.inet.remote.gui;

import com.inet.classloader.LoaderUtils;
import com.inet.remote.gui.style.DefaultStyle;
import com.inet.remote.gui.template.DefaultTemplate;

import java.io.InputStream;
import java.io.Serializable;

import nextapp.echo2.app.ApplicationInstance;

/**
 * This class provides the valid template for the signed user. The current
 * implementation returns always the same template.
 * 
 *
 */
public class TemplateProvider implements Serializable {

    private DefaultTemplate template;

    /**
     * Constructor
     * 
     * @param embedded when true, no outer control is display
     * @param showCorner when true, the corner is display
     * @param showWelcome true if the welcome message should be shown
     * @param xmlFilePath the path to the style file
     */
    public TemplateProvider( boolean embedded, boolean showCorner, boolean showWelcome, String xmlFilePath ) {
        String str = xmlFilePath;
        // A null or empty name falls back to "remoteInterfaceStyles.xml".
        if( str == null || str.length() == 0 ) {
            str = "remoteInterfaceStyles.xml";
        }
        // The suffix check ignores case, so "Foo.XML" is left as is while "foo" becomes "foo.xml".
        if( !str.toLowerCase().endsWith( ".xml" ) ) {
            str = str + ".xml";
        }

        // Loaded only through the updateable class loader; the stream may be null if the resource
        // is absent.
        InputStream in = LoaderUtils.getUpdateableClassLoader().getResourceAsStream( str );
        DefaultStyle style = new DefaultStyle( in );

        // Needs an active ApplicationInstance on the current thread.
        ApplicationInstance.getActive().setStyleSheet( style );

        this.template = new DefaultTemplate();
        this.template.setEmbedded( embedded );
        this.template.setShowTips( showWelcome );
    }

    /**
     * Provides the valid template for the signed user.
     * 
     * @return the current user template.
     */
    public DefaultTemplate getCurrentTemplate() {
        // Refreshes the user name on every call, so the template reflects the current login.
        template.updateUserName();
        return template;
    }
}

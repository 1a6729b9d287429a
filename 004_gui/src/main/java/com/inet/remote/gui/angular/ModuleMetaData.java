package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Module meta data for a Angular shared layout.
 */
@InternalApi
public class ModuleMetaData
{
    private String name;

    private String title;

    private String path;

    private List<String> jsPaths = new ArrayList<>();

    private URL innerContentResource;

    private String iconServiceName = "getModuleIcon";

    private boolean pwaEnabled;

    private boolean showPwaPrompt;

    /**
     * create with a path to create links to the core modules content.
     *
     * @param path the path to the module content
     * @param innerContent optional the url to the inner content
     */
    public ModuleMetaData( String path, URL innerContent )
    {
        this.path = path;
        this.innerContentResource = innerContent;
        // html5modeurls.js is on by default; setHtml5ModeURLS(false) removes it.
        jsPaths.add( "html5modeurls.js" );
    }

    /**
     * get the path to the core modules content
     *
     * @return the path
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Get the list of JS path. The JS script should containing a angular modules which can be used to create a masterapplication App.
     *
     * @return the jspaths.
     */
    public List<String> getJsPaths()
    {
        // Returns a copy, so callers cannot change the stored list; pwa.js is appended last only
        // while PWA is enabled.
        List<String> result = new ArrayList<>( jsPaths );
        if (pwaEnabled) {
            result.add( "pwa.js" );
        }
        return result;
    }

    /**
     * add a JS path which should be integrated in the client.
     *
     * @param jsPath the path
     */
    public void addJsPath( String jsPath )
    {
        jsPaths.add( jsPath );
    }

    /**
     * @return the innerContentResource
     */
    public URL getInnerContentResource()
    {
        return innerContentResource;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * sets the short title. will be used for the headerbar
     *
     * @param name the title to set
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * @return the title, or the name if no title is set
     */
    public String getTitle()
    {
        // An empty title falls back to the name, just as a null title does.
        return title == null || title.length() == 0 ? getName() : title;
    }

    /**
     * sets the long title.
     *
     * @param title the title to set
     */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Set the name of getting the module icon. The method has two parameter (module name, language) and return the byte data of the
     * SVG image.<br>
     * Default: getModuleIcon
     *
     * @param serviceName the name of the service
     */
    public void setIconServiceName( String serviceName )
    {
        this.iconServiceName = serviceName;
    }

    /**
     * @return the iconServiceName
     */
    public String getIconServiceName()
    {
        return iconServiceName;
    }

    /**
     * If this server provides history api based url (path url). This is the Angular HTML5 mode.
     *
     * @param available true if it is supported
     */
    public void setHtml5ModeURLS( boolean available )
    {
        // Removes it first so repeated true calls never add it twice; it moves to the end of the
        // list.
        jsPaths.remove( "html5modeurls.js" );
        if( available )
        {
            jsPaths.add( "html5modeurls.js" );
        }
    }

    /**
     * Enable or disable pwa for this module.
     * 
     * @param pwaEnabled if true pwa is enabled otherwise disabled
     */
    public void setPWAEnabled( boolean pwaEnabled )
    {
        this.pwaEnabled = pwaEnabled;
    }

    /**
     * Check if pwa is enabled.
     * 
     * @return true if pwa is enabled
     */
    public boolean isPwaEnabled()
    {
        return pwaEnabled;
    }

    /**
     * Set if the prompt for installation of pwa should be shown to the user.
     * 
     * @param showPrompt if true prompt is shown
     */
    public void setShowPwaPrompt( boolean showPrompt )
    {
        this.showPwaPrompt = showPrompt;
    }

    /**
     * Check if pwa prompt should be shown.
     * 
     * @return true if the prompt is to be shown
     */
    public boolean isShowPwaPrompt()
    {
        return showPwaPrompt;
    }

}

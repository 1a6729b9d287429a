package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains meta data for additional modules loaded by {@link RemoteAngularGuiPlugin}.
 */
@InternalApi
public class ModuleMetaData {

    private String name;

    private String title;

    private String description;

    private String path;

    /**
     * Order matters: scripts are listed in insertion order, and the constructor always puts
     * html5modeurls.js first.
     */
    private List<String> jsPaths = new ArrayList<>();

    private URL innerContentResource;

    /**
     * Default icon service name used when setIconServiceName is never called.
     */
    private String iconServiceName = "getModuleIcon";

    private boolean pwaEnabled;

    private boolean showPwaPrompt;

    /**
     * Public constructor for attaching a new module
     *
     * @param path the name of the folder where this module resides
     * @param innerContentResource a URL to a resource in a ZIP file in the server.jar of the module to serve. The
     *            resource must be accessible by the system class loader.
     */
    public ModuleMetaData( String path, URL innerContentResource ) {
        this.path = path;
        this.innerContentResource = innerContentResource;
        // load urls handler by default script (only usable if currently also in the parent dispatcher)
        jsPaths.add( "html5modeurls.js" );
    }

    /**
     * @return The path of the folder where this module resides
     */
    public String getPath() {
        return path;
    }

    /**
     * Getter
     *
     * @return list of paths to load
     */
    public List<String> getJsPaths() {
        // A copy is returned so callers cannot change the stored list, and pwa.js is appended only
        // at read time, so toggling PWA never leaves a stale entry behind.
        ArrayList<String> jsList = new ArrayList<String>( jsPaths );
        if( pwaEnabled ) {
            jsList.add( "pwa.js" );
        }
        return jsList;
    }

    /**
     * Add a script to load module
     *
     * @param path to add
     */
    public void addJsPath( String path ) {
        this.jsPaths.add( path );
    }

    /**
     * @return a ZIP resource to read
     */
    public URL getInnerContentResource() {
        return innerContentResource;
    }

    /**
     * @return the name of the module
     */
    public String getName() {
        return name;
    }

    /**
     * Used to set the name of the module
     *
     * @param name the module name
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Returns the description of the module
     *
     * @return the module description
     */
    public String getDescription() {
        return description;
    }

    /**
     * used to set the description of the module
     *
     * @param description the description to set
     */
    public void setDescription( String description ) {
        this.description = description;
    }

    /**
     * @return the module title, which defaults to name if not set explicitly
     */
    public String getTitle() {
        // An empty title counts as unset, so the name is used; this can still yield null when no
        // name was set.
        return (title == null || title.length() == 0) ? getName() : title;
    }

    /**
     * Set an explicit title
     *
     * @param title the title
     */
    public void setTitle( String title ) {
        this.title = title;
    }

    /**
     * Sets the name of the server side \@JsonService providing the icon for the module
     *
     * @param iconServiceName the method name of the \@JsonService for the icon
     */
    public void setIconServiceName( String iconServiceName ) {
        this.iconServiceName = iconServiceName;
    }

    /**
     * @return a String with the name of the icon service
     */
    public String getIconServiceName() {
        return iconServiceName;
    }

    /**
     * Sets if page relative urls will be redirected to the root URL.
     *
     * @param html5ModeURLS true, if URLs should be corrected on the fly for HTML5 mode
     */
    public void setHtml5ModeURLS( boolean html5ModeURLS ) {
        // clean list
        this.jsPaths.remove( "html5modeurls.js" );
        // The entry is removed first so that repeated calls never add html5modeurls.js twice;
        // re-enabling moves it to the end of the list.
        if( html5ModeURLS ) {
            this.jsPaths.add( "html5modeurls.js" );
        }
    }

    /**
     * Sets if this module will be enabled for Progressive Web App (PWA) support. A `pwa.json` manifest must be
     * delivered by the module which is reached through the module's root directory (`my-module/pwa.json`). The file
     * must at least provide an entry pointing to the main starting page of the module (leveraging the `items.url`
     * entry).
     *
     * @param pwaEnabled true, if pwa support for the module is activated
     */
    public void setPWAEnabled( boolean pwaEnabled ) {
        this.pwaEnabled = pwaEnabled;
    }

    /**
     * Checks, if pwa support is active for the module
     *
     * @return true, if pwa support is enabled for the module
     */
    public boolean isPwaEnabled() {
        return pwaEnabled;
    }

    /**
     * determine if PWA installation prompt should be shown in case it is supported
     * 
     * @param showPwaPrompt boolean
     */
    public void setShowPwaPrompt( boolean showPwaPrompt ) {
        this.showPwaPrompt = showPwaPrompt;
    }

    /**
     * is PWA installation prompt enabled
     * 
     * @return boolean
     */
    public boolean isShowPwaPrompt() {
        return this.showPwaPrompt;
    }

}

package com.inet.remote.gui.modules.adhoc;

import com.inet.remote.gui.StaticImageReference;

import nextapp.echo2.app.ResourceImageReference;

/**
 * The images of the ad hoc wizard, from the adhoc base images folder.
 */
public class AdHocImages
{

    /**
     * Create an image reference for an image of the adhoc base images folder
     * @param name file name, may contain a sub folder
     * @return image reference to the resource
     */
    public static ResourceImageReference getImage( String name )
    {
        // The name is appended as given, so "sub/icon.png" reaches a sub folder. A leading slash
        // would double the separator.
        return new StaticImageReference( "/com/inet/adhoc/base/images/" + name );
    }
}

/*
 * Stand-in for the host platform's extension that provides select options by name.
 * Registered with the plug-in manager and found by its extension name.
 */
package com.inet.lib.ui;

import java.net.URL;

import com.inet.field.SelectOptionResult;
import com.inet.plugin.NamedExtension;

public interface UISelectOptions extends NamedExtension {

    /**
     * @param request the request of the browser
     * @return the options to show
     */
    SelectOptionResult getSelectValues( SelectOptionsRequest request );

    /**
     * @param name the name of an option
     * @return the icon of the option or null
     */
    URL getIcon( String name );
}

package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;
import com.inet.plugin.NamedExtension;

/**
 * Filter which disables the PWA Prompt
 */
@InternalApi
public interface PWAPromptFilter extends NamedExtension {

    /**
     * Checks, if the PWA install dialog should be shown
     * 
     * @return true, if it can be shown
     */
    boolean canShowPWAPrompt();

    /**
     * Returns the display name of this filter
     * 
     * @return the display name
     */
    String getDisplayName();
}

/*
 * Stand-in for the host platform's help registry. The host has no help plug-in, so the providers
 * that plug-ins add are not kept.
 */
package com.inet.plugin;

public class HelpProviderContainer {

    public void add( Object provider ) {
    }

    /**
     * @param provider the help provider
     * @param parent the key of the parent help page
     */
    public void add( Object provider, String parent ) {
    }
}

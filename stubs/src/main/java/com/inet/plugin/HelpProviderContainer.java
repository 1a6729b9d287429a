/*
 * Stand-in for the host platform's help registry. The host has no help plug-in, so the providers
 * are only kept, with the help page they belong under where one is given.
 */
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;

public class HelpProviderContainer {

    private final List<Object> providers = new ArrayList<>();

    private final List<String> parents = new ArrayList<>();

    public void add( Object provider ) {
        add( provider, null );
    }

    /**
     * Keeps a provider under a parent help page.
     * @param provider the help provider
     * @param parent the key of the parent page
     */
    public void add( Object provider, String parent ) {
        providers.add( provider );
        parents.add( parent );
    }
}

/*
 * Stand-in for the host platform's help registry. The host has no help plug-in, so the providers
 * are only kept.
 */
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;

public class HelpProviderContainer {

    private final List<Object> providers = new ArrayList<>();

    public void add( Object provider ) {
        providers.add( provider );
    }
}

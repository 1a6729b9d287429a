/*
 * Stand-in for the host platform's registry of AI providers. The host has no AI plug-in, so there
 * is no provider.
 */
package com.inet.plugin.ai.api;

public class AIProviderManager {

    private static final AIProviderManager INSTANCE = new AIProviderManager();

    public static AIProviderManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return null: no AI provider is installed
     */
    public Object getDefaultAIProvider() {
        return null;
    }

    /**
     * @param provider the name of a provider, null for the default
     * @return null: no AI provider is installed
     */
    public Object resolveCommunicator( String provider ) {
        return null;
    }
}

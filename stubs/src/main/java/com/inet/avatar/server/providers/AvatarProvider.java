/*
 * Stand-in for the host platform's avatar provider extension.
 * Here: registered with the ServerPluginManager; fetches an avatar image for an email address.
 */
package com.inet.avatar.server.providers;

import java.io.IOException;

public interface AvatarProvider {

    /**
     * @return the key under which the provider is selected
     */
    String getKey();

    /**
     * @return the name shown to the user
     */
    String getDisplayName();

    /**
     * @param email the email address
     * @return the image data, or null if the provider has no avatar for the address
     * @throws IOException if the request fails
     */
    byte[] requestAvatar( String email ) throws IOException;
}

package com.inet.remote.gui;

import java.io.IOException;

import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;

/**
 * this service constructs a instance of the remote-interface with the main page
 */
public class NewInstanceService implements Service {

    /** the single instance of this service */
    public static final NewInstanceService INSTANCE = new NewInstanceService();

    private NewInstanceService() {
    }

    /**
     * @see nextapp.echo2.webrender.Service#getId()
     */
    @Override
    public String getId() {
        // This id is how the web container routes requests to this service.
        return "Echo.NewInstance";
    }

    /**
     * @see nextapp.echo2.webrender.Service#getVersion()
     */
    @Override
    public int getVersion() {
        // A version of -1 marks the output as not cacheable by version.
        return -1;
    }

    @Override
    public void service( Connection conn ) throws IOException {
        // A new container instance must exist before the main page renders, because the main page
        // reads it from the connection.
        ContainerInstance.newInstance( conn );
        MainPageService.INSTANCE.service( conn );
    }
}

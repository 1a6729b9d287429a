package com.inet.remote.gui;

import com.inet.usersandgroups.api.user.UserManager;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;

/**
 * Shows the login page and checks the login state of the current user.
 */
public class LoginNavigator {

    /**
     * Directs the user agent into the login page.
     */
    public void showLoginPage() {
        ModuleManager manager = ModuleManager.getInstance();
        // The login module must be registered under this path; if it is missing, only the error is
        // reported and the window content stays unchanged.
        IModule login = manager.getModule( "/login/master" );
        if( login == null ) {
            manager.printException( new ModuleNotFoundException( "/login/master" ) );
        } else {
            ApplicationInstance.getActive().getDefaultWindow().setContent( (ContentPane)login.getContent( manager ) );
        }
    }

    /**
     * Checks if the user is currently logged in.
     * 
     * @param app the current app instance
     * @return true if user is logged in.
     */
    public boolean isUserLoggedIn( ApplicationInstance app ) {
        // The app parameter is not consulted; the login state comes only from the current user
        // account.
        return UserManager.getInstance().getCurrentUserAccount() != null;
    }
}

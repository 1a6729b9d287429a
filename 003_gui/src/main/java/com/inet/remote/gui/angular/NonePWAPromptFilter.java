/*
 * Implements a PWA prompt filter named "none" that refuses the prompt on every call and takes its
 * display name from the servlet's i18n messages.
 */
package com.inet.remote.gui.angular;

import javax.annotation.Nonnull;

/**
 * Filter which disables PWA prompt for all users
 */
public class NonePWAPromptFilter implements PWAPromptFilter
{
    @Override
    public @Nonnull String getExtensionName()
    {
        return "none";
    }

    @Override
    public boolean canShowPWAPrompt()
    {
        return false;
    }

    @Override
    public String getDisplayName()
    {
        return AngularApplicationServlet.I18N.getMsg( "pwapromptfilter.none" );
    }
}

/*
 * Stand-in for the host platform's mail plug-in (id "mail"). Loaded, it tells the other plug-ins
 * that the host can send mail; the sending itself is done by com.inet.mail.api.BaseEmail.
 */
package com.inet.mail;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

@PluginInfo( id = "mail" )
public class MailServerPlugin implements ServerPlugin {

    @Override
    public void registerExtension( ServerPluginManager spm ) {
        // nothing to register: BaseEmail sends the mails
    }

    @Override
    public void init( ServerPluginManager spm ) {
        // nothing to start
    }
}

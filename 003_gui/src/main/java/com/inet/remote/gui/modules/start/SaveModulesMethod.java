/*
 * Stores the module priorities posted by the client as JSON in the current user's priorities
 * field. LoadModulesMethod reads that same field back and, when it is present, treats the order as
 * the user's own custom priorities. invoke only delegates to savePriorities and always returns
 * null.
 */
package com.inet.remote.gui.modules.start;

import com.inet.config.ModulePriority;
import com.inet.lib.json.Json;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * @see StartModuleServlet
 */
class SaveModulesMethod extends ServiceMethod<ModulePriority, Void> {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        // StartModuleServlet registers this method next to "loadModules", which reads back what it
        // writes.
        return "saveModules";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    /**
     * @return always null
     */
    public Void savePriorities(HttpServletRequest request, HttpServletResponse response, ModulePriority body)
                    throws IOException {
        // store the settings as json in the current user's data
        String priorityStr = new Json().toJson(body);

        UserManager um = UserManager.getInstance();
        UserAccount currentUser = um.getCurrentUserAccount();
        // The update carries only the priorities field for the current user's ID.
        MutableUserData updates = new MutableUserData();
        updates.put(RemoteGuiServerPlugin.USERFIELD_REMOTEGUI_MODULEPRIORITIES, priorityStr);
        um.updateUserData(currentUser.getID(), updates);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Void invoke(HttpServletRequest request, HttpServletResponse response, ModulePriority body) throws IOException {
        return savePriorities(request, response, body);
    }

}

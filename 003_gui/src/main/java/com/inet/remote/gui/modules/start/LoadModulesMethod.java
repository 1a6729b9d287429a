package com.inet.remote.gui.modules.start;

import com.inet.config.ModulePriority;
import com.inet.lib.json.Json;
import com.inet.plugin.ApplicationDescription;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Method to return the list of modules according to the user
 */
class LoadModulesMethod extends ServiceMethod {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        return "loadModules";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType() {
        return 1;
    }

    /**
     * @return the priority and other modules for the current user and the product title
     */
    public ModulesResponse buildModules(HttpServletRequest request, HttpServletResponse response, Void body)
                    throws IOException {
        // Modules are assigned in this order: "/setup" first, then the priority list, then the
        // other list, then every path not yet placed.
        ArrayList<ModuleDefinition> priorityModuleDefinitions = new ArrayList<ModuleDefinition>();
        ArrayList<ModuleDefinition> otherModuleDefinitions = new ArrayList<ModuleDefinition>();

        ModuleManager moduleManager = ModuleManager.getInstance();
        // Paths are removed from this list as they are placed. A path named in both priority lists
        // therefore appears only once, in the first list that places it.
        List<String> availableModulePaths = moduleManager.getPaths();
        boolean customPriorities = false;

        ModulePriority modulePriority = null;
        // if the user has had customization
        UserAccount currentUser = UserManager.getInstance().getCurrentUserAccount();
        if (currentUser != null) {
            // This is the JSON stored by SaveModulesMethod.
            String priorityStr = currentUser.getValue(RemoteGuiServerPlugin.USERFIELD_REMOTEGUI_MODULEPRIORITIES);
            if (priorityStr != null) {
                modulePriority = new Json().fromJson(priorityStr, ModulePriority.class);
                // A stored value counts as custom even if both of its lists are empty. That turns
                // off the fallback below that moves everything into priority.
                customPriorities = true;
            }
        }
        // or if the application is configured to have other priorities
        if (modulePriority == null) {
            // The application's configured priorities are used only when the user has no stored
            // value.
            modulePriority = ApplicationDescription.get().getRemoteGuiInformation().getModulePriority();
        }

        // always add the setup dialog's path as top priority.
        if (availableModulePaths.remove("/setup")) {
            IModule module = moduleManager.getModule("/setup");
            priorityModuleDefinitions.add(new ModuleDefinition(module.getPath(), module.getName(), module.getDescription(),
                            module.getColor()));
        }

        // remove all priority paths from our paths and add those priorities
        for (String path : modulePriority.getPriorityModules()) {
            // Paths that are not available are skipped without error, and remove() keeps
            // duplicates in the list from being added twice.
            if (availableModulePaths.remove(path)) {
                IModule module = moduleManager.getModule(path);
                priorityModuleDefinitions.add(new ModuleDefinition(module.getPath(), module.getName(), module.getDescription(),
                                module.getColor()));
            }
        }

        // do the same for the other modules
        for (String path : modulePriority.getOtherModules()) {
            if (availableModulePaths.remove(path)) {
                IModule module = moduleManager.getModule(path);
                otherModuleDefinitions.add(new ModuleDefinition(module.getPath(), module.getName(), module.getDescription(),
                                module.getColor()));
            }
        }

        // all remaining modules without a configured priority go to the other modules
        for (String path : availableModulePaths) {
            IModule module = moduleManager.getModule(path);
            otherModuleDefinitions.add(
                            new ModuleDefinition(module.getPath(), module.getName(), module.getDescription(), module.getColor()));
        }

        // if we have no custom priorities and no priority modules, put
        // them all in the priority bucket
        if (!customPriorities && priorityModuleDefinitions.isEmpty() && !otherModuleDefinitions.isEmpty()) {
            // Example: the application names no priority modules and three modules remain, so all
            // three are shown as priority and the other list is empty.
            priorityModuleDefinitions.addAll(otherModuleDefinitions);
            otherModuleDefinitions.clear();
        }

        ModulesResponse response2 = new ModulesResponse();
        response2.setPriorityModules(priorityModuleDefinitions);
        response2.setOtherModules(otherModuleDefinitions);
        response2.setProduct(ApplicationDescription.get().getRemoteGuiInformation().getTitle());
        return response2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object body) throws IOException {
        return buildModules(request, response, (Void) body);
    }

}

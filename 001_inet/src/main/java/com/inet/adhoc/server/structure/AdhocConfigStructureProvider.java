/*
 * Describes the ad hoc settings page for the configuration framework. It adds the ad hoc category
 * to the components group, splits it into general, upload and download property groups, and fills
 * each group with its keys. Condition actions link fields to the data location type and the save
 * and upload switches. validate checks directories and numeric limits. For the ad hoc and
 * repository categories it also warns when saving to the repository is chosen while the all-users
 * group lacks both home permission bits.
 */
package com.inet.adhoc.server.structure;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.repository.RepositoryServerPlugin;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AdhocConfigStructureProvider extends AbstractStructureProvider {
    /**
     * Categories whose validation runs the repository home permission check. The double-brace
     * initialiser builds an anonymous HashSet subclass.
     */
    private static final Set<String> adHocCategoryKeys = new HashSet<String>() {
        {
            add("category.adHoc");
            add("category.repository");
        }
    };

    /**
     * No groups are added here; the ad hoc category goes into the existing components group
     * instead.
     */
    @Override
    public void addGroupsTo(@Nonnull Set<ConfigGroup> configGroups, boolean installedOnly,
            @Nonnull ConfigStructureSettings structureSettings) {
    }

    @Override
    public void addCategoriesTo(@Nonnull Set<ConfigCategory> configCategories, @Nonnull String groupKey,
            boolean installedOnly, @Nonnull ConfigStructureSettings structureSettings) {
        // Only the components group gets the ad hoc category, with order 200 and the
        // components-adhoc identifier; any other group key adds nothing.
        switch (groupKey) {
            case "categorygroup.components": {
                configCategories.add(new ConfigCategory(200, "category.adHoc", //
                        translate(structureSettings, "category.adHoc"), "components-adhoc"));
                break;
            }
        }
    }

    @Override
    public URL getCategoryIcon(@Nonnull String categoryKey) {
        // The icon resource is resolved relative to this class's package; every other category
        // gets null.
        switch (categoryKey) {
            case "category.adHoc": {
                return getClass().getResource("adhoc_48.png");
            }
        }
        return null;
    }

    @Override
    public void addPropertyGroupsTo(@Nonnull Set<ConfigPropertyGroup> configPropertyGroups, @Nonnull String categoryKey,
            boolean installedOnly, @Nonnull ConfigStructureSettings structureSettings) {
        // The numbers order the three groups: the general group at 100 has no translated title,
        // upload is at 200 and download at 300.
        switch (categoryKey) {
            case "category.adHoc": {
                configPropertyGroups.add(new ConfigPropertyGroup(100, "group.adhoc"));
                configPropertyGroups.add(new ConfigPropertyGroup(200, "group.adhoc.upload",
                        translate(structureSettings, "group.adhoc.upload")));
                configPropertyGroups.add(new ConfigPropertyGroup(300, "group.adhoc.download",
                        translate(structureSettings, "group.adhoc.download")));
                break;
            }
        }
    }

    @Override
    public void addConditionsTo(@Nonnull List<ConfigConditionAction> configConditionActions,
            @Nonnull String categoryKey, boolean installedOnly, @Nonnull ConfigStructureSettings structureSettings) {
        switch (categoryKey) {
            case "category.adHoc": {
                // A data location type of 1 shows the directory field and 2 shows the repository
                // root. A save setting equal to Boolean TRUE shows the save directory.
                ConditionGenerator g = new ConditionGenerator();
                ConfigCondition cc1 = g.createCondition().property(ConfigKey.ADHOC_DATALOCATION_TYPE).equals()
                        .value("1");
                ConfigCondition cc2 = g.createCondition().property(ConfigKey.ADHOC_DATALOCATION_TYPE).equals()
                        .value("2");
                ConfigCondition cc3 = g.createCondition().property(ConfigKey.ADHOC_SAVE_ENABLED).equals()
                        .value(Boolean.TRUE);

                configConditionActions.add(g.visibleActionFor(cc1, ConfigKey.ADHOC_DATALOCATION_DIRECTORY));
                configConditionActions.add(g.visibleActionFor(cc2, ConfigKey.ADHOC_DATALOCATION_ROOT));
                configConditionActions.add(g.visibleActionFor(cc3, ConfigKey.ADHOC_SAVE_DIRECTORY));

                // The two upload limits are enabled only while uploading is enabled. One condition
                // object serves both actions.
                ConfigCondition cond = g.createCondition().property(ConfigKey.ADHOC_UPLOAD_ENABLED).equals()
                        .value(Boolean.TRUE);
                configConditionActions.add(g.enableActionFor(cond, ConfigKey.ADHOC_UPLOAD_SIZELIMIT));
                configConditionActions.add(g.enableActionFor(cond, ConfigKey.ADHOC_UPLOAD_COLUMNLIMIT));

                break;
            }
        }
    }

    @Override
    public void addPropertiesTo(@Nonnull Set<ConfigProperty> configProperties, @Nonnull String groupKey,
            boolean installedOnly, @Nonnull ConfigStructureSettings structureSettings) {
        switch (groupKey) {
            case "group.adhoc":
                // Repository choices are offered only when the repository plugin is loaded and the
                // settings report Plus.
                boolean showRepositoryOptions = ServerPluginManager.getInstance().isPluginLoaded("repository")
                        && structureSettings.isPlus();

                // rendering
                List<LocalizedKey> renderingFormatSelects = new ArrayList<>();
                // The stored codes are 0 to 2, and the labels are the format names, left
                // untranslated.
                renderingFormatSelects.add(new LocalizedKey("0", "PDF"));
                renderingFormatSelects.add(new LocalizedKey("1", "JPG"));
                renderingFormatSelects.add(new LocalizedKey("2", "PNG"));
                addSelectTo(configProperties, ConfigKey.ADHOC_RENDERING_FORMAT, structureSettings,
                        renderingFormatSelects);

                // data location
                List<LocalizedKey> dataLocationTypeSelects = new ArrayList<>();
                dataLocationTypeSelects.add(new LocalizedKey("0", translate(structureSettings, "internal")));
                dataLocationTypeSelects.add(new LocalizedKey("1", translate(structureSettings, "directory")));
                // A stored value of 2 keeps the repository entry in the list even when the options
                // are otherwise hidden, so the current setting still has a matching choice.
                if (showRepositoryOptions
                        || "2".equals(structureSettings.getValue(ConfigKey.ADHOC_DATALOCATION_TYPE))) {
                    dataLocationTypeSelects.add(new LocalizedKey("2", translate(structureSettings, "repository")));
                }
                addSelectTo(configProperties, ConfigKey.ADHOC_DATALOCATION_TYPE, structureSettings,
                        dataLocationTypeSelects);

                addTo(configProperties, ConfigKey.ADHOC_DATALOCATION_DIRECTORY, "Directory", structureSettings);
                addTo(configProperties, ConfigKey.ADHOC_DATALOCATION_ROOT, structureSettings);

                List<LocalizedKey> saveSelects = new ArrayList<>();
                saveSelects.add(new LocalizedKey("false", translate(structureSettings, "dontsave")));
                saveSelects.add(new LocalizedKey("true", translate(structureSettings, "directory")));
                // In the same way, a stored value of repo keeps the repository home entry listed.
                if (showRepositoryOptions
                        || "repo".equals(structureSettings.getValue(ConfigKey.ADHOC_SAVE_ENABLED))) {
                    saveSelects.add(new LocalizedKey("repo", translate(structureSettings, "repositoryhome")));
                }
                addSelectTo(configProperties, ConfigKey.ADHOC_SAVE_ENABLED, structureSettings, saveSelects);

                addTo(configProperties, ConfigKey.ADHOC_SAVE_DIRECTORY, "Directory", structureSettings);
                break;

            case "group.adhoc.upload":
                // These three keys are the fields that the upload condition in addConditionsTo
                // shows or enables.
                addTo(configProperties, ConfigKey.ADHOC_UPLOAD_ENABLED, structureSettings);
                addTo(configProperties, ConfigKey.ADHOC_UPLOAD_SIZELIMIT, structureSettings);
                addTo(configProperties, ConfigKey.ADHOC_UPLOAD_COLUMNLIMIT, structureSettings);
                break;

            case "group.adhoc.download":
                addTo(configProperties, ConfigKey.ADHOC_DOWNLOAD_STATE_ENABLED, structureSettings);
                addTo(configProperties, ConfigKey.ADHOC_DOWNLOAD_RPT_ENABLED, structureSettings);
                break;
        }
    }

    @Override
    public void validate(@Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> messages,
            ArrayList<ConfigConditionAction> actions, @Nonnull ConfigStructureSettings structureSettings) {
        // A null category means full validation, so these checks run both then and when the ad hoc
        // category alone is validated.
        if (categoryKey == null || categoryKey.equals("category.adHoc")) {
            ConfigValidator validator = new ConfigValidator(messages, structureSettings);
            // Each directory check runs only when isValidatable allows it for the given condition
            // actions.
            if (structureSettings.isValidatable(ConfigKey.ADHOC_DATALOCATION_DIRECTORY, actions)) {
                validator.checkNotEmpty(ConfigKey.ADHOC_DATALOCATION_DIRECTORY);
                validator.checkDirectoryExists(ConfigKey.ADHOC_DATALOCATION_DIRECTORY);
            }
            if (structureSettings.isValidatable(ConfigKey.ADHOC_SAVE_DIRECTORY, actions)) {
                validator.checkNotEmpty(ConfigKey.ADHOC_SAVE_DIRECTORY);
                validator.checkDirectoryExists(ConfigKey.ADHOC_SAVE_DIRECTORY);
            }

            if (structureSettings.isValidatable(ConfigKey.ADHOC_UPLOAD_SIZELIMIT, actions)) {
                // The size limit must lie between 1 and 1000000 and the column limit between 1 and
                // 1000. Both checks share the size limit's gate, as one condition enables both
                // fields.
                validator.validateNumberRange(ConfigKey.ADHOC_UPLOAD_SIZELIMIT, 1L, 1000000L);
                validator.validateNumberRange(ConfigKey.ADHOC_UPLOAD_COLUMNLIMIT, 1L, 1000L);
            }
        }

        // The home-folder check never runs for a null category. It returns early when system
        // permissions are not "true", when saving is not enabled, or when the save target is not
        // repo.
        if (categoryKey != null && adHocCategoryKeys.contains(categoryKey)) {
            if (!"true".equals(structureSettings.getValue(ConfigKey.SYSTEMPERMISSION_ENABLED))) {
                return;
            }
            if (!structureSettings.isEnabled(ConfigKey.ADHOC_SAVE_ENABLED.getKey(), actions)) {
                return;
            }
            // On the ad hoc page the changed value of the save setting is read; from the
            // repository page the stored value is used.
            String value = categoryKey.equals("category.adHoc") ? structureSettings
                    .getChangedValue(ConfigKey.ADHOC_SAVE_ENABLED.getKey())
                    : structureSettings.getValue(ConfigKey.ADHOC_SAVE_ENABLED);
            if (!"repo".equals(value)) {
                return;
            }
            // This runs only when the repository plugin is loaded. The anonymous Runnable runs at
            // once on the calling thread.
            if (ServerPluginManager.getInstance().isPluginLoaded("repository")) {
                new Runnable() {
                    @Override
                    public void run() {
                        Integer homePermission = UserGroupManager.getInstance()
                                .getGroup(UsersAndGroups.GROUP_ALLUSERS)
                                .getValue(RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION);
                        // A missing group value counts as 6, which has both bits 4 and 2 set, so
                        // no warning follows. A stored 4, for example, lacks bit 2 and adds the
                        // message.
                        int allPermissions = homePermission != null ? homePermission : 6;
                        // warn unless both permission bits 4 and 2 are granted
                        if ((allPermissions & 4) == 4 && (allPermissions & 2) == 2) {
                            return;
                        }
                        // The confirmation message is attached to the save-enabled key.
                        messages.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Confirmation,
                                translate(structureSettings, "Permissions.HomeFolderWarning"),
                                ConfigKey.ADHOC_SAVE_ENABLED));
                    }
                }.run();
            }
        }
    }
}

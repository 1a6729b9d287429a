/*
 * Stand-in for the host platform's users and groups constants.
 * Here: the built-in user fields, permissions and group ids, and the definitions of user fields.
 */
package com.inet.usersandgroups;

import com.inet.field.fieldtypes.FieldTypeFactory;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.ui.fields.user.UserFieldDefinition;

public class UsersAndGroups {

    /** The email address(es) of a user. */
    public static final UserField<String> FIELD_EMAIL = new UserField<String>( "email", FieldTypeFactory.auto() );

    /** Access to the users and groups manager. */
    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER = Permission.valueOf( "usersandgroupsmanager" );

    /** Creating users in the users and groups manager. */
    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS = Permission.valueOf( "usersandgroupsmanager.createusers" );

    /** Full administration in the users and groups manager. */
    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN = Permission.valueOf( "usersandgroupsmanager.admin" );

    /** The id of the group that holds all users. */
    public static final GUID GROUPID_ALLUSERS = GUID.valueOf( "000000000000000000000000000000a1" );

    /** The id of the group that holds all users, under its other name. */
    public static final GUID GROUP_ALLUSERS = GROUPID_ALLUSERS;

    /**
     * @param key the key of a user field
     * @return the definition of the field; the host has no field access rules, so every user may see it
     */
    public static UserFieldDefinition getUserFieldDefinitionByKey( String key ) {
        return new UserFieldDefinition();
    }
}

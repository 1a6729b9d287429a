package com.inet.remote.gui.echo2;

import java.io.Serializable;

/**
 * A known user or group name that the {@link InputDialog} offers for a permission entry.
 */
public class UserGroupsEntry implements Serializable
{
}

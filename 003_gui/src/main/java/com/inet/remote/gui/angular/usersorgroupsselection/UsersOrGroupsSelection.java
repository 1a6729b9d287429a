/*
 * Converts a list of selected users and groups into display entries and back. The public
 * constructor resolves each SelectedMember through the user and group managers into a TargetEntry,
 * adding descendant groups and the ancestor chain for groups, and dropping members that no longer
 * resolve. It also classifies the raw selection as private, public or custom. getSelectedMembers
 * rebuilds type and id pairs from the stored entries, so only members that survived resolution
 * come back.
 */
package com.inet.remote.gui.angular.usersorgroupsselection;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.groups.UserGroupTreeUtils;
import com.inet.usersandgroups.api.ui.TargetChild;
import com.inet.usersandgroups.api.ui.TargetEntry;
import com.inet.usersandgroups.api.ui.TargetParent;
import com.inet.usersandgroups.api.ui.Type;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data model for a selection of users or groups.
 *
 */
@JsonData
public class UsersOrGroupsSelection
{

  private List<TargetEntry> entries;

  public static final String PRESELECTION_PRIVATE = "private", PRESELECTION_PUBLIC = "public", PRESELECTION_CUSTOM = "custom";

  private String preselection;

  private UsersOrGroupsSelection()
  {
  }

  public UsersOrGroupsSelection( List<SelectedMember> entries )
  {
    this.entries = convertToEntries(entries);

    // The classification looks at the input list, not the filtered entries: null or empty gives
    // "private", one group whose id equals GROUPID_ALLUSERS gives "public", and anything else,
    // such as one user or two groups, gives "custom", even if every member is later dropped.
    if(entries == null || entries.isEmpty())
    {
      //private
      preselection = PRESELECTION_PRIVATE;
    }
    else if (entries.size() == 1 && entries.get(0).type == Type.group && entries.get(0).id.equals(UsersAndGroups.GROUPID_ALLUSERS))
    {
      //public
      preselection = PRESELECTION_PUBLIC;
    }
    else
    {
      // custom
      preselection = PRESELECTION_CUSTOM;
    }
  }

  public List<SelectedMember> getSelectedMembers()
  {
    return convertToMembers();
  }

  public String getPreselection()
  {
    return preselection;
  }

  public void setPreselection( String preselection )
  {
    this.preselection = preselection;
  }

  private List<SelectedMember> convertToMembers()
  {
    // Returns null rather than an empty list when there are no entries, including when every input
    // member was dropped during conversion.
    if(entries == null || entries.isEmpty())
    {
      return null;
    }

    List<SelectedMember> members = new ArrayList<>();

    for( TargetEntry entry : entries )
    {
      members.add( new SelectedMember( entry.getEntryType(), entry.getGuid() ) );
    }

    return members;
  }

  private List<TargetEntry> convertToEntries( List<SelectedMember> members )
  {
    List<TargetEntry> targetEntries = new ArrayList<>();

    // A null member list yields an empty entry list.
    if(members == null)
    {
      // default & exception case
    }
    else
    {
      UserGroupManager groupManager = UserGroupManager.getInstance();
      UserManager userManager = UserManager.getInstance();

      // All groups are fetched once and reused for the descendant search of every selected group.
      Set<UserGroupInfo> allGroups = groupManager.getAllGroups();

      for( SelectedMember member : members )
      {
        GUID id = member.getId();
        // Members whose type is neither group nor user match no branch and are left out.
        if( member.getType().equals( Type.group ) )
        {
          UserGroupInfo group = groupManager.getGroup( id );

          // Groups that no longer exist or are inactive are skipped without notice.
          if( group == null || !group.isActive() )
          {
            continue;
          }

          TargetEntry entry = new TargetEntry( id, Type.group, group.getType().getName(), group.getDisplayName() );
          UserGroupTreeUtils.DescendantGroups descendantGroups = UserGroupTreeUtils.findDescendantGroups( group, allGroups );
          ArrayList<TargetChild> children = new ArrayList<>();
          for(UserGroupInfo userGroupInfo : (List<UserGroupInfo>)(List)descendantGroups.getDescendantGroups())
          {
            children.add( new TargetChild( userGroupInfo.getID(), userGroupInfo.getDisplayName() ) );
          }
          entry.setChildren( children );

          ArrayList<TargetParent> parents = new ArrayList<>();
          UserGroupInfo parent = group;
          // Walks upward one parent at a time, so parents are listed nearest first; for group C
          // under B under A the list is [B, A].
          while( parent.hasParent() )
          {
            parent = groupManager.getGroup( parent.getParentID() );
            parents.add( new TargetParent( parent.getID(), parent.getDisplayName() ));
          }
          entry.setParents( parents );
          targetEntries.add( entry );
        }
        else if(member.getType().equals( Type.user ))
        {
          // Users that no longer exist are skipped.
          UserAccount account = userManager.getUserAccount( id );
          if(account == null)
          {
            //May be deleted, continue
            continue;
          }

          // The user's type label comes from the account type's enum name, while groups use their
          // type's getName value.
          TargetEntry targetEntry = new TargetEntry(id, Type.user, account.getAccountType().name(), account.getDisplayName() );
          targetEntries.add(targetEntry);
        }
      }
    }
    return targetEntries;
  }

  /**
   * A data transfer object describing a selected member for the jsonRpc communication.
   */
  @JsonData
  public static class SelectedMember
  {
    private Type type;
    private GUID id;

    private SelectedMember()
    {
    }

    public SelectedMember( Type type, GUID id)
    {
      this.type = type;
      this.id = id;
    }

    public Type getType()
    {
      return type;
    }

    public GUID getId()
    {
      return id;
    }
  }
}

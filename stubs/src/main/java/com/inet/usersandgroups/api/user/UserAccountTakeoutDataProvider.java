/*
 * Stand-in for the host platform's take-out of the data that its user store keeps about a user:
 * one block with the display name, the account type, the logins, the last access and each field
 * value. The host's start registers it.
 */
package com.inet.usersandgroups.api.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.inet.usersandgroups.api.takeout.TakeoutData;
import com.inet.usersandgroups.api.takeout.TakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.TakeoutDataEntry.EntryType;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;

public class UserAccountTakeoutDataProvider implements TakeoutDataProvider {

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public List<TakeoutData> getTakeoutData( UserAccount account ) {
        List<TakeoutDataEntry> entries = new ArrayList<>();
        entries.add( new TakeoutDataEntry( "Name", new Object[] { account.getDisplayName() }, EntryType.Text ) );
        entries.add( new TakeoutDataEntry( "Account type", new Object[] { account.getAccountType().name() }, EntryType.Text ) );
        List<Object> logins = new ArrayList<>();
        for( LoginSettings login : account.getLogins() ) {
            logins.add( login.getLoginSource() + ": " + login.getLoginID() );
        }
        entries.add( new TakeoutDataEntry( "Logins", logins.toArray(), EntryType.Text ) );
        entries.add( new TakeoutDataEntry( "Last access", new Object[] { account.getLastAccess() }, EntryType.Date ) );
        for( Map.Entry<String, Object> value : account.getValues().entrySet() ) {
            entries.add( new TakeoutDataEntry( value.getKey(), new Object[] { value.getValue() }, EntryType.Text ) );
        }
        List<TakeoutData> data = new ArrayList<>();
        data.add( new TakeoutData( "User account", 0, entries ) );
        return data;
    }
}

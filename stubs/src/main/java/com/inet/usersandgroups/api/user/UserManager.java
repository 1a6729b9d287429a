/*
 * Stand-in for the host platform's user account store.
 * Here: keeps the accounts in memory and saves them in <host.data>/users/accounts.properties (binary data in
 * <host.data>/users/binary/<id>/<key>). Before the first save the accounts come from the shipped settings file
 * com/inet/usersandgroups/accounts.properties. The current user is the login of the current request's session.
 */
package com.inet.usersandgroups.api.user;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.field.fieldtypes.FieldTypeFactory;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.usersandgroups.api.UserField;

public class UserManager {

    /** The id of the account of the master password login. */
    public static final GUID MASTER_ACCOUNT_ID = GUID.valueOf( "00000000000000000000000000000001" );

    /** The settings file with the initial accounts, on the class path. */
    private static final String INITIAL_ACCOUNTS = "/com/inet/usersandgroups/accounts.properties";

    private static final UserManager INSTANCE = new UserManager();

    private final File folder = new File( System.getProperty( "host.data", "data" ), "users" );

    private final Map<GUID, UserAccount> accounts = new LinkedHashMap<>();

    private UserManager() {
        File file = new File( folder, "accounts.properties" );
        try( InputStream in = file.exists() ? Files.newInputStream( file.toPath() ) : UserManager.class.getResourceAsStream( INITIAL_ACCOUNTS ) ) {
            if( in != null ) {
                Properties props = new Properties();
                props.load( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
                read( props );
            }
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The host has no recovery mode here, so this is the same store.
     * @return the user manager
     */
    public static UserManager getRecoveryEnabledInstance() {
        return INSTANCE;
    }

    /**
     * @return the id of the user logged in with the current request's session, or null
     */
    public GUID getCurrentUserAccountID() {
        HttpServletRequest request = SessionStore.getHttpServletRequest();
        if( request == null ) {
            return null;
        }
        LoginProcessor processor = LoginManager.getCurrentLoginProcessor( request );
        return processor == null ? null : processor.getUserAccountID();
    }

    /**
     * @return the account of the user logged in with the current request's session, or null
     */
    public UserAccount getCurrentUserAccount() {
        return getUserAccount( getCurrentUserAccountID() );
    }

    /**
     * @param id the id of the account
     * @return the account, or null
     */
    public synchronized UserAccount getUserAccount( GUID id ) {
        return id == null ? null : accounts.get( id );
    }

    /**
     * @param loginSource the name of the authentication, e.g. "product"
     * @param loginID the login name, compared ignoring case
     * @return the active account with this login, or null
     */
    public synchronized UserAccount findActiveUserAccount( String loginSource, String loginID ) {
        for( UserAccount account : accounts.values() ) {
            if( !account.isActive() ) {
                continue;
            }
            for( LoginSettings login : account.getLogins() ) {
                if( login.getLoginSource().equals( loginSource ) && login.getLoginID().equalsIgnoreCase( loginID ) ) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * @return a search over the field values of all accounts
     */
    public UserSearchEngine getSearchEngine() {
        return new UserSearchEngine( this );
    }

    /**
     * @return all accounts
     */
    synchronized List<UserAccount> getAllAccounts() {
        return new ArrayList<>( accounts.values() );
    }

    /**
     * Creates an account with one login and saves it.
     * @param id the id of the new account
     * @param type the kind of account
     * @param displayName the display name
     * @param login the login of the account
     * @return the new account
     */
    public synchronized UserAccount createUserAccount( GUID id, UserAccountType type, String displayName, LoginSettings login ) {
        long now = System.currentTimeMillis();
        UserAccount account = new UserAccount( id, type, displayName, true, 0, now, Collections.emptyMap(), Collections.singletonList( login ) );
        accounts.put( id, account );
        save();
        return account;
    }

    /**
     * Records a login of the account.
     * @param id the id of the account
     */
    public synchronized void updateLastAccess( GUID id ) {
        UserAccount a = accounts.get( id );
        if( a != null ) {
            accounts.put( id, new UserAccount( id, a.getAccountType(), a.getDisplayName(), a.isActive(), System.currentTimeMillis(),
                                               a.getLastModified(), a.getValues(), a.getLogins() ) );
            save();
        }
    }

    /**
     * Replaces logins of an account.
     * @param id the id of the account
     * @param newSettings the logins to add
     * @param oldSettings the logins to remove
     */
    public synchronized void updateLoginSettings( GUID id, List<LoginSettings> newSettings, List<LoginSettings> oldSettings ) {
        UserAccount a = accounts.get( id );
        if( a != null ) {
            List<LoginSettings> logins = new ArrayList<>( a.getLogins() );
            logins.removeAll( oldSettings );
            logins.addAll( newSettings );
            accounts.put( id, new UserAccount( id, a.getAccountType(), a.getDisplayName(), a.isActive(), a.getLastAccess(),
                                               System.currentTimeMillis(), a.getValues(), logins ) );
            save();
        }
    }

    /**
     * Writes field values of an account; a null value removes the field.
     * @param id the id of the account
     * @param data the values
     */
    public synchronized void updateUserData( GUID id, MutableUserData data ) {
        UserAccount a = accounts.get( id );
        if( a != null ) {
            Map<String, Object> values = new LinkedHashMap<>( a.getValues() );
            for( Map.Entry<UserField<?>, Object> entry : data.getValues().entrySet() ) {
                if( entry.getValue() == null ) {
                    values.remove( entry.getKey().getKey() );
                } else {
                    values.put( entry.getKey().getKey(), entry.getValue() );
                }
            }
            accounts.put( id, new UserAccount( id, a.getAccountType(), a.getDisplayName(), a.isActive(), a.getLastAccess(),
                                               System.currentTimeMillis(), values, a.getLogins() ) );
            save();
        }
    }

    /**
     * @param key the key of the field
     * @return the field with this key; it equals every other field with the key, registered or not
     */
    public <T> UserField<T> getField( String key ) {
        return new UserField<T>( key, FieldTypeFactory.auto() );
    }

    /**
     * @param id the id of the account
     * @param key the key of the data
     * @return the stored data, or null
     */
    public InputStream getBinaryData( GUID id, BinaryDataKey key ) {
        File file = binaryFile( id, key );
        try {
            return file.exists() ? new ByteArrayInputStream( Files.readAllBytes( file.toPath() ) ) : null;
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @param id the id of the account
     * @param key the key of the data
     * @param in the data
     */
    public void storeBinaryData( GUID id, BinaryDataKey key, InputStream in ) {
        File file = binaryFile( id, key );
        try {
            file.getParentFile().mkdirs();
            Files.write( file.toPath(), in.readAllBytes() );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @param id the id of the account
     * @param key the key of the data
     * @param in the data
     * @param length the length of the data
     */
    public void storeBinaryData( GUID id, BinaryDataKey key, InputStream in, long length ) {
        storeBinaryData( id, key, in );
    }

    /**
     * @param id the id of the account
     * @param key the key of the data
     */
    public void deleteBinaryData( GUID id, BinaryDataKey key ) {
        binaryFile( id, key ).delete();
    }

    private File binaryFile( GUID id, BinaryDataKey key ) {
        return new File( new File( new File( folder, "binary" ), id.toString() ), key.getKey() );
    }

    /**
     * Reads accounts from the settings format: keys "<id>.type", "<id>.displayName", "<id>.active",
     * "<id>.lastAccess", "<id>.lastModified", "<id>.field.<key>" and "<id>.login.<n>.source|id|password|displayName".
     */
    private void read( Properties props ) {
        Map<String, Map<String, String>> byId = new TreeMap<>();
        for( String name : props.stringPropertyNames() ) {
            int dot = name.indexOf( '.' );
            byId.computeIfAbsent( name.substring( 0, dot ), k -> new TreeMap<>() ).put( name.substring( dot + 1 ), props.getProperty( name ) );
        }
        for( Map.Entry<String, Map<String, String>> entry : byId.entrySet() ) {
            Map<String, String> p = entry.getValue();
            Map<String, Object> values = new LinkedHashMap<>();
            Map<String, Map<String, String>> logins = new TreeMap<>();
            for( Map.Entry<String, String> e : p.entrySet() ) {
                if( e.getKey().startsWith( "field." ) ) {
                    values.put( e.getKey().substring( 6 ), e.getValue() );
                } else if( e.getKey().startsWith( "login." ) ) {
                    String[] parts = e.getKey().split( "\\.", 3 );
                    logins.computeIfAbsent( parts[1], k -> new TreeMap<>() ).put( parts[2], e.getValue() );
                }
            }
            List<LoginSettings> loginList = new ArrayList<>();
            for( Map<String, String> l : logins.values() ) {
                loginList.add( new LoginSettings( l.get( "source" ), l.get( "id" ), l.get( "password" ), l.get( "displayName" ) ) );
            }
            GUID id = GUID.valueOf( entry.getKey() );
            accounts.put( id, new UserAccount( id, UserAccountType.valueOf( p.getOrDefault( "type", "Standard" ) ), p.get( "displayName" ),
                                               Boolean.parseBoolean( p.getOrDefault( "active", "true" ) ),
                                               Long.parseLong( p.getOrDefault( "lastAccess", "0" ) ),
                                               Long.parseLong( p.getOrDefault( "lastModified", "0" ) ), values, loginList ) );
        }
    }

    /**
     * Saves all accounts in the same format, sorted by key.
     */
    private void save() {
        Properties props = new Properties();
        for( UserAccount a : accounts.values() ) {
            String prefix = a.getID() + ".";
            props.setProperty( prefix + "type", a.getAccountType().name() );
            if( a.getDisplayName() != null ) {
                props.setProperty( prefix + "displayName", a.getDisplayName() );
            }
            props.setProperty( prefix + "active", String.valueOf( a.isActive() ) );
            props.setProperty( prefix + "lastAccess", String.valueOf( a.getLastAccess() ) );
            props.setProperty( prefix + "lastModified", String.valueOf( a.getLastModified() ) );
            for( Map.Entry<String, Object> e : a.getValues().entrySet() ) {
                props.setProperty( prefix + "field." + e.getKey(), String.valueOf( e.getValue() ) );
            }
            int n = 0;
            for( LoginSettings login : a.getLogins() ) {
                String lp = prefix + "login." + n++ + ".";
                props.setProperty( lp + "source", login.getLoginSource() );
                props.setProperty( lp + "id", login.getLoginID() );
                if( login.getPassword() != null ) {
                    props.setProperty( lp + "password", login.getPassword() );
                }
                if( login.getDisplayName() != null ) {
                    props.setProperty( lp + "displayName", login.getDisplayName() );
                }
            }
        }
        try {
            StringWriter out = new StringWriter();
            props.store( out, null );
            List<String> lines = new ArrayList<>( Arrays.asList( out.toString().split( "\\R" ) ) );
            lines.removeIf( line -> line.startsWith( "#" ) );
            Collections.sort( lines );
            lines.add( 0, "# User accounts of the host stand-in. Keys start with the account id." );
            folder.mkdirs();
            Files.write( new File( folder, "accounts.properties" ).toPath(), lines, StandardCharsets.UTF_8 );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }
}

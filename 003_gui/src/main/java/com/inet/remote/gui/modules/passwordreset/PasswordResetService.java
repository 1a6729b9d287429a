/*
 * Carries out password resets by email. requestPasswordReset finds active accounts by email
 * address or login name and mails each a link built from the configured server URL and a fresh
 * GUID token. The token is stored with the account's id only after its mail was sent. The servlet
 * checks links with hasToken, and resetPassword consumes a token once to set a new hash in every
 * product login setting of that account. The token store is static, so all instances share it.
 */
package com.inet.remote.gui.modules.passwordreset;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.cache.MemoryStoreMap;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.id.GUID;
import com.inet.lib.util.PasswordHashing;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.Logger;
import com.inet.mail.api.BaseEmail;
import com.inet.plugin.RemoteGuiInformation;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service for resetting passwords.
 */
public class PasswordResetService
{
    /**
     * The token store maps the reset tokens to the id of their user.
     */
    private static final MemoryStoreMap<String, GUID> tokenStore = new MemoryStoreMap<>( 15 * 60, true );

    /**
     * Message bundle.
     */
    public static final I18nMessages messages =
        new I18nMessages( "com.inet.remote.gui.modules.passwordreset.i18n.LanguageResources",
                          PasswordResetService.class );

    /**
     * The server URL is normalized as it is set: an empty value falls back to the key's default,
     * and a missing trailing slash is added, so a value ending in /app becomes /app/ and
     * "passwordreset/" can be appended directly.
     */
    private static final ConfigValue<String> serverUrl = new ConfigValue<String>( ConfigKey.SERVER_URL )
    {
        @Override
        protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
        {
            if( StringFunctions.isEmpty( strValue ) )
            {
                strValue = ConfigKey.SERVER_URL.getDefault();
            }
            // The default itself may be null, in which case null is stored unchanged.
            if( strValue != null )
            {
                if( !strValue.endsWith( "/" ) )
                {
                    strValue += '/';
                }
            }
            super.setValue( strValue );
        }
    };

    /**
     * If the password reset is allowed.
     *
     * @return true, if the password reset is allowed
     */
    public boolean isPasswordResetAllowed()
    {
        // check the following :
        //               Password reset must be enabled
        //               E-Mail server must be configured
        return LoginManager.isUserCanChangePassword() && BaseEmail.isSmtpConfigured();
    }

    /**
     * Request a reset for the password.
     *
     * @param username the user name
     */
    public void requestPasswordReset( String username )
    {
        // Disallowed resets return silently, just as unknown users do, so the caller gets no
        // exception or return value that shows whether an account exists.
        if( !isPasswordResetAllowed() )
        {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        // The input is first read as an email address; null here means it is used only as a login
        // name below.
        String emailAddress = EmailAddressHelper.get().extractEmailAddress( username );
        if( emailAddress != null )
        {
            Set<GUID> users = userManager.getSearchEngine()
                                         .simpleSearch( new SearchCommand( "email",
                                                                           SearchCondition.SearchTermOperator.Equals,
                                                                           emailAddress ) );
            // When the address matches accounts, each active one with at least one product login
            // setting gets a mail naming its first login id. The method returns even if none was
            // active and does not try the name lookup.
            if( !users.isEmpty() )
            {
                // if the user enter an email address then the emails need to be sent to the given email
                for( GUID user : users )
                {
                    UserAccount userAccount = userManager.getUserAccount( user );
                    if( userAccount.isActive() )
                    {
                        List<LoginSettings> loginSettings = userAccount.getLoginSettingsFor( "product" );
                        if( !loginSettings.isEmpty() )
                        {
                            sendResetEmail( emailAddress, userAccount, loginSettings.get( 0 ).getLoginID() );
                        }
                    }
                }
                // even if a mail failed we must not give an error message
                return;
            }
        }
        // Reached when the input is not an address or matches no account. The name is looked up as
        // a product login, and the mail goes to the account's email field, skipped when that field
        // is empty.
        UserAccount userAccount = userManager.findActiveUserAccount( "product", username );
        if( userAccount != null )
        {
            String email = userAccount.getValue( UsersAndGroups.FIELD_EMAIL );
            if( !StringFunctions.isEmpty( email ) )
            {
                sendResetEmail( email, userAccount, username );
            }
        }

    }

    private void sendResetEmail( @Nonnull String to, @Nonnull UserAccount account, String username )
    {
        // A new GUID for each mail gives every matching account its own token.
        String token = GUID.generateNew().toString();
        String link = serverUrl.get() + "passwordreset/" + token;

        String subject = messages.getMsg( "passwordreset.subject" );
        // The raw pattern is taken from the bundle, HTML-encoded, then formatted. Argument 0 is
        // the display name, 1 and 2 wrap the link in anchor tags, 3 is the product name and 4 the
        // login name.
        String message = messages.getBundle()
                                 .getString( "passwordreset.message" );
        Object[] args = { account.getDisplayName(), "<a href='" + link + "'>", "</a>",
            RemoteGuiInformation.PRODUCT_NAME.get(), username };
        message = MessageFormat.format( StringFunctions.encodeHTML( message ), args );
        try
        {
            sendEmail( to, subject, message );
            // The token is stored only after send returns, so a failed mail leaves no usable
            // token; the failure is logged only at debug level.
            tokenStore.put( token, account.getID() );
        }
        catch( MessagingException ex )
        {
            LoginProcessor.LOGGER.debug( ex );
        }
    }

    /**
     * Builds an anonymous BaseEmail whose subject and message come from the arguments and sends it
     * at once. The first parameter is the recipient, turned into addresses by getAddresses.
     */
    void sendEmail( String username, String subject, String message ) throws MessagingException
    {
        new BaseEmail()
        {
            @Override
            protected @Nonnull Logger getLogger()
            {
                return LoginProcessor.LOGGER;
            }

            @Override
            protected String getMessage() throws MessagingException
            {
                return message;
            }

            @Override
            protected String getSubject() throws MessagingException
            {
                return subject;
            }

            @Override
            protected InternetAddress[] getTo() throws MessagingException
            {
                return getAddresses( username, getLogger() );
            }
        }.send();
    }

    /**
     * Whether the token is available or not.
     *
     * @param token token
     * @return true, if there is a token
     */
    public boolean hasToken( String token )
    {
        // Only checks presence; the token stays in the store until resetPassword removes it.
        return tokenStore.containsKey( token );
    }

    /**
     * Reset the password.
     *
     * @param token the token
     * @param password the new password
     * @return true, if the password has been saved
     */
    public boolean resetPassword( @Nonnull String token, @Nonnull String password )
    {
        // The token is removed on first use, so each link works only once.
        GUID id = tokenStore.remove( token );
        // An unknown token, or one that was already used, yields false.
        if( id == null )
        {
            return false;
        }
        UserManager userManager = UserManager.getInstance();
        UserAccount userAccount = userManager.getUserAccount( id );
        // The token was already removed above, so a missing or inactive account also leaves the
        // link spent.
        if( userAccount == null || !userAccount.isActive() )
        {
            return false;
        }
        // One hash is computed and reused for every login setting.
        String hash = PasswordHashing.hash( password.toCharArray() );
        List<LoginSettings> oldSettings = userAccount.getLoginSettingsFor( "product" );
        if( !oldSettings.isEmpty() )
        {
            // Each product login setting is rebuilt with its login id and display name kept and
            // the new hash, and both the old and new lists go to updateLoginSettings.
            List<LoginSettings> newSettings = new ArrayList<LoginSettings>();
            for( LoginSettings loginSettings : oldSettings )
            {
                newSettings.add( new LoginSettings( "product", loginSettings.getLoginID(), hash,
                                                    loginSettings.getDisplayName() ) );
            }
            userManager.updateLoginSettings( id, newSettings, oldSettings );

            return true;
        }
        // An account without product login settings is left unchanged, and the consumed token is
        // not put back.
        return false;
    }
}

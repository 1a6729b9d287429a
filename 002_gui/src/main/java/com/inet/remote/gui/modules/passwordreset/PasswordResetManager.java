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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * This Manager is used to manage requesting and then accepting password resets.
 */
public class PasswordResetManager {

    /**
     * Reset tokens map to account IDs and are kept only in memory, so a restart drops all open
     * tokens. The constructor arguments, 900 and true, presumably set how long a token lives.
     */
    private static final MemoryStoreMap<String, GUID> resetTokens = new MemoryStoreMap<>(900, true);

    /**
     * Message Handler for this module
     */
    public static final I18nMessages MSG =
            new I18nMessages("com.inet.remote.gui.modules.passwordreset.i18n.LanguageResources",
                             PasswordResetManager.class);

    /**
     * The stored server URL always gets a trailing slash, so adding "passwordreset/" to it gives a
     * valid link.
     */
    private static final ConfigValue<String> serverUrl = new ConfigValue<String>(ConfigKey.SERVER_URL) {
        @Override
        protected void setValue(@Nullable String strValue) throws IllegalArgumentException
        {
            if (strValue != null && !strValue.endsWith("/")) {
                strValue = strValue + "/";
            }
            super.setValue(strValue);
        }
    };

    /**
     * Checks if password resets are possible
     *
     * @return <code>true</code> if password resets are possible
     */
    public boolean isResetAllowed() {
        // A reset needs both users that may change their password and a configured SMTP server,
        // because the link is sent only by mail.
        return LoginManager.isUserCanChangePassword() && BaseEmail.isSmtpConfigured();
    }

    /**
     * Sends a password reset link to all active users with the given email address, or else to the active user with
     * the given login name
     *
     * @param name name or email address of the user
     */
    public void requestResetByEmail(String name) {
        // When resets are not allowed the method returns without notice, so the caller cannot tell
        // this case from an unknown user.
        if (!isResetAllowed()) {
            return;
        }
        UserManager manager = UserManager.getInstance();
        String email = EmailAddressHelper.get().extractEmailAddress(name);
        if (email != null) {
            Set<GUID> accountIDs = manager.getSearchEngine()
                                          .simpleSearch(new SearchCommand("email", SearchCondition.SearchTermOperator.Equals,
                                                                          email));
            // When the input is an email address with at least one matching account, every active
            // account with a "product" login gets its own link, and the login name lookup below is
            // skipped.
            if (!accountIDs.isEmpty()) {
                for (GUID accountID : accountIDs) {
                    UserAccount account = manager.getUserAccount(accountID);
                    if (account.isActive()) {
                        List<LoginSettings> loginSettings = account.getLoginSettingsFor("product");
                        if (!loginSettings.isEmpty()) {
                            // Only the first "product" login ID of the account is named in the
                            // mail.
                            sendResetEmail(email, account, loginSettings.get(0).getLoginID());
                        }
                    }
                }
                return;
            }
        }

        // The input is tried as a login name when it holds no email address or no account matches
        // it.
        UserAccount account = manager.findActiveUserAccount("product", name);
        if (account != null) {
            String mail = (String)account.getValue(UsersAndGroups.FIELD_EMAIL);
            if (!StringFunctions.isEmpty(mail)) {
                sendResetEmail(mail, account, name);
            }
        }
    }

    /**
     * The token is stored only after the mail was sent; a failed send is logged at debug level and
     * leaves no usable token.
     */
    private void sendResetEmail(@Nonnull String email, @Nonnull UserAccount account, String loginName) {
        String uid = GUID.generateNew().toString();
        String url = serverUrl.get() + "passwordreset/" + uid;
        String subject = MSG.getMsg("passwordreset.subject");
        // The message text is HTML-encoded before formatting, so the link tags inserted as
        // arguments stay active markup.
        String message = MessageFormat.format(StringFunctions.encodeHTML(MSG.getBundle()
                                                                             .getString("passwordreset.message")),
                                              account.getDisplayName(), "<a href='" + url + "'>", "</a>",
                                              RemoteGuiInformation.PRODUCT_NAME.get(), loginName);
        try {
            sendEmail(email, subject, message);
            resetTokens.put(uid, account.getID());
        } catch (MessagingException e) {
            LoginProcessor.LOGGER.debug(e);
        }
    }

    /**
     * Create an E-Mail and send it.
     * 
     * @param email the email address to send to
     * @param subject the email subject
     * @param message the email message
     * @throws MessagingException if sending fails
     */
    void sendEmail(String email, String subject, String message) throws MessagingException {
        // The mail is sent to the given address through an anonymous BaseEmail; sending errors are
        // passed on to the caller.
        new BaseEmail() {

            @Nonnull
            protected Logger getLogger() {
                return LoginProcessor.LOGGER;
            }

            protected String getMessage() throws MessagingException {
                return message;
            }

            protected String getSubject() throws MessagingException {
                return subject;
            }

            protected InternetAddress[] getTo() throws MessagingException {
                return getAddresses(email, getLogger());
            }
        }.send();
    }

    /**
     * tests if the given token is valid
     *
     * @param token to test
     * @return <code>true</code> if the token is valid
     */
    public boolean isTokenValid(String token) {
        // A token is valid as long as it is stored, that is until it is used or removed from the
        // store.
        return resetTokens.containsKey(token);
    }

    /**
     * Reset the password for the user with the given token
     *
     * @param token is a valid token
     * @param password new password
     * @return <code>true</code> if the password was reset. If this is <code>false</code> the user is not known or the
     *         token is invalid.
     */
    public boolean resetPassword(@Nonnull String token, @Nonnull String password) {
        GUID guid = resetTokens.get(token);
        if (guid == null) {
            return false;
        }
        UserManager manager = UserManager.getInstance();
        UserAccount userAccount = manager.getUserAccount(guid);
        // A token of a deleted or deactivated account cannot be used; the token is left in the
        // store.
        if (userAccount == null || !userAccount.isActive()) {
            return false;
        }
        String hash = PasswordHashing.hash(password.toCharArray());
        List<LoginSettings> loginSettingsList = userAccount.getLoginSettingsFor("product");
        if (loginSettingsList.isEmpty()) {
            return false;
        }
        List<LoginSettings> newLoginSettingsList = new ArrayList<>();
        // Every "product" login of the account gets the same new hash, while login ID and display
        // name are kept.
        for (LoginSettings settings : loginSettingsList) {
            newLoginSettingsList.add(new LoginSettings("product", settings.getLoginID(), hash, settings.getDisplayName()));
        }
        manager.updateLoginSettings(guid, newLoginSettingsList, loginSettingsList);
        // The token is removed only after a successful update, so each link sets a password just
        // once.
        resetTokens.remove(token);
        return true;
    }

}

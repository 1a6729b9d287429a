/*
 * Stand-in for the host platform's e-mail base class. There is no mail server unless one is
 * configured with the system property "host.smtp.host" (and "host.smtp.port", default 25);
 * without it isSmtpConfigured() is false and send() fails.
 */
package com.inet.mail.api;

import java.util.Properties;

import javax.annotation.Nonnull;

import com.inet.logging.Logger;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public abstract class BaseEmail {

    /**
     * @return true if an SMTP server is configured
     */
    public static boolean isSmtpConfigured() {
        String host = System.getProperty( "host.smtp.host" );
        return host != null && !host.isEmpty();
    }

    @Nonnull
    protected abstract Logger getLogger();

    /**
     * @return the HTML body
     * @throws MessagingException if it cannot be created
     */
    protected abstract String getMessage() throws MessagingException;

    /**
     * @return the subject
     * @throws MessagingException if it cannot be created
     */
    protected abstract String getSubject() throws MessagingException;

    /**
     * @return the recipients
     * @throws MessagingException if they cannot be created
     */
    protected abstract InternetAddress[] getTo() throws MessagingException;

    /**
     * @param addresses comma separated e-mail addresses
     * @param logger the logger of the mail
     * @return the parsed addresses
     * @throws MessagingException if an address is invalid
     */
    protected InternetAddress[] getAddresses( String addresses, Logger logger ) throws MessagingException {
        return InternetAddress.parse( addresses );
    }

    /**
     * Sends the mail through the configured SMTP server.
     * @throws MessagingException if no server is configured or sending fails
     */
    public void send() throws MessagingException {
        if( !isSmtpConfigured() ) {
            throw new MessagingException( "No SMTP server is configured." );
        }
        Properties props = new Properties();
        props.put( "mail.smtp.host", System.getProperty( "host.smtp.host" ) );
        props.put( "mail.smtp.port", System.getProperty( "host.smtp.port", "25" ) );
        MimeMessage message = new MimeMessage( Session.getInstance( props ) );
        message.setFrom( new InternetAddress( System.getProperty( "host.smtp.from", "noreply@localhost" ) ) );
        message.setRecipients( MimeMessage.RecipientType.TO, getTo() );
        message.setSubject( getSubject(), "UTF-8" );
        message.setText( getMessage(), "UTF-8", "html" );
        Transport.send( message );
    }
}

/*
 * Stand-in for the host platform's e-mail base class. With the system property "host.smtp.host"
 * (and "host.smtp.port", default 25; sender "host.smtp.from") a mail goes out through that SMTP
 * server; without it each mail is written as one .eml file into <host.data>/mail/. Either way the
 * host can send mail, so isSmtpConfigured() is true.
 */
package com.inet.mail.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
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
     * @return true: mails go to the SMTP server or into the mail folder
     */
    public static boolean isSmtpConfigured() {
        return true;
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
     * Sends the mail through the SMTP server "host.smtp.host", or writes it into the mail folder
     * if none is set.
     * @throws MessagingException if sending or writing fails
     */
    public void send() throws MessagingException {
        String host = System.getProperty( "host.smtp.host" );
        Properties props = new Properties();
        if( host != null && !host.isEmpty() ) {
            props.put( "mail.smtp.host", host );
            props.put( "mail.smtp.port", System.getProperty( "host.smtp.port", "25" ) );
        }
        MimeMessage message = new MimeMessage( Session.getInstance( props ) );
        message.setFrom( new InternetAddress( System.getProperty( "host.smtp.from", "noreply@localhost" ) ) );
        message.setRecipients( MimeMessage.RecipientType.TO, getTo() );
        message.setSubject( getSubject(), "UTF-8" );
        message.setText( getMessage(), "UTF-8", "html" );
        if( props.isEmpty() ) {
            File folder = new File( System.getProperty( "host.data", "data" ), "mail" );
            try {
                Files.createDirectories( folder.toPath() );
                File file = File.createTempFile( System.currentTimeMillis() + "-", ".eml", folder );
                try( OutputStream out = new FileOutputStream( file ) ) {
                    message.saveChanges();
                    message.writeTo( out );
                }
                getLogger().info( "mail written to " + file );
            } catch( IOException e ) {
                throw new MessagingException( "The mail could not be written.", e );
            }
        } else {
            Transport.send( message );
        }
    }
}

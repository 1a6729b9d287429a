/*
 * Holds the admin master password as a salted SHA-256 hash, which can come from two sources: a
 * "value:salt" Base64 string in the configuration under MASTER_PASSWORD, and the encryptedvalue
 * and encryptedsalt attributes of a remotelogin.xml file. getLoginData locates that file, then the
 * constructor parses it and reads the configuration hash. checkPassword tries the configuration
 * hash first and then the file hash. setPassword hashes a new password with a fresh 20-byte salt
 * and writes it both to the configuration and to the file, keeping a backup while writing.
 */
package com.inet.remote.gui.masterpassword;

import com.inet.authentication.LoginProcessor;
import com.inet.classloader.BaseLocator;
import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.util.Encryption;
import com.inet.lib.util.IOFunctions;
import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.fs.ResourceFile;
import com.inet.shared.servlet.ServletUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All internal password handling code
 *
 */
public class LoginData implements Serializable {

    /**
     * Decodes the configuration entry into the same two-element hash and salt array that
     * decodeStoredPassword returns; it is used only when no explicit Configuration was passed.
     */
    private static final ConfigValue<byte[][]> masterPasswordValue;
    static {
        masterPasswordValue = new ConfigValue<byte[][]>( ConfigKey.MASTER_PASSWORD ) {

            @Override
            protected byte[][] convert( @Nonnull String value ) throws IllegalArgumentException {
                return decodeStoredPassword( value );
            }
        };
    }

    private byte[] encryptedValue;

    private byte[] encryptedSalt;

    /**
     * Index 0 is the digest and index 1 the salt, as split from the stored "digest:salt" string.
     * It is null when nothing is stored or the entry cannot be decoded.
     */
    private byte[][] passwordHashes;

    /**
     * Directory that receives remotelogin.xml and its backup. It is null when it could not be
     * derived from the file URL, and in that case new File(null, name) resolves against the
     * working directory.
     */
    private final File installDir;

    @Nullable
    private final Configuration configuration;

    /**
     * Shared across instances. It lets the password file location be logged once, and setPassword
     * turns it back on so that the next lookup logs the location again.
     */
    private static boolean logPending = true;

    LoginData( URL passwordFileURL, File installDir, @Nullable Configuration configuration ) {
        this.installDir = installDir;
        this.configuration = configuration;
        // The file is parsed before the configuration hash is read. A plain "value" attribute
        // triggers setPassword, which stores the new hash in the configuration, and for an
        // explicit configuration that value is picked up just below.
        loadPasswordFile( passwordFileURL );
        if( configuration == null ) {
            passwordHashes = masterPasswordValue.get();
        } else {
            passwordHashes = decodeStoredPassword( configuration.get( ConfigKey.MASTER_PASSWORD ) );
        }
    }

    @Nullable
    private static byte[][] decodeStoredPassword( @Nullable String stored ) {
        if( stored == null ) {
            return null;
        }
        // Splits at the first colon only. For example, "AAA=:BBB=" gives the digest from "AAA="
        // and the salt from "BBB=". A string without a colon, or with invalid Base64, yields null.
        String[] lst = stored.split( ":", 2 );
        if( lst.length == 2 ) {
            try {
                byte[][] data = new byte[2][];
                data[0] = Base64.getDecoder().decode( lst[0] );
                data[1] = Base64.getDecoder().decode( lst[1] );
                return data;
            } catch( Exception ex ) {
                LoginProcessor.LOGGER.error( ex );
            }
        }
        return null;
    }

    /**
     * Loads the password from the password file
     *
     * @param passwordFileURL URL of the file with the password
     */
    private void loadPasswordFile( URL passwordFileURL ) {
        if( passwordFileURL != null ) {
            InputStream is = null;
            try {
                // The parser comes from LoaderUtils rather than a plain
                // DocumentBuilderFactory.newInstance().
                DocumentBuilderFactory factory = LoaderUtils.newDocumentBuilderFactory();
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();

                is = passwordFileURL.openStream();
                Document document = documentBuilder.parse( is );

                Element elem = document.getDocumentElement();

                NodeList list = elem.getElementsByTagName( "password" );
                // Only the first password element anywhere in the document is read; further ones
                // are ignored.
                Node node = list.item( 0 );
                if( node != null ) {
                    NamedNodeMap attributes = node.getAttributes();

                    if( attributes != null ) {
                        for( int i = 0; i < attributes.getLength(); i++ ) {
                            Node item = attributes.item( i );
                            // Attribute names are matched case-insensitively, and values are
                            // trimmed before Base64 decoding.
                            if( item.getNodeName().equalsIgnoreCase( "encryptedvalue" ) ) {
                                encryptedValue = Base64.getDecoder().decode( item.getNodeValue().trim() );
                            }
                            if( item.getNodeName().equalsIgnoreCase( "encryptedsalt" ) ) {
                                encryptedSalt = Base64.getDecoder().decode( item.getNodeValue().trim() );
                            }
                            if( item.getNodeName().equalsIgnoreCase( "value" ) ) {
                                String value = item.getNodeValue().trim();
                                // A "value" attribute holds a password that Encryption can
                                // decrypt. It is rehashed through setPassword, which rewrites the
                                // file in the hashed encryptedvalue and encryptedsalt form.
                                setPassword( Encryption.decrypt( value ) );
                            }
                        }
                    }
                }
            } catch( ParserConfigurationException e ) {
                // Parse and IO failures are only logged, which leaves the file-based hash fields
                // unset so that isPasswordSet may report false.
                WebUserInfo.LOGGER.error( e );
            } catch( SAXException e ) {
                WebUserInfo.LOGGER.error( e );
            } catch( IOException e ) {
                WebUserInfo.LOGGER.error( e );
            } finally {
                if( is != null ) {
                    try {
                        is.close();
                    } catch( IOException e ) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Check if a password is already set.
     *
     * @return true if a password is already set.
     */
    public boolean isPasswordSet() {
        // A decoded configuration hash alone is enough. Otherwise both the file digest and the
        // file salt must be non-empty.
        if( passwordHashes != null ) {
            return true;
        }
        if( encryptedValue == null || encryptedValue.length == 0 ) {
            return false;
        }
        if( encryptedSalt == null || encryptedSalt.length == 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Sets the admin password in the encoded form as file. If the password is null or empty the file is deleted and
     * the password is removed from the configuration.
     *
     * @param password the admin password or null
     * @return null or a occurred Exception
     */
    public Exception setPassword( String password ) {
        // check valid password
        if( password == null || password.length() == 0 ) {
            // An empty password clears the file-based fields, deletes remotelogin.xml and removes
            // the configuration entry by putting null; passwordHashes in this instance keeps its
            // value.
            encryptedSalt = null;
            encryptedValue = null;
            File remoteloginFile = new File( installDir, "remotelogin.xml" );
            remoteloginFile.delete();
            // Uses the configuration given to the constructor, or the manager's current one when
            // none was given; saveLoginFile follows the same rule.
            Configuration conf = this.configuration == null ? ConfigurationManager.getInstance().getCurrent() : this.configuration;
            conf.put( ConfigKey.MASTER_PASSWORD.getKey(), null );
            return null;
        }
        // compute encrypted value
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[20];
        random.nextBytes( salt );

        MessageDigest md;
        try {
            md = MessageDigest.getInstance( "SHA-256" );
        } catch( NoSuchAlgorithmException e ) {
            WebUserInfo.LOGGER.error( e );
            return e;
        }
        md.reset();
        // The salt is fed to the digest before the UTF-8 password bytes. checkPassword must repeat
        // this exact order, or no stored hash would ever match.
        md.update( salt );
        byte[] digest = md.digest( password.getBytes( StandardCharsets.UTF_8 ) );

        // set value and save files
        encryptedSalt = salt;
        encryptedValue = digest;
        // Re-enables the location log for the next getLoginData call once the new file has been
        // written.
        logPending = true;
        return saveLoginFile();
    }

    /**
     * Check the password.
     *
     * @param password to check
     * @return true if password is correct
     */
    boolean checkPassword( String password ) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance( "SHA-256" );
        } catch( NoSuchAlgorithmException e ) {
            WebUserInfo.LOGGER.error( e );
            return false;
        }

        // check against the hash from the configuration
        if( passwordHashes != null ) {
            md.reset();
            md.update( passwordHashes[1] );
            byte[] digest = md.digest( password.getBytes( StandardCharsets.UTF_8 ) );
            if( Arrays.equals( digest, passwordHashes[0] ) ) {
                return true;
            }
        }

        // check against the hash from the password file
        if( encryptedSalt != null && encryptedValue != null ) {
            md.reset();
            md.update( encryptedSalt );
            byte[] digest = md.digest( password.getBytes( StandardCharsets.UTF_8 ) );
            return Arrays.equals( digest, encryptedValue );
        }

        return false;
    }

    /**
     * Save the password.
     */
    private Exception saveLoginFile() {
        File passwordFile = new File( installDir, "remotelogin.xml" );
        File passwordLogOldBackupFileOriginal = new File( installDir, "remotelogin.xml.backup" );
        // An existing file is moved to remotelogin.xml.backup first. If the rename fails, nothing
        // is written and the IOException is returned.
        if( passwordFile.exists() ) {
            if( !passwordFile.renameTo( passwordLogOldBackupFileOriginal ) ) {
                return new IOException( "Creating backup failed" );
            } else {
                passwordFile = new File( installDir, "remotelogin.xml" );
            }
        }
        if( WebUserInfo.LOGGER.isInfo() ) {
            WebUserInfo.LOGGER.info( "Saving remotelogin.xml at " + passwordFile.getAbsolutePath() );
        }

        String eV = Base64.getEncoder().encodeToString( encryptedValue );
        String eS = Base64.getEncoder().encodeToString( encryptedSalt );

        Configuration conf = this.configuration == null ? ConfigurationManager.getInstance().getCurrent() : this.configuration;
        // The configuration is updated before the file is written, in the same "digest:salt" form
        // that decodeStoredPassword reads back.
        conf.put( ConfigKey.MASTER_PASSWORD.getKey(), eV + ':' + eS );

        PrintWriter out = null;
        boolean resetData = false;
        try {
            FileOutputStream stream = new FileOutputStream( passwordFile );
            UTF8StreamWriter writer = new UTF8StreamWriter( stream );
            out = new PrintWriter( writer, true );

            // Writes the same element and attribute names that loadPasswordFile looks for, so the
            // file round-trips.
            out.print( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
            out.print( "<remoteinterface>\n" );
            out.print( "\t<" );
            out.print( "password" );
            out.print( " encryptedvalue=\"" );
            out.print( eV );
            out.print( "\" encryptedsalt=\"" );
            out.print( eS );
            out.print( "\" " );
            out.print( "/>\n" );
            out.print( "</remoteinterface>" );
            out.close();
        } catch( Exception e ) {
            resetData = true;
            WebUserInfo.LOGGER.error( e );
            return e;
        } finally {
            if( out != null ) {
                out.close();
            }
            // On a write failure, the partial file is removed and the backup is renamed back to
            // remotelogin.xml.
            if( resetData ) {
                if( passwordFile.exists() ) {
                    passwordFile.delete();
                }
                if( passwordLogOldBackupFileOriginal.exists() ) {
                    passwordLogOldBackupFileOriginal.renameTo( passwordFile );
                }
            }
        }
        // No problem
        if( passwordLogOldBackupFileOriginal.exists() ) {
            passwordLogOldBackupFileOriginal.delete();
        }
        return null;
    }

    /**
     * Return a full initialized LoginData with search location and content.
     *
     * @return the LoginData instance
     */
    public static LoginData getLoginData() {
        return getLoginData( null );
    }

    /**
     * Return a full initialized LoginData with search location and content.
     *
     * @param configuration the configuration to use, or null for the current configuration
     * @return the LoginData instance
     */
    public static LoginData getLoginData( @Nullable Configuration configuration ) {
        URL passwordUrl = null;
        try {
            // Logging happens only while logPending is set, so repeated lookups stay quiet until
            // setPassword sets it again.
            passwordUrl = findPasswordUrl();
            if( logPending ) {
                logPending = false;
                if( WebUserInfo.LOGGER.isInfo() ) {
                    if( passwordUrl == null ) {
                        WebUserInfo.LOGGER.info( "No remotelogin.xml found." );
                    } else {
                        WebUserInfo.LOGGER.info( "Reading remotelogin.xml from: " + passwordUrl.toExternalForm() );
                    }
                }
            }
        } catch( MalformedURLException ex ) {
            // ignore
        }

        File installDir = null;
        try {
            // The install directory is the parent of the found file. If no file was found or the
            // URL cannot be turned into a File, the exception is swallowed and installDir stays
            // null.
            installDir = IOFunctions.getFile( passwordUrl ).getParentFile();
        } catch( Exception ex ) {
            // ignore
        }
        return new LoginData( passwordUrl, installDir, configuration );
    }

    /**
     * Search order: remotelogin.xml in the working directory, then in the base directory when that
     * is file-based, then the servlet context resource "/remotelogin.xml". It returns null when
     * there is no servlet context.
     */
    private static URL findPasswordUrl() throws MalformedURLException {
        File passwordFile = new File( "remotelogin.xml" );
        boolean exists = false;
        try {
            exists = passwordFile.exists();
        } catch( Exception e ) {
            // ignore
        }
        if( !exists ) {
            ResourceFile baseDirectory = BaseLocator.getBaseDirectory();
            // A non-file base directory gives a null parent, so the second check looks at the same
            // relative path as the first.
            File parentDir = baseDirectory instanceof FileResourceFile ? ((FileResourceFile)baseDirectory).getFile() : null;
            passwordFile = new File( parentDir, "remotelogin.xml" );
            if( logPending ) {
                if( WebUserInfo.LOGGER.isInfo() ) {
                    WebUserInfo.LOGGER.info( "baseDirectory: " + (parentDir == null ? "null" : parentDir.getAbsolutePath()) );
                }
            }
            try {
                exists = passwordFile.exists();
            } catch( Exception e ) {
                // ignore
            }
        }
        if( !exists ) {
            return ServletUtils.getServletContext() != null ? ServletUtils.getServletContext().getResource( "/remotelogin.xml" ) : null;
        }
        return passwordFile.toURI().toURL();
    }

}

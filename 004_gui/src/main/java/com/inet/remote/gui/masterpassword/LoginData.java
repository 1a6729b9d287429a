/*
 * Keeps the master password as a salted SHA-256 hash and checks passwords against it. Two stores
 * exist side by side: the password element of a remotelogin.xml file, read in the constructor into
 * encryptedValue and encryptedSalt, and the ConfigKey.MASTER_PASSWORD value, parsed into
 * storedHashes from two Base64 parts joined by a colon. checkPassword accepts a password that
 * matches either store. setPassword either resets the file fields and deletes the file, or hashes
 * the new password with a fresh salt and writes it to both the XML file and the configuration
 * through saveFile. getLoginData locates the file in the working directory, then the base
 * directory, then the servlet context.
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoginData implements Serializable {

    // the stored master password hash and salt from the configuration
    private static final ConfigValue<byte[][]> masterPasswordValue = new ConfigValue<byte[][]>(ConfigKey.MASTER_PASSWORD) {

        // Both parsing paths end in parseStoredPassword, which catches decoding errors and returns
        // null instead of throwing.
        protected byte[][] parseValue(@Nonnull String value) throws IllegalArgumentException {
            return parseStoredPassword(value);
        }

        @Override
        protected byte[][] convert(@Nonnull String type) throws IllegalArgumentException {
            return parseValue(type);
        }

    };

    /**
     * SHA-256 digest of the salt followed by the UTF-8 password bytes, as read from or written to
     * the XML file.
     */
    private byte[] encryptedValue;

    /**
     * Random 20 bytes when set by setPassword; whatever length Base64 decoding gives when read
     * from the file.
     */
    private byte[] encryptedSalt;

    /**
     * Index 0 is the hash and index 1 the salt, matching the hash:salt order saveFile writes to
     * the configuration; null when the configuration has no usable value.
     */
    private byte[][] storedHashes;

    /**
     * Parent directory of the located file, or null; File(null, name) then resolves
     * remotelogin.xml against the working directory.
     */
    private final File installDir;

    /**
     * When null, the current configuration from ConfigurationManager is read and written instead.
     */
    @Nullable
    private final Configuration config;

    /**
     * Static and shared by all instances, so the file location is logged only once until
     * setPassword re-arms it after a change.
     */
    private static boolean logPending = true;

    LoginData(URL passwordFileURL, File installDir, @Nullable Configuration config) {
        // Assigned before loading because a value attribute in the file calls setPassword, which
        // needs installDir and config to save.
        this.installDir = installDir;
        this.config = config;
        // Must run before storedHashes is read: a rewrite triggered while loading puts the new
        // hash:salt into the configuration, so the line below already sees it.
        loadFromUrl(passwordFileURL);
        storedHashes = config == null ? masterPasswordValue.get() : parseStoredPassword(config.get(ConfigKey.MASTER_PASSWORD));
    }

    /**
     * Parses the value of {@link ConfigKey#MASTER_PASSWORD}.
     *
     * @param value the value to parse
     * @return the hashes or null
     */
    @Nullable
    private static byte[][] parseStoredPassword(@Nullable String value) {
        if (value == null) {
            return null;
        }
        // A limit of 2 splits only at the first colon, so hashPart:saltPart gives two parts; a
        // value with no colon gives one part and null.
        String[] hashes = value.split(":", 2);
        if(hashes.length == 2) {
            try {
                byte[][] hashBytes = new byte[2][];
                hashBytes[0] = Base64.getDecoder().decode(hashes[0]);
                hashBytes[1] = Base64.getDecoder().decode(hashes[1]);
                return hashBytes;
            } catch (Exception e) {
                LoginProcessor.LOGGER.error(e);
            }
        }
        return null;
    }

    /**
     * Load the passwort-Hash from the given URL (xml-File).
     *
     * @param url URL to load.
     */
    private void loadFromUrl(URL url) {
        if(url != null) {
            InputStream in = null;
            try {
                DocumentBuilder dbFactory = LoaderUtils.newDocumentBuilderFactory().newDocumentBuilder();
                in = url.openStream();
                Document doc = dbFactory.parse(in);
                Element root = doc.getDocumentElement();

                // Only the first password element is used; its attribute names are matched
                // ignoring case.
                NodeList nodes = root.getElementsByTagName("password");
                Node pwNode = nodes.item(0);
                if (pwNode != null) {
                    NamedNodeMap attr = pwNode.getAttributes();
                    if (attr != null) {
                        for (int i = 0; i < attr.getLength(); i++) {
                            Node node = attr.item(i);
                            if (node.getNodeName().equalsIgnoreCase("encryptedvalue")) {
                                encryptedValue = Base64.getDecoder().decode(node.getNodeValue().trim());
                            }
                            if (node.getNodeName().equalsIgnoreCase("encryptedsalt")) {
                                encryptedSalt = Base64.getDecoder().decode(node.getNodeValue().trim());
                            }
                            if (node.getNodeName().equalsIgnoreCase("value")) {
                                // A value attribute is passed through Encryption.decrypt and
                                // re-stored via setPassword, which writes the file again in the
                                // hashed format.
                                setPassword(Encryption.decrypt(node.getNodeValue().trim()));
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException ex) {
                MasterPasswordLoginProcessor.LOGGER.error(ex);
            } catch (SAXException ex) {
                MasterPasswordLoginProcessor.LOGGER.error(ex);
            } catch (IOException ex) {
                MasterPasswordLoginProcessor.LOGGER.error(ex);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns if a password is set.
     *
     * @return true a password is set.
     */
    public boolean isPasswordSet() {
        // Either store alone is enough; an empty hash or salt read from the file does not count.
        if (storedHashes != null) {
            return true;
        }
        if (encryptedValue != null && encryptedValue.length > 0 && encryptedSalt != null && encryptedSalt.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Changes the password and saves it automatically in the designated xml-File. If the password is "", the file is deleted.
     *
     * @param password the new password.
     * @return an exception on error
     */
    public Exception setPassword(String password) {
        // Null and empty both reset the file fields, delete remotelogin.xml and store null under
        // the configuration key; storedHashes on this object is left as it was.
        if (password == null || password.length() == 0) {
            encryptedSalt = null;
            encryptedValue = null;
            new File(installDir, "remotelogin.xml").delete();
            Configuration config = this.config == null ? ConfigurationManager.getInstance().getCurrent() : this.config;
            config.put(ConfigKey.MASTER_PASSWORD.getKey(), null);
        } else {
            SecureRandom rand = new SecureRandom();
            // A fresh salt on each call gives the same password a different stored hash every
            // time.
            byte[] salt = new byte[20];
            rand.nextBytes(salt);
            MessageDigest hash;
            try {
                hash = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
                MasterPasswordLoginProcessor.LOGGER.error(ex);
                return ex;
            }
            hash.reset();
            // The salt goes into the digest before the password, so checkPassword must feed salt
            // and password in this same order to reproduce the hash.
            hash.update(salt);
            byte[] encryptedValue = hash.digest(password.getBytes(StandardCharsets.UTF_8));
            this.encryptedSalt = salt;
            this.encryptedValue = encryptedValue;
            // Re-arms the one-time location log for the next getLoginData call.
            logPending = true;

            // Null on success or the exception saveFile reports; the reset branch above always
            // returns null.
            return saveFile();
        }
        return null;
    }

    /**
     * Checks if the given password matches the stored hash.
     *
     * @param password the password to compare.
     * @return true if the passwords match.
     */
    boolean checkPassword(String password) {
        MessageDigest hash;
        try {
            hash = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            MasterPasswordLoginProcessor.LOGGER.error(ex);
            return false;
        }
        // The configuration hash is tried first, but a mismatch there still falls through to the
        // file hash, so a match with either store is accepted.
        if (storedHashes != null) {
            hash.reset();
            hash.update(storedHashes[1]);
            byte[] digest = hash.digest(password.getBytes(StandardCharsets.UTF_8));
            if (Arrays.equals(digest, storedHashes[0])) {
                return true;
            }
        }
        if (encryptedSalt != null && encryptedValue != null) {
            hash.reset();
            hash.update(encryptedSalt);
            byte[] encryptedPW = hash.digest(password.getBytes(StandardCharsets.UTF_8));
            return Arrays.equals(encryptedPW, encryptedValue);
        }
        return false;
    }

    /**
     * Saves the xml-file.
     *
     * @return an Exception if saving failed
     */
    private Exception saveFile() {
        // The existing file is renamed to a backup first so it can be put back if writing fails.
        File loginFile = new File(installDir, "remotelogin.xml");
        File backup = new File(installDir, "remotelogin.xml.backup");

        // keep a backup of the existing remotelogin.xml
        if (loginFile.exists()) {
            // When the rename fails, nothing is written and the configuration is not touched,
            // because this return comes before the try block.
            if (!loginFile.renameTo(backup)) {
                return new IOException("Creating backup failed");
            }
            loginFile = new File(installDir, "remotelogin.xml");
        }
        if (MasterPasswordLoginProcessor.LOGGER.isInfo()) {
            MasterPasswordLoginProcessor.LOGGER.info("Saving remotelogin.xml at " + loginFile.getAbsolutePath());
        }

        // Only reached from setPassword after both fields were assigned, so neither is null here.
        String oldEncrypted = Base64.getEncoder().encodeToString(encryptedValue);
        String oldSalt = Base64.getEncoder().encodeToString(encryptedSalt);
        Configuration config = this.config == null ? ConfigurationManager.getInstance().getCurrent() : this.config;

        PrintWriter out = null;
        boolean error = false;
        try {
            // The file receives the same Base64 hash and salt that the finally block stores in the
            // configuration as hash:salt.
            FileOutputStream fOut = new FileOutputStream(loginFile);
            UTF8StreamWriter ioWriter = new UTF8StreamWriter(fOut);
            out = new PrintWriter(ioWriter, true);

            out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.print("<remoteinterface>\n");
            out.print("\t<password");
            out.print(" encryptedvalue=\"");
            out.print(oldEncrypted);
            out.print("\" encryptedsalt=\"");
            out.print(oldSalt);
            out.print("\" ");
            out.print("/>\n");
            out.print("</remoteinterface>");

            out.close();
        } catch (Exception ex) {
            error = true;
            MasterPasswordLoginProcessor.LOGGER.error(ex);
            // Returning here still runs the finally block, where error being set restores the
            // backup.
            return ex;
        } finally {
            // Runs in the finally block, so the configuration gets the new value whether or not
            // the file write succeeded.
            config.put(ConfigKey.MASTER_PASSWORD.getKey(), oldEncrypted + ':' + oldSalt);

            if (out != null) {
                out.close();
            }

            if (error) {
                // On failure the partly written file is deleted and the backup is renamed back
                // into place.
                if (loginFile.exists()) {
                    loginFile.delete();
                }
                if (backup.exists()) {
                    backup.renameTo(loginFile);
                }
            }
        }

        // all is fine, so delete the backup
        if (backup.exists()) {
            // Reached only after a successful write, so the backup is no longer needed.
            backup.delete();
        }
        return null;
    }

    /**
     * Creates an Object with the data of the xml-file.
     *
     * @return an object with the current data in the xml-file
     */
    public static LoginData getLoginData() {
        return getLoginData(null);
    }

    /**
     * Creates an Object with the data of the xml-file.
     *
     * @param config optional the configuration which should be handled
     * @return an object with the current data in the xml-file
     */
    public static LoginData getLoginData(@Nullable Configuration config) {
        // read remotelogin.xml
        URL url = null;
        try {
            url = findPasswordUrl();
            // logPending is cleared before logging so later calls skip the location message.
            if ( logPending ) {
                logPending = false;
                if (MasterPasswordLoginProcessor.LOGGER.isInfo()) {
                    if (url == null) {
                        MasterPasswordLoginProcessor.LOGGER.info("No remotelogin.xml found.");
                    } else {
                        MasterPasswordLoginProcessor.LOGGER.info("Reading remotelogin.xml from: " + url.toExternalForm());
                    }
                }
            }
        } catch (MalformedURLException e) {
            // ignore
        }

        File installDir = null;
        try {
            // Any failure while turning the URL into a local file leaves installDir null.
            installDir = IOFunctions.getFile(url).getParentFile();
        } catch (Exception e) {
            // ignore
        }
        return new LoginData(url, installDir, config);
    }

    private static URL findPasswordUrl() throws MalformedURLException {
        // read password from the working directory.
        File loginFile = new File("remotelogin.xml");
        // Lookup order: working directory, then the base directory, then /remotelogin.xml from the
        // servlet context.
        boolean exists = false;
        try {
            exists = loginFile.exists();
        } catch (Exception e) {
            // ignore
        }
        if (!exists) {
            // read password from the base directory.
            ResourceFile baseDir = BaseLocator.getBaseDirectory();
            // A base directory that is not a FileResourceFile gives a null parent, so this second
            // check looks in the working directory again.
            File baseDirectory = baseDir instanceof FileResourceFile ? ((FileResourceFile)baseDir).getFile() : null;
            loginFile = new File(baseDirectory, "remotelogin.xml");
            if (logPending && MasterPasswordLoginProcessor.LOGGER.isInfo()) {
                MasterPasswordLoginProcessor.LOGGER.info("baseDirectory: " + (baseDirectory == null ? "null" : baseDirectory.getAbsolutePath()));
            }
            try {
                exists = loginFile.exists();
            } catch (Exception e) {
                // ignore
            }
            if (!exists) {
                // fall back to the resource of the servlet context
                if (ServletUtils.getServletContext() != null) {
                    // The servlet-context URL is returned as it is; file hits from the two
                    // directories are turned into file URLs below.
                    return ServletUtils.getServletContext().getResource("/remotelogin.xml");
                }
            }
        }
        // Null when neither directory has the file and there is no servlet context to ask.
        return exists ? loginFile.toURI().toURL() : null;
    }

}

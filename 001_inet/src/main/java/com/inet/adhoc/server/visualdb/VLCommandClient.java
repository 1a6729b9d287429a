package com.inet.adhoc.server.visualdb;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The commands of the visual database wizard of a remote client (request property "VL_CMD"), and
 * the reading of the passwords that the clients send.
 */
public class VLCommandClient {

    /**
     * The commands of a VLRequest.
     */
    public enum CommandType {
        /** Adds a table to the report. */
        addDBItem,
        /** Adds a data source to the report. */
        addDatasource,
        /** Adds a SQL expression field. */
        addSQLfield,
        /** Sets the joins of the report. */
        applyJoins,
        /** Changes the SQL of a command table. */
        changeCommand,
        /** Changes the name, alias or parameters of a table. */
        changeTablesource,
        /** Tells which data sources the server lacks. */
        checkDatasources,
        /** Checks the password of the report's data source. */
        checkPassword,
        /** Drops what the commands created on the server. */
        clean,
        /** Drops the engine of the session. */
        clearEngine,
        /** Turns a table into a SQL command. */
        convertToCommand,
        /** Copies a SQL expression field. */
        duplicateSQLfield,
        /** Tells whether a data source can be used. */
        enableDatasource,
        /** Lists the data sources of the server. */
        getAllDatasourceVOs,
        /** Sends the engine of the session. */
        getEngine,
        /** Names the formula expanders. */
        getExpanderClasses,
        /** Lists the columns of a table. */
        getFields,
        /** Lists the formula functions. */
        getMethodProvider,
        /** Gives the SQL of a command or SQL expression. */
        getSQL,
        /** Gives the tables and joins of the report. */
        getTablesAndJoins,
        /** Reads the tables of a data source again. */
        refreshDatasource,
        /** Reads the columns of a table again. */
        refreshTableSource,
        /** Removes a table. */
        removeDBItem,
        /** Removes a data source. */
        removeDatasource,
        /** Replaces the columns of the tables. */
        replaceColumns,
        /** Replaces a data source by one of the server. */
        replaceDatasource,
        /** Sets a password of the session. */
        setPassword,
        /** Changes a SQL expression field. */
        setSQLfield,
        /** Gives the SQL of the report. */
        showSQL
    }

    /** The key with which the clients encrypt passwords (AES). */
    private static final byte[] KEY = "CHANGE_ME_16BYTE".getBytes( Charset.defaultCharset() );

    /**
     * All members are static, so the class has no instances.
     */
    private VLCommandClient() {
    }

    /**
     * Reads a password as the clients send it: "E" and the hexadecimal digits of the AES-encrypted
     * password, or "N" and the plain password.
     * @param text the sent password
     * @return the password, null for null
     */
    public static String decrypt( String text ) {
        // Null comes back as null. Text that starts with neither "E" nor "N" comes back as given.
        // A leading "N" only loses that first character.
        if( text == null || !text.startsWith( "E" ) ) {
            return text == null || !text.startsWith( "N" ) ? text : text.substring( 1 );
        }
        // After the "E", every two hexadecimal digits make one byte: "E0A1B" gives 2 bytes, 0x0A
        // and 0x1B. An odd last digit is ignored.
        byte[] bytes = new byte[(text.length() - 1) / 2];
        for( int i = 0; i < bytes.length; i++ ) {
            // A character that is not a hexadecimal digit makes parseInt throw
            // NumberFormatException, which is not caught here.
            bytes[i] = (byte)Integer.parseInt( text.substring( 1 + 2 * i, 3 + 2 * i ), 16 );
        }
        try {
            // "AES" without a mode or padding uses the provider's defaults, so the clients must
            // encrypt with those same defaults.
            Cipher cipher = Cipher.getInstance( "AES" );
            cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( KEY, "AES" ) );
            // The decrypted bytes are read with the platform's default charset, the same charset
            // that turns KEY into bytes.
            return new String( cipher.doFinal( bytes ), Charset.defaultCharset() );
        } catch( java.security.GeneralSecurityException e ) {
            // A wrong key, a wrong length or bad padding reaches the caller as an unchecked
            // exception.
            throw new IllegalArgumentException( "The password cannot be decrypted.", e );
        }
    }
}

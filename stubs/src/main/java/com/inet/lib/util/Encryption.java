/*
 * Stand-in for the host platform's reversible encryption of stored secrets.
 * Here: decrypts AES/GCM text (Base64 of a 12 byte IV followed by the cipher text) with the host key,
 * which is the SHA-256 of the setting "host.encryption.key" (system property).
 */
package com.inet.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    /**
     * Decrypts a value that the host encrypted.
     * @param value the encrypted value
     * @return the plain text
     * @throws IllegalArgumentException if the value cannot be decrypted
     */
    public static String decrypt( String value ) {
        try {
            byte[] data = Base64.getDecoder().decode( value );
            byte[] key = MessageDigest.getInstance( "SHA-256" )
                                      .digest( System.getProperty( "host.encryption.key", "host" ).getBytes( StandardCharsets.UTF_8 ) );
            Cipher cipher = Cipher.getInstance( "AES/GCM/NoPadding" );
            cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( key, "AES" ), new GCMParameterSpec( 128, data, 0, 12 ) );
            return new String( cipher.doFinal( data, 12, data.length - 12 ), StandardCharsets.UTF_8 );
        } catch( GeneralSecurityException e ) {
            throw new IllegalArgumentException( e );
        }
    }
}

/*
 * Stand-in for the host platform's password hashing.
 * Here: salted PBKDF2 (HmacSHA256), written as "pbkdf2$<iterations>$<salt>$<hash>" with Base64 parts.
 */
package com.inet.lib.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordHashing {

    private static final String PREFIX = "pbkdf2";

    private static final int ITERATIONS = 30000;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Hashes a password with a new random salt.
     * @param password the password
     * @return the hash with its salt and iteration count
     */
    public static String hash( char[] password ) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes( salt );
        Base64.Encoder enc = Base64.getEncoder();
        return PREFIX + '$' + ITERATIONS + '$' + enc.encodeToString( salt ) + '$'
            + enc.encodeToString( pbkdf2( password, salt, ITERATIONS ) );
    }

    /**
     * Checks a password against a hash made by {@link #hash(char[])}.
     * @param password the password
     * @param hash the stored hash, may be null
     * @return true if the password matches
     */
    public static boolean verify( char[] password, String hash ) {
        if( hash == null ) {
            return false;
        }
        String[] parts = hash.split( "\\$" );
        if( parts.length != 4 || !PREFIX.equals( parts[0] ) ) {
            return false;
        }
        try {
            byte[] salt = Base64.getDecoder().decode( parts[2] );
            byte[] expected = Base64.getDecoder().decode( parts[3] );
            return MessageDigest.isEqual( expected, pbkdf2( password, salt, Integer.parseInt( parts[1] ) ) );
        } catch( IllegalArgumentException e ) {
            return false;
        }
    }

    private static byte[] pbkdf2( char[] password, byte[] salt, int iterations ) {
        try {
            PBEKeySpec spec = new PBEKeySpec( password, salt, iterations, 256 );
            return SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256" ).generateSecret( spec ).getEncoded();
        } catch( GeneralSecurityException e ) {
            throw new IllegalStateException( e );
        }
    }
}

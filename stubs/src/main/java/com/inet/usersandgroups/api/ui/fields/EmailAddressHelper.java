/*
 * Stand-in for the host platform's email address helper.
 * Here: picks valid email addresses out of user input and address lists.
 */
package com.inet.usersandgroups.api.ui.fields;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class EmailAddressHelper {

    private static final EmailAddressHelper INSTANCE = new EmailAddressHelper();

    private static final Pattern ADDRESS = Pattern.compile( "[^\\s@<>,;\"]+@[^\\s@<>,;\"]+" );

    private static final Pattern NAMED_ADDRESS = Pattern.compile( "[^<>]*<([^<>]+)>" );

    public static EmailAddressHelper get() {
        return INSTANCE;
    }

    /**
     * Returns the address if the input is one email address, either plain or as "Name &lt;address&gt;".
     * @param input the input
     * @return the address or null
     */
    @Nullable
    public String extractEmailAddress( @Nullable String input ) {
        if( input == null ) {
            return null;
        }
        String text = input.trim();
        Matcher named = NAMED_ADDRESS.matcher( text );
        if( named.matches() ) {
            text = named.group( 1 ).trim();
        }
        return ADDRESS.matcher( text ).matches() ? text : null;
    }

    /**
     * @param addresses addresses separated by comma, semicolon or blanks
     * @return the first valid address or null
     */
    @Nullable
    public String getFirstEmailAddress( @Nullable String addresses ) {
        if( addresses == null ) {
            return null;
        }
        for( String part : addresses.split( "[,;]" ) ) {
            String address = extractEmailAddress( part );
            if( address != null ) {
                return address;
            }
        }
        return null;
    }
}

package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;
import com.inet.authentication.base.LoginManager;

/**
 * Verifies that the character sequence is not a reserved name.
 */
@InternalApi
public class NameInputVerifier
    implements InputDialog.InputVerifier
{

    private String[] restrictedNames = null;

    private String message;

    private final boolean normalizeNames;

    /**
     * create a new instance of NameInputVerifier.
     *
     * @param restrictedNames the not allowed names
     * @param message the message to use on error
     * @param normalizeNames normalize the slashes of both the restricted names and the input before comparing
     */
    public NameInputVerifier( String[] restrictedNames, String message, boolean normalizeNames )
    {
        this.restrictedNames = restrictedNames;
        this.message = message;
        this.normalizeNames = normalizeNames;
    }

    /**
     * Returns the error message for the first restricted name that matches, ignoring case, or null
     * if none matches. An empty list always accepts the input.
     */
    @Override
    public String verify( String userRoleString )
    {
        for( int i = 0; i < restrictedNames.length; i++ )
        {
            String name1 = restrictedNames[i];
            String name2 = userRoleString;
            // Both sides are normalized the same way, so names that differ only in slash form
            // compare equal.
            if( normalizeNames )
            {
                name1 = LoginManager.normalizeSlashes( name1 );
                name2 = LoginManager.normalizeSlashes( name2 );
            }
            if( name1.equalsIgnoreCase( name2 ) )
            {
                return message;
            }
        }
        return null;
    }
}

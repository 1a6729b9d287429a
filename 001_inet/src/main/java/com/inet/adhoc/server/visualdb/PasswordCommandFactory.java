/*
 * Holds one set of passwords and builds a VLDatasourceCommand for whichever engine it is given.
 */
package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.model.PasswordData;
import com.inet.report.Engine;

public class PasswordCommandFactory implements IVLCommandFactory {

    private final PasswordData passwordData;

    /**
     * @param passwordData the passwords
     */
    public PasswordCommandFactory( PasswordData passwordData ) {
        super();
        this.passwordData = passwordData;
    }

    @Override
    public IVLCommand create( Engine engine ) {
        // Each call makes a new command, but every command gets the same PasswordData object.
        return new VLDatasourceCommand( engine, passwordData );
    }
}

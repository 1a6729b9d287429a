package com.inet.adhoc.server.database;

import java.util.List;

import com.inet.adhoc.base.model.Parameter;

/**
 * A table source (a stored procedure) whose columns can only be read once its parameters have
 * values.
 */
public class NeedParametersException extends Exception {

    /**
     * The list is stored as given, not copied, so getParameters returns the same list the thrower
     * passed in.
     */
    private final List<Parameter> parameters;

    /**
     * @param parameters the parameters that need values
     */
    public NeedParametersException( List<Parameter> parameters ) {
        super( "The table source needs parameters." );
        this.parameters = parameters;
    }

    /**
     * @return the parameters that need values
     */
    public List<Parameter> getParameters() {
        return parameters;
    }
}

package com.inet.adhoc.viewer;

import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ResponseException;

/**
 * A failed call of the viewer, wrapping the exception of the failed request. It tells whether the
 * report waits for prompt values and carries the page that asks for them.
 */
public class WrapException extends RuntimeException {

    /**
     * @param cause the exception of the failed request
     */
    public WrapException( ResponseException cause ) {
        // The message is taken from the cause, so callers see the server's text without
        // unwrapping.
        super( cause.getMessage(), cause );
    }

    /**
     * @return true if the report waits for prompt values
     */
    public boolean isNeedPrompts() {
        // The cause is always a ResponseException, as the only constructor takes one. A missing or
        // non-Boolean property counts as false.
        XMLSerializable needPrompts = ( (ResponseException)getCause() ).getProperty( "KEY_NEED_PROMPTS" );
        return needPrompts instanceof XMLSerializableBoolean && ( (XMLSerializableBoolean)needPrompts ).getValue().booleanValue();
    }

    /**
     * @return the HTML page that asks for the prompt values, or null
     */
    public String getPromptPage() {
        XMLSerializable page = ( (ResponseException)getCause() ).getProperty( "KEY_PROMPT_PAGE" );
        // A missing property, or one that is not a string, gives null.
        return page instanceof XMLSerializableString ? ( (XMLSerializableString)page ).getValue() : null;
    }
}

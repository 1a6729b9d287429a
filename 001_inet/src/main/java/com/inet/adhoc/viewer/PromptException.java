package com.inet.adhoc.viewer;

/**
 * The report waits for prompt values. Its message is the HTML page that asks for them; an error
 * response that carries it tells the wizard to show that page (see {@link WrapException}).
 */
public class PromptException extends RuntimeException {

    /**
     * @param prompts the prompts that need values
     * @param promptPage the HTML page that asks for the values
     */
    public PromptException( Object[] prompts, String promptPage ) {
        // The page becomes the message, so getMessage() returns the HTML page.
        super( promptPage );
    }
}

/*
 * Stand-in for the report engine's request for prompt values: thrown when prompt fields have no
 * value yet.
 */
package com.inet.report;

import com.inet.report.prompt.Prompt;

/**
 * The prompts that need a value.
 */
public class PromptRequestWarning extends ReportException {

    private final Prompt[] prompts;

    /**
     * @param prompts the prompts that need a value
     */
    public PromptRequestWarning( Prompt[] prompts ) {
        super( "Values are needed for " + prompts.length + " prompt(s).", 0 );
        this.prompts = prompts;
    }

    /** @return the prompts that need a value */
    public Prompt[] getPrompts() {
        return prompts;
    }
}

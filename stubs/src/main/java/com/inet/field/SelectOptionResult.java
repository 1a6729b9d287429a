/*
 * Stand-in for the host platform's select option result.
 * Here: the options (key and display text) that a select option provider returns to the GUI.
 */
package com.inet.field;

import java.util.List;

import com.inet.config.structure.model.LocalizedKey;

public class SelectOptionResult {

    private List<LocalizedKey> options;

    /**
     * @param options the options to offer
     */
    public SelectOptionResult( List<LocalizedKey> options ) {
        this.options = options;
    }
}

/*
 * Stand-in for the report engine's referenced object: a field that elements and formulas refer to.
 */
package com.inet.report;

/**
 * An object that others refer to.
 */
public interface ReferencedObject {

    /**
     * @return the objects that refer to this one
     */
    ReferenceHolder[] getReferenceHolders();
}

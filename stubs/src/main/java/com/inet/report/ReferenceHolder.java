/*
 * Stand-in for the report engine's reference holder: an element or formula that refers to fields.
 */
package com.inet.report;

/**
 * An object that refers to others.
 */
public interface ReferenceHolder {

    /**
     * @return the objects this one refers to
     */
    ReferencedObject[] getReferencedObjects();
}

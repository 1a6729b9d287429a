package com.inet.remote.gui.shared.model;

import com.inet.annotations.JsonData;

/**
 * Wrapper for a {@link String}, which has no JSON data object of its own.
 */
@JsonData
public class StringWrapped
{
    /**
     * The wrapped value, serialized as the field "data".
     */
    private String data;

    /**
     * Used only for JSON deserialization.
     */
    @SuppressWarnings("unused")
    private StringWrapped()
    {
    }

    /**
     * Simple wrapper of a string.
     *
     * @param data the string to use.
     */
    public StringWrapped(String data)
    {
        this.data = data;
    }

    /**
     * @return the string.
     */
    public String getData()
    {
        return data;
    }
}

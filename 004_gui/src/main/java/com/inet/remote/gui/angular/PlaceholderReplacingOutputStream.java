package com.inet.remote.gui.angular;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 
 * An OutputStream wrapper that replaces a placeholder in the written data with a replacement value.
 * A placeholder is in the format {@code [[key]]}, and is replaced by the replacement value belonging to the key. If 
 * the key has no associated replacement value, the placeholder is not replaced.
 */
public class PlaceholderReplacingOutputStream extends FilterOutputStream {
    /**
     * The first character of the open delimiter of the placeholder.
     */
    private final char openDelimiter1;
    /**
     * The second character of the open delimiter of the placeholder.
     */
    private final char openDelimiter2;
    /**
     * The first character of the close delimiter of the placeholder.
     */
    private final char closeDelimiter1;
    /**
     * The second character of the close delimiter of the placeholder.
     */
    private final char closeDelimiter2;

    /**
     * True if the first character of the open delimiter has just been encountered outside of a placeholder.
     */
    private boolean afterOpenChar = false;

    /**
     * True if the first character of the close delimiter has just been encountered inside a placeholder.
     */
    private boolean afterCloseChar = false;

    /**
     * True if the complete open delimiter has been found and the close delimiter has not been found yet.
     */
    private boolean inPlaceholder = false;

    /**
     * The replacements to make. The keys are the placeholder keys without the delimiters. The values are the 
     * replacement values.
     */
    private Map<String, String> replacements;

    /**
     * Buffers the characters of the placeholder between the delimiters.
     */
    private StringBuilder keyBuffer = new StringBuilder();

    /**
     * The OutputStream to which the modified data is written.
     */
    private OutputStream stream;

    /**
     * Create a new instance that reacts to placeholder in the format {@code [[<key>]]} where {@code <key>} is 
     * a key in the replacementValues map. In that case it will replace {@code <key>} with the replacementValue. If there 
     * is no value in the replacementValues Map for the key, the placeholder is not replaced.
     * 
     * @param stream The OutputStream to pipe the modified data to.
     * @param replacementValues The replacements to do. The keys are the placeholder keys without the delimiters. 
     * The values are the replacement values.
     */
    public PlaceholderReplacingOutputStream(OutputStream stream, Map<String, String> replacementValues) {
        this(stream, replacementValues, '[', '[', ']', ']');
    }

    /**
     * Create a new instance that reacts to placeholder in the format {@code openDelimiter ... closeDelimiter}
     * where {@code ...} is a key in the replacementValues map. In that case it will replace {@code ...} with the
     * replacementValue. If there is no value in the replacementValues Map for the key, the placeholder is not 
     * replaced.
     * 
     * @param stream The OutputStream to pipe the modified data to.
     * @param replacementValues The replacements to make. The keys are the placeholder keys without the delimiters. 
     * The values are the replacement values.
     * @param openDelimiter1 The first character of the open delimiter of the placeholder.
     * @param openDelimiter2 The second character of the open delimiter of the placeholder.
     * @param closeDelimiter1 The first character of the close delimiter of the placeholder.
     * @param closeDelimiter2 The second character of the close delimiter of the placeholder.
     */
    public PlaceholderReplacingOutputStream(OutputStream stream, Map<String, String> replacementValues,
            char openDelimiter1, char openDelimiter2, char closeDelimiter1, char closeDelimiter2) {
        super(stream);
        this.stream = stream;
        this.replacements = replacementValues;
        this.openDelimiter1 = openDelimiter1;
        this.openDelimiter2 = openDelimiter2;
        this.closeDelimiter1 = closeDelimiter1;
        this.closeDelimiter2 = closeDelimiter2;
    }

    @Override
    public void write(int b) throws IOException {
        // State machine over single bytes: delimiters are matched one byte at a time, so a
        // placeholder split across several write calls is still recognised.
        if (inPlaceholder) {
            if (afterCloseChar) {
                afterCloseChar = false;
                // Any byte other than the second close delimiter means the first close char was
                // part of the key, so both are kept in the key.
                if (closeDelimiter2 == b) {
                    // found close delimiter
                    inPlaceholder = false;
                    String key = keyBuffer.toString();
                    String replacement = replacements.get(key);
                    // Replacement text is encoded as UTF-8; key bytes are stored one char per
                    // byte, so multi-byte key characters will not match a UTF-8 map key.
                    if (replacement != null) {
                        out.write(replacement.getBytes(StandardCharsets.UTF_8));
                    }
                    else {
                        // There is no replacement for this key, write the placeholder as is
                        out.write(openDelimiter1);
                        out.write(openDelimiter2);
                        out.write(keyBuffer.toString().getBytes(StandardCharsets.ISO_8859_1));
                        out.write(closeDelimiter1);
                        out.write(closeDelimiter2);
                    }
                    // Reset so the next placeholder starts with an empty key.
                    keyBuffer = new StringBuilder();
                }
                else {
                    // no close delimiter
                    keyBuffer.append(closeDelimiter1);
                    keyBuffer.append((char)(b & 0xFF));
                }
            }
            else if (closeDelimiter1 == b) {
                // the first close delimiter
                afterCloseChar = true;
            }
            else {
                // the placeholder key
                keyBuffer.append((char)(b & 0xFF));
            }
        }
        else if (afterOpenChar) {
            afterOpenChar = false;
            // Only two consecutive open chars start a placeholder; "[a" is passed through as
            // written.
            if (openDelimiter2 == b) {
                // found second open delimiter
                inPlaceholder = true;
                keyBuffer = new StringBuilder();
            }
            else {
                // no second open delimiter
                out.write(openDelimiter1);
                out.write(b);
            }
        }
        else if (openDelimiter1 == b) {
            // The open char is held back until the next byte shows whether a placeholder starts.
            afterOpenChar = true;
        }
        else {
            out.write(b);
        }
    }

    @Override
    public void flush() throws IOException {
        // Flush writes out any pending partial delimiter or key so no buffered bytes are lost, and
        // then resets the state and the key buffer.
        String key = keyBuffer.toString();
        if (afterOpenChar) {
            out.write(openDelimiter1);
        }
        else if (inPlaceholder) {
            out.write(openDelimiter1);
            out.write(openDelimiter2);
        }
        // The key buffer is written even when not in a placeholder; outside a placeholder it is
        // empty after a completed match.
        if (key != null && !key.isEmpty()) {
            out.write(key.getBytes(StandardCharsets.ISO_8859_1));
        }
        if (afterCloseChar) {
            out.write(closeDelimiter1);
        }
        afterOpenChar = false;
        inPlaceholder = false;
        afterCloseChar = false;
        keyBuffer = new StringBuilder();

        // Flushes the underlying stream after the pending data has been written.
        super.flush();
    }
}

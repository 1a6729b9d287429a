package com.inet.remote.gui.angular;

import com.inet.lib.util.StringFunctions;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A {@link FilterOutputStream} that ensures that strings with the form [[some placeholder]] will be replaced by
 * corresponding string values
 */
public class PlaceholderReplacingOutputStream extends FilterOutputStream
{
  /** Keeps all value replacements */
  private Map<String,String> replacements;

  /** The underlying stream */
  private OutputStream sink;

  /** The first character that should occur in a replaceable string */
  private final char openChar1;

  /** The second character that should occur in a replaceable string */
  private final char openChar2;

  /** The first character of the closing sequence of a replaceable string */
  private final char closeChar1;

  /** The second character of the closing sequence of a replaceable string */
  private final char closeChar2;

  /** flag that indicates that openChar1 was seen */
  private boolean openSeen    = false;

  /** flag that indicates that closeChar1 was seen */
  private boolean closeSeen    = false;

  /** flag that indicates that a placeholder was seen but not terminated */
  private boolean inPlaceholder    = false;

  /** String builder to store the placeholder key */
  private StringBuilder placeholderKey = new StringBuilder();

  /**
   * Create a new instance
   *
   * @param out The stream where the data should be written on
   * @param replacements A map with key-value pairs that should be replaced
   * @param openChar1 the first character for an open sequence
   * @param openChar2 the second character for an open sequence
   * @param closeChar1 the first character for a closing sequence
   * @param closeChar2 the second character for a closing sequence
   */
  public PlaceholderReplacingOutputStream( OutputStream out, Map<String,String> replacements, char openChar1, char openChar2, char closeChar1,
                                           char closeChar2 )
  {
    super( out );
    this.sink = out;
    this.replacements = replacements;
    this.openChar1 = openChar1;
    this.openChar2 = openChar2;
    this.closeChar1 = closeChar1;
    this.closeChar2 = closeChar2;

  }

  /**
   * Create a new instance with default chars for the replacements. The open sequence is [[ and the close sequence is ]]
   *
   * @param out The stream where the data should be written on
   * @param replacements A map with key-value pairs that should be replaced
   */
  public PlaceholderReplacingOutputStream( OutputStream out, Map<String,String> replacements )
  {
    // Default delimiters are [[ and ]].
    this(out, replacements, '[','[', ']',']');
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write( int b ) throws IOException
  {
    if( inPlaceholder ) { // we are already in a placeholder
      if( closeSeen ) { // we already have seen a closeChar1
        closeSeen = false; // reset closeSeen flag
        if( closeChar2 == b ) { // check for closeChar2
          inPlaceholder = false; // reset inPlaceholder flag
          String replace = replacements.get( placeholderKey.toString() );
          if( replace != null ) { // a replacement for this placeholder exists
            // Only the replacement is encoded as UTF-8. Other bytes pass through unchanged, and
            // key bytes are cast to char one by one, so a multi-byte key is not rebuilt from
            // UTF-8.
            out.write( replace.getBytes( StringFunctions.UTF8 ) ); // write the replacement
          } else { // no replacement for this placeholder exists
            // write the placeholder unchanged
            out.write( openChar1 );
            out.write( openChar2 );
            out.write( placeholderKey.toString().getBytes( StandardCharsets.ISO_8859_1 ) );
            out.write( closeChar1 );
            out.write( closeChar2 );
          }
          placeholderKey = new StringBuilder();
        } else { // b didn't match closeChar2 -> store the char to the placeholderKey
          // A lone closeChar1 inside a key is kept as part of the key. For "[[a]b]]" the key is
          // "a]b".
          placeholderKey.append( closeChar1 );
          placeholderKey.append( (char)( b & 0xFF ) );
        }
      } else { // we didn't see closeChar1
        if( closeChar1 == b ) { // check for b to be closeChar1
          closeSeen = true; // b is closeChar1 -> set the flag
        } else { // b is no closeChar1 -> just append to the placeholderKey
          placeholderKey.append( (char)( b & 0xFF ) );
        }
      }
    } else { // we are not in a placeholder
      if( openSeen ) { // we have already seen a openChar1
        openSeen = false;
        if( openChar2 == b ) { // check for openChar2
          inPlaceholder = true; // set inPlaceholder flag
          placeholderKey = new StringBuilder(); // create a new placeholderKey object
        } else { // b didn't match openChar2
          // A lone openChar1 is released along with the byte that followed it, so "[x" passes
          // through unchanged.
          out.write( openChar1 );
          out.write( b );
        }
      } else { // we didn't see a openChar1
        if( openChar1 == b ) { // check for openChar1
          openSeen = true;
        } else { // b is no openChar1
          out.write( b ); // just write the char
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void flush() throws IOException
  {
    String key = placeholderKey.toString(); // we store the key to be able to flush the buffer
    if( openSeen ) { // we have not yet fully processed
      out.write( openChar1 ); // write the unprocessed char
    } else if( inPlaceholder ) { // we have a partially processed placeholder
      out.write( openChar1 ); // write the processed chars
      out.write( openChar2 );
    }
    if( key != null && !key.isEmpty() ) { // if the partially processed key is not empty
      out.write( key.getBytes( StandardCharsets.ISO_8859_1 ) ); // write the key
    }
    if( closeSeen ) { // we have already seen a closeChar1
      out.write( closeChar1 ); // write the already processed closeChar1
    }
    openSeen = false;
    inPlaceholder = false;
    closeSeen = false;
    placeholderKey = new StringBuilder();
    super.flush(); // flush the streams
  }
}

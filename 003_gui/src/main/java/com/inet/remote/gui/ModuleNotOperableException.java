package com.inet.remote.gui;

/**
 * Throw if a module is not suitable for use.
 *
 */
public class ModuleNotOperableException extends RuntimeException
{
  /**
   * Constructs a new <code>ModuleNotOperableException</code> with
   * the specified detail message
   * 
   * @param msg the detail message
   */
  public ModuleNotOperableException( String msg )
  {
    // Unchecked, so callers need not declare it.
    super( msg );
  }
}

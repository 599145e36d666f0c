/*
 * Checked exception that carries a message and, optionally, the offending line's text and its line
 * number.
 */
package com.telnetor.errorlist;

public class PotFormatException extends Exception {
	private int     lineNumber = 0;
	private String  badLine    = null;


  /**
   * Leaves lineNumber at 0 and badLine null, so the getters return those defaults.
   */
  public PotFormatException(String message) {
    super(message);
  }

  public PotFormatException(String message, String badLine, int lineNumber) {
    super(message);
    this.lineNumber = lineNumber;
    this.badLine = badLine;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getBadLine() {
    return badLine;
  }
}

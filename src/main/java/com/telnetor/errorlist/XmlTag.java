/*
 * Collects, as string constants, the tag and attribute names used by code that reads or writes the
 * message XML, so each name is spelled in one place; it holds no state or logic.
 */
package com.telnetor.errorlist;

public class XmlTag {
  /**
   * The private constructor stops instances; the class only serves its static constants.
   */
  private XmlTag() {}
  public static final String MESSAGES = "gcc-messages";
  public static final String MESSAGE = "gcc-message";
  public static final String FORMAT = "format";
  public static final String MESSAGE_NUMBER = "number";
  public static final String SINCE = "tv";
  public static final String MESSAGE_ID = "msgid";
  public static final String MESSAGE_STRING = "msgstr";
  public static final String LOCATION = "location";
  public static final String LOCATION_LINE = "line";
  public static final String LOCATION_FILE = "file";
  public static final String LOCATION_PATH = "path";

  public static final String LOCATION_FRONTEND = "language";
  public static final String LOCATION_BACKEND = "target";

  /**
   * LINE holds the same string as LOCATION_LINE, so code comparing names cannot tell the two
   * apart.
   */
  public static final String LINE = "line";
  public static final String INFO = "info";
  public static final String COMMENT = "comment";
  public static final String PLURAL = "plural";

  public static final String META_INFO = "meta-info";
  public static final String META = "meta";
  public static final String META_NAME = "name";
  public static final String META_VALUE = "value";

} // XmlTag

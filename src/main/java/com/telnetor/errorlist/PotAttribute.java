package com.telnetor.errorlist;

import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Some attributes given in comments of the form
 * <pre>
 * # <<attribute1, attribute2, ..., >>
 * </pre>
 * 
 * We collect them in a special class. 
 */
public class PotAttribute extends HashSet {
    public static final String ATTR_ERROR = "error";
    public static final String ATTR_EXCLUDE = "exclude";
    public static final String ATTR_WARNING = "warning";
    public static final String ATTR_INTERNAL = "internal";
    public static final String ATTR_FATAL = "fatal";
    public static final String ATTR_HINT  = "hint";

    public static final String MARK_BEGIN="<<";
    public static final String MARK_END=">>";
    
    /**
     * StringTokenizer treats each character as a delimiter. So "<<error, fatal>>" yields "error"
     * and "fatal", and '<' or '>' inside a name are dropped too.
     */
    public static final String SEPARATORS=", "+MARK_BEGIN+MARK_END;
    private static HashSet allAttributes= new HashSet();

    static {
        allAttributes.add(ATTR_ERROR);
        allAttributes.add(ATTR_EXCLUDE);
        allAttributes.add(ATTR_WARNING);
        allAttributes.add(ATTR_INTERNAL);
        allAttributes.add(ATTR_FATAL);
        allAttributes.add(ATTR_HINT);
    }

    /**
     * Add all attributes of a string in the form
     * MARK_BEGIN <attributes> MARK_END.
     * 
     * @param line
     *            string to check
     * @return true if the string had the correct form, else false.
     */
    public boolean addLine(String line) {
        // Both markers must sit at the very ends. Whitespace is not stripped, so a leading blank
        // makes the line fail. Any token is added, known attribute name or not. A bare "<<>>" adds
        // nothing but returns true.
        if (!line.startsWith(MARK_BEGIN)) {
            return false;
        }
        if (!line.endsWith(MARK_END)) {
            return false;
        }
        StringTokenizer st=new StringTokenizer(line, SEPARATORS);
        while (st.hasMoreTokens()) {
            add(st.nextToken());
        }
        return true;
    }

    /**
     * Toggle an attribute value.
     */
    public void toggle(String key) {
        if (contains(key)) {
            remove(key);
        } else {
            add(key);
        }
    }

    public boolean isExcluded() {
        return contains(ATTR_EXCLUDE);
    }

    public boolean isHint() {
        return contains(ATTR_HINT);
    }

    public boolean isError() {
        return contains(ATTR_ERROR);
    }

    public boolean isWarning() {
        return contains(ATTR_WARNING);
    }

    public boolean isInternal() {
        return contains(ATTR_INTERNAL);
    }

    public boolean isFatal() {
        return contains(ATTR_FATAL);
    }

    /**
     * An attribute set counts as unknown when no attribute was given at all.
     */
    public boolean isUnknown() {
        return isEmpty();
    }

}

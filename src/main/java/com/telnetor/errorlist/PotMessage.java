package com.telnetor.errorlist;

import com.telnetor.tools.StringTools;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.jdom.Element;

/**
 * Represents a 'gcc message index' file's message.
 * Such a message consists of the following subparts
 * (strings and vectors of strings)
 * <table>
 * <tr><td><code>potMsgId</code></td><td>A string that may be translated (msgid)</td></tr>
 * <tr><td><code>potMsgStr</code></td><td>The translation of the original string (msgstr)</td></tr>
 * <tr><td><code>potMsgComment</code></td><td>Additional information (# )</td></tr>
 * <tr><td><code>potMsgLoc</code></td><td>The location information: #:</td></tr>
 * </table>
 */
public class PotMessage {
    /**
     * In strings, the characters '\\n' are replaced by this string.
     * This defaults to a single blank character
     */
    public static String CSTRING_BACK_N_SUBSTITUE = " ";

    /**
     * In strings, the characters '\\t' are replaced by this string.
     * This defaults to a four blank characters
     */
    public static String CSTRING_BACK_T_SUBSTITUE = "    ";

    /**
     * Table which stores the frontend names versus the directory names.
     */
    public static Hashtable frontends = null;

    /**
     * Unix line ending
     */
    private static String NEWLINE = "\n";

    private Hashtable potMsgMeta = null;
    private String potMsgFormat = null;

    /**
     * The pool this message was created for
     */
    private int pool = 0;

    /**
     * If no number is set, the message is not numbered.
     * Otherwise, isNumbered() is true.
     */
    private boolean isNumbered = false;

    /**
     * Set to True if there are msgid_plural tokens in the message
     */
    private boolean isPlural = false;

    /**
     * Here all magic informatino is stored in a hashtable
     */
    private Hashtable magicInfo = null;

    /**
     * potMsgComment stays null until the first comment line arrives; toMetaElement checks for
     * that.
     */
    private Vector potMsgId = new Vector(), potMsgIdPlural = new Vector(), potMsgStr = new Vector(), potMsgLoc = new Vector(), potMsgInfo = new Vector(), potMsgComment;

    private Vector locations = new Vector();
    private PotNumber potNumber = new PotNumber();
    private PotAttribute potAttribute = new PotAttribute();

    static {
        // Fill the frontends hastable
        frontends = new Hashtable();
        // Keys are the first directory of a location path, as used by
        // PotLocation.getFrontendFromPath.
        frontends.put("f", "Fortran");
        frontends.put("cp", "C++");
        frontends.put("java", "Java");
        frontends.put("ada", "Ada");
        frontends.put("objc", "Objective C");
    }

    /**
     * Generate a default message
     */
    PotMessage(int pool) {
        this.pool = pool;
        magicInfo = new Hashtable();
    }

    public boolean isEmpty() {
        // Only a message that has locations but neither msgid nor msgstr is empty. One without any
        // location is meta and therefore never empty.
        return potMsgId.isEmpty() && potMsgStr.isEmpty() && !isMeta();
    }

    /**
     * return the map of key/value pairs of a meta header.
     * If this PotMessage has no meta header, an empty one
     * will be returned.
     *
     * @return
     */
    public Hashtable getMeta() {
        // A missing table yields a new empty one each call, so entries put into it are not kept.
        return null == potMsgMeta ? new Hashtable() : potMsgMeta;
    }

    /**
     * Add a key/value pair to this messages meta header map. If
     * the key meta map is not defined, it will be done.
     *
     * @param key   A new key for the map
     * @param value The value belonging to the key
     */
    public void addMeta(String key, String value) {
        if (null == potMsgMeta) {
            potMsgMeta = new Hashtable();
        }
        potMsgMeta.put(key, value);
    }

    /**
     * Add a new line to the msgfmt information line of the
     * current message. The line will contain the characters behind
     * the #, token without the token itself. Such a line usually
     * consists of tokens such as:
     * <code>
     * <ul>
     * <li>possible-format</li>
     * <li>impossible-format</li>
     * <li>c-format</li>
     * <li>...</li>
     * </ul>
     * </code>
     *
     */
    void addPotLineAsFormat(String line) {
        line = line.trim();
        // A later "#," line replaces the earlier format rather than adding to it; a blank one
        // clears it to null.
        potMsgFormat = "".equals(line) ? null : line;
    }

    void addPotLineAsInfo(String line) {
        // Lines the attribute object takes are stored there instead of as info.
        if (!potAttribute.addLine(line)) {
            potMsgInfo.add(line);
        }
    }

    void addPotLineAsMsgid(String line, boolean isPlural) {
        if (isPlural) {
            this.isPlural = true;
            potMsgIdPlural.add(line);
        } else {
            potMsgId.add(line);
        }
    }

    /**
     * Add a key-value pair of meta information to the message.
     * The line is unquoted and split at the first ':'; lines
     * without a ':' are ignored.
     *
     * @param line A line of a Gcc .pot file, behind
     *             <code>msgstr \"\"</code>
     */
    void addPotLineAsMeta(String line) {
        // Example: "\"Language: de\\n\"" yields key "Language" and value "de". Only the first ':'
        // splits, so values may contain colons.
        line = StringTools.unquote(line);

        // Strip of the newline character
        line = StringTools.replace(line, "\\n", "");
        int pos = line.indexOf(':');
        if (pos >= 0) {
            String key = line.substring(0, pos), value = line.substring(pos + 1);
            if (null == potMsgMeta) {
                potMsgMeta = new Hashtable();
            }
            potMsgMeta.put(key.trim(), value.trim());
        }
    }

    void addPotLineAsMsgstr(String line) {
        // Checked first: in a message without locations, msgstr lines become header pairs and
        // never reach potMsgStr. This relies on "#:" lines coming before msgstr.
        if (isMeta()) {
            addPotLineAsMeta(line);
            return;
        }

        if (isNumbered()) {
            // For a numbered plural message the embedded number is dropped but the plural index is
            // kept. Example: "[1] \"[10023] text\"" becomes "[1] \"text\"". Empty "" lines are
            // kept on this path.
            if (isPlural && line.matches("^.*?\"\\[\\d+\\]\\s.*\"$")) {
                line = line.replaceAll("((?:\\[\\d\\])?\\s?\")\\[\\d+\\]\\s(.*)", "$1$2");
            }
            potMsgStr.add(line);
            return;
        }

        // The first msgstr line carrying "[number] " after its quote numbers the message. Example:
        // "\"[10023] text\"" calls setNumber(10023) and leaves "\"text\"", and
        // "[0] \"[10023] text\"" keeps its plural index as "[0] \"text\"". After that, later lines
        // take the numbered branch above.
        if (line.matches("^(?:\\[\\d\\]\\s)?\"\\[(\\d+)\\]\\s.*\"$")) {
            int number = StringTools.toInt(line.replaceAll(".*\"\\[(\\d+)\\].*", "$1"), -1);
            if (-1 != number) {
                setNumber(number);
                line = line.replaceAll("((?:\\[\\d\\])?\\s?\")\\[\\d+\\]\\s(.*)", "$1$2");
            }
        }

        // The empty "" that opens a multi-line msgstr is not stored for unnumbered messages.
        if (!line.equals("\"\"")) {
            potMsgStr.add(line);
        }
    }

    void addPotLineAsComment(String line) {
        if (null == potMsgComment) {
            potMsgComment = new Vector();
        }
        potMsgComment.add(line);
    }

    void addPotLineAsLocation(String line) {
        // The raw line is kept for toPotString. Each blank-separated "path:line" item also becomes
        // its own PotLocation.
        potMsgLoc.add(line);

        // Now the line is subdivided into tokens and each location
        // is saved separately
        StringTokenizer tok = new StringTokenizer(line, " ");
        while (tok.hasMoreTokens()) {
            PotLocation loc = new PotLocation(getPool(), tok.nextToken());
            locations.add(loc);
        }
    }

    void addPotLineAsSeverity(String line) {
    }

    /**
     * Returns '|'-separated magic data as set in the
     * [[ ]]'s of the gcc.pot file. Server adapters can
     * write arbitrary data into this. This method may
     * return null, if there is no magic data stored.
     *
     * @return A '|'-separated list of key=value pairs, e.g. "frontend=f|backend=i386"
     *         or null, if there are no data set
     */
    String getMagicInfoString() {
        // Example: entries since="4.1" and x="" give "since=4.1|x" or "x|since=4.1", since
        // Hashtable order is not fixed.
        String value = "";

        boolean first = true;
        for (Iterator k = magicInfo.keySet().iterator(); k.hasNext();) {
            String key = (String) k.next(), val = (String) magicInfo.get(key);
            if (!first) {
                value += "|";
            }
            first = false;
            value += key;
            if (!"".equals(val)) {
                value += "=" + val;
            }
        }

        return "".equals(value) ? null : value;
    }

    /**
     * Sets a magic key=value pair
     * which can be an empty string if there is no need of a particular value. An
     * empty string cannot be the key however. If you create a message from the
     * "lines filed by a gcc-pot reader", magic data will not have to be evaluated
     * by you. If you want to add some to a dumped object, this method is the
     * place for it.
     *
     * @param line The magic data, '|'-separated key=value pairs. If there is no
     *             '=' sign, it is assumed to be a key and "" is taken as its value
     * @see #getMagicInfoString
     */
    void addPotLineAsMagicInfo(String line) {
        StringTokenizer tok = new StringTokenizer(line, "|");
        while (tok.hasMoreTokens()) {
            // Keys are trimmed and lower-cased, and a repeated key overwrites the earlier one.
            // Example: "Since=4.1 | X" stores since="4.1" and x="".
            String key, val = "", pair = tok.nextToken();
            int pos = pair.indexOf('=');
            if (pos < 0) {
                key = pair;
            } else {
                key = pair.substring(0, pos);
                val = pair.substring(pos + 1).trim();
            }
            magicInfo.put(key.trim().toLowerCase(), val);
        }
    }

    /**
     * Return a "since version" string. Returns null if
     * version information is not available for this
     * messages.
     *
     * @return
     */
    String getSince() {
        String str = (String) magicInfo.get("since");
        // Both a missing key and an empty value give null.
        return "".equals(str) ? null : str;
    }

    void setSince(String since) {
        if (null == since) {
            magicInfo.remove("since");
        } else {
            magicInfo.put("since", since);
        }
    }

    /**
     * Return this message's format specifier(s),
     * like c-format or possible-f-format, which are
     * separated by a blank.
     *
     * @return c-format or null
     */
    public String getFormat() {
        return potMsgFormat;
    }

    public Collection getFrontends() {
        HashSet col = new HashSet();
        for (Iterator i = getLocations().iterator(); i.hasNext();) {
            PotLocation loc = (PotLocation) i.next();
            String front = loc.getFrontend();
            if (null != front) {
                col.add(front);
            }
        }
        return col;
    }

    public Collection getBackends() {
        HashSet col = new HashSet();
        for (Iterator i = getLocations().iterator(); i.hasNext();) {
            PotLocation loc = (PotLocation) i.next();
            String back = loc.getBackend();
            if (null != back) {
                col.add(back);
            }
        }
        return col;
    }

    public String getPoolName() {
        return potNumber.getPoolName();
    }

    public int getPool() {
        return pool;
    }

    /**
     * Return an XML representation of this message.
     * The root node will be
     *
     * <pre>
     * &lt;gcc-message number="..."&gt;
     * </pre>
     *
     * The flag <code>texEscape</code> will activate C-string unquoting
     * and TeX escaping for the msgstr contents; info and msgid are
     * then left out.
     *
     * @param texEscape if 'true', escape string contents for TeX parsing
     * @return The root of a jdom-Element tree
     */
    public Element toElement(boolean texEscape) {
        // A message without locations is written as meta-info instead of gcc-message.
        if (isMeta()) {
            return toMetaElement();
        }

        boolean unquote = texEscape;
        Element root = new Element("gcc-message");
        if (null != getFormat()) {
            root.setAttribute("format", getFormat());
        }
        root.setAttribute("number", "" + getNumber());

        if (null != getSince()) {
            Element sinceNode = new Element("tv");
            sinceNode.addContent(getSince());
            root.addContent(sinceNode);
        }

        // Float up this message's locations
        for (Iterator i = locations.iterator(); i.hasNext();) {
            Element loc = ((PotLocation) i.next()).toElement();
            root.addContent(loc);
        }

        // With texEscape, info and msgid are left out. Otherwise unquote is false, so they are
        // written as raw lines.
        if (!texEscape) {
            root.addContent(toElement(potMsgInfo, "info", false, false));
            root.addContent(toElement(potMsgId, "msgid", unquote, texEscape));
        }

        if (isPlural) {
            int pluralIndex = 0;
            Vector lines = new Vector();

            int iPosition = 0;
            for (Iterator iVector = potMsgStr.iterator(); iVector.hasNext();) {
                String iLine = (String) iVector.next();
                // Only lines starting with a one-digit "[n]" open a plural form; the lines after
                // it join that form. Example: "[0] \"a\"", "\"b\"", "[1] \"c\"" give plural 0 with
                // a and b, and plural 1 with c.
                if (iLine.matches("^\\[\\d\\]\\s+\".*\"$")) {
                    // A new plural starts after the first line
                    if (iPosition != 0) {
                        // Commit the lines collected for the previous plural
                        Element singleThing = toElement(lines, "msgstr", unquote, texEscape);
                        singleThing.setAttribute("plural", "" + pluralIndex++);
                        root.addContent(singleThing);
                        lines.clear();
                    }
                    // The plural index
                    if (pluralIndex != StringTools.toInt(iLine.replaceAll("^\\[(\\d)\\]\\s+\".*\"$", "$1"), -1)) {
                        System.err.println("The following message string has wrong plural index: " + potMsgStr);
                    }
                    // Strip off the plural index
                    iLine = iLine.replaceAll("^\\[\\d\\]\\s+(\".*\")$", "$1");
                }
                if (!iLine.equals("\"\"")) {
                    lines.add(iLine);
                }
                // The last form is written after the final line. An empty potMsgStr therefore
                // produces no msgstr element at all.
                if (!iVector.hasNext()) {
                    // Last line
                    Element singleThing = toElement(lines, "msgstr", unquote, texEscape);
                    singleThing.setAttribute("plural", "" + pluralIndex);
                    root.addContent(singleThing);
                }
                iPosition++;
            }
        } else {
            root.addContent(toElement(potMsgStr, "msgstr", unquote, texEscape));
        }

        return root;
    }

    private static Element toElement(Vector vector, String name, boolean unquoteXML, boolean escapeTEX) {
        Element subTree = new Element(name);

        for (Iterator i = vector.iterator(); i.hasNext();) {
            String line = (String) i.next();
            Element newLine = new Element("line");

            if (unquoteXML) {
                line = StringTools.fromQuotedCString(line, CSTRING_BACK_N_SUBSTITUE, CSTRING_BACK_T_SUBSTITUE);
            }

            if (escapeTEX) {
                line = StringTools.toTexString(line);
            }

            newLine.addContent(line);
            subTree.addContent(newLine);
        }
        return subTree;
    }

    /**
     * Create an XML/ Element for a meta information message
     *
     * @return A jdom-Element
     */
    private Element toMetaElement() {
        Element root = new Element("meta-info");

        if (null != potMsgComment) {
            Iterator k = potMsgComment.iterator();
            Element commentElement = new Element("comment");

            while (k.hasNext()) {
                Element newLine = new Element("line");
                newLine.setText((String) k.next());
                commentElement.addContent(newLine);
            }
            root.addContent(commentElement);
        }

        if (null != potMsgMeta) {
            // Sorted keys give a stable element order, which the Hashtable itself does not.
            Iterator k = new TreeSet(potMsgMeta.keySet()).iterator();

            // We sort the keys
            while (k.hasNext()) {
                Element newLine = new Element("meta");
                String key = (String) k.next();
                String value = (String) potMsgMeta.get(key);
                newLine.setAttribute("name", key);
                newLine.setAttribute("value", value);
                root.addContent(newLine);
            }
        }

        return root;
    }

    /**
     * Return a gcc.pot representation of the message
     */
    public String toPotString() {
        // Output order follows the .pot layout: info, magic info, locations, format, msgid,
        // msgid_plural, then msgstr, and a closing blank line that ends the entry for the parser.
        StringBuffer ret = new StringBuffer();
        // Reproduce the .pot format
        ret.append(toPotString("#.", potMsgInfo, true));
        String magicInfoString = getMagicInfoString();
        if (null != magicInfoString) {
            ret.append("#. [[" + magicInfoString + "]]\n");
        }
        ret.append(toPotString("#:", potMsgLoc, true));
        if (null != potMsgFormat) {
            ret.append("#, " + potMsgFormat + NEWLINE);
        }
        ret.append(toPotString("msgid ", potMsgId, false));
        if (!potMsgIdPlural.isEmpty()) {
            ret.append(toPotString("msgid_plural", potMsgIdPlural, false));
        }
        // A non-meta message keeps its msgstr lines; only a numbered one gets its "[n] " back.
        if (!isMeta()) {
            ret.append(toPotMsgString());
        } else {
            ret.append(toMetaString());
        }

        // create a blank line
        ret.append(NEWLINE);

        return ret.toString();
    }

    private String toPotMsgString() {
        String msgToken = "msgstr";
        StringBuffer ret = new StringBuffer();
        boolean foundMsgStr = false;
        // A plural message gets no blank, so its first "[0] ..." line yields "msgstr[0] ...".
        ret.append(msgToken + (isPlural ? "" : " "));
        if (potMsgStr.isEmpty()) {
            ret.append("\"\"" + NEWLINE);
        }
        int iPosition = 0;
        for (Iterator iVector = potMsgStr.iterator(); iVector.hasNext();) {
            String iLine = (String) iVector.next();
            // Later plural forms get "msgstr" prepended to become "msgstr[n] ...". Clearing
            // foundMsgStr lets each form receive the number again.
            if (isPlural && iLine.matches("^\\[\\d\\] \".*\"") && iPosition != 0) {
                iLine = msgToken + iLine;
                foundMsgStr = false;
            }
            // Write the msgstr at the first occurance
            if (isNumbered() && !foundMsgStr && !iLine.matches("^((msgstr)?\\[\\d\\])?\\s?\"(\\\\n)*\"$")) {
                iLine = iLine.replaceAll("(.*?\")(.*)", "$1[" + potNumber.toInt() + "] $2");
                foundMsgStr = true;
            }
            ret.append(iLine);
            ret.append(NEWLINE);
            iPosition++;
        }
        return ret.toString();
    }

    private String toPotString(String token, Vector v, boolean everyLine) {
        StringBuffer ret = new StringBuffer();

        if (!everyLine) {
            // "msgid " already ends in a blank; other tokens such as "msgid_plural" get one added.
            ret.append(token + ("msgid ".equals(token) ? "" : " "));
            if (v.isEmpty()) {
                ret.append("\"\"" + NEWLINE);
            }
        }

        for (Iterator i = v.iterator(); i.hasNext();) {
            if (everyLine) {
                ret.append(token);
                String nextLine = (String) i.next();
                // An empty entry is written as the bare token without a trailing blank.
                if (!nextLine.equals("")) {
                    ret.append(" ");
                }
                ret.append(nextLine);
            } else {
                ret.append((String) i.next());
            }
            ret.append(NEWLINE);
        }
        return ret.toString();
    }

    private String toMetaString() {
        StringBuffer ret = new StringBuffer();
        ret.append("msgstr \"\"" + NEWLINE);

        if (null != potMsgMeta) {
            for (Iterator k = potMsgMeta.keySet().iterator(); k.hasNext();) {
                String key = (String) k.next();
                // This reverses addPotLineAsMeta: each pair is written as "key: value" with a
                // literal \n escape, in Hashtable order.
                ret.append("\"" + key + ": " + potMsgMeta.get(key) + "\\n\"");
                ret.append(NEWLINE);
            }
        }
        return ret.toString();
    }

    /**
     * A meta info message contains no location
     * information.
     *
     * @return boolean
     */
    public boolean isMeta() {
        // Meta is decided only by the absence of "#:" lines.
        return potMsgLoc.isEmpty();
    }

    /**
     * Return a vector of PotLocation objects which can be
     * examined. This collection is always equal to the vector
     * of strings beginning with a comment/ location token (#:)
     *
     * @return Collection of PotLocation
     *         representing the original locations in gcc
     */
    public List getLocations() {
        return locations;
    }

    /**
     * Return the message number, or 0 if none was set.
     *
     * @return int
     */
    public int getNumber() {
        return potNumber.toInt();
    }

    public void setNumber(int number) {
        isNumbered = true;
        potNumber.set(number);
        // The pool follows the number and replaces the one given to the constructor. Example:
        // 20017 sets pool 20000.
        this.pool = potNumber.getPool();

    }

    /**
     * A numbered message returns <code>true</code> on this call.
     * The bottom line is, if a message was parsed from a gcc .pot file, it
     * will not be numbered. Messages from the message index database should
     * contain a valid message number. Clients can deal with this information
     * if they want.
     *
     * @return boolean
     */
    public boolean isNumbered() {
        return isNumbered;
    }

    /**
     * Returns the internal vector itself, so changes by callers alter this message.
     */
    public Collection getMsgstr() {
        return potMsgStr;
    }

    public Collection getMsgid() {
        return potMsgId;
    }

    /**
     * Return the msgstr String. Each item of msgstr
     * is separated by the string <code>delimiter</code>
     * if it is not the first line
     */
    public String getMsgstrAsString(String delimiter) {
        Iterator k = getMsgstr().iterator();
        String result = "";
        while (k.hasNext()) {
            // No delimiter is added while the result is still empty, so leading empty items
            // produce no leading delimiter.
            if (!result.equals("")) {
                result += delimiter;
            }
            String item = (String) k.next();
            result += item;
        }
        return result;
    }

    /**
     * Return the msgid String. Each item of msgid
     * is separated by the string <code>delimiter</code>
     * if it is not the first line
     */
    public String getMsgidAsString(String delimiter, boolean unquote) {
        Iterator k = getMsgid().iterator();
        String result = "";
        while (k.hasNext()) {
            if (!result.equals("")) {
                result += delimiter;
            }
            String item = (String) k.next();
            if (unquote) {
                item = StringTools.unquote(item);
            }
            result += item;
        }
        return result;
    }

    /**
     * Toggle a message attribute
     *
     * @param attribute The name of the attribute to toggle
     */
    public void toggleAttribute(String attribute) {
        potAttribute.toggle(attribute);
    }

    public boolean isExcluded() {
        return potAttribute.isExcluded();
    }

    public boolean isHint() {
        return potAttribute.isHint();
    }

    public boolean isError() {
        return potAttribute.isError();
    }

    public boolean isWarning() {
        return potAttribute.isWarning();
    }

    public boolean isInternal() {
        return potAttribute.isInternal();
    }

    public boolean isFatal() {
        return potAttribute.isFatal();
    }

    public boolean isUnknown() {
        // Unknown means none of these five flags is set; isExcluded is not considered.
        if (potAttribute.isHint()) {
            return false;
        }
        if (potAttribute.isWarning()) {
            return false;
        }
        if (potAttribute.isError()) {
            return false;
        }
        if (potAttribute.isInternal()) {
            return false;
        }
        if (potAttribute.isFatal()) {
            return false;
        }
        return true;
    }
}

package com.telnetor.tools;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTools
{
    /**
     * 120 blanks; getBlanks cannot serve longer counts.
     */
    private static StringBuffer BLANKS;

    private static Pattern[] pat;

    static
    {
        BLANKS = new StringBuffer();
        BLANKS.append("                                        ");
        BLANKS.append("                                        ");
        BLANKS.append("                                        ");
        // Text groups can't hold digits, so pat[n] matches only strings with exactly n digit runs.
        // Odd groups are text and even groups are numbers.
        String Text = "(\\D*?)";
        String Number = "(\\d+)";
        pat = new Pattern[4];
        pat[0] = Pattern.compile(Text);
        pat[1] = Pattern.compile(Text+Number+Text);
        pat[2] = Pattern.compile(Text+Number+Text+Number+Text);
        pat[3] = Pattern.compile(Text+Number+Text+Number+Text+Number+Text);
    }

    private StringTools()
    {
    }

    public static String unquote(String QuotedStr)
    {
        // Trims, then removes one pair of enclosing double quotes only if both ends have one. The
        // length check stops a lone quote from counting as both.
        String UnquotedStr = QuotedStr.trim();
        if (UnquotedStr.length() >= 2
        &&  UnquotedStr.startsWith("\"")
        &&  UnquotedStr.endsWith("\"")) UnquotedStr = UnquotedStr.substring(1, UnquotedStr.length()-1);
        return UnquotedStr;
    }

    public static String fromQuotedCString(String QuotedStr, String crlf, String tab)
    {
        String retValue = QuotedStr;
        retValue = unquote(retValue);
        // Escapes are replaced one kind at a time in this order. An escaped backslash is held as
        // \0 meanwhile, so it cannot start a \n or \t. crlf and tab are inserted as given, and
        // null for either inserts nothing.
        retValue = replace(retValue, "\\\\", "\0");
        retValue = replace(retValue, "\\\"", "\"");
        retValue = replace(retValue, "\\n", crlf);
        retValue = replace(retValue, "\\t", tab);
        retValue = replace(retValue, "\0", "\\");
        retValue = replace(retValue, "%%", "%");
        return retValue;
    }

    public static String toTexString(String inString)
    {
        String s_QuotedStr = inString;

        // Order matters here. Backslashes are doubled before any escape adds one, and braces are
        // escaped before the {\text...} forms add their own. The doubled backslashes then become
        // {\textbackslash}, so "a\b{" gives "a{\textbackslash}b\{".
        s_QuotedStr = replace(s_QuotedStr, "`", "'");
        s_QuotedStr = replace(s_QuotedStr, "\\", "\\\\");
        s_QuotedStr = replace(s_QuotedStr, "{", "\\{");
        s_QuotedStr = replace(s_QuotedStr, "}", "\\}");

        s_QuotedStr = replace(s_QuotedStr, "#", "\\#");
        s_QuotedStr = replace(s_QuotedStr, "_", "\\_");
        s_QuotedStr = replace(s_QuotedStr, "%", "\\%");
        s_QuotedStr = replace(s_QuotedStr, "&", "\\&");
        s_QuotedStr = replace(s_QuotedStr, "$", "\\$");
        s_QuotedStr = replace(s_QuotedStr, "<", "{\\textless}");
        s_QuotedStr = replace(s_QuotedStr, ">", "{\\textgreater}");
        s_QuotedStr = replace(s_QuotedStr, "|", "{\\textbar}");

        s_QuotedStr = replace(s_QuotedStr, "\\\\", "{\\textbackslash}");   // Backslash

        s_QuotedStr = replace(s_QuotedStr, "^", "\\^{}");           // { and } not neccessary...but nicer
        s_QuotedStr = replace(s_QuotedStr, "~", "\\~{}");           // { and } not neccessary...but nicer
        s_QuotedStr = replace(s_QuotedStr, "--", "-{}-");   // is '<hyphen><minus>', not '<en-dash>'
        return s_QuotedStr;
    }

    /**
     * primitive replace algorithm
     * @param src (must not be null)
     * @param pattern (must not be null)
     * @param repl (if null, treated like "")
     * @return
     */
    public static String replace(String src, String pattern, String repl)
    {
        // Scans left to right without overlap and resumes after the inserted text, so a
        // replacement is never rescanned. "aaa" with "a"->"aa" gives "aaaaaa", and "aaa" with
        // "aa"->"x" gives "xa".
        int pos = 0;
        if (null == repl) repl = "";
        StringBuffer sb = new StringBuffer(src);
        while (0 <= (pos = sb.indexOf(pattern, pos)))
        {
            sb.replace(pos, pos + pattern.length(), repl);
            pos += repl.length();
        }
        return sb.toString();
    }

    /**
     * Replace all occurrences of any character in pattern with the given repl String value.
     * @param src (must not be null)
     * @param pattern (must not be null)
     * @param repl (if null, treated like "")
     * @return
     * @throws NullPointerException if src == null, or pattern == null
     */
    public static String replaceChars(String src, String pattern, String repl)
    {
        if (null == repl) repl = "";
        StringBuffer sb = new StringBuffer(src);
        // Each character gets its own pass, so text inserted for one character can be replaced by
        // a later pass: ("a", "ab", "bb") gives "bbbb".
        for (int ii = 0; ii < pattern.length(); ii++)
        {
            String SearchChar = pattern.substring(ii, ii+1);
            int pos = 0;
            while (0 <= (pos = sb.indexOf(SearchChar, pos)))
            {
                sb.replace(pos, pos + 1, repl);
                pos += repl.length();
            }
        }
        return sb.toString();
    }

    public static String removeTrailingChars(String src, String trailingChars)
    {
        StringBuffer sb = new StringBuffer(src);
        int len = sb.length();
        // Strips any mix of the given characters from the end: "x,, " with ", " gives "x". The
        // result may be "".
        while (len > 0  &&  0 <= trailingChars.indexOf(sb.charAt(len-1)))
        {
            sb.setLength(len-1);
            len = sb.length();
        }
        return sb.toString();
    }

    public static int getCharCount(String str, char ch)
    {
        int cnt = 0;
        for (int ii = 0; ii < str.length(); ii++)
        {
            if (str.charAt(ii) == ch) cnt++;
        }
        return cnt;
    }

    public static int toInt(String str, int default_value)
    {
        try
        {
            // Any parse failure, null input included, yields the default.
            return Integer.parseInt(str);
        }
        catch (Exception exc)
        {
            return default_value;
        }
    }

    /**
     * delete all non-letters and non-blanks (= whitespace) characters.
     * @param src
     * @return
     */
    public static String removeSpecialChars(String src)
    {
        // Digits, punctuation and symbols are dropped; letters and whitespace of any script are
        // kept.
        int len = src.length();
        StringBuffer sb = new StringBuffer();
        for (int ii = 0; ii < len; ii++)
        {
            char ch = src.charAt(ii);
            if (Character.isLetter(ch))
            {
                sb.append(ch);
            }
            else if (Character.isWhitespace(ch))
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static String getBlanks(int cnt)
    {
        // Counts above 120 throw StringIndexOutOfBoundsException.
        if (cnt > 0)
        {
            return BLANKS.substring(0, cnt);
        }
        else return "";
    }

    public static Collection<String> getCollection(String commaSeparatedStr)
    {
        return getCollection(commaSeparatedStr, Vector.class);
    }

    public static Collection<String> getCollection(String commaSeparatedStr, Class collectionClass)
    {
        Collection<String> coll = null;
        try
        {
            // The class needs an accessible no-argument constructor.
            coll = (Collection<String>)collectionClass.newInstance();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        // Empty tokens between consecutive commas are skipped; whitespace-only tokens become "".
        StringTokenizer st = new StringTokenizer(commaSeparatedStr, ",");
        while (st.hasMoreTokens())
        {
            coll.add(st.nextToken().trim());
        }
        return coll;
    }

    public static Long toLong(String inStr)
    {
        int radix = 10;
        // Only a lowercase "0x" selects hex, so "0x1F" gives 31. Malformed input throws
        // NumberFormatException.
        if (inStr.startsWith("0x"))
        {
            inStr = inStr.substring(2);
            radix = 16;
        }
        return Long.parseLong(inStr, radix);
    }

    /**
     * find the common prefix of both strings, starting with first character.
     * @param str1
     * @param str2
     * @return common prefix String (maybe empty)
     * @throws NullPointerException
     */
    public static String getCommonPrefix(String str1, String str2)
    {
        // For example "abc" and "abd" give "ab".
        int maxPrefixLength = Math.min(str1.length(), str2.length());
        int ii = 0;
        while (ii < maxPrefixLength  &&  str1.charAt(ii) == str2.charAt(ii)) ii++;
        return str1.substring(0, ii);
    }

    /**
     * find the common suffix of both strings, ending with last character.
     * @param str1
     * @param str2
     * @return common suffix String (maybe empty)
     * @throws NullPointerException
     */
    public static String getCommonSuffix(String str1, String str2)
    {
        StringBuffer sb1 = new StringBuffer(str1);
        sb1.reverse();
        StringBuffer sb2 = new StringBuffer(str2);
        sb2.reverse();
        // The suffix is the common prefix of the reversed strings: "a1.txt" and "b22.txt" give
        // ".txt".
        String prefix = getCommonPrefix(sb1.toString(), sb2.toString());
        sb1 = new StringBuffer(prefix);
        return sb1.reverse().toString();
    }

    /**
     * find the common prefix of all strings, starting with first character.
     * @param src
     * @return common prefix String (maybe empty)
     * @throws NullPointerException
     */
    public static String getCommonPrefix(Collection<String> src)
    {
        // An empty collection throws NoSuchElementException. The first element is also compared
        // with itself, which changes nothing.
        String prefix = src.iterator().next();
        if (src.size() > 1)
        {
            for (String str: src)
            {
                prefix = getCommonPrefix(prefix, str);
            }
        }
        return prefix;
    }

    /**
     * find the common suffix of all strings, ending with last character.
     * @param src
     * @return common suffix String (maybe empty)
     * @throws NullPointerException
     */
    public static String getCommonSuffix(Collection<String> src)
    {
        // An empty collection throws NoSuchElementException here as well.
        String suffix = src.iterator().next();
        if (src.size() > 1)
        {
            for (String str: src)
            {
                suffix = getCommonSuffix(suffix, str);
            }
        }
        return suffix;
    }

    /**
     * search for a common structure of all Strings of src, consisting of identical
     * non-digit parts separated by up to three numbers.
     * @param src
     * @param defStr characters used at number positions whose values differ
     * @return String with the common text, numbers equal in all Strings kept and differing
     * numbers replaced by the corresponding character of defStr, or null if there is no common structure
     */
    public static String getCommonSubstring(Collection<String> src, String defStr)
    {
        // try patterns with an increasing count of numbers, take the first one fitting all Strings
        String[] foundNumberStr = new String[pat.length];
        // Example: {"R1_v2", "R1_v3"} with defStr "xyz" fails with zero and one number and yields
        // "R1_vy" with two. More than three numbers, differing text or an empty collection yields
        // null.
        for (int jj = 0; jj < pat.length; jj++)
        {
            String commonStr = null;
            // Index 0 is never used; slots 1 to 3 hold numbers 1 to 3.
            foundNumberStr[0] = foundNumberStr[1] = foundNumberStr[2] = foundNumberStr[3] = null;
            for (String str: src)
            {
                Matcher m = pat[jj].matcher(str);
                if (! m.matches())
                {
                    commonStr = null;
                    break;
                }
                String str2Check = "";
                for (int kk = 1; kk <= 1 + 2 * jj; kk++)
                {
                    // kk walks text, number, text, ...; kk = 2, 4, 6 are numbers 1, 2, 3.
                    int groupNumber = kk / 2;
                    str2Check += (kk % 2 == 1 ? m.group(kk) : "{!" + groupNumber + "!}");
                    // Once a slot becomes "" it stays "", because a matched number is never empty.
                    if ((kk % 2 == 0))
                    {
                        // keep the number if it is equal in all Strings so far, else ""
                        foundNumberStr[groupNumber] = foundNumberStr[groupNumber] == null ? m.group(kk) : (m.group(kk).equals(foundNumberStr[groupNumber]) ? foundNumberStr[groupNumber] : "");
                    }
                }
                if (null == commonStr)
                {
                    // The first string fixes the text parts; every later one must match them
                    // exactly, with numbers masked.
                    commonStr = str2Check;
                }
                else if (! commonStr.equals(str2Check))
                {
                    commonStr = null;
                    break;
                }
            }
            if (null != commonStr)
            {
                // fill in the number placeholders
                for (int kk = 1; kk <= jj; kk++)
                {
                    String parmStr = foundNumberStr[kk];                    // "" or the common number
                    if (parmStr.equals(""))
                    {
                        // Wherever number kk differs, defStr needs at least kk characters, or
                        // StringIndexOutOfBoundsException is thrown.
                        parmStr += defStr.charAt(kk-1);
                    }
                    commonStr = replace(commonStr, "{!" + kk + "!}", parmStr);
                }
                return commonStr;
            }
        }
        return null;
    }


    public static boolean isValidIdentifier(String str)
    {
        // Follows Java identifier rules, except that '$' is rejected anywhere; reserved words such
        // as "class" are accepted.
        if (null == str  ||  0 == str.length()) return false;
        for (int ii = 0; ii < str.length(); ii++)
        {
            char ch = str.charAt(ii);
            if (ch == '$')
            {
                return false;
            }
            else if (ii == 0)
            {
                if (! Character.isJavaIdentifierStart(ch)) return false;
            }
            else
            {
                if (! Character.isJavaIdentifierPart(ch)) return false;
            }
        }
        return true;
    }

    /**
     *
     * @param buggyString
     * @return String with some major entities fixed
     */
    public static String fixUTF8(String buggyString)
    {
        // The & character is never escaped, and > and < are escaped only after the sequence
        // replacements. This keeps the entities inserted here, and any already in the input,
        // intact.
        String newString = buggyString;

        // quotes
        newString = StringTools.replace(newString, "\u00e2\u0080\u009c", "&quot;");  // left double quote
        newString = StringTools.replace(newString, "\u00e2\u0080\u009d", "&quot;");  // right double quote
        newString = StringTools.replace(newString, "\u00e2\u0080\u0098", "'");   // left single quote
        newString = StringTools.replace(newString, "\u00e2\u0080\u0099", "'");   // right single quote
        newString = StringTools.replace(newString, "\u00c2\u00b4", "'");   // acute accent

        newString = StringTools.replace(newString, "\u00c2\u00a5", "*");  // yen
        newString = StringTools.replace(newString, "\u00c2\u00ae", "(R)");  // Reg.Trademark
        newString = StringTools.replace(newString, "\u00e2\u0089\u00a5", "&ge;"); // Mathematical symbol greater than or equal to
        newString = StringTools.replace(newString, "\u00e2\u0089\u00a4", "&le;"); // Mathematical symbol less than or equal to

        newString = StringTools.replace(newString, "\u00e2\u0080\u00a6", "..."); // ellipsis
        newString = StringTools.replace(newString, "\u00e2\u0089\u00a0", "&ne;");

        newString = StringTools.replace(newString, "\u00c2\u00b5", "&micro;"); // micro
        newString = StringTools.replace(newString, "\u00c3\u0097", "&times;");
        newString = StringTools.replace(newString, "\u00e2\u0088\u0092", "&ndash;");
        newString = StringTools.replace(newString, "\u00e2\u0084\u00a6", "&Omega;");
        newString = StringTools.replace(newString, "\u00e2\u0088\u0086", "&Delta;");

        // remove unwanted >, <
        newString = StringTools.replace(newString, ">", "&gt;");
        newString = StringTools.replace(newString, "<", "&lt;");

        char[] data = newString.toCharArray();
        for (char ch: data)
        {
            // Remaining non-ASCII characters are only reported on standard output; they stay in
            // the returned string.
            if (ch > 127)
            {
                System.out.println("Non-ASCII: '" + ch + "' in \"" + newString + "\"");
            }
        }
        return newString;
    }


    /**
     * Converts a boolean array to a string, that lists the intervals of true-valued
     * elements each separated by an underscore character '_'.
     * Example: returns 3-5_9 for {false, false, false, true, true, true, false, false,
     * false, true, false}.
     * Returns "" (empty string) if all elements are false (especially if array length is 0).
     * Returns "0-<n>" if all elements are true.
     * @param trueFalse boolean[]
     * @return String
     */
    public static String toString(boolean[] trueFalse)
    {
        // Each run of true emits "_start", or "_start-end" when longer than one element, and the
        // leading "_" is stripped at the end. For example {true, false, true, true} gives "0_2-3".
        String retVal = "";
        int startIdx = -1;
        int endIdx;
        for (int ii = 0; ii < trueFalse.length; ii++)
        {
            // -1 means no run ended at this element; 0 is a valid end index.
            endIdx = -1;
            if (startIdx < 0 && trueFalse[ii])
            {
                startIdx = ii;
            }
            if (startIdx >= 0)
            {
                if (! trueFalse[ii])                        // if current element is not true
                {
                    endIdx = ii - 1;
                }
                else if (ii == trueFalse.length - 1)        // if current element is last element
                {
                    endIdx = ii;
                }
            }
            if (endIdx >= 0)
            {
                retVal += "_" + startIdx;
                if (endIdx > startIdx)
                {
                    retVal += "-" + endIdx;
                }
                startIdx = -1;
            }
        }
        return retVal == "" ? "" : retVal.substring(1);
    }
}

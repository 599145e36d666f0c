package com.telnetor.errorlist;

import com.telnetor.event.CreationEvent;
import com.telnetor.event.CreationListener;

/**
 * Parse a .po file line by line
 *
 */
class PotLineParser {
    /**
     * The pool (offset) to read for
     */
    private int pool = 0;

    /**
     * The previous line's state
     */
    private int oldstate;

    /**
     * Count lines throughout the file
     */
    private int lineCount;

    /**
     * The listener to notify when a message has been fully parsed
     */
    private CreationListener creationListener = null;

    /**
     * The message currently created
     */
    private PotMessage potMessage = null;

    private static final int ST_START = 0;
    private static final int ST_MESSAGE_ID = 1;
    private static final int ST_MESSAGE_ID_PLURAL = 2;
    private static final int ST_MESSAGE_STRING = 3;
    private static final int ST_COMMENT = 4;
    private static final int ST_LOCATION = 5;
    private static final int ST_INFO = 6;
    private static final int ST_FORMAT = 7;
    private static final int ST_SAME = 8;
    private static final int ST_BLANKLINE = 9;
    private static final int ST_BAD_POT = 10;

    public static final String TOKEN_MESSAGE_ID = "msgid ";
    public static final String TOKEN_MESSAGE_ID_PLURAL = "msgid_plural";
    public static final String TOKEN_MESSAGE_STRING = "msgstr";
    public static final String TOKEN_LOCATION = "#:";
    public static final String TOKEN_INFO = "#.";
    public static final String TOKEN_FORMAT = "#,";
    public static final String TOKEN_COMMENT = "#";

    private static final String[] tokens = {
        TOKEN_MESSAGE_ID,
        TOKEN_MESSAGE_ID_PLURAL,
        TOKEN_MESSAGE_STRING,
        TOKEN_LOCATION,
        TOKEN_INFO,
        TOKEN_FORMAT,
        TOKEN_COMMENT,
    };

    private static final int[] states = {
        ST_MESSAGE_ID,
        ST_MESSAGE_ID_PLURAL,
        ST_MESSAGE_STRING,
        ST_LOCATION,
        ST_INFO,
        ST_FORMAT,
        ST_COMMENT,
    };


    PotLineParser(CreationListener creationListener, int pool) {
        this.pool = pool;
        this.creationListener = creationListener;
        oldstate = ST_START;
        lineCount = 0;
    }

    /**
     * Pass the next line. This should be used with a filehandle, e.g.
     * <code>addPotLine(filehandle.readLine());</code><br>
     * The method will return <code>true</code> if the given line
     * was the line that formed a complete message. Due to continuation
     * lines, that can be several lines before that one.
     * @param line The new pot file line, or null at the end of the file
     * @return boolean
     */
    boolean addPotLine(String line) throws PotFormatException {
        String simpleLine;
        int state = ST_BAD_POT;
        int tokenLength = 0;
        boolean returnValue = false;

        // A fresh message is created whenever the previous one was handed off or this is the first
        // call.
        if (null == potMessage) {
            potMessage = new PotMessage(pool);
        }

        // Null marks end of input: a pending non-empty message is flushed. True is returned even
        // when nothing was flushed.
        if (null == line) {
            if (!potMessage.isEmpty()) {
                fireCreationEvent(potMessage);
            }
            potMessage = null;
            oldstate = ST_START;
            return true;
        } else lineCount++;

        // Check for some expected types of lines. If the line is
        // not one of them, state will stay on ST_BAD_POT and
        // an exception will be generated (!)
        for (int i = 0; i < tokens.length; i++) {
            // Order in tokens matters: "#:", "#." and "#," must be tested before the bare "#",
            // which would match all three. The trailing blank in "msgid " keeps it from matching
            // "msgid_plural".
            if (line.startsWith(tokens[i])) {
                state = states[i];
                tokenLength = tokens[i].length();
                break;
            }
        }

        // If the line is not recognized, it might be a continuation line.
        // All continuation lines start with a quotation mark
        if (line.startsWith("\"")) {
            // A quoted line carries on whatever the previous line was, so it reuses oldstate with
            // tokenLength 0. Right after a message boundary oldstate is ST_START, which no case
            // handles, so such a line is silently skipped.
            state = oldstate;
        }

        // An empty line indicates an end of message
        if (line.trim().equals("")) {
            // A blank or whitespace-only line overrides any state and ends the current message.
            state = ST_BLANKLINE;
            returnValue = true;
        }

        // We want non-recognized lines to stop us!
        if (ST_BAD_POT == state) {
            throw new PotFormatException("Bad pot format in line "+lineCount+". "+"This is the line:"+"\n"+line+"\n", line, lineCount);
        }

        // Now we remove the prefixes. If the line is a continuation
        // line, nothing is removed (of course)
        if (tokenLength > 0) {
            line = line.substring(tokenLength);
        }
        // Example: "msgid \"abc\"" becomes "\"abc\""; continuation lines are only trimmed.
        simpleLine = line.trim();

        // Depending on the state, we want to deal with the line differently
        switch (state) {
        case ST_FORMAT:
            potMessage.addPotLineAsFormat(simpleLine);
            break;
        case ST_SAME:
            break;
        case ST_COMMENT:
            potMessage.addPotLineAsComment(simpleLine);
            break;
        case ST_MESSAGE_ID:
            potMessage.addPotLineAsMsgid(simpleLine, false);
            break;
        case ST_MESSAGE_ID_PLURAL:
            potMessage.addPotLineAsMsgid(simpleLine, true);
            break;
        case ST_MESSAGE_STRING:
            potMessage.addPotLineAsMsgstr(simpleLine);
            break;
        case ST_LOCATION:
            potMessage.addPotLineAsLocation(simpleLine);
            break;
        case ST_INFO:
            // Do not store magic data as info
            if (simpleLine.startsWith("[[") && (simpleLine.endsWith("]]"))) {
                // Example: "[[since=4.1]]" is passed on as "since=4.1"; only lines with both
                // brackets count as magic data.
                String magicData = simpleLine.substring(2, simpleLine.length() - 2);
                potMessage.addPotLineAsMagicInfo(magicData);
            } else {
                potMessage.addPotLineAsInfo(simpleLine);
            }

            break;
        case ST_BLANKLINE:
            break;
        }
        // Remembered so the next quoted continuation line lands in the same field.
        oldstate = state;

        // If this was the last line of a message, store the message internally
        // and prepare for a new one
        if (returnValue) {
            // The result of isEmpty decides what is reported. A message with no "#:" line counts
            // as meta and is never empty, so it is always fired.
            if (!potMessage.isEmpty()) {
                fireCreationEvent(potMessage);
            } else {
                returnValue = false;
            }
            potMessage = null;
            oldstate = ST_START;
        }
        return returnValue;
    }

    private void fireCreationEvent(Object source) {
        if (null == creationListener) {
            return;
        }
        CreationEvent evt = new CreationEvent(this, source);
        creationListener.creationPerformed(evt);
    }
}

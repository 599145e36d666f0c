/*
 * Checks StringTools escaping of text for TeX and unquoting of C-style string literals.
 */
package com.telnetor.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringToolsTest {

    @Test
    public void texEscaping() {
        assertEquals("a{\\textbackslash}b\\{'x'\\} \\#\\_\\%\\&\\$ {\\textless}{\\textbar}{\\textgreater} \\^{}\\~{} -{}-",
                StringTools.toTexString("a\\b{`x`} #_%&$ <|> ^~ --"));
    }

    @Test
    public void cStringUnquoting() {
        assertEquals("say \"hi\"     C:\\x 100%",
                StringTools.fromQuotedCString("\"say \\\"hi\\\"\\n\\tC:\\\\x 100%%\"", " ", "    "));
        // Doubled backslashes become single ones and never start a \n or \t escape.
        assertEquals("C:\\new\\tab", StringTools.fromQuotedCString("\"C:\\\\new\\\\tab\"", " ", "    "));
        assertEquals("\"", StringTools.unquote(" \" "));
    }
}

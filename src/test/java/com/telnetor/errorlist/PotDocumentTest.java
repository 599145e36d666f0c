/*
 * Calls PotDocument and PotNumber in-process, parsing pot text from strings in the gcc pool, to
 * check header and comment parsing, number assignment against an ancient document, the pool's
 * upper bound and pool lookup by name or number.
 */
package com.telnetor.errorlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.jdom.Element;
import org.junit.Test;

public class PotDocumentTest {

    private static PotDocument pot(String text) throws Exception {
        return PotDocument.buildFromPot(new StringReader(text), PotNumber.POOL_GCC);
    }

    @Test
    public void parserReadsHeaderContinuationsMagicAndAttributes() throws Exception {
        // The header's msgstr becomes meta entries split at the first ": ", so a value holding
        // further colons stays whole; the since tag allows spaces and capitals, and a location
        // line may hold two locations.
        PotDocument doc = pot("# header comment\nmsgid \"\"\nmsgstr \"\"\n\"Project-Id-Version: gcc 4.2\\n\"\n"
                + "\"Report-Msgid-Bugs-To: http://gcc.gnu.org:80/\\n\"\n\n"
                + "#. [[Since = 4.1 | reviewed]]\n#. <<error, fatal>>\n#. plain info\n#: toplev.c:1 cp/decl.c:2\n"
                + "msgid \"\"\n\"first \"\n\"second\"\nmsgstr \"\"\n\"first \"\n\"second\"\n");
        assertEquals("gcc 4.2", doc.getMeta().getMeta().get("Project-Id-Version"));
        assertEquals("http://gcc.gnu.org:80/", doc.getMeta().getMeta().get("Report-Msgid-Bugs-To"));
        assertEquals(1, doc.getMessageCount());

        PotMessage msg = doc.getMessageAt(0);
        assertEquals(2, msg.getLocations().size());
        // Msgid segments are joined unquoted, while msgstr segments keep their quotes and take the
        // separator; the empty first segment adds nothing to either.
        assertEquals("first second", msg.getMsgidAsString("", true));
        assertEquals("\"first \"|\"second\"", msg.getMsgstrAsString("|"));
        assertEquals("4.1", msg.getSince());
        assertTrue(msg.isError());
        assertTrue(msg.isFatal());
        assertFalse(msg.isUnknown());
        // Magic comments set since and flags only; just the plain comment becomes an info line.
        Element info = msg.toElement(false).getChild("info");
        assertEquals(1, info.getChildren().size());
        assertEquals("plain info", info.getChildText("line"));
    }

    @Test
    public void enumerationKeepsNumbersAndCountsOnFromTheHighest() throws Exception {
        // b keeps 10005 and counts as known; a gets 10006 and c 10007, so new numbers need not
        // follow text order, where c comes first; the unnumbered ancient entry adds nothing.
        PotDocument doc = pot("#: a.c:1\nmsgid \"b\"\nmsgstr \"[10005] b\"\n\n"
                + "#: a.c:2\nmsgid \"c\"\nmsgstr \"c\"\n\n#: a.c:3\nmsgid \"a\"\nmsgstr \"a\"\n");
        // An unnumbered message of the ancient pot gives no number.
        PotDocument ancient = pot("#: a.c:3\nmsgid \"a\"\nmsgstr \"a\"\n");
        doc.enumerate(ancient);
        assertEquals(10005, doc.getMessageAt(0).getNumber());
        assertEquals(10007, doc.getMessageAt(1).getNumber());
        assertEquals(10006, doc.getMessageAt(2).getNumber());
        assertEquals("2", doc.getMeta().getMeta().get("Message-Numbers-New"));
        assertEquals("1", doc.getMeta().getMeta().get("Message-Numbers-Known"));
    }

    @Test
    public void poolEndsAtItsLastNumber() throws Exception {
        // After 19998, b gets 19999; c would need 20000, so enumerate throws, and b's number stays
        // set.
        PotDocument doc = pot("#: a.c:1\nmsgid \"a\"\nmsgstr \"[19998] a\"\n\n"
                + "#: a.c:2\nmsgid \"b\"\nmsgstr \"b\"\n\n#: a.c:3\nmsgid \"c\"\nmsgstr \"c\"\n");
        try {
            doc.enumerate(null);
            fail("pool exceeded");
        } catch (PoolException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("pool 10000 \"gcc\" exceeded"));
        }
        assertEquals(19999, doc.getMessageAt(1).getNumber());
    }

    @Test
    public void poolsByNameOrNumber() {
        // A pool is found by name or by any number inside it, as 20017 for gas; unknown names and
        // numbers give POOL_UNKNOWN, and an unknown name reads "???".
        assertEquals(PotNumber.POOL_LD, PotNumber.getPool("ld"));
        assertEquals(PotNumber.POOL_GAS, PotNumber.getPool("20017"));
        assertEquals(PotNumber.POOL_UNKNOWN, PotNumber.getPool("9999"));
        assertEquals(PotNumber.POOL_UNKNOWN, PotNumber.getPool("gnu"));
        assertEquals("bin", PotNumber.getPoolName(60001));
        assertEquals("???", PotNumber.getPoolName(70001));
    }
}

/*
 * Runs the Ernie and Pot2Xml main classes as a separate java process, with the test's own class
 * path and a temporary folder as working directory, and checks each run's exit code, standard
 * output, standard error and written files. setUp copies the numbered.pot resource into that
 * folder and writes in.pot beside it, the same text with the "[100dd] " prefixes stripped, so a
 * test can start from numbered or unnumbered input. run stores the exit code and both streams in
 * fields; each run overwrites them, so a test checks one run before it starts the next. parseXml,
 * numbers, meta and message look up Pot2Xml's XML output by tag name and attribute.
 */
package com.telnetor.errorlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ernie and Pot2Xml run as a user runs them: a child java process, files in a temporary folder.
 */
public class CommandLineTest {
    /**
     * Fully qualified main class names, passed to the child java command as its main class.
     */
    private static final String ERNIE = "com.telnetor.errorlist.Ernie";
    private static final String POT2XML = "com.telnetor.errorlist.Pot2Xml";

    /**
     * A fresh folder per test, deleted afterwards; since it is also the child's working directory,
     * the bare file names in the arguments resolve inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** numbered.pot: seven numbered messages, out of order. */
    private String numbered;
    /** The same messages without their numbers, as msgen leaves them. */
    private String unnumbered;

    /**
     * Set by run once the child has ended, and read by the assertions that follow it.
     */
    private int exitCode;
    private String out;
    private String err;

    @Before
    public void setUp() throws Exception {
        // new File on the resource URI works only while the resource lies in a directory on the
        // class path; inside a jar the URI is not a file URI.
        numbered = new String(Files.readAllBytes(new File(getClass().getResource("/numbered.pot").toURI())
                .toPath()), StandardCharsets.UTF_8);
        // The regex takes "[100", two digits, "]" and a space, so "[10004] %d error" becomes "%d
        // error"; a prefix of another shape, such as "[20007] ", would stay.
        unnumbered = numbered.replaceAll("\\[100\\d\\d\\] ", "");
        write("numbered.pot", numbered);
        write("in.pot", unnumbered);
    }

    /**
     * Writes the text as UTF-8 into the temporary folder, replacing any file of that name, and
     * returns the file.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs a main class in a child JVM in the temporary folder; stdin is read from stdinFile if given. */
    private void run(String mainClass, String stdinFile, String... args) throws Exception {
        // The child uses the java executable of the running JVM and the same class path, so it
        // sees the same compiled classes and resources.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot());
        // The child gets no DISPLAY from the test's environment, so it runs without an X display.
        pb.environment().remove("DISPLAY");
        // Both streams go to files rather than pipes, so a child that writes a lot cannot fill a
        // pipe buffer and stall while waitFor waits; tests must not name their own files
        // stdout.txt or stderr.txt.
        File stdout = new File(tmp.getRoot(), "stdout.txt");
        File stderr = new File(tmp.getRoot(), "stderr.txt");
        pb.redirectOutput(stdout).redirectError(stderr);
        // Without a file, stdin stays the default pipe, which this method never writes to, so only
        // runs that name their input file pass null.
        if (null != stdinFile) {
            pb.redirectInput(new File(tmp.getRoot(), stdinFile));
        }
        // Blocks with no time limit until the child ends; the files are read only after that, when
        // they are complete.
        exitCode = pb.start().waitFor();
        out = read("stdout.txt");
        err = read("stderr.txt");
    }

    /**
     * Parses with the default, not namespace-aware, DocumentBuilderFactory.
     */
    private static Document parseXml(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Numbers in document order, which lets tests check Pot2Xml's sorting and filtering in one
     * comparison.
     */
    private static List<String> numbers(Document doc) {
        List<String> result = new ArrayList<>();
        NodeList messages = doc.getElementsByTagName("gcc-message");
        for (int i = 0; i < messages.getLength(); i++) {
            result.add(((Element) messages.item(i)).getAttribute("number"));
        }
        return result;
    }

    /**
     * Value of the first meta element with that name, or null when there is none, so assertEquals
     * then fails showing null.
     */
    private static String meta(Document doc, String name) {
        NodeList metas = doc.getElementsByTagName("meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element m = (Element) metas.item(i);
            if (name.equals(m.getAttribute("name"))) {
                return m.getAttribute("value");
            }
        }
        return null;
    }

    /**
     * First gcc-message with that number attribute, or null.
     */
    private static Element message(Document doc, String number) {
        NodeList messages = doc.getElementsByTagName("gcc-message");
        for (int i = 0; i < messages.getLength(); i++) {
            if (number.equals(((Element) messages.item(i)).getAttribute("number"))) {
                return (Element) messages.item(i);
            }
        }
        return null;
    }

    // Job 1
    @Test
    public void ernieNumbersInTextOrderInEveryCallForm() throws Exception {
        // With two file arguments, in.pot is read and out.pot written; numbers run from pool
        // offset plus one in the order messages appear in the text, so 10001 to 10007.
        run(ERNIE, null, "-pool", "gcc", "in.pot", "out.pot");
        assertEquals(0, exitCode);
        String pot = read("out.pot");
        // A multi-line msgstr gets its number only in the first string segment; both plural forms
        // of a message get the same number.
        assertTrue(pot.contains("msgstr \"[10001] a long message \"\n\"with {braces} & under_score\"\n"));
        assertTrue(pot.contains("msgstr \"[10002] bad value (%s) for -march= switch\""));
        assertTrue(pot.contains("msgstr \"[10003] cannot open %s\""));
        assertTrue(pot.contains("msgstr[0] \"[10004] %d error\"\nmsgstr[1] \"[10004] %d errors\""));
        assertTrue(pot.contains("msgstr \"[10007] unused variable %q+D\""));
        for (String key : new String[] { "Pool-Offset: 10000", "Pool-Name: gcc", "Pool-Max-Number: 10007",
                "Message-Numbers-New: 7", "Message-Numbers-Known: 0", "Project-Id-Version: gcc 4.2" }) {
            // Header lines are quoted and end in a literal backslash-n, hence "\"" + key +
            // "\\n\"".
            assertTrue(key, pot.contains("\"" + key + "\\n\""));
        }

        // Three more call forms must print the same text as the file written above: one file
        // argument with output to stdout, input from stdin with no file argument, and "-" for both
        // input and output.
        run(ERNIE, null, "-pool", "gcc", "in.pot");
        assertEquals(pot, out);
        run(ERNIE, "in.pot", "-pool", "gcc");
        assertEquals(pot, out);
        run(ERNIE, "in.pot", "-pool", "gcc", "-", "-");
        assertEquals(pot, out);

        // Two messages with the same msgstr text still get two numbers, 10001 and 10002.
        write("same.pot", "#: a.c:1\nmsgid \"a\"\nmsgstr \"same\"\n\n#: b.c:2\nmsgid \"b\"\nmsgstr \"same\"\n");
        run(ERNIE, null, "-pool", "gcc", "same.pot");
        assertTrue(out, out.contains("msgid \"a\"\nmsgstr \"[10001] same\"\n\n#: b.c:2\nmsgid \"b\"\n"
                + "msgstr \"[10002] same\""));
    }

    // Job 2
    @Test
    public void ernieMarksNewNumbersWithSince() throws Exception {
        run(ERNIE, null, "-pool", "gcc", "-since", "4.2", "in.pot", "out.pot");
        String pot = read("out.pot");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the count of
        // since comments directly followed by a location line; seven new messages give eight
        // pieces.
        assertEquals(7, pot.split("#\\. \\[\\[since=4\\.2\\]\\]\n#: ", -1).length - 1);
        assertFalse(pot.contains("since=4.1"));
    }

    // Job 3
    @Test
    public void ernieTakesNumbersAndSinceFromAncientPot() throws Exception {
        // new.pot holds one msgid that numbered.pot also has and one it lacks.
        write("new.pot", "#: cp/decl.c:130\nmsgid \"unused variable %q+D\"\nmsgstr \"unused variable %q+D\"\n\n"
                + "#: toplev.c:1\nmsgid \"a brand new message\"\nmsgstr \"a brand new message\"\n");
        // The known message keeps 10003 and the ancient since 4.1; the new one gets 10008, one
        // past the ancient's highest number 10007, with since 4.2, giving one known and one new.
        run(ERNIE, null, "-pool", "gcc", "-ancient", "numbered.pot", "-since", "4.2", "new.pot");
        // err as assertion message shows the child's stderr if it failed.
        assertEquals(err, 0, exitCode);
        assertTrue(out.contains("#. [[since=4.1]]\n#: cp/decl.c:130\nmsgid \"unused variable %q+D\"\n"
                + "msgstr \"[10003] unused variable %q+D\""));
        assertTrue(out.contains("#. [[since=4.2]]\n#: toplev.c:1\nmsgid \"a brand new message\"\n"
                + "msgstr \"[10008] a brand new message\""));
        assertTrue(out.contains("\"Message-Numbers-Known: 1\\n\""));
        assertTrue(out.contains("\"Message-Numbers-New: 1\\n\""));
    }

    // Job 4
    @Test
    public void ernieAddsMetaKeys() throws Exception {
        // Spaces around the key and value are trimmed, and only the first '=' splits, so
        // "Formula=a=b" gives key Formula with value "a=b".
        run(ERNIE, null, "-pool", "gcc", "-meta", "Made-By = the team", "-meta", "Formula=a=b", "in.pot");
        assertTrue(out.contains("\"Made-By: the team\\n\""));
        assertTrue(out.contains("\"Formula: a=b\\n\""));
    }

    // Job 5
    @Test
    public void ernieKeepsNumbersOfANumberedPot() throws Exception {
        // Without -ancient, existing numbers are kept as they stand: the plural message is 10002
        // here but 10004 in the text-order numbering of in.pot; all seven count as known.
        run(ERNIE, null, "-pool", "gcc", "numbered.pot");
        assertTrue(out.contains("msgid_plural \"%d errors\"\nmsgstr[0] \"[10002] %d error\"\n"
                + "msgstr[1] \"[10002] %d errors\"\n"));
        assertTrue(out.contains("msgstr \"[10004] a long message \"\n"));
        assertTrue(out.contains("msgstr \"[10006] internal compiler error: %s\""));
        assertTrue(out.contains("\"Message-Numbers-Known: 7\\n\""));
        assertTrue(out.contains("\"Message-Numbers-New: 0\\n\""));
    }

    // Job 6
    @Test
    public void ernieMistakesShowMessageAndUsage() throws Exception {
        // Each row holds the expected error text followed by the arguments that cause it.
        String[][] mistakes = {
            { "Option '-pool' must be set", "in.pot" },
            { "No valid pool found for 'xyz'", "-pool", "xyz", "in.pot" },
            { "Bad value for option -meta: nokey", "-pool", "gcc", "-meta", "nokey", "in.pot" },
            { "Ancient pot requires -since", "-pool", "gcc", "-ancient", "numbered.pot", "in.pot" },
            { "Unknown option or switch '-x'", "-pool", "gcc", "-x", "in.pot" },
            { "Wrong number of arguments.", "-pool", "gcc", "in.pot", "a.pot", "b.pot" },
        };
        for (String[] mistake : mistakes) {
            run(ERNIE, null, Arrays.copyOfRange(mistake, 1, mistake.length));
            // Every mistake exits with 1 and prints its message together with the usage text.
            assertEquals(mistake[0], 1, exitCode);
            assertTrue(err, err.contains(mistake[0]));
            assertTrue(err, err.contains("This is ERNIE."));
            assertTrue(err, err.contains("{gcc|gas|opc|bin|bfd|ld}"));
            // (?s) lets '.' span lines, so no $NAME$ placeholder may remain anywhere in the usage
            // text.
            assertFalse(err, err.matches("(?s).*\\$[A-Z_]+\\$.*"));
        }

        run(ERNIE, null, "-pool", "gcc", "missing.pot");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("missing.pot (No such file or directory)"));

        write("bad.pot", "#: toplev.c:1\nmsgid \"x\"\nthis is no pot line\n");
        run(ERNIE, null, "-pool", "gcc", "bad.pot");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("Bad pot format in line 3."));
        assertTrue(err, err.contains("this is no pot line"));
    }

    // Job 7
    @Test
    public void pot2XmlWritesSortedMessages() throws Exception {
        // Input is out of order, but output is sorted by number; with no filter the input and
        // output counts are both 7.
        run(POT2XML, null, "-pool", "gcc", "numbered.pot", "out.xml");
        assertEquals(err, 0, exitCode);
        Document doc = parseXml(read("out.xml"));
        assertEquals("gcc-messages", doc.getDocumentElement().getTagName());
        assertEquals(Arrays.asList("10001", "10002", "10003", "10004", "10005", "10006", "10007"), numbers(doc));
        assertEquals("7", meta(doc, "Message-Pot-Input-Count"));
        assertEquals("7", meta(doc, "Message-Xml-Output-Count"));
        assertEquals("false", meta(doc, "Messages-TeXified"));
        assertEquals("gcc", meta(doc, "Pool-Name"));
        assertEquals("10000", meta(doc, "Pool-Offset"));
        assertEquals("10007", meta(doc, "Pool-Max-Number"));

        Element bad = message(doc, "10001");
        assertEquals("c-format", bad.getAttribute("format"));
        assertEquals("i386", ((Element) bad.getElementsByTagName("location").item(0)).getAttribute("target"));
        Element unused = message(doc, "10003");
        assertEquals("4.1", unused.getElementsByTagName("tv").item(0).getTextContent());
        Element loc = (Element) unused.getElementsByTagName("location").item(0);
        assertEquals("C++", loc.getAttribute("language"));
        assertEquals("decl.c", loc.getAttribute("file"));
        assertEquals("120", loc.getAttribute("line"));
        // The msgid text keeps its quotes; trim drops whitespace around it from the XML layout.
        assertEquals("\"unused variable %q+D\"", unused.getElementsByTagName("msgid").item(0).getTextContent().trim());
        // A plural message has one msgstr element per form, the second marked plural="1".
        NodeList forms = message(doc, "10002").getElementsByTagName("msgstr");
        assertEquals(2, forms.getLength());
        assertEquals("1", ((Element) forms.item(1)).getAttribute("plural"));
        assertEquals("\"%d errors\"", forms.item(1).getTextContent().trim());
    }

    // Job 8
    @Test
    public void pot2XmlTexifiesMsgstr() throws Exception {
        // No output file here, so the XML is read from stdout; -tex backslash-escapes braces,
        // ampersand and underscore, splits continuation strings into unquoted line elements, and
        // leaves out msgid and info.
        run(POT2XML, null, "-pool", "gcc", "-tex", "numbered.pot");
        Document doc = parseXml(out);
        assertEquals("true", meta(doc, "Messages-TeXified"));
        Element message = message(doc, "10004");
        NodeList lines = message.getElementsByTagName("line");
        assertEquals("a long message ", lines.item(0).getTextContent());
        assertEquals("with \\{braces\\} \\& under\\_score", lines.item(1).getTextContent());
        assertEquals(0, doc.getElementsByTagName("msgid").getLength());
        assertEquals(0, doc.getElementsByTagName("info").getLength());
    }

    // Job 9
    @Test
    public void pot2XmlFiltersByFrontend() throws Exception {
        // "cp" and "c++" are both accepted and reported as C++; both keep the C++ message 10003
        // and drop 10004.
        List<String> withoutJava = Arrays.asList("10001", "10002", "10003", "10005", "10006", "10007");
        run(POT2XML, null, "-pool", "gcc", "-lang", "cp", "numbered.pot");
        assertEquals(withoutJava, numbers(parseXml(out)));
        assertEquals("C++", meta(parseXml(out), "Message-Frontend-Filter"));
        run(POT2XML, null, "-pool", "gcc", "-lang", "c++", "numbered.pot");
        assertEquals(withoutJava, numbers(parseXml(out)));
        // "no" also drops 10003, which cp kept, leaving five messages.
        run(POT2XML, null, "-pool", "gcc", "-lang", "no", "numbered.pot");
        assertEquals(Arrays.asList("10001", "10002", "10005", "10006", "10007"), numbers(parseXml(out)));
    }

    // Job 10
    @Test
    public void pot2XmlFiltersByBackend() throws Exception {
        // i386 drops only 10005, so the output count falls to 6; "no" drops 10001 as well.
        run(POT2XML, null, "-pool", "gcc", "-target", "i386", "numbered.pot");
        Document doc = parseXml(out);
        assertEquals(Arrays.asList("10001", "10002", "10003", "10004", "10006", "10007"), numbers(doc));
        assertEquals("6", meta(doc, "Message-Xml-Output-Count"));
        assertEquals("i386", meta(doc, "Message-Target-Filter"));
        run(POT2XML, null, "-pool", "gcc", "-target", "no", "numbered.pot");
        assertEquals(Arrays.asList("10002", "10003", "10004", "10006", "10007"), numbers(parseXml(out)));
    }

    // Job 11
    @Test
    public void pot2XmlMistakes() throws Exception {
        // Pot2Xml accepts only numbered input, so in.pot fails and an unnumbered message is echoed
        // to stderr.
        run(POT2XML, null, "-pool", "gcc", "in.pot");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("Pot message is not numbered correctly."));
        assertTrue(err, err.contains("msgid \"unused variable %q+D\"\nmsgstr \"unused variable %q+D\"\n"));
        // A repeated number gives the same error, and nothing at all goes to stdout.
        write("twice.pot", numbered.replace("[10007]", "[10001]"));
        run(POT2XML, null, "-pool", "gcc", "twice.pot");
        assertTrue(err, err.contains("Pot message is not numbered correctly."));
        assertTrue(err, err.contains("msgid \"cannot open %s\""));
        assertEquals("", out);
        // 20007 lies outside the gcc pool; the error names the pool's offset and name.
        write("foreign.pot", numbered.replace("[10007]", "[20007]"));
        run(POT2XML, null, "-pool", "gcc", "foreign.pot");
        assertTrue(err, err.contains("Pot message out of pool 10000 \"gcc\""));

        // A bad -lang value and a missing -pool both exit with 1 and print Pot2Xml's own usage
        // text.
        run(POT2XML, null, "-pool", "gcc", "-lang", "cobol", "numbered.pot");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("No valid front end 'cobol', check -lang!"));
        assertTrue(err, err.contains("This is POT2XML."));
        run(POT2XML, null, "numbered.pot");
        assertEquals(1, exitCode);
        assertTrue(err, err.contains("Option '-pool' must be set"));
        assertTrue(err, err.contains("This is POT2XML."));
    }
}

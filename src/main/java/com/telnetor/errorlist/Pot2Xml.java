/*
 * Converts a numbered pot file into XML sorted by message number. _main requires a valid -pool
 * option, resolves -lang to a frontend name, and opens the input and output streams. It builds a
 * PotDocument, checks that every message lies in the pool and has a unique number, and records
 * header counts. It applies the optional frontend and backend filters, then sorts and writes the
 * XML. Each filter returns a new document, so the steps run as a chain: the input count is taken
 * before filtering and the output count after sorting.
 */
package com.telnetor.errorlist;

import com.telnetor.errorlist.gui.JBackendPanel;
import com.telnetor.errorlist.gui.JFrontendPanel;
import com.telnetor.errorlist.gui.JSortPanel;
import com.telnetor.tools.ArgumentException;
import com.telnetor.tools.Arguments;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A tool that transforms pot files to its XML equivalent.
 */
public class Pot2Xml {
    /**
     * The path "-" means standard input or standard output, and it is the default for both.
     */
    private static final String STREAM_NAME = "-";
    /**
     * "no" as the value of -target or -lang selects TARGET_NO or LANGUAGE_NO instead of filtering
     * for one name. For -lang it also skips the frontend lookup.
     */
    private static final String TARGET_NO = "no";

    private static final String OP_POOL = "-pool";
    private static final String SW_TEX = "-tex";
    private static final String OP_TARGET = "-target";
    private static final String OP_LANG = "-lang";
    private static final String USAGE = ""
            + "This is POT2XML. It transforms pot/po message files\n"
            + "to an equivalent XML representation.\n"
            + "Usage:\n"
            + "   pot2xml <options> \n"
            + "   pot2xml <options> <infile>\n"
            + "   pot2xml <options> <infile> <outfile>\n"
            + "   This program works as a filter from STDIN to STDOUT,\n"
            + "   or from <infile> to STDOUT, or from <infile> to <outfile>, resp.\n"
            + "   <infile>/<outfile> may be a '-' (hyphen) in which case\n"
            + "   input/output is read/written from/to STDIN/STDOUT, resp.\n"
            + "   The messages in <outfile> will be sorted in ascending order\n"
            + "   with respect to their message number.\n"
            + "   Options and switches:\n"
            + "   -pool <pool>\n"
            + "      is the message pool and must be an integer or one of {gcc|gas|opc|bin|bfd|ld}\n"
            + "   [-lang <lang>]\n"
            + "      If <lang> is set, then only general messages and messages for\n"
            + "      this language (frontend) are processed. If <lang> is \"no\", then no frontend\n"
            + "      messages will be included that belong to an other frontend than C.\n"
            + "      <lang> may be one of \"f\", \"Fortran\", \"cp\", \"C++\", \n"
            + "      \"java\", \"Java\", \"ada\", \"Ada\", \"objc\", \"Objective C\".\n"
            + "   [-target <target>]\n"
            + "      If <target> is set, then only general messages and messages for\n"
            + "      this target are processed. If <target> is \""+TARGET_NO+"\", then no backend\n"
            + "      messages will be include in the output.\n"
            + "   [-tex]\n"
            + "      Prepare output for usage in TeX documents.\n"
            + "";

    private static final String[] OPTIONS = {
            OP_POOL, OP_TARGET, OP_LANG
        };

    private static final String[] SWITCHES = { SW_TEX
        };

    private Pot2Xml() {
    }

    private static void showUsageAndExit(String msg) {
        System.err.println("\n" + msg);
        // Unlike Ernie, which reads its usage text from a resource, this prints the built-in USAGE
        // text and then exits with status 1.
        System.err.println(USAGE);
        System.exit(1);
    }

    /**
     * Exceptions are reported by message only, and the exit status is then 1.
     */
    public static void main(String[] args) {
        try {
            _main(args);
        } catch (Exception e) {
            // Only the message is printed, without a stack trace, so the PoolException texts built
            // here reach the user as readable reports.
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.exit(0);
    }

    private static void _main(String[] args) throws IOException,
                                            FileNotFoundException,
                                            PotFormatException, PoolException {
        String inPath = STREAM_NAME;
        String outPath = STREAM_NAME;
        Reader inp = null;

        Arguments arguments = new Arguments(SWITCHES, OPTIONS);
        try {
            arguments.parse(args, true);
        } catch (ArgumentException ex) {
            showUsageAndExit(ex.getMessage());
        }
        String optTarget = arguments.getOption(OP_TARGET);
        String optLang= arguments.getOption(OP_LANG);
        String optPool = arguments.getOption(OP_POOL);
        if (null == optPool) {
            showUsageAndExit("Option '" + OP_POOL + "' must be set");
        }
        int pool = PotNumber.getPool(optPool);
        if (PotNumber.POOL_UNKNOWN == pool) {
            showUsageAndExit("No valid pool found for '" + optPool
                    + "', check " + OP_POOL + "!");
        }
        // "no" is passed on unchanged to select LANGUAGE_NO. Any other value is replaced by the
        // frontend name that getFrontend finds for it. The error message shows the original
        // option, because optLang is null by that point.
        if (null != optLang && ! TARGET_NO.equals(optLang)) {
            optLang = getFrontend(optLang);
            if (null==optLang) {
                showUsageAndExit("No valid front end '"
                        +arguments.getOption(OP_LANG)+"', check "+OP_LANG+"!");
            }
        }
        // The -tex switch is passed to outputAsXml and also recorded in the header as
        // Messages-TeXified.
        boolean texify = arguments.hasSwitch(SW_TEX);

        switch (arguments.getArgumentCount()) {
        case 0:
            // nothing to do;
            break;
        case 1:
            inPath = arguments.getArgument(0);
            break;
        case 2:
            inPath = arguments.getArgument(0);
            outPath = arguments.getArgument(1);
            break;
        default:
            showUsageAndExit("Wrong number of arguments.");
        }

        if (STREAM_NAME.equals(inPath)) {
            inp = new InputStreamReader(System.in);
        } else {
            try {
                inp = new FileReader(inPath);
            } catch (FileNotFoundException ex) {
                System.err.println(ex.getMessage());
                System.exit(1);
            }
        }

        OutputStream out;
        if (STREAM_NAME.equals(outPath)) {
            out = System.out;
        } else {
            File file = new File(outPath);
            out = new FileOutputStream(file);
        }

        /*
         * We have streams set up, let's work.
         */
        PotDocument doc = PotDocument.buildFromPot(inp, pool);
        doc.checkPool();

        try {
            // The check requires every message to be numbered and every number to be unique. Its
            // exception comes from the two-argument PoolException constructor, so getPotMessage is
            // not null here. The exception is rewrapped to point the user to ernie for numbering.
            doc.checkEnumeration();
        } catch (PoolException ex) {
            throw new PoolException("Pot message is not numbered correctly.\n"
                    +"Did you run ernie to get a correct enumeration?\n"
                    +"This is the Message:\n"
                    +ex.getPotMessage().toPotString());            
        }
        doc.addMeta("Messages-TeXified", ""+texify);
        // The count is taken before any filtering. Comparing it with Message-Xml-Output-Count
        // below shows how many messages the filters removed.
        doc.addMeta("Message-Pot-Input-Count", ""+doc.getMessageCount());
        // Frontend filtering applies only to the gcc pool. For any other pool, -lang is
        // validated but has no effect.
        if (null != optLang && PotNumber.POOL_GCC == pool ) {
            doc=filterFrontends(doc, optLang);
        }
        if (null != optTarget) {
            // The backend filter runs on the output of the frontend filter, so a message must pass
            // both filters to be kept.
            doc=filterBackends(doc, optTarget);
        }
        // getSortedDocument collects the messages into a TreeSet, so messages that the comparator
        // treats as equal would collapse into one. checkEnumeration has already required distinct
        // numbers.
        PotDocument result=sortMessages(doc);
        result.addMeta("Message-Xml-Output-Count", ""+result.getMessageCount());
        // Passing true makes the XML output break into lines with three-space indentation.
        // outputAsXml also fills in the Pool-Offset, Pool-Name and Pool-Max-Number header keys.
        result.outputAsXml(out, texify, true);
        inp.close();
        out.close();
    }

    /**
     * The JSortPanel serves as the comparator. With a null progress listener the sort cannot be
     * cancelled, so every message is carried over.
     */
    private static PotDocument sortMessages(PotDocument doc) {
        JSortPanel jp= new JSortPanel();
        jp.setSortMode(JSortPanel.SORT_NUMBER);
        return doc.getSortedDocument(jp, null);
    }

    /**
     * "no" selects TARGET_NO. Any other value selects TARGET_CHOICE restricted to that target. The
     * filter value is recorded in the meta header.
     */
    private static PotDocument filterBackends(PotDocument doc,
                                       String optTarget) {
        // The panel serves as the JDOM Filter that getFilteredDocument applies to each message.
        // The filter mode chosen here decides which messages match.
        JBackendPanel jp = new JBackendPanel();
        if (TARGET_NO.equals(optTarget)) {
            jp.setFilterMode(JBackendPanel.TARGET_NO);
        } else {
            jp.setFilterMode(JBackendPanel.TARGET_CHOICE);
            jp.setTarget(optTarget);
        }
        doc=doc.getFilteredDocument(jp, null);
        doc.addMeta("Message-Target-Filter", optTarget);
        return doc;
    }

    private static PotDocument filterFrontends(PotDocument doc,
                                       String optLang) {
        // The optLang given here is either "no" or a name that getFrontend has already resolved,
        // so LANGUAGE_CHOICE receives a name and not a key.
        JFrontendPanel jp = new JFrontendPanel();
        if (TARGET_NO.equals(optLang)) {
            jp.setFilterMode(JFrontendPanel.LANGUAGE_NO);
        } else {
            jp.setFilterMode(JFrontendPanel.LANGUAGE_CHOICE);
            jp.setLanguage(optLang);
        }
        doc=doc.getFilteredDocument(jp, null);
        doc.addMeta("Message-Frontend-Filter", optLang);
        return doc;
    }

    /**
     * Look up a frontend by its key or its name, ignoring case.
     *
     * @param optLang key or name of the frontend
     * @return the frontend name, or null if none matches
     */
    private static String getFrontend(String optLang) {
        // Each table entry is tested by key first, then by value, and both comparisons ignore
        // case. Either match returns the entry's value, so a key given in any case yields the same
        // name as typing that name itself. Hashtable iteration order is unspecified, so if the
        // input matches two different entries, the result depends on which entry comes first.
        Hashtable frontends = PotMessage.frontends;
        for (Iterator iter = frontends.keySet().iterator(); iter.hasNext();) {
            String key=(String)iter.next();
            String value = (String)frontends.get(key);
            if (optLang.equalsIgnoreCase(key)) {
                return value;
            } else 
            if (optLang.equalsIgnoreCase(value)) {
                return value;
            }
        }
        return null;
    }
}

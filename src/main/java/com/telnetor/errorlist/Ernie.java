/*
 * Reads pot message entries from standard input or a file, gives every unnumbered message a number
 * in the chosen pool, and writes the result as pot text to standard output or a file. _main parses
 * the options, checks them, opens the streams, builds a PotDocument, and adds the -meta pairs to
 * its header. It then checks that every message belongs to the pool, optionally loads an older pot
 * so that known messages keep their numbers, enumerates, and writes the output. The static since
 * field is read by PotDocument.enumerate, so it must be set before enumerate runs.
 */
package com.telnetor.errorlist;

import com.telnetor.tools.ArgumentException;
import com.telnetor.tools.Arguments;
import com.telnetor.tools.FileTools;
import com.telnetor.tools.StringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

/**
 * Ernie is a program that transforms a stream of message pot entries
 * into an enumerated equivalent pot file.
 */
public class Ernie {
    /**
     * Set from -since in _main. PotDocument.enumerate stamps it onto each newly numbered message.
     * It stays null if the option is absent.
     */
    static String since = null;

    private static final String STREAM_NAME = "-";
    static final String OP_POOL = "-pool";
    static final String OP_META = "-meta";
    static final String OP_ANCIENT = "-ancient";
    static final String OP_SINCE = "-since";

    private static final String SW_VERBOSE = "-v";

    private static final String[] OPTIONS = {
            OP_POOL, OP_ANCIENT, OP_META, OP_SINCE
        };
    private static final String[] SWITCHES = { SW_VERBOSE
        };

    private Ernie() {
    }

    /**
     * Prints msg and then the usage text from the data/ernie.usage resource, with its $...$
     * placeholders replaced by the option names and pool names. If the resource is missing or
     * unreadable, only msg is printed. In every case the process exits with status 1.
     */
    private static void showUsageAndExit(String msg) {
        System.err.println("\n" + msg);
        URL u = FileTools.getUrlOfResource("data/ernie.usage");
        if (null != u) {
            try {
                String usage = FileTools.getString(u, null);
                usage = StringTools.replace(usage, "$THIS$", "ERNIE");
                usage = StringTools.replace(usage, "$OP_SINCE$", OP_SINCE);
                usage = StringTools.replace(usage, "$OP_POOL$", OP_POOL);
                usage = StringTools.replace(usage, "$OP_ANCIENT$", OP_ANCIENT);
                usage = StringTools.replace(usage, "$OP_META$", OP_META);
                usage = StringTools.replace(usage, "$POOL_GCC$", "gcc");
                usage = StringTools.replace(usage, "$POOL_GAS$", "gas");
                usage = StringTools.replace(usage, "$POOL_OPC$", "opc");
                usage = StringTools.replace(usage, "$POOL_BIN$", "bin");
                usage = StringTools.replace(usage, "$POOL_BFD$", "bfd");
                usage = StringTools.replace(usage, "$POOL_LD$", "ld");
                System.err.println(usage);
            } catch (IOException ex) {
            }
        }
        System.exit(1);
    }

    /**
     * Any exception from _main is printed as a stack trace, and the process exits with status 1.
     */
    public static void main(String[] args) {
        try {
            _main(args);
        } catch (Exception e) {
            e.printStackTrace();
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
        FileReader ancientPot = null;

        Arguments arguments = new Arguments(SWITCHES, OPTIONS);
        try {
            arguments.parse(args, true);
        } catch (ArgumentException ex) {
            showUsageAndExit(ex.getMessage());
        }

        String optAncient = arguments.getOption(OP_ANCIENT);
        String optPool = arguments.getOption(OP_POOL);
        // -meta may be repeated, so all of its values are collected as a list.
        List optMeta = arguments.getOptions(OP_META);
        since = arguments.getOption(OP_SINCE);

        // The pool is mandatory. POOL_UNKNOWN from PotNumber.getPool means an unknown pool name.
        if (null == optPool) {
            showUsageAndExit("Option '" + OP_POOL + "' must be set");
        }
        int pool = PotNumber.getPool(optPool);
        if (PotNumber.POOL_UNKNOWN == pool) {
            showUsageAndExit("No valid pool found for '" + optPool
                    + "', check " + OP_POOL + "!");
        }
        if (null != optAncient) {
            // The since value is required here because messages that are new compared with the
            // ancient pot get that value as their since marker.
            if (null==since) {
                showUsageAndExit("Ancient pot requires "+OP_SINCE
                        +" to be set.");
            }
            try {
                ancientPot = new FileReader(optAncient);
            } catch (FileNotFoundException ex) {
                System.err.println(ex.getMessage());
                System.exit(1);
            }
        }
        // With no arguments, both paths stay "-". One argument sets the input. Two set the input
        // and the output. More than two end with the usage text.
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
        PotDocument ancientDoc = null;
        if (null != optMeta) {
            for (String key : (List<String>) optMeta) {
                // The pair is split at the first '=' and both sides are trimmed. For example, "a =
                // b=c" gives the key "a" and the value "b=c". A value with no '=' ends with the
                // usage text.
                int n = key.indexOf('=');
                if (0 <= n) {
                    doc.addMeta(key.substring(0, n).trim(), key
                            .substring(n + 1).trim());
                } else {
                    showUsageAndExit("Bad value for option " + OP_META + ": "
                            + key + "\n" + "should be '" + OP_META
                            + " <key>=<value>'");
                }
            }
        }
        // Only numbered messages from the list are checked. The meta message is held apart and is
        // never tested.
        doc.checkPool();
        if (null != ancientPot) {
            ancientDoc = PotDocument.buildFromPot(ancientPot, pool);
            ancientPot.close();
            // The ancient pot must use the same pool, so that numbers taken from it fall in the
            // right range.
            ancientDoc.checkPool(doc.getPool());
        }
        // Messages that already have a number keep it. Others take the number of an ancient
        // message with the same msgid, or else the next number after the highest one seen so far.
        doc.enumerate(ancientDoc);
        doc.outputAsPot(out);
        inp.close();
        out.close();
    }
}

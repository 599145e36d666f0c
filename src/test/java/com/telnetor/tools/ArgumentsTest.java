/*
 * Checks command-line parsing on one shared instance that knows the switch -v and the options
 * -meta and -pool. It covers repeated options, values that look like flags, positional tokens and
 * the two error messages.
 */
package com.telnetor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class ArgumentsTest {
    private final Arguments arguments = new Arguments(new String[] { "-v" }, new String[] { "-meta", "-pool" });

    @Test
    public void optionsSwitchesAndArguments() throws Exception {
        // -meta takes the next token even when it starts with a dash, so -b becomes the second
        // -meta value, while the lone - stays positional.
        arguments.parse(new String[] { "-meta", "a=1", "in.pot", "-meta", "-b", "-", "-v", "-pool", "" }, true);
        assertEquals(Arrays.asList("a=1", "-b"), arguments.getOptions("-meta"));
        assertEquals("a=1", arguments.getOption("-meta"));
        assertEquals(Arrays.asList("in.pot", "-"), arguments.getArguments());
        assertTrue(arguments.hasSwitch("-v"));
        // -pool was given an empty string, and that counts as not set.
        assertFalse(arguments.hasOption("-pool"));
    }

    @Test
    public void mistakes() {
        try {
            arguments.parse(new String[] { "in.pot", "-pool" }, true);
            fail("no value");
        } catch (ArgumentException e) {
            assertEquals("Option '-pool' requires value.", e.getMessage());
        }
        try {
            arguments.parse(new String[] { "-x", "-y", "in.pot" }, true);
            fail("unknown");
        } catch (ArgumentException e) {
            assertEquals("Unknown option or switch '-x'.", e.getMessage());
            // After the failure on -x, the arguments list still holds every token passed in.
            assertEquals(Arrays.asList("-x", "-y", "in.pot"), arguments.getArguments());
        }
    }
}

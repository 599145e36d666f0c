/*
 * Drives a real MessageSelector window and reads back its Swing components, found by type and by
 * button text or titled-border title. startProgram runs main once and keeps the window it shows;
 * every other test builds a fresh window on the event thread, loads numbered.pot through
 * OpenThread, clicks buttons and combo boxes inside a named panel, and polls the table model,
 * since loading, filtering and saving finish on other threads. Exit paths run in a child JVM
 * started from this class's main. The preferences test relies on the process-wide factory main
 * named, so it runs in this JVM.
 */
package com.telnetor.errorlist.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's jobs, on a real MessageSelector under a display (xvfb-run in CI).
 */
public class MessageSelectorTest {
    /**
     * The seven numbers of numbered.pot, in the order the table shows right after a load.
     */
    private static final List<String> ALL = Arrays.asList("10001", "10002", "10003", "10004", "10005", "10006",
            "10007");
    /**
     * The list main tries to open at start; Job 12 checks the status only when it is absent.
     */
    private static final File START_LIST = new File("/home/user/list-of-errors/po/gcc-all.txt");
    /**
     * Shown once by main and never disposed; only Job 12 reads it.
     */
    private static MessageSelector started;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MessageSelector messel;
    private JTable table;

    /** The program's own start, as a user's: main builds and shows the window. */
    @BeforeClass
    public static void startProgram() throws Exception {
        // main's return does not promise a showing window, so waitForWindow polls for one.
        MessageSelector.main(new String[0]);
        started = waitForWindow();
    }

    @Before
    public void openWindow() throws Exception {
        // Built, packed and shown on the event thread, and awaited, so the component tree is
        // complete before find walks it.
        SwingUtilities.invokeAndWait(() -> {
            messel = new MessageSelector();
            messel.pack();
            messel.setVisible(true);
        });
        // The first JTable in the window, kept for this test's reads and clicks.
        table = find(messel, JTable.class, null);
    }

    @After
    public void closeWindow() throws Exception {
        // Disposes each test's window so the next test's frame search and find calls don't meet
        // it.
        SwingUtilities.invokeAndWait(() -> messel.dispose());
    }

    /**
     * The first showing MessageSelector among all frames of this JVM.
     */
    private static MessageSelector waitForWindow() throws Exception {
        return waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MessageSelector && f.isShowing()) {
                    return (MessageSelector) f;
                }
            }
            return null;
        });
    }

    /** Polls until the condition gives a value other than null or false, for at most 20 seconds. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // 20-second deadline with 50 ms pauses; the condition runs at least once, and a timeout
        // throws AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            T value = condition.call();
            // Treating Boolean.FALSE like null lets a boolean condition be polled until it turns
            // true.
            if (null != value && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The first component of the type whose text, or titled border, is the given one (any if null). */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        // Depth-first in component order, so the first match wins; a JMenu keeps its items in its
        // popup, hence getMenuComponents.
        for (Component c : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents()
                : root.getComponents()) {
            if (type.isInstance(c) && (null == text || text.equals(textOf(c)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        // A titled border's title counts as a component's text, so panels are found by the title
        // they show.
        if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder) {
            return ((TitledBorder) ((JComponent) c).getBorder()).getTitle();
        }
        return null;
    }

    private void click(String panel, String button) throws Exception {
        // The panel is found first, because labels such as "All Messages" occur in both Frontend
        // and Backend; doClick on the event thread fires the listeners as a user click does.
        AbstractButton b = find(find(messel, JComponent.class, panel), AbstractButton.class, button);
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    private void select(String panel, String item) throws Exception {
        // The first combo box in the panel; the item must equal one of its entries for the
        // selection to change.
        JComboBox<?> box = find(find(messel, JComponent.class, panel), JComboBox.class, null);
        SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
    }

    /** Read under the window's lock, which setFilteredDocument holds while it swaps the rows. */
    private List<String> column(int col) {
        List<String> values = new ArrayList<>();
        synchronized (messel) {
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                values.add((String) table.getModel().getValueAt(row, col));
            }
        }
        return values;
    }

    /** Waits until the table shows these message numbers, in this order. */
    private void assertRows(List<String> numbers) throws Exception {
        // waitFor's AssertionError says only "timed out"; assertEquals is repeated to report
        // expected against actual rows.
        try {
            waitFor(() -> numbers.equals(column(1)));
        } catch (AssertionError e) {
            assertEquals(numbers, column(1));
        }
    }

    /**
     * Each label adds its text and "|", and the progress bar its value with no separator, as in
     * "Messages: 7|Filtered: 7|100"; any other child type would fail the cast.
     */
    private static String status(MessageSelector window) {
        StringBuilder sb = new StringBuilder();
        for (Component c : find(window, JStatusPanel.class, null).getComponents()) {
            sb.append(c instanceof JLabel ? ((JLabel) c).getText() + "|" : ((JProgressBar) c).getValue());
        }
        return sb.toString();
    }

    /** Picks a menu item of Datei and answers its file dialog with the file. */
    private void chooseFile(String menuItem, File file) throws Exception {
        // Menu 0 is the Datei menu; invokeLater leaves the test thread free to answer the file
        // dialog while the click is still being handled.
        AbstractButton item = find(messel.getJMenuBar().getMenu(0), AbstractButton.class, menuItem);
        SwingUtilities.invokeLater(() -> item.doClick());
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                if (null != fc) {
                    return fc;
                }
            }
            return null;
        });
        // The open dialog must offer the POT file filter.
        assertTrue(Arrays.stream(chooser.getChoosableFileFilters()).anyMatch(f -> f instanceof PotFilter));
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the file and approving closes the dialog as the Open or Save button does.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * newFile has already created an empty file, so the copy needs REPLACE_EXISTING to overwrite
     * it.
     */
    private File numberedPot() throws Exception {
        File pot = tmp.newFile("numbered.pot");
        Files.copy(getClass().getResourceAsStream("/numbered.pot"), pot.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return pot;
    }

    /** Loads the list as the Open menu does, through OpenThread. */
    private void load() throws Exception {
        // Starts OpenThread directly, with no dialog, then waits until all seven rows are shown.
        new OpenThread(messel, numberedPot().getPath()).start();
        assertRows(ALL);
    }

    // Job 12
    @Test
    public void startShowsTheWindow() throws Exception {
        assertEquals("Message Selector", started.getTitle());
        assertNotNull(started.getIconImage());
        for (String panel : new String[] { "Messages", "Frontend", "Backend", "Sort by", "Output Options" }) {
            assertNotNull(panel, find(started, JComponent.class, panel));
        }
        assertNotNull(find(started, JTable.class, null));
        // With no start list, main's failed load must show the file-not-found text in the status
        // bar.
        if (!START_LIST.exists()) {
            waitFor(() -> status(started).contains("gcc-all.txt (No such file or directory)"));
        }
    }

    // Job 13
    @Test
    public void openLoadsTheChosenPot() throws Exception {
        // Opening through the menu fills the table, the status bar, and the Frontend and Backend
        // combo boxes from the loaded file.
        chooseFile("Öffnen", numberedPot());
        assertRows(ALL);
        waitFor(() -> status(messel).equals("Messages: 7|Filtered: 7|100"));
        // Column 9 joins the quoted segments with a space; row 3 is 10004.
        assertEquals("\"a long message \" \"with {braces} & under_score\"", column(9).get(3));
        JComboBox<?> languages = find(find(messel, JComponent.class, "Frontend"), JComboBox.class, null);
        assertEquals(2, languages.getItemCount());
        assertEquals("Java", languages.getItemAt(1));
        JComboBox<?> targets = find(find(messel, JComponent.class, "Backend"), JComboBox.class, null);
        assertEquals(Arrays.asList("arm", "i386"), Arrays.asList(targets.getItemAt(0), targets.getItemAt(1)));
    }

    // Job 14
    @Test
    public void messageKindsShowAndHide() throws Exception {
        load();
        // Each pair is a message kind's checkbox and the one message of that kind; unchecking
        // hides just it, and checking again brings it back.
        String[][] kinds = { { "Hints", "10005" }, { "Warnings", "10003" }, { "Errors", "10001" },
            { "Internal Messages", "10006" }, { "Fatal messages", "10007" }, { "not classified", "10004" },
            { "Excluded Messages", "10002" } };
        for (String[] kind : kinds) {
            List<String> without = new ArrayList<>(ALL);
            without.remove(kind[1]);
            click("Messages", kind[0]);
            assertRows(without);
            click("Messages", kind[0]);
            assertRows(ALL);
        }
    }

    // Job 15
    @Test
    public void frontendFilter() throws Exception {
        load();
        // "C Messages" hides 10003 and 10004; including the combo's first entry brings back 10003,
        // and Java shows 10004 in its place.
        click("Frontend", "C Messages");
        assertRows(Arrays.asList("10001", "10002", "10005", "10006", "10007"));
        click("Frontend", "include Messages from");
        assertRows(Arrays.asList("10001", "10002", "10003", "10005", "10006", "10007"));
        select("Frontend", "Java");
        assertRows(Arrays.asList("10001", "10002", "10004", "10005", "10006", "10007"));
        click("Frontend", "All Messages");
        assertRows(ALL);
    }

    // Job 16
    @Test
    public void backendFilter() throws Exception {
        load();
        // "No Backend Messages" hides 10001 and 10005; the first entry, arm, brings back 10005,
        // and i386 shows 10001 in its place.
        click("Backend", "No Backend Messages");
        assertRows(Arrays.asList("10002", "10003", "10004", "10006", "10007"));
        click("Backend", "include Messages from");
        assertRows(Arrays.asList("10002", "10003", "10004", "10005", "10006", "10007"));
        select("Backend", "i386");
        assertRows(Arrays.asList("10001", "10002", "10003", "10004", "10006", "10007"));
        click("Backend", "All Messages");
        assertRows(ALL);
    }

    // Job 17
    @Test
    public void sortModesAndOrder() throws Exception {
        load();
        click("Sort by", "Message Text");
        assertRows(Arrays.asList("10004", "10001", "10007", "10002", "10006", "10005", "10003"));
        click("Sort by", "Message Length");
        assertRows(Arrays.asList("10005", "10007", "10003", "10002", "10006", "10001", "10004"));
        click("Sort by", "%-Symbols per Message");
        assertRows(Arrays.asList("10004", "10005", "10001", "10007", "10006", "10003", "10002"));
        // Clicking "ascending Order" reverses the current order, so the %-symbol order above comes
        // back reversed, and sorting by number then gives 10007 down to 10001.
        click("Sort by", "ascending Order");
        assertRows(Arrays.asList("10002", "10003", "10006", "10007", "10001", "10005", "10004"));
        click("Sort by", "Message Number");
        assertRows(Arrays.asList("10007", "10006", "10005", "10004", "10003", "10002", "10001"));
    }

    // Job 18
    @Test
    public void clickOnFlagCellTogglesIt() throws Exception {
        load();
        // Row 3 holds 10004; column 3 is the warning flag and column 7 the unknown mark.
        Rectangle warning = table.getCellRect(3, 3, true);
        Rectangle unknown = table.getCellRect(3, 7, true);
        // A click sets "w" and clears "?"; a second click clears "w" and "?" returns.
        for (String expected : new String[] { "w", "" }) {
            SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, warning.x + 2, warning.y + 2, 1, false)));
            assertEquals(expected, table.getModel().getValueAt(3, 3));
            assertEquals(expected.isEmpty() ? "?" : "", table.getModel().getValueAt(3, 7));
        }
        // Clicking the unknown cell while "?" is set leaves it at "?".
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, unknown.x + 2, unknown.y + 2, 1, false)));
        assertEquals("?", table.getModel().getValueAt(3, 7));
    }

    // Job 19
    @Test
    public void saveWritesTheFilteredSortedView() throws Exception {
        // Before anything is loaded there is nothing to save, and no dialog opens.
        AbstractButton save = find(messel.getJMenuBar().getMenu(0), AbstractButton.class, "Speichern unter");
        SwingUtilities.invokeLater(() -> save.doClick());
        // An empty invokeAndWait runs after the queued click, so the click has been handled before
        // the check for a dialog.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && null != find(w, JFileChooser.class, null)));
        load();
        // Hiding excluded messages drops 10002; "ascending Order" turns the order to descending
        // numbers.
        click("Messages", "Excluded Messages");
        click("Sort by", "ascending Order");
        assertRows(Arrays.asList("10007", "10006", "10005", "10004", "10003", "10001"));
        // This click turns newlines off: the saved file must have none after the root element
        // starts.
        click("Output Options", "Add newlines to XML");
        File xml = new File(tmp.getRoot(), "view.xml");
        chooseFile("Speichern unter", xml);
        // Polls for the closing root tag, since the file may exist before it is fully written.
        String text = waitFor(() -> {
            String s = xml.exists() ? new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8) : "";
            return s.contains("</gcc-messages>") ? s : null;
        });
        // The saved file is texified, in view order, without hidden messages or msgid, and its
        // ampersand is escaped as &amp; in XML.
        assertTrue(text, text.matches("(?s).*<meta name=\"texified\" value=\"true\" />.*"
                + "number=\"10007\".*number=\"10006\".*number=\"10005\".*number=\"10004\".*number=\"10003\""
                + ".*number=\"10001\".*"));
        assertFalse(text.contains("10002"));
        assertTrue(text.contains("<line>with \\{braces\\} \\&amp; under\\_score</line>"));
        assertFalse(text.contains("<msgid>"));
        assertFalse(text.substring(text.indexOf("<gcc-messages>")).trim().contains("\n"));
    }

    // Job 20: the program runs in a child JVM, since it ends that JVM.
    @Test
    public void exitAndCloseButtonEndTheProgram() throws Exception {
        for (String how : new String[] { "menu", "close" }) {
            // Runs this class's main in a child JVM for each way of ending, and gives it 60
            // seconds.
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), MessageSelectorTest.class.getName(), how).inheritIO()
                    .start();
            assertTrue(how, p.waitFor(60, TimeUnit.SECONDS));
            // The child's main would end with 3 after 20 seconds, so 0 shows the program ended the
            // JVM itself.
            assertEquals(how, 0, p.exitValue());
        }
    }

    /** Child of exitAndCloseButtonEndTheProgram: starts the program, then ends it by menu or close. */
    public static void main(String[] args) throws Exception {
        MessageSelector.main(new String[0]);
        MessageSelector window = waitForWindow();
        if ("menu".equals(args[0])) {
            AbstractButton exit = find(window.getJMenuBar().getMenu(0), AbstractButton.class, "Beenden");
            SwingUtilities.invokeLater(() -> exit.doClick());
        } else {
            // A WINDOW_CLOSING event as the close button sends it.
            SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        }
        Thread.sleep(20000);
        System.exit(3);
    }

    // Job 21: main has named the factory before java.util.prefs was first used in this JVM.
    @Test
    public void preferencesWriteNothing() throws Exception {
        // Put and flush keep nothing, so get returns the default, and no node directory appears
        // under .java/.userPrefs in the user's home, where the JDK's default file-based store
        // keeps user preferences on Unix-like systems.
        Preferences node = Preferences.userRoot().node("errorlist-test");
        node.put("k", "v");
        node.flush();
        assertEquals("none", node.get("k", "none"));
        assertFalse(new File(System.getProperty("user.home"), ".java/.userPrefs/errorlist-test").exists());
    }
}

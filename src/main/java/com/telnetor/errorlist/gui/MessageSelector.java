/*
 * Main window that loads a message document on a background thread, filters its messages through
 * the message, backend and frontend panels, and shows the result in a table whose flag cells
 * toggle on click. One background job at a time is held in job. stopFilter interrupts and joins a
 * running FilterThread, but defers to a running OpenThread by setting mustFilter, and ready() then
 * restarts filtering. setDocument stores a loaded document and starts filtering,
 * setFilteredDocument shows the filtered copy, and Save As writes that copy as XML.
 */
package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotDocument;
import com.telnetor.errorlist.PotMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import org.jdom.filter.Filter;

/**
 * Implementing the JDOM Filter interface lets the frame itself judge each object through matches,
 * which combines the three filter panels.
 */
public class MessageSelector extends JFrame implements ActionListener, Filter {
  
  /**
   * Label of the exit item in the file menu; actionPerformed recognises the item by reference, not
   * by this text.
   */
  public static final String LABEL_EXIT  = "Beenden";

  
  /**
   * The single background job, either an OpenThread or a FilterThread, and null when idle; ready()
   * clears it, and so does stopFilter after joining a FilterThread.
   */
  private Thread job = null;
  /**
   * Set when a refilter is asked for while an OpenThread runs; ready() then starts the filter, and
   * setFilteredDocument clears it.
   */
  private boolean mustFilter = false;
  
  /**
   * The full loaded document, next to the subset that passed the filter; only the subset is shown
   * in the table and saved.
   */
  private PotDocument document;
  private PotDocument filteredDocument;
  
  private JMenuItem itemFileExit;
  private JMenuItem itemFileOpen;
  private JMenuItem itemFileSaveTo;
  
  private JMessageTable table;
  private MessageTableModel tableModel;
  private JFileChooser fileChooser;
  
  private JMessagePanel messagePanel;
  private JBackendPanel backendPanel;
  private JFrontendPanel frontendPanel;
  private JStatusPanel statusPanel;
  private JSortPanel sortPanel;
  private JOutputPanel outputPanel;
  
  
  public MessageSelector() {
    super("Message Selector");
    // createImageIcon returns null when the resource is not found on the classpath.
    setIconImage(createImageIcon("ht-logo_32.png"));
    
    // Trap window closing cross click...
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // Routes the close button through the static helper, so closing hides, disposes and exits
        // the same way as the Exit menu item.
        MessageSelector.windowClosing(e.getWindow());
      }
    });
    
    setJMenuBar(createMenuBar());
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    
    JPanel panel = new JPanel();
  
    fileChooser = new JFileChooser();
    fileChooser.setCurrentDirectory(new File("/home/user/list-of-errors"));
    fileChooser.addChoosableFileFilter(new PotFilter());
    
    // matches consults the message, backend and frontend panels, and getComparator hands out the
    // sort panel.
    messagePanel = new JMessagePanel(this);

    backendPanel = new JBackendPanel(this);

    frontendPanel = new JFrontendPanel(this);

    sortPanel = new JSortPanel(this);

    statusPanel = new JStatusPanel();

    outputPanel = new JOutputPanel();

    tableModel = new MessageTableModel();
    table = new JMessageTable(tableModel, null);
    // The model doubles as the table's mouse listener, so a click on a flag cell toggles that
    // attribute.
    table.addMouseListener(tableModel);

    
    JMainPanel mainPanel = new JMainPanel();

    // Order matters: JMainPanel puts the first five components side by side in row 0 and the
    // sixth, the scrolled table, across the full width of row 1.
    mainPanel.add(messagePanel);
    mainPanel.add(frontendPanel);
    mainPanel.add(backendPanel);
    mainPanel.add(sortPanel);
    mainPanel.add(outputPanel);
    mainPanel.add(new JScrollPane(table));
    
    
    // top level panel
    panel.setLayout(new BorderLayout());
    panel.add("Center", mainPanel);
    panel.add("South", statusPanel);
    panel.setOpaque(true);

    // content pane
    setContentPane(panel);
  }

  
  public static void main(String[] args) {
    System.setProperty("java.util.prefs.PreferencesFactory", "DisabledPreferencesFactory");

    // Build the GUI on the event-dispatching thread
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
      }});
  }
  
  
  /**
   * Synchronized on the frame, like setProgress, so status updates from background jobs and the
   * event thread do not overlap.
   */
  public synchronized void setStatus(String status) {
    statusPanel.setStatus(status);
  }
  

  public synchronized void setProgress(int progress) {
    statusPanel.setProgress(progress);
  }
  
  
  public PotDocument getDocument() {
    return this.document;
  }
  
  
  public Comparator getComparator() {
    return sortPanel;
  }
  
  
  /**
   * Takes a newly filtered document: it updates the counts in the status bar, swaps the model's
   * document and then sets the column widths.
   */
  public synchronized void setFilteredDocument(PotDocument filteredDocument) {
    this.filteredDocument = filteredDocument;
    statusPanel.setDocumentInfo(this.document, this.filteredDocument);
    tableModel.setDocument(this.filteredDocument);
    {
      // Column 0 (row number) gets at most 50 px, column 1 (number) at most 120, and columns 2 to
      // 8 (one-letter flags) 15 px each, leaving the message column 9 the rest.
      TableColumnModel cm = table.getColumnModel();
      cm.getColumn(0).setMaxWidth(50);
      cm.getColumn(0).setPreferredWidth(40);
      cm.getColumn(1).setMaxWidth(120);
      cm.getColumn(1).sizeWidthToFit();
      cm.getColumn(2).setMaxWidth(15);
      cm.getColumn(3).setMaxWidth(15);
      cm.getColumn(4).setMaxWidth(15);
      cm.getColumn(5).setMaxWidth(15);
      cm.getColumn(6).setMaxWidth(15);
      cm.getColumn(7).setMaxWidth(15);
      cm.getColumn(8).setMaxWidth(15);
      cm.getColumn(2).setPreferredWidth(15);
      cm.getColumn(3).setPreferredWidth(15);
      cm.getColumn(4).setPreferredWidth(15);
      cm.getColumn(5).setPreferredWidth(15);
      cm.getColumn(6).setPreferredWidth(15);
      cm.getColumn(7).setPreferredWidth(15);
      cm.getColumn(8).setPreferredWidth(15);
      // With AUTO_RESIZE_LAST_COLUMN, width changes are absorbed by the message column.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      table.sizeColumnsToFit(1);
      
      table.doLayout();
    }
    
    // Clears any deferred request, so a later ready() does not start another filter pass.
    mustFilter = false;
  }
  
    
  /**
   * Loads a fixed default file at startup. A running FilterThread is stopped first; if an
   * OpenThread runs, only mustFilter is set and nothing is opened.
   */
  public void init() {
    String allPath = "/home/user/list-of-errors/po/gcc-all.txt";

    if (false == stopFilter())
      return;
    setStatus("Init...");

    job = new OpenThread(this,allPath);
    job.start();
  }
  
  
  /**
   * Returns true when a new job may start: either there is no job, or a FilterThread was
   * interrupted and waited for. A running OpenThread is left alone, the request is kept in
   * mustFilter, and false tells the caller to give up. join blocks the caller until the filter
   * thread ends.
   */
  private boolean stopFilter() {
    if (null == job)
      return true;
    if (job instanceof FilterThread) {
      job.interrupt();
      try {
        job.join();
      }
      catch (InterruptedException e) {}
      
      job = null;
    }
    else {
      mustFilter = true;
      return false;
    }
    return true;
  }
  
  
  /**
   * Replaces any running filter pass with a fresh FilterThread; while a file is being opened, the
   * pass is put off until ready().
   */
  public void refilter() {
    if (false == stopFilter())
      return;
    job = new FilterThread(this);
    job.start();
  }
  
  
  /**
   * OpenThread calls this from its own thread while job still holds that OpenThread. stopFilter
   * therefore sets mustFilter and returns false, and the filter actually starts when OpenThread
   * calls ready().
   */
  public void setDocument(PotDocument document) {
    this.document = document;
    backendPanel.setBackends(this.document);
    frontendPanel.setFrontends(this.document);
    refilter();
  }
  
  
  /**
   * Marks the current job finished and runs any deferred refilter; ready(String) does the same
   * after showing a status text, as OpenThread does on failure.
   */
  public void ready() {
    job = null;
    if (mustFilter)
      refilter();
  }
  
  
  public void ready(String message) {
    setStatus(message);
    job = null;
    if (mustFilter)
      refilter();
  }
  
  
  /**
   * Create the GUI and show it. For thread safety, this method should be
   * invoked from the event-dispatching thread.
   */

  private static void createAndShowGUI() {
    // init starts the background load only after the frame is packed and visible.
    MessageSelector messel = new MessageSelector();
    messel.setLocation(100,100);
    messel.pack();
    messel.setVisible(true);
    
    // init
    messel.init();
  }
  
  
  private JMenuBar createMenuBar() {

    JMenuBar menuBar = new JMenuBar();

    // File menu construction:
    menuBar.add(createFileMenu());
    
    return menuBar;
  }

  /**
   * The items are kept in fields because actionPerformed dispatches by comparing the event source
   * to them; all three pass a null accel, so none has a keyboard shortcut.
   */
  private JMenu createFileMenu() {   
    JMenu file = new JMenu("Datei");
    file.setMnemonic('D');
    
    // File::Oeffnen ...
    file.add(itemFileOpen = createMenuItem(
        "Öffnen", "F", null));
    
    // File::Speichern unter ...
    file.add(itemFileSaveTo = createMenuItem(
        "Speichern unter", "U", null));
    
    file.addSeparator();
    
    // File::Beenden
    file.add(itemFileExit = createMenuItem(
        LABEL_EXIT, "B", null));
    
    return file;
  }
  
  /**
   * Uses the first character of mnemonic as the mnemonic key and of accel as a Ctrl shortcut; a
   * null value skips either one. Every item reports to this frame's actionPerformed.
   */
  private JMenuItem createMenuItem(String title, String mnemonic, String accel) {
    JMenuItem mi = null;
    if (null == mnemonic)
      mi = new JMenuItem(title);
    else
      mi = new JMenuItem(title, mnemonic.charAt(0));
    mi.addActionListener(this);
    if (null != accel)
      mi.setAccelerator(KeyStroke.getKeyStroke(accel.charAt(0), ActionEvent.CTRL_MASK));
    return mi;
  }
  
  
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    
    if (source == itemFileExit) {
      windowClosing(this);
    }
    else if (source == itemFileOpen) {
      // Show JFileChooser
      int returnVal = fileChooser.showOpenDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = fileChooser.getSelectedFile();
        
        // Same gate as init: a running OpenThread blocks a second open and only records a
        // refilter.
        if (false == stopFilter())
          return;
        setStatus("Init...");

        job = new OpenThread(this,file.toString());
        job.start();
      }
    }
    else if (source == itemFileSaveTo) {
      // Nothing is loaded yet, so there is nothing to save.
      if (null == filteredDocument)
        return;
      // Show JFileChooser
      int returnVal = fileChooser.showSaveDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          // doc refers to the displayed filteredDocument itself, not a copy, so addMeta is applied
          // to that document on every save.
          PotDocument doc = filteredDocument;
          File file = fileChooser.getSelectedFile();
          FileOutputStream stream = new FileOutputStream(file);
          doc.addMeta("texified", "" + outputPanel.getTeXify());
          doc.outputAsXml(stream, outputPanel.getTeXify(), outputPanel.getAddNewlines());
          stream.close();
        }
        catch (IOException ex) {
          System.err.println(ex.getMessage());
          setStatus(ex.getMessage());
        }
      }
    }
    else {
      // Any other source is only logged to standard output.
      System.out.println(e.getActionCommand());
      System.out.println(e.getSource().toString());
    }
  }

  
  /**
   * Checks an object against the filter rules of the panels.
   * @param obj The object to be matched.
   * @return  <code>true</code> if the object is no PotMessage or the
   *          PotMessage matches the filter rules.
   */
  public boolean matches(Object obj) {
    // Objects other than PotMessage pass unconditionally. A message must satisfy all three panels,
    // checked in order and stopping at the first that rejects it.
    if (!(obj instanceof PotMessage)) {
      return true;
    }
    
    if (!messagePanel.matches(obj)) {
      return false;
    }
    if (!backendPanel.matches(obj)) {
      return false;
    }
    if (!frontendPanel.matches(obj)) {
      return false;
    }
    
    return true;
  }
  
  
/*  *****************************************************************************
 **                                                                           **
 ** S U P P O R T  F U N C T I O N S                                          **
 **                                                                           **
 *****************************************************************************  */
  
  
  private static void windowClosing(Window win) {
    // Hides and disposes the window before System.exit(0); both the close button and the Exit item
    // end the process here.
    win.setVisible(false);
    win.dispose();
    System.exit(0);
  }
  
  
  /**
   * Resolves path relative to this class on the classpath and returns null if it is absent.
   * Otherwise it creates the image and blocks on a MediaTracker until loading is done; an
   * exception while loading leaves im as it was and returns it.
   */
  Image createImageIcon(String path) {
    URL imgURL = MessageSelector.class.getResource(path);
    if (imgURL == null) {
      return null;
    }
    else {
      System.err.println("imgURL=" + imgURL.toString());
      Toolkit tk = this.getToolkit();
      Image   im = null;
      try {
        im = tk.createImage(imgURL);
        MediaTracker tracker = new MediaTracker(this);  
        tracker.addImage(im, 0);  
        tracker.waitForAll(); 
      }
      catch (Exception e) {}
      return im;
    }
  }

/*  *****************************************************************************
 **                                                                           **
 ** J  M A I N  P A N E L  C L A S S                                          **
 **                                                                           **
 *****************************************************************************  */
  
  
  class JMainPanel extends JPanel {
    
    /**
     * compCount counts add calls and decides each component's cell; NUM_PANELS is the number of
     * cells in the top row.
     */
    private int compCount = 0;
    private GridBagLayout grid;
    private Insets inset;
    private final int NUM_PANELS = 5;
    
    public JMainPanel() {
      grid = new GridBagLayout();
      setLayout(grid);
      inset = new Insets(2, 2, 2, 2);
    }
    
    
    /**
     * Example: the 3rd add gets gridx 2 in row 0 with no horizontal weight, and the 5th gets
     * weightx 100 so it absorbs spare width. The 6th spans all five columns of row 1 and takes all
     * vertical weight. Any 7th or later add continues row 0 at gridx 6 and beyond.
     */
    public void add(JComponent comp) {
      GridBagConstraints c = new GridBagConstraints();

      compCount++;

      // The first panels go side by side in the top row, the sixth component fills the row below
      if (6 != compCount) {
        c.gridx      = compCount - 1;
        c.gridy      = 0;
        c.gridwidth  = 1;
        c.weighty    = 0.0;
        c.fill       = GridBagConstraints.VERTICAL;
        c.weightx    = compCount == NUM_PANELS ? 100.0 : 0.0;
      }
      else {
        c.gridx      = 0;
        c.gridy      = 1;
        c.gridwidth  = NUM_PANELS;
        c.weighty    = 100.0;
        c.fill       = GridBagConstraints.BOTH;
        c.weightx    = 100.0;
      }

      c.gridheight = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = inset;

      grid.setConstraints(comp, c);
      // The cast calls the container's add(Component) rather than recursing into this overload.
      add((Component) comp);
    }
  }
  
  
/*  *****************************************************************************
 **                                                                           **
 ** M E S S A G E  T A B L E  M O D E L                                       **
 **                                                                           **
 *****************************************************************************  */
  
  class MessageTableModel extends AbstractTableModel implements MouseListener {
    
    /**
     * Column indices; they must agree with the width settings in setFilteredDocument, and
     * COLUMN_NAMES has one slot per index.
     */
    private final int COL_ENUM = 0;
    private final int COL_NUMBER = 1;
    private final int COL_HINT = 2;
    private final int COL_WARNING = 3;
    private final int COL_ERROR = 4;
    private final int COL_INTERNAL = 5;
    private final int COL_FATAL = 6;
    private final int COL_UNKNOWN = 7;
    private final int COL_EXCLUDE = 8;
    private final int COL_MSGSTR = 9;
    
    private PotDocument document = null;
    /**
     * Column headers; a flag column shows its own header letter when the flag is set, so these
     * strings also serve as cell values.
     */
    private String[] COLUMN_NAMES = new String[10];
    
    
    public MessageTableModel() {
      COLUMN_NAMES[COL_ENUM] = "#";
      COLUMN_NAMES[COL_NUMBER] = "Number";
      COLUMN_NAMES[COL_HINT] = "h";
      COLUMN_NAMES[COL_WARNING] = "w";
      COLUMN_NAMES[COL_ERROR] = "e";
      COLUMN_NAMES[COL_FATAL] = "f";
      COLUMN_NAMES[COL_INTERNAL] = "i";
      COLUMN_NAMES[COL_EXCLUDE] = "x";
      COLUMN_NAMES[COL_UNKNOWN] = "?";
      COLUMN_NAMES[COL_MSGSTR] = "Message";
    }


    public void setDocument(PotDocument document) {
      this.document = document;
      // Tells the table that all rows changed, so it queries the row count and cells again.
      this.fireTableChanged(new TableModelEvent(this));
    }

    
    /**
     * There are zero rows until a document is set; the other accessors assume one is present.
     */
    public int getRowCount() {
      if (null == this.document)
        return 0;
      return this.document.getMessageCount();
    }
    
    
    public PotMessage getMessageAt(int row) {
      return document.getMessageAt(row);
    }
    
    
    public int getColumnCount() {
      return this.COLUMN_NAMES.length;
    }
    
    
    public String getColumnName(int col) {
      return COLUMN_NAMES[col];
    }
    
    
    public Class getColumnClass(int col) {
      return String.class;
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }
    
    
    /**
     * Example: row 0 holding a numbered message with number 42 shows "1" and "42", and an
     * unnumbered message shows "*" instead. Flag columns return their header letter or an empty
     * string, and column 9 shows getMsgstrAsString(" ") trimmed.
     */
    public Object getValueAt(int row, int col) {
      PotMessage msg = this.document.getMessageAt(row);
      
      switch(col) {
      case COL_ENUM     : 
        return "" + (row + 1);
      case COL_NUMBER   : 
        if (msg.isNumbered()) {
          return "" + msg.getNumber();
        }
        else
          return "*";

      case COL_HINT     : 
        return (msg.isHint()       ) ? COLUMN_NAMES[col] : "";
      case COL_WARNING  : 
        return (msg.isWarning()    ) ? COLUMN_NAMES[col] : "";
      case COL_ERROR    : 
        return (msg.isError()      ) ? COLUMN_NAMES[col] : "";
      case COL_INTERNAL : 
        return (msg.isInternal()   ) ? COLUMN_NAMES[col] : "";
      case COL_FATAL    : 
        return (msg.isFatal()      ) ? COLUMN_NAMES[col] : "";
      case COL_UNKNOWN  : 
        return (msg.isUnknown()    ) ? COLUMN_NAMES[col] : "";
      case COL_EXCLUDE  : 
        return (msg.isExcluded()   ) ? COLUMN_NAMES[col] : "";
      case COL_MSGSTR   : 
        return msg.getMsgstrAsString(" ").trim();
      default:
        // Reached only for a column index outside the ten defined ones; it returns "row,col".
        return "" + row + "," + col;
      }
    }


    public void setValueAt(int row, int col) {
    }
    
    
    /**
     * Maps a flag column to an attribute name, toggles that attribute on the message and refreshes
     * the whole table. The row-number, number, unknown and message columns fall to default and
     * change nothing.
     */
    private void toggleAttribute(int row, int col) {
      PotMessage msg = getMessageAt(row);
      String attr = null;
      
      switch (col) {
      case COL_HINT     : 
        attr = "hint";
        break;
      case COL_WARNING  : 
        attr = "warning";
        break;
      case COL_ERROR    : 
        attr = "error";
        break;
      case COL_INTERNAL : 
        attr = "internal";
        break;
      case COL_FATAL    : 
        attr = "fatal";
        break;
      case COL_EXCLUDE  : 
        attr = "exclude";
        break;
      default           : 
        return;
      }
      
      if (null == attr)
        return;
      
      msg.toggleAttribute(attr);
      // The filter is not rerun here, so the listed rows stay the same until the next refilter.
      this.fireTableChanged(new TableModelEvent(this));
    }
    
    
    public void mouseClicked(MouseEvent e)  {
      // Only clicks on the table itself count; rowAtPoint and columnAtPoint turn the click
      // position into a cell.
      if (e.getSource() == table) {
        Point p = new Point(e.getX(), e.getY());
        
        int    row = table.rowAtPoint(p);
        int    col = table.columnAtPoint(p);
        
        toggleAttribute(row, col);
      }
    }
    public void mouseEntered(MouseEvent e)  {}
    public void mousePressed(MouseEvent e)  {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseExited(MouseEvent e)   {}
  }
  
}

/*
 * Builds a titled frontend panel with three radio buttons and a language combo box, and implements
 * the JDOM Filter test that keeps or drops one PotMessage by its locations' frontends. Radio
 * clicks set filterMode and combo picks keep it; both then call refilter on the MessageSelector.
 * setFrontends loads the combo from a document, while setLanguage and setFilterMode set state from
 * code.
 */
package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotDocument;
import com.telnetor.errorlist.PotLocation;
import com.telnetor.errorlist.PotMessage;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdom.filter.Filter;

public class JFrontendPanel extends JPanel implements ActionListener, Filter
{
	public static final int LANGUAGE_ALL = 0;
	public static final int LANGUAGE_NO = 1;
	public static final int LANGUAGE_CHOICE = 2;
	
	/**
	 * Default 0 is LANGUAGE_ALL, in step with radioAll starting selected.
	 */
	private int filterMode;
	
	private ButtonGroup frontendGroup;
	private JRadioButton radioAll;
	private JRadioButton radioNo;
	private JRadioButton radioLanguage;
	private JComboBox languageBox;
	private MessageSelector messel;
	private GridBagLayout grid;
	private int compCount = 0;
	
	public JFrontendPanel()
	{
		languageBox = new JComboBox();
		languageBox.setEditable(false);
	}; // JFrontendPanel
	
	public JFrontendPanel(MessageSelector messel)
	{
		languageBox = new JComboBox();
		
		radioAll = new JRadioButton("All Messages", true);
		radioNo = new JRadioButton("C Messages", false);
		radioLanguage = new JRadioButton("include Messages from", false);
		frontendGroup = new ButtonGroup();
		
		this.messel = messel;
		radioNo.addActionListener(this);
		radioAll.addActionListener(this);
		radioLanguage.addActionListener(this);
		languageBox.addActionListener(this);
		languageBox.setEditable(false);
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
			"Frontend"));
			
		grid = new GridBagLayout();
		setLayout(grid);
						
		frontendGroup.add(radioAll);
		frontendGroup.add(radioNo);
		frontendGroup.add(radioLanguage);
		languageBox.setEnabled(false);
		add(radioAll);
		add(radioNo);
		add(radioLanguage);
		add(languageBox);
		
	} // JFrontendPanel
	
	/**
	 * Each call takes the next of 4 rows, so the combo, added last, receives the vertical weight
	 * and sits above any spare space.
	 */
	private void add(JComponent comp)
	{
		LabelConstraints con;
		con = new LabelConstraints(compCount, 4); // 4 lines in GridBag
		compCount++;
		grid.setConstraints(comp, con);
		super.add(comp);
	} // add

	/**
	 * Clears and refills the combo with the document's frontend names, sorted by StringComparator
	 * in a TreeSet that keeps one of any names it finds equal; the set is also written to standard
	 * error.
	 */
	public void setFrontends(PotDocument doc)
	{
		languageBox.removeAllItems();
		TreeSet<String> frontendSet = new TreeSet<String>(new StringComparator());
		frontendSet.addAll(doc.getFrontends());
		
		Iterator<String> frontendIter = frontendSet.iterator();
		while(frontendIter.hasNext())
		{
			languageBox.addItem(frontendIter.next());
		} 
		languageBox.repaint();
		System.err.println(frontendSet.toString());
	} // setFrontends
	
	/**
	 * Process action performed events. Tells the MessageSelector to filter the docment
	 * when the filter setting has changed. Changed handling of filter settings if required.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		Object src = e.getSource();
		if(src == languageBox)
		{
			messel.refilter();
			return;
		}
		
	  if(src == radioNo) {
	  	filterMode = LANGUAGE_NO;
	  }// if radioNo    
	  if(src == radioAll) {
	  	filterMode = LANGUAGE_ALL;
	  }// if radioAll
	  // The else pairs only with this test, so radioNo and radioAll disable the combo and only
	  // radioLanguage enables it.
	  if(src == radioLanguage) {
	  	filterMode = LANGUAGE_CHOICE;
	  	languageBox.setEnabled(true);
	  }// if radioLanguage
	  else languageBox.setEnabled(false);
	  
	  languageBox.repaint();
	  messel.refilter();
	} // actionPerformed 

	/**
	 * Changes the mode alone; the radio buttons, combo state and filtered list stay as they were
	 * until something calls refilter.
	 */
	public void setFilterMode(int filterMode)
	{
		this.filterMode = filterMode;
	} // setFilterMode

	public void setLanguage(String language) 
	{
		// While editable, the combo accepts any item in setSelectedItem, so a language missing
		// from the list can still be selected; it is then locked again.
		languageBox.setEditable(true);
		languageBox.setSelectedItem(language);
		languageBox.setEditable(false);
  } // setLanguage

	@Override
  public boolean matches(Object obj) 
	{
		PotMessage mesg = (PotMessage)obj;
		String languageString = null;
		
		if(LANGUAGE_ALL == filterMode)
		{		
			return true;
		} // if
		
		if(filterMode == LANGUAGE_CHOICE)
		{
			languageString = (String)languageBox.getSelectedItem();		
		} // if
		
		// A location with a null frontend makes every mode but ALL pass; LANGUAGE_CHOICE also
		// passes on a frontend equal to the selected name. LANGUAGE_NO therefore keeps only
		// messages with at least one such null location, and a message with no locations fails.
		// Example: choice "c++", frontends "c" then "c++", gives true.
		Iterator<PotLocation>iter = mesg.getLocations().iterator();
		while(iter.hasNext())
		{
			PotLocation loc = iter.next();
			
			String locFrontend = loc.getFrontend();
			if(null == locFrontend) return true; // unknown language.
			
			if(filterMode == LANGUAGE_CHOICE
				&&	locFrontend.equals(languageString))
			{
				return true;
			} // if
		} // while
		return false;
	}// matches
	
} // class JFrontendPanel

/*
 * Shows a titled panel whose three radio buttons and combo box choose a backend filter mode, and
 * serves as a JDOM Filter whose matches tests one PotMessage against that mode. Any button or
 * combo action stores the mode and calls refilter on the MessageSelector given to the constructor.
 * setBackends fills the combo from a document's backend names.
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

public class JBackendPanel extends JPanel implements ActionListener, Filter
{
	public static final int TARGET_ALL = 0;
	public static final int TARGET_NO = 1;
	public static final int TARGET_CHOICE = 2;
	
	/**
	 * Starts at 0, TARGET_ALL, which agrees with radioAll being selected first.
	 */
	private int filterMode;
	
	private ButtonGroup backendGroup;
	private JRadioButton radioAll;
	private JRadioButton radioNo;
	private JRadioButton radioTarget;
	private JComboBox targetBox;
	private MessageSelector messel;
	private GridBagLayout grid;
	private int compCount = 0;
	
	public JBackendPanel()
	{
		targetBox = new JComboBox();
		targetBox.setEditable(false);
	}; // JBackendPanel
	
	public JBackendPanel(MessageSelector messel)
	{
		this.messel = messel;
		targetBox = new JComboBox();
		
		radioAll = new JRadioButton("All Messages", true);
		radioNo = new JRadioButton("No Backend Messages", false);
		radioTarget = new JRadioButton("include Messages from", false);
		backendGroup = new ButtonGroup();
		
		radioNo.addActionListener(this);
		radioAll.addActionListener(this);
		radioTarget.addActionListener(this);
		targetBox.addActionListener(this);
		targetBox.setEditable(false);
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
			"Backend"));
			
		grid = new GridBagLayout();
		setLayout(grid);
						
		backendGroup.add(radioAll);
		backendGroup.add(radioNo);
		backendGroup.add(radioTarget);
		targetBox.setEnabled(false);
		add(radioAll);
		add(radioNo);
		add(radioTarget);
		add(targetBox);
		
	} // JBackendPanel
	
	/**
	 * Puts each component in its own row, in call order; with 4 rows the fourth, the combo box,
	 * gets the vertical weight.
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
	 * Rebuilds the combo from scratch: the TreeSet orders names by StringComparator and keeps one
	 * of any that compare equal. The repaint runs only when a MessageSelector was given, and the
	 * set is also printed to standard error.
	 */
	public void setBackends(PotDocument doc)
	{
		targetBox.removeAllItems();
		TreeSet<String> targetSet = new TreeSet<String>(new StringComparator());
		targetSet.addAll(doc.getBackends());
		
		Iterator<String> targetIter = targetSet.iterator();
		while(targetIter.hasNext())
		{
			targetBox.addItem(targetIter.next());
		} 
		if(null != messel) targetBox.repaint();
		System.err.println(targetSet.toString());
	} // setBackends
	
	/**
	 * Process action performed events. Tells the MessageSelector to filter the docment
	 * when the filter setting has changed. Changed handling of filter settings if required.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		Object src = e.getSource();
		// A combo pick keeps the current mode and only asks for a new filter pass.
		if(src == targetBox)
		{
			messel.refilter();
			return;
		}
		
	  if(src == radioNo) {
	  	filterMode = TARGET_NO;
	  }// if radioNo    
	  if(src == radioAll) {
	  	filterMode = TARGET_ALL;
	  }// if radioAll
	  // The else pairs only with this test, so radioAll and radioNo disable the combo while
	  // radioTarget enables it.
	  if(src == radioTarget) {
	  	filterMode = TARGET_CHOICE;
	  	targetBox.setEnabled(true);
	  }// if radioTarget
	  else targetBox.setEnabled(false);
	  
	  targetBox.repaint();
	  messel.refilter();
	} // actionPerformed 

	/**
	 * Sets the mode without updating the radio buttons, the combo's enabled state or calling
	 * refilter.
	 */
	public void setFilterMode(int filterMode)
	{
		this.filterMode = filterMode;
	} // setFilterMode

	public void setTarget(String target) 
	{
		// Making the combo editable for a moment lets setSelectedItem accept a name that is not
		// among its items; a non-editable JComboBox would keep its old selection.
		targetBox.setEditable(true);
		targetBox.setSelectedItem(target);
		targetBox.setEditable(false);
  } // setTarget

	@Override
  public boolean matches(Object obj) 
	{
		PotMessage mesg = (PotMessage)obj;
		String targetString = null;
		
		if(TARGET_ALL == filterMode)
		{		
			return true;
		} // if
		
		if(filterMode == TARGET_CHOICE)
		{
			targetString = (String)targetBox.getSelectedItem();		
		} // if
		
		// A location with no backend passes the message in any mode but ALL, and in TARGET_CHOICE
		// one whose backend equals the selected name passes it. Under TARGET_NO only the null case
		// can pass, so a message whose locations all name backends, or that has none, gives false.
		// Example: choice "arm", backends x86 then arm, returns true on the second.
		Iterator<PotLocation>iter = mesg.getLocations().iterator();
		while(iter.hasNext())
		{
			PotLocation loc = iter.next();
			
			String locBackend = loc.getBackend();
			if(null == locBackend) return true; // unknown TARGET.
			
			if(filterMode == TARGET_CHOICE
				&&	locBackend.equals(targetString))
			{
				return true;
			} // if
		} // while
		return false;
	}// matches

} // class JBackendPanel

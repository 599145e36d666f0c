/*
 * Shows seven check boxes, all selected at first, and acts as a JDOM Filter deciding whether a
 * PotMessage is kept. Toggling any box calls refilter on the MessageSelector, which can then run
 * matches again against the new selection.
 */
package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotMessage;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdom.filter.Filter;

class JMessagePanel extends JPanel implements ActionListener, Filter
{
	private ButtonGroup messageGroup;
	private JCheckBox checkWarning;
	private JCheckBox checkHint;
	private JCheckBox checkError;
	private JCheckBox checkInternal;
	private JCheckBox checkFatal;
	private JCheckBox checkUnknown;
	private JCheckBox checkExcluded;
	private MessageSelector messel;
	private GridBagLayout grid;
	private int compCount = 0;
	
	private JMessagePanel()
	{
	} // JMessagePanel
	
	public JMessagePanel(MessageSelector messel)
	{
		this.messel = messel;
		checkHint = new JCheckBox("Hints", true);
		checkWarning = new JCheckBox("Warnings", true);
		checkError = new JCheckBox("Errors", true);
		checkInternal = new JCheckBox("Internal Messages", true);			
		checkFatal = new JCheckBox("Fatal messages", true);
		checkUnknown = new JCheckBox("not classified", true);
		checkExcluded = new JCheckBox("Excluded Messages", true);
								
		checkHint.addActionListener(this);
		checkExcluded.addActionListener(this);
		checkWarning.addActionListener(this);
		checkError.addActionListener(this);
		checkInternal.addActionListener(this);
		checkFatal.addActionListener(this);
		checkUnknown.addActionListener(this);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
			"Messages"));
			
		grid = new GridBagLayout();
		setLayout(grid);

		add(checkHint);	
		add(checkWarning);
		add(checkError);
		add(checkInternal);
		add(checkFatal);
		add(checkUnknown);
		add(checkExcluded);
	} // JMessagePanel

	/**
	 * Seven rows; only the seventh, the excluded box, gets vertical weight, so spare height stays
	 * beneath the list.
	 */
	private void add(JComponent comp)
	{
		LabelConstraints con;
		con = new LabelConstraints(compCount, 7); // 7 lines in GridBag
		compCount++;
		grid.setConstraints(comp, con);
		super.add(comp);
	} // add

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		messel.refilter();
	} // actionPerformed 
	
	@Override
  public boolean matches(Object obj) 
	{
		PotMessage mesg = (PotMessage)obj;
		// The excluded flag is settled first and overrides the kinds: with the excluded box
		// cleared such messages always fail, with it selected they always pass.
		boolean exclude = mesg.isExcluded();
		if(!checkExcluded.isSelected()) 
		{
			if(exclude) return false;
		} // if not show excluded
		else // if show excluded
		{		
			if(exclude) return true;
		} // if show it
		
		// A message that is not excluded passes if any selected box matches one of its kind
		// predicates, tested in the order hint, warning, error, internal, fatal, unknown. Example:
		// an error message with Errors cleared fails unless another selected box's predicate also
		// holds for it.
		if(checkHint.isSelected()
			&& mesg.isHint()) 
		{
			return true;
		} // if hint
		
		if(checkWarning.isSelected()
				&& mesg.isWarning()) 
		{
			return true;
		} // if warning
		
		if(checkError.isSelected()
				&& mesg.isError()) 
		{
			return true;
		} // if error
		
		if(checkInternal.isSelected()
				&& mesg.isInternal()) 
		{
			return true;
		} // if internal
		
		if(checkFatal.isSelected()
				&& mesg.isFatal()) 
		{
			return true;
		} // if fatal
				
		if(checkUnknown.isSelected()
				&& mesg.isUnknown()) 
		{
			return true;
		} // if unknown
		
		return false;
	}// matches

} // class JMessagePanel

/*
 * Shows two output check boxes, both selected at start, whose state callers read through getTeXify
 * and getAddNewlines when they need it; toggling a box triggers no action.
 */
package com.telnetor.errorlist.gui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

class JOutputPanel extends JPanel implements ActionListener
{
	private JCheckBox checkTexify;
	private JCheckBox checkNewlines;
	private GridBagLayout grid;
	private int compCount = 0;

	public JOutputPanel()
	{
		checkTexify = new JCheckBox("TeXify Messages", true);
		checkNewlines = new JCheckBox("Add newlines to XML", true);
		checkTexify.addActionListener(this);

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			"Output Options"));

		grid = new GridBagLayout();
		setLayout(grid);

    add(checkTexify);
    add(checkNewlines);
	} // JOutputPanel

	/**
	 * Stacks the two boxes in rows 0 and 1; the second row takes the spare height.
	 */
	private void add(JComponent comp)
	{
		LabelConstraints con;
		con = new LabelConstraints(compCount, 2); // 2 lines in GridBag
		compCount++;
		grid.setConstraints(comp, con);
		super.add(comp);
	} // add

	/**
	 * Left empty, so the listener on the TeX box does nothing and the panel never pushes changes.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
	} // actionPerformed

  public boolean getTeXify()
  {
  	return checkTexify.isSelected();
  } // getTeXify

  public boolean getAddNewlines()
  {
  	return checkNewlines.isSelected();
  } // getAddNewlines

} // class JOutputPanel

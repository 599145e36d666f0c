/*
 * Shows radio buttons choosing a sort key plus an ascending check box, and is itself the
 * Comparator over PotMessage objects. Each button or box action records the key and calls refilter
 * on the MessageSelector so the list is sorted again. compare asks _compare for an ascending
 * result and negates it when the box is cleared; compareLines supplies the text tie-break.
 */
package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotMessage;
import com.telnetor.tools.StringTools;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JSortPanel extends JPanel implements ActionListener, Comparator
{
	public static final int SORT_MESSAGE = 0;
	public static final int SORT_NUMBER = 1;
	public static final int SORT_LENGTH = 2;
	public static final int SORT_SYMBOLS = 3;
	
	/**
	 * The MessageSelector constructor starts this at SORT_NUMBER, matching radioNumber; the
	 * no-argument constructor leaves it 0, SORT_MESSAGE, and creates only the ascending box that
	 * compare reads.
	 */
	private int sortMode;
	
	private ButtonGroup sortGroup;
	private JRadioButton radioMessage;
	private JRadioButton radioNumber;
	private JRadioButton radioSymbols;
	private JRadioButton radioLength;
	private JCheckBox checkAscending;
	
	private MessageSelector messel;
	private GridBagLayout grid;
	private int compCount = 0;
	
	public JSortPanel()
	{
		checkAscending = new JCheckBox("ascending Order", true);
	} // JSortPanel
	
	public JSortPanel(MessageSelector messel)
	{
		sortMode = SORT_NUMBER;
		
		radioNumber = new JRadioButton("Message Number", true);
		radioMessage = new JRadioButton("Message Text", false);
		radioLength = new JRadioButton("Message Length", false);
		radioSymbols = new JRadioButton("%-Symbols per Message", false);
		checkAscending = new JCheckBox("ascending Order", true);
		sortGroup = new ButtonGroup();
		
		this.messel = messel;
		radioNumber.addActionListener(this);
		radioMessage.addActionListener(this);
		radioLength.addActionListener(this);
		radioSymbols.addActionListener(this);
		checkAscending.addActionListener(this);
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
			"Sort by"));
			
		grid = new GridBagLayout();
		setLayout(grid);
						
		sortGroup.add(radioNumber);
		sortGroup.add(radioMessage);
		sortGroup.add(radioLength);
		sortGroup.add(radioSymbols);

		add(radioNumber);
		add(radioMessage);
		add(radioLength);
		add(radioSymbols);
		
		add(checkAscending);
		
	} // JSortPanel
	
	private void add(JComponent comp)
	{
		LabelConstraints con;
		con = new LabelConstraints(compCount, 5); // 5 lines in GridBag
		compCount++;
		grid.setConstraints(comp, con);
		super.add(comp);
	} // add

	/**
	 * Process action performed events. Tells the MessageSelector to sort the docment
	 * when the sorting setting has changed. Changed handling of filter settings if required.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		Object src = e.getSource();
	  // The ascending box matches none of these tests, so it keeps the key and only triggers the
	  // refilter that re-sorts in the other direction.
	  if(src == radioMessage) 	sortMode = SORT_MESSAGE;
	  if(src == radioNumber) 		sortMode = SORT_NUMBER;
	  if(src == radioLength) 		sortMode = SORT_LENGTH;
	  if(src == radioSymbols) 	sortMode = SORT_SYMBOLS;
	
	  messel.refilter();
	} // actionPerformed 

	/**
	 * Sets the key without moving the radio selection or refiltering; a value outside the four
	 * constants makes _compare return 1.
	 */
	public void setSortMode(int sortMode)
	{
		this.sortMode = sortMode;
	} // setSortMode

	@Override
  public int compare(Object obj1, Object obj2) 
	{
		int result = _compare((PotMessage)obj1, (PotMessage)obj2);
		if(checkAscending.isSelected()) return result;
		return -result;
	} // compare
	
	private int _compare(PotMessage mesg1, PotMessage mesg2)
	{
		switch(sortMode)
		{
		case SORT_SYMBOLS:
		{
	    // More % characters in the space-joined msgstr sort later, and equal counts fall back to
	    // compareLines. Example: "%s at %d" (2) against "%s" (1) gives 1, so "%s" comes first when
	    // ascending.
	    String str1 = mesg1.getMsgstrAsString(" ");
	    String str2 = mesg2.getMsgstrAsString(" ");
	    int symb1 = StringTools.getCharCount(str1, '%');
	    int symb2 = StringTools.getCharCount(str2, '%');
	    
	    int result = compareLines(str1, str2);	          
	    if(0 != (symb1 - symb2))  result = symb1 - symb2;
	    return result;    
		} // SORT_SYMBOLS
		
		case SORT_LENGTH:
		case SORT_MESSAGE:
		{
	    String str1 = mesg1.getMsgstrAsString("");
	    String str2 = mesg2.getMsgstrAsString("");
			
	    // The text is joined without a separator; SORT_LENGTH orders by length difference and uses
	    // compareLines only on equal lengths, while SORT_MESSAGE uses compareLines alone.
	    int len = str1.length() - str2.length();
	    int result = compareLines(str1, str2);	          
	    if(SORT_LENGTH == sortMode && 0 != len)  result = len;
	    return result;
		} // SORT_MESSAGE
		
		case SORT_NUMBER:
	    // Plain number difference; if getNumber throws, the pair is reported as 1, first after
	    // second.
	    try {
	    	return mesg1.getNumber() - mesg2.getNumber(); 	
	    } catch(Exception exc)
	    {
		    return 1;
	    }
		default: return 1;		
		}		
	} // compare
	
	/**
	 * Compares with the special characters removed by StringTools, trimmed and case ignored; on a
	 * tie the untouched strings are compared exactly, so "Foo" and "foo" still get a fixed order.
	 */
	private int compareLines(String str1, String str2)
	{
		String plain1 = StringTools.removeSpecialChars(str1);
		String plain2 = StringTools.removeSpecialChars(str2);
    int result = plain1.trim().compareToIgnoreCase(plain2.trim()); 
    if(0 == result) result = str1.compareTo(str2);
    return result; 
	} // compareLines
	

} // class JSortPanel

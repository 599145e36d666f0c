/*
 * Places one component per row in column 0, top-left at natural size; only row numLines - 1 gets
 * vertical weight, so spare height gathers there.
 */
package com.telnetor.errorlist.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

class LabelConstraints extends GridBagConstraints
{
    
	  private static Insets inset = new Insets(2, 2, 2, 2);
	  
	  public LabelConstraints(int gridY, int numLines) 
	  {
        gridx = 0;
        gridy = gridY;
        weighty = (gridY == (numLines - 1)) ? 1 : 0;
    		weightx = 100.0;
        gridwidth = 1;
        gridheight = 1;
        anchor = GridBagConstraints.NORTHWEST;
        fill = GridBagConstraints.NONE;	    

        insets = inset;
    } // LabelConstraints
} // class LabelConstraints

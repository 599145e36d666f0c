/*
 * Builds a JTable from the given data and column models, so that resizing the table adjusts only
 * its last column.
 */
package com.telnetor.errorlist.gui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class JMessageTable extends JTable 
{
  public JMessageTable(TableModel dm, TableColumnModel cm)
  {
	  super(dm, cm);
		setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
  } // JMessageTable
} // class JMessageTable

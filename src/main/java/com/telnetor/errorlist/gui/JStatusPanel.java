/*
 * Shows, in three equal cells, a status label, a filter label and a 0 to 100 progress bar with its
 * percentage painted. setStatus writes a plain status and clears the filter cell; setDocumentInfo
 * writes the message counts of a full and a filtered document.
 */
package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotDocument;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class JStatusPanel extends JPanel
{
	private JLabel statusLabel;
	private JLabel filterLabel;
	private JProgressBar progressBar;
	
	public JStatusPanel()
	{
		statusLabel = new JLabel("");
		filterLabel = new JLabel("");
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		setLayout(new GridLayout(1, 3));
		add(statusLabel);
		add(filterLabel);
		add(progressBar);
	} // JStatusPanel

  /**
   * Values outside 0..100 are clamped by the bar's model.
   */
  public void setProgress(int progress)
  {
  	progressBar.setValue(progress);
  } // setProgress
  
  public void setStatus(String stat)
  {
  	statusLabel.setText(stat);
  	filterLabel.setText("");
  	repaint();
  } // setStatus
  
  public void setDocumentInfo(PotDocument doc, PotDocument filtered)
  {
    statusLabel.setText("Messages: " + doc.getMessageCount());
    filterLabel.setText("Filtered: " + filtered.getMessageCount());	  
  	repaint();
  } // setDocumentInfo
  
} // JStatusPanel

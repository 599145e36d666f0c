package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotDocument;
import com.telnetor.errorlist.ProgressListener;

/**
 * Runs filtering and then sorting off the calling thread, and forwards progress to the
 * MessageSelector.
 */
class FilterThread extends Thread implements ProgressListener 
{
	private MessageSelector messel;
	
	private FilterThread()
	{
	}// FilterThread
	
	public FilterThread(MessageSelector messel)
	{
		this.messel = messel;
	}// FilterThread

	@Override
  public void run()
	{
		PotDocument doc;
		PotDocument sortedDoc;	
		doc = messel.getDocument();
		// Filtering runs before sorting, so the sort only has to handle the messages that remain.
		doc = doc.getFilteredDocument(messel, this);
		sortedDoc = doc.getSortedDocument(messel.getComparator(), this);
		messel.setFilteredDocument(sortedDoc);
    messel.ready();
	} // run

	@Override
  public boolean notifyProgress(int stage, double progress)
	{
		// each stage covers one half of the progress bar
		switch(stage) 
		{
		// SORT maps onto 50..100 and FILTER onto 0..50. For example, 40 in SORT shows as
		// 70. Other stages pass through unscaled.
		case SORT: progress = 50 + 0.5 * progress; break;
		case FILTER: progress = 0.5 * progress;			break;
		}
		messel.setProgress((int)progress);
		// Returns whether this thread has been interrupted.
		return isInterrupted();
	} // notifyProgess
	
} // FilterThread

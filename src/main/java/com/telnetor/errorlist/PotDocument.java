package com.telnetor.errorlist;

import com.telnetor.errorlist.gui.JSortPanel;
import com.telnetor.event.CreationEvent;
import com.telnetor.event.CreationListener;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.Filter;
import org.jdom.output.XMLOutputter;

/**
 * Generic treatment of a list of message from a given pool.
 * The messages are held in a vector.
 * <p>
 * If the pot file contains meta data, then this data is stored
 * separately as a non numbered meta message.
 * <p/>
 * Most tasks are done on this level: insertion of messages
 * into the list, checking of correct pool and enumeration.
 * Used output formats are pot and xml. To create a pot
 * file from the document, then the pot header has to
 * be updated with the Pool-... keys.
 * <p>
 * Grouping is done via JDOM filters.
 */
public class PotDocument implements CreationListener { 
    /**
     * Holds only non-meta messages, in insertion order. The meta message is kept apart in meta.
     */
    private Vector messages;
    private PotMessage meta;
    private int pool;

    public PotDocument(int pool) {
        this.pool=pool;
        messages=new Vector();
    }
    
    public int getPool() {
        return pool;
    }


    /**
     * Each created message goes through add, so meta entries never land in the message list.
     */
    public void creationPerformed(CreationEvent e) {
        add((PotMessage)e.getObject());
    }

    /**
     * Add a new message to the vector. Meta message entries are
     * copied to this.meta.
     * @param msg
     */
    public void add(PotMessage msg) {
        // Only the first meta message is kept. Later meta entries are discarded.
        if (msg.isMeta()) {
            if (null == meta) {
                this.meta = msg;
            }        
        } else {
            messages.add(msg);
        }        
    }

    /**
     * Set the meta message; a message that is not a meta message
     * clears it.
     */
    public void setMeta(PotMessage potMessage) {
        this.meta=potMessage;
        if (null != this.meta && !this.meta.isMeta()) {
            this.meta=null;
        }
    }

    public PotMessage getMeta() {
        return meta;
    }

    /**
     * Add a meta key and its value to the document.
     * This is stored in a PotMessage in meta.
     * A null value removes the key.
     */
    public void addMeta(String key, String value) {
        if (null == meta) {
            // Created lazily, so meta keys can be added to a document whose pot had no header.
            meta=new PotMessage(pool);
        }
        if (null == value) {
            meta.getMeta().remove(key);
        } else {
            meta.addMeta(key, value);
        }        
    }

   /**
     * Convert a stream to internal text representation
     * The attached content is not parsed or even reordered,
     * it is only stored in an organized way.<p>
     * @param inp source stream for pot file
     * @return the document
     * @throws IOException in case of a source stream IO error
     * @throws PotFormatException pot format errors
     */
    public static PotDocument buildFromPot(Reader inp, int pool) throws IOException,
                                                       PotFormatException {
        // The final null from readLine is also handed to the parser, so the parser sees the end of
        // input as a null line.
        LineNumberReader reader = new LineNumberReader(inp);
		
        PotDocument doc= new PotDocument(pool);
        PotLineParser parser= new PotLineParser(doc, pool);
        String line;
        do {
            line = reader.readLine();
            parser.addPotLine(line);
        } while (null != line);
        return doc;
    }
    
	public Collection getFrontends() {
		// The union of the frontends of all messages, without duplicates. The set is also printed
		// to standard error.
		HashSet set=new HashSet();
		
		for (Iterator iter = getMessages().iterator(); iter.hasNext();) {
			PotMessage msg= (PotMessage) iter.next();
			set.addAll(msg.getFrontends());
		}
		System.err.println("set="+set.toString());
		return set;
	}

	public Collection getBackends() {
		// The union of the backends of all messages, without duplicates. The set is also printed
		// to standard error.
		HashSet set=new HashSet();
		
		for (Iterator iter = getMessages().iterator(); iter.hasNext();) {
			PotMessage msg= (PotMessage) iter.next();
			set.addAll(msg.getBackends());
		}
		System.err.println("set="+set.toString());
		return set;
	}


	/**
	 * Output the messages to a stream in Xml format.
	 * 
	 * @param out the stream to get the output
	 * @param texify set to true, if TeX markup should be inserted.
	 * @param deep whether the XML output gets line breaks
	 * @throws IOException if output fails
	 */
    public void outputAsXml(OutputStream out,
            						  boolean texify,
                                                   boolean deep) throws IOException {
        XMLOutputter xmlOutputter;
        // Indents with three spaces. deep switches line breaks on. Pool meta is filled in first,
        // so the header carries the current maximum number.
        xmlOutputter= new XMLOutputter("   ", deep);
        fillinMeta();
        xmlOutputter.output(toDocument(texify), out);
    }
    
    /**
     * Output the messages to a stream in Pot format.
     * 
     * @param out the stream to get the output
     * @throws IOException if output fails
     */
    public void outputAsPot(OutputStream out) throws IOException {
        // Pool meta is refreshed first, so the header written ahead of all messages shows the
        // current maximum number. Text is encoded in the platform default charset.
        fillinMeta();
        if (null != meta) {
            out.write(meta.toPotString().getBytes());
        }
        for(PotMessage msg:(List<PotMessage>)getMessages()) {
            out.write(msg.toPotString().getBytes());
        }
    }

    /**
     * Fill in additional meta data that has to do with the
     * number allocation.
     */
    private void fillinMeta() {
        addMeta("Pool-Offset", ""+pool);
        addMeta("Pool-Name", PotNumber.getPoolName(pool));
        // Pool-Max-Number is 0 when the document holds no messages.
        addMeta("Pool-Max-Number", ""+getMaxMessageNumber());
    }

    /**
     * Collect all messages in a JDOM-Document.
     * Do not sort.
     * 
     * @param texify if set to true, each message is exported
     * with possible TeX equivalents in a attached element
     * @return the document
     */
    public Document toDocument(boolean texify) {
        Element root;
        root = new Element("gcc-messages");
        Document document= new Document(root);
        if (null != meta) {
            root.addContent(meta.toElement(texify));
        }
        for(PotMessage msg:(List<PotMessage>)getMessages()) {
            root.addContent(msg.toElement(texify));
        }
        return document;
    }

    /**
     * Get a sorted copy of this pot document. Sorting is
     * done with a provided comparator. A progress listener could
     * be applied to evaluate progress status. If the returned
     * document does not have the same number of messages
     * as the orginal, then sorting was stopped by the user!
     * 
     * @param comparator how to sort the data
     * @param progressListener for progress
     * @return a sorted document or the new document has less
     *    messages than this.
     */
    public PotDocument getSortedDocument(Comparator comparator, ProgressListener progressListener) {
        // The copy shares the same meta message object, so addMeta on either document changes
        // both. Progress is polled every 100 messages as a percentage. For example, with 250
        // messages it reports 0, 40 and 80. A true return cancels and yields a copy with meta but
        // no messages. Messages equal under the comparator collapse in the TreeSet, so the copy
        // can also shrink without cancellation.
        PotDocument doc=new PotDocument(getPool());
        doc.setMeta(getMeta());
        List list=getMessages();
        TreeSet set= new TreeSet(comparator);

        int loop=0;
        int loops=getMessageCount();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            PotMessage msg= (PotMessage) iter.next();
            set.add(msg);
            if (0==loop %100 && null != progressListener ) {
                if (progressListener.notifyProgress(ProgressListener.SORT, (100.0*loop)/loops)) {
                    return doc;
                }
            }
            loop++;
        }
        for(PotMessage msg:(TreeSet<PotMessage>)set) {
            doc.add(msg);
        }
        if (null != progressListener ) {
            progressListener.notifyProgress(ProgressListener.SORT, 100.0);
        }
        return doc;
    }

    /**
     * Get a copy of this pot document holding only the messages
     * the filter matches. If the progress listener stops the
     * process, the copy holds the messages filtered so far.
     */
    public PotDocument getFilteredDocument(Filter filter, ProgressListener progressListener) {
        // As with sorting, the meta message object is shared and progress is polled every 100
        // messages, here reported as FILTER. Cancelling returns the messages matched so far.
        PotDocument doc=new PotDocument(getPool());
        doc.setMeta(getMeta());
        
        List l=getMessages();
        int loop=0;
        int loops=getMessageCount();
        for(PotMessage msg:(List<PotMessage>)l) {
            if (null != progressListener
                    && 0==loop % 100 
                    && progressListener.notifyProgress(ProgressListener.FILTER, (100.0*loop)/loops)) {
                return doc;
            }
            if (filter.matches(msg)) {
                doc.add(msg);
            }
            loop++;
        }
        if (null != progressListener ) {
            progressListener.notifyProgress(ProgressListener.FILTER, 100.0);
        }
        return doc;
    }

    /**
     * Returns the live vector. Changes made through it bypass the meta handling in add.
     */
    public List getMessages() {
        return messages;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public PotMessage getMessageAt(int index) {
        return (PotMessage) messages.get(index);
    }

    /**
     * @return the highest message number, or 0 if there is none
     */
    public int getMaxMessageNumber() {
        // Numbers of 0 or below never raise the result.
        int maxNumber=0;
        for(PotMessage msg:(List<PotMessage>)getMessages()) {
            int number= msg.getNumber();
            if (number > maxNumber) {
                maxNumber=number;
            }
        }
        return maxNumber;
    }

    /**
     * If any message has not the correct pool, an exception will
     * be raised.
     * @param theOffset
     * @throws PoolException if a message does not match
     */
    public void checkPool(int theOffset) throws PoolException {
        // Stops at the first message whose pool differs. The meta message is not in the list and
        // is never checked.
        for(PotMessage msg:(List<PotMessage>)getMessages()) {
            if (msg.getPool() != theOffset) {
                throw new PoolException(msg, theOffset);
            }
        }    
    }

    /**
     * Perform a pool check for the internal pool.
     * @throws PoolException
     */
    public void checkPool() throws PoolException {
        checkPool(getPool());
    }

    /**
     * Check if all messages have valid and unique enumeration.
     * The range is not checked, since this is done in checkPool().
     * @throws PoolException
     */
    public void checkEnumeration() throws PoolException {
        // Stops at the first unnumbered message or the first number seen twice.
        HashSet set= new HashSet();
        for(PotMessage msg:(List<PotMessage>)getMessages()) {
            if (!msg.isNumbered()) {
                throw new PoolException(msg, pool);
            }
            if (! set.add(new Integer(msg.getNumber()))) {
                throw new PoolException(msg, pool);
            }
        }    
    }

    /**
     * Enumerate all messages in the document.
     * If an ancient pot (ancientDoc) is provided, then the
     * numbers and the "since" markers have to be taken
     * from that pot.
     * 
     * @param ancientDoc
     * @throws PoolException 
     */
    public void enumerate(PotDocument ancientDoc) throws PoolException {
        PotMessage ancientMsg;
        int newCount=0;
        int knownCount=0;
        // Seeds the counter with the highest number in either document. When neither holds a
        // number above 0, the pool itself is used.
        int maxNumber=getMaxMessageNumber();
        if (0 == maxNumber) {
            maxNumber=getPool();
        }
        Hashtable msgIdMap= new Hashtable();
        Hashtable msgNumMap= new Hashtable();
        if (null != ancientDoc) {
            int ancientMax = ancientDoc.getMaxMessageNumber();
            if (ancientMax> maxNumber) {
                maxNumber = ancientMax;
            }
            for(PotMessage msg:(List<PotMessage>)ancientDoc.getMessages()) {
                // Ancient messages are indexed by msgid text. A later ancient message with the
                // same msgid replaces the earlier mapping.
                String msgId=msg.getMsgidAsString("", true);
                Integer key=new Integer(msg.getNumber());
                msgIdMap.put(msgId, key);
                msgNumMap.put(key, msg);
            }
        }
        List list=getMessages();
        // New numbers are handed out in SORT_MESSAGE order, not input order. Messages comparing
        // equal keep their input order.
        JSortPanel jsp= new JSortPanel();
        jsp.setSortMode(JSortPanel.SORT_MESSAGE);
        Vector sorted= new Vector(list);
        Collections.sort(sorted, jsp);
        for(PotMessage msg: (List<PotMessage>)sorted){
            // Numbered messages keep their number and are counted as known. The ancient pot is not
            // consulted for them.
            if (0 != msg.getNumber()) {
                knownCount++;
                continue;
            }
            Integer merged=(Integer)msgIdMap.get(msg.getMsgidAsString("",true));
            if (null == merged){
                int n= PotNumber.next(maxNumber);
                maxNumber=n;
                msg.setNumber(n);
                // Ernie.since is null when -since was absent, and then the new message gets no
                // since marker.
                msg.setSince(Ernie.since);
                newCount++;
            } else {
                int n=merged.intValue();
                // A merged number of 0 means the ancient message was unnumbered, so the message is
                // treated as new.
                if (0 != n) {
                    /*
                     * message already known, 
                     *  - we adopt ancient's message number into the new message
                     *  - if new message has no "since", we take
                     *      that from ancient message
                     */
                    if (null==msg.getSince()) {
                        ancientMsg=(PotMessage)msgNumMap.get(merged);
                        msg.setSince(ancientMsg.getSince());
                    }
                    msg.setNumber(n);
                    knownCount++;
                } else {
                    int next=PotNumber.next(maxNumber);
                    maxNumber=next;
                    msg.setNumber(next);
                    msg.setSince(Ernie.since);
                    newCount++;
                }
            }
        }
        // The counts are stored as meta keys and appear in the output header.
        addMeta("Message-Numbers-New", ""+newCount);
        addMeta("Message-Numbers-Known", ""+knownCount);
    }

}

/*
 * Background job that reads a file into a PotDocument using the GCC number pool and hands it to
 * the selector. It then frees the selector's job slot through ready(), or through ready(String)
 * with the message if any exception occurs.
 */
package com.telnetor.errorlist.gui;

import com.telnetor.errorlist.PotDocument;
import com.telnetor.errorlist.PotNumber;

import java.io.FileReader;

class OpenThread extends Thread {
  
  private MessageSelector messel;
  private String fileName;
  
  
  @SuppressWarnings("unused")
  private OpenThread() {}

  
  public OpenThread(MessageSelector messel, String fileName) {
    this.messel = messel;
    this.fileName = fileName;
  }

  
  @Override
  public void run() {
    
    messel.setStatus("Opening " + fileName + "...");
    try (FileReader fr = new FileReader(fileName)) {
      PotDocument doc = null;

      System.err.println("FILE=" + fileName);
      doc = PotDocument.buildFromPot(fr, PotNumber.POOL_GCC);
      
      // Runs while this thread is still the selector's job, so the refilter is deferred until
      // ready.
      messel.setDocument(doc);
      messel.ready();
    }
    catch (Exception ex) {
      System.err.println(ex.getMessage());
      ex.printStackTrace(System.err);
      messel.ready(ex.getMessage());
    }
  }
}

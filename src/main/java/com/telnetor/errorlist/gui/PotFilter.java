package com.telnetor.errorlist.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and POT/PO message files.
 */
class PotFilter extends FileFilter {
  
  public boolean accept(File f) {
    String name = f.getName().toLowerCase();
    return f.isDirectory() || name.endsWith(".pot") || name.endsWith(".po");
  }
  
  
  public String getDescription() {
    return "POT Files (*.pot, *.po)";
  }
}

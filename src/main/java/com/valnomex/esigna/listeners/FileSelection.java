/*
 * Wraps one file as a transferable for Swing drag and drop. The object itself is the one-element
 * list handed over for the file-list flavor. The same file's absolute path can also be asked for
 * as a string or as a reader. Only the file-list flavor is advertised and reported as supported.
 */
package com.valnomex.esigna.listeners;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

public class FileSelection extends Vector implements Transferable {
  static final int FILE = 0;
  static final int STRING = 1;
  static final int PLAIN = 2;
  
  /**
   * Index order must match FILE, STRING and PLAIN, since those constants pick entries from this
   * array.
   */
  java.awt.datatransfer.DataFlavor[] flavors = {  
      java.awt.datatransfer.DataFlavor.javaFileListFlavor,
      java.awt.datatransfer.DataFlavor.stringFlavor,
      java.awt.datatransfer.DataFlavor.plainTextFlavor
  };
  
  public FileSelection(File file) {
      addElement(file);
  }
  
  public synchronized DataFlavor[] getTransferDataFlavors() {
      
      DataFlavor[] df = new DataFlavor[1];
      df[0] = flavors[FILE];
      
      return df;
  }
  
  public boolean isDataFlavorSupported(DataFlavor flavor) {
      boolean rtn = false;
      
      if (flavor == flavors[FILE]) rtn = true;
      else rtn = false;
          
      
      return rtn;
  }
  
  public synchronized Object getTransferData(DataFlavor flavor)
  throws UnsupportedFlavorException, IOException {
      Object rtn = null;
      
      // The file-list flavor returns this object itself, because as a Vector it is already the
      // List of files that flavor hands over.
      if (flavor.equals(flavors[FILE])) rtn = (Object) this;
      else if (flavor.equals(flavors[PLAIN])) rtn = 
      new StringReader(((File)elementAt(0)).getAbsolutePath());
      else if (flavor.equals(flavors[STRING])) rtn =
      ((File)elementAt(0)).getAbsolutePath();
      else throw new UnsupportedFlavorException(flavor);
      
      return rtn;
  }  
}

/*
 * Makes a tree or table a drop target for files. While a drag passes over the component, the tree
 * path or table row under the pointer is selected, and tree paths are also expanded, so the user
 * sees where the files will land. On drop, a file list is passed to the parent frame's import when
 * that frame supports importing. A drop that carries only text is accepted but imports nothing.
 */
package com.valnomex.esigna.listeners;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.eSignaFrameWithImport;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

public class MyDropTargetListener  implements DropTargetListener {
  
  
  eSignaFrame padre;
  private javax.swing.JComponent componente;
  
  //Variables varias
  java.awt.Cursor cursor = null;
  java.awt.Image image = null;
  private static final com.valnomex.esigna.api.util.LogToolbox log = 	com.valnomex.esigna.api.util.LogToolbox.createLogInstance(MyDropTargetListener.class.getName());
  
  /**
   * Creating the DropTarget registers this listener on the component, which then holds the target,
   * so no reference to it needs to be kept here.
   */
  public MyDropTargetListener(JComponent component, eSignaFrame parent) {
      new DropTarget(component, this);
      this.componente = component;
      this.padre = parent;
  }
  
  public void dragExit(DropTargetEvent dte) {
  }
  
  public void dragEnter(DropTargetDragEvent dtde) { }
  
  public void dragOver(DropTargetDragEvent dtde) {
      
      // Only trees and tables get selection that follows the pointer; any other component is left
      // unchanged while dragging.
      if (this.componente instanceof javax.swing.JTree) {
          javax.swing.JTree tree = (javax.swing.JTree)this.componente;
          //Hacer la autoseleccion
          TreePath tp = tree.getPathForLocation(dtde.getLocation().x,dtde.getLocation().y);
          if (tp != null) {
              tree.setSelectionPath(tp);
              tree.expandPath(tp);
          }
      }
      else if (this.componente instanceof javax.swing.JTable) {
          //Hacer la autoseleccion
          javax.swing.JTable jTable = (javax.swing.JTable)this.componente;
          // rowAtPoint gives -1 when the pointer is below the last row, and the selection is then
          // cleared. In both cases the frame is then asked for the change_selected_item_table
          // parameter so it reacts to the new selection.
          int pos = jTable.rowAtPoint(new java.awt.Point(dtde.getLocation().x,dtde.getLocation().y)); 
          if (pos >= 0) jTable.setRowSelectionInterval(pos,pos);
          else jTable.clearSelection();
          //Hacer el evento de cambio de padre
          padre.getParam("change_selected_item_table");
      }
  }
  
  public void dropActionChanged(DropTargetDragEvent dtde) { }
  
  public void drop(DropTargetDropEvent dtde) {
      try {
          Transferable transferable = dtde.getTransferable();
          
          // Text is checked first. A drop offering a string but no files is accepted and completed
          // without importing anything.
          if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)
                  && !transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
              
              dtde.acceptDrop(DnDConstants.ACTION_COPY);
              
              dtde.getDropTargetContext().dropComplete(true);
              
          }
          else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
              // The drop is accepted before the file list is read, and it is marked complete even
              // when the parent frame cannot import.
              dtde.acceptDrop(DnDConstants.ACTION_COPY);
              
              List<File> files = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
              
              // Frames that are not import-capable receive nothing, yet the drop still ends as
              // successful.
              if (this.padre instanceof eSignaFrameWithImport) 
                  ((eSignaFrameWithImport)this.padre).importar(files.toArray(new File[files.size()]));
              dtde.getDropTargetContext().dropComplete(true);
          }
          
          else
              dtde.rejectDrop();
          
      } catch (IOException exception) {
          // Only I/O and unsupported-flavor failures are caught here; both are logged and the drop
          // is rejected.
          log.errorWithTrace("", exception);
          dtde.rejectDrop();
      } catch (UnsupportedFlavorException ufException ) {
          log.errorWithTrace("", ufException);
          dtde.rejectDrop();
      }
  }
  
}

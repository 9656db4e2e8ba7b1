/*
 * Makes a Swing component a drag source for the file currently selected in its parent frame. The
 * constructor registers a gesture recognizer for copy or move on the component. When a gesture is
 * recognized, the path read from the frame's selectedFile parameter is wrapped in a FileSelection
 * and the drag starts with the default copy cursor.
 */
package com.valnomex.esigna.listeners;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.File;

import javax.swing.JComponent;

public class MyDragSourceListener implements DragSourceListener,
DragGestureListener {
  
  DragSource dragSource = null;
  eSignaFrame padre;
  private javax.swing.JComponent componente;
  
  public MyDragSourceListener(JComponent component, eSignaFrame parent) {
      dragSource = new DragSource();
      this.componente = component;
      this.padre = parent;
      dragSource.createDefaultDragGestureRecognizer(this.componente,
      DnDConstants.ACTION_COPY_OR_MOVE, this);
  }
  
  public void dragEnter(DragSourceDragEvent dsde) { }
  public void dragOver(DragSourceDragEvent dsde) { }
  public void dropActionChanged(DragSourceDragEvent dsde) { }
  public void dragExit(DragSourceEvent dse) { }
  public void dragDropEnd(DragSourceDropEvent dsde) {
      if (dsde.getDropSuccess()) {
      }
  }
  
  public void dragGestureRecognized(DragGestureEvent dge) {
      String selected = ""  ;
      
      //Obtener los datos seleccionados en el padre
      selected = padre.getParam("selectedFile");
      
      // No drag starts when the frame reports no selected file, so the gesture is simply ignored.
      if (selected != null) {
          FileSelection transferable = new FileSelection(new File(selected));
          // Passing this object as listener routes the drag feedback callbacks to the empty
          // handlers above.
          dragSource.startDrag(dge, DragSource.DefaultCopyDrop, transferable, this);
          
      }
  }
}

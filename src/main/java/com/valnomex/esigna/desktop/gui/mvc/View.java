/*
 * Lifecycle that Controller drives: loadView, then setVisible, optionally updateView, then
 * getViewResponse, then finalizeView; Controller ignores the int that updateView returns.
 */
package com.valnomex.esigna.desktop.gui.mvc;

public interface View {

  public void loadView(ViewParameters params);

  public int updateView(ViewParameters params);

  public void setParentView(View parentView);

  public void setVisible(boolean visible);

  public void finalizeView();

  public ViewResponse getViewResponse();

}

/*
 * Wraps the ViewResponse that Controller.request reads from a view after driving it.
 */
package com.valnomex.esigna.desktop.gui.mvc;

public class ControllerResponse {

  ViewResponse response;

  public ViewResponse getResponse() {
    return response;
  }

  public void setResponse(ViewResponse response) {
    this.response = response;
  }
}

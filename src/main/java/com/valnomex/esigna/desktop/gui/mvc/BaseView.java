/*
 * Base for views that holds the parent view and controller; Controller.buildView needs the
 * no-argument constructor and sets the controller afterwards, while setParentView from View is
 * left to subclasses.
 */
package com.valnomex.esigna.desktop.gui.mvc;

public abstract class BaseView implements View {

  protected View parentView;

  protected Controller parentController;

  public BaseView() {
    super();
  }

  public BaseView(View parentView, Controller parentController) {
    super();
    this.parentView = parentView;
    this.parentController = parentController;
  }

  public Controller getParentController() {
    return parentController;
  }

  public void setParentController(Controller parentController) {
    this.parentController = parentController;
  }

}

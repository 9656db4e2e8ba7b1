/*
 * Base for commands sent to Controller.request: the subclass's class name is the routing key, and
 * commandViewType picks the view lifecycle step, where 0 builds, 1 updates, 2 ends, and 3 builds
 * and ends in one call.
 */
package com.valnomex.esigna.desktop.gui.mvc;

public abstract class ControllerCommand {

  public final static int CONTROLLER_COMMAND_TYPE_INIT_VIEW = 0;

  public final static int CONTROLLER_COMMAND_TYPE_UPDATE_VIEW = 1;

  public final static int CONTROLLER_COMMAND_TYPE_END_VIEW = 2;
  public final static int CONTROLLER_COMMAND_TYPE_INIT_END_VIEW = 3;

  protected ViewParameters params;

  protected int commandViewType;

  /**
   * With no argument, a command does the full build-show-finalize cycle in one request.
   */
  public ControllerCommand() {
    commandViewType = CONTROLLER_COMMAND_TYPE_INIT_END_VIEW;
  }

  public ControllerCommand(int commandViewType) {
    this.commandViewType = commandViewType;
  }

  public ViewParameters getParams() {
    return params;
  }

  public void setParams(ViewParameters params) {
    this.params = params;
  }

}

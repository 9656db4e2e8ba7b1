/*
 * Routes each command by the runtime class name of the command. The command goes first to a
 * delegated controller registered under that name, otherwise to a registered view class, which is
 * built by reflection and driven through loadView, setVisible, updateView and finalizeView
 * according to the command's type. Views created by an INIT command are kept in activeViews, keyed
 * by view class name, so that later UPDATE and END commands can find them. Exceptions are logged,
 * and request then returns null.
 */
package com.valnomex.esigna.desktop.gui.mvc;

import com.valnomex.esigna.api.util.LogToolbox;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class Controller {

  /**
   * Maps command class name to view class name; a delegated controller registered for the same
   * command wins over this mapping.
   */
  protected Map<String, String> registeredViews = new HashMap<String, String>();

  protected Map<String, Controller> registeredControllers = new HashMap<String, Controller>();

  /**
   * Keyed by view class name, so at most one active instance per view class; a second INIT
   * replaces the entry, and END does not remove it.
   */
  protected Map<String, View> activeViews = new HashMap<String, View>();

  protected UIParameters baseUIParameters;

  private static final LogToolbox log = LogToolbox.createLogInstance(Controller.class.getName());

  /**
   * The class must extend BaseView and have a public no-argument constructor; on any failure the
   * error is logged and null is returned.
   */
  protected View buildView(String viewClassName) {
    BaseView view = null;
    try {
      Class viewClass = Class.forName(viewClassName);
      Constructor viewCons = viewClass.getConstructor();
      view = (BaseView) viewCons.newInstance();
      view.setParentController(this);
    } catch (Exception ex) {
      log.errorWithTrace("Error al construir vista : " + viewClassName, ex);
    }
    return view;
  }

  protected void showView(View view) {

  }

  protected void registerController(String commandClassName, Controller controller) {
    try {
      if (controller != null) {
        // A child controller with no UI parameters of its own receives this controller's instance
        // itself, so both share one object.
        if (controller.getBaseUIParameters() == null) {
          controller.setBaseUIParameters(this.baseUIParameters);
        }
        registeredControllers.put(commandClassName, controller);
      }
    } catch (Exception ex) {
      log.errorWithTrace("Error al registrar controlador delegado : " + controller, ex);
    }
  }

  protected void registerView(String commandClassName, String viewClassName) {
    registeredViews.put(commandClassName, viewClassName);
  }

  public ControllerResponse request(ControllerCommand command) {
    ControllerResponse response = null;
    try {
      if (command != null) {
        // The key is the fully qualified runtime class name, so a subclass of a registered command
        // class is not matched.
        Controller controller = registeredControllers.get(command.getClass().getName());

        if (controller != null) {
          response = controller.request(command);
        } else {
          String viewClassName = registeredViews.get(command.getClass().getName());
          if (viewClassName != null) {

            // A commandViewType outside 0 to 3 matches no case, and the response stays null.
            switch (command.commandViewType) {

              case ControllerCommand.CONTROLLER_COMMAND_TYPE_INIT_VIEW: {
                View newView = buildView(viewClassName);
                activeViews.put(viewClassName, newView);
                newView.loadView(command.getParams());
                newView.setVisible(true);

                response = new ControllerResponse();
                response.setResponse(newView.getViewResponse());
                break;
              }

              case ControllerCommand.CONTROLLER_COMMAND_TYPE_UPDATE_VIEW: {
                // Needs an earlier INIT for this view class; without one, get returns null, the
                // call throws, the error is logged and null is returned.
                View activeView = activeViews.get(viewClassName);
                activeView.updateView(command.getParams());

                response = new ControllerResponse();
                response.setResponse(activeView.getViewResponse());
                break;
              }

              case ControllerCommand.CONTROLLER_COMMAND_TYPE_END_VIEW: {
                View finalizedView = activeViews.get(viewClassName);

                // The response is read before finalizeView, so the view's result is taken while
                // the view is still live.
                response = new ControllerResponse();
                response.setResponse(finalizedView.getViewResponse());

                finalizedView.finalizeView();
                break;
              }

              case ControllerCommand.CONTROLLER_COMMAND_TYPE_INIT_END_VIEW: {
                // A throwaway view: it is built, shown, read and finalized in one call and is
                // never stored in activeViews.
                View view = buildView(viewClassName);
                view.loadView(command.getParams());
                view.setVisible(true);
                response = new ControllerResponse();
                response.setResponse(view.getViewResponse());
                view.finalizeView();
                break;
              }
            }

          } else {
            log.error("No existe definida ninguna vista para el comando : " + command);
          }

        }

      }
    } catch (Exception ex) {
      log.errorWithTrace("Error al procesar el comando : " + command, ex);
    }
    return response;
  }

  public void updateControllerResponseCallBack(ControllerResponse response) {

  }

  public UIParameters getBaseUIParameters() {
    return baseUIParameters;
  }

  public void setBaseUIParameters(UIParameters baseUIParameters) {
    this.baseUIParameters = baseUIParameters;
  }

}

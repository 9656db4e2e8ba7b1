/*
 * Keeps a forward-navigation stack as items in a drop-down toolbar button: addItem puts an entry
 * on top of the menu, and each activation pops the top entry, passes it to the owner's back
 * history and asks the host to navigate to it. The static depth is shared by all instances.
 * initText must run before init, addItem or setEnabled because it creates forwardButton, and
 * setOwner must supply a BackMenuItem before the first forward step.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.writer.gui.plugin.DropDownButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class ForwardHistoryAction extends ActionMenuItem
{
	/**
	 * Index of the top entry, -1 when the stack is empty; two addItem calls starting from -1 leave
	 * it at 1.
	 */
	private static int depth = -1;
  private DropDownButton forwardButton;
  private ActionMenuItem owner;



  public ForwardHistoryAction()
  {
  }

  public ForwardHistoryAction(final PluginHost inContainer,
                              final JToolBar inToolbar)
  {
    super(inContainer);
  }

	@Override
  protected final void initText()
  {
    MessageBundles.getBundle("MessagesGUI");
    createButton(false, "Adelante", "/imagenes/Forward24.gif");
    setText("Adelante");
    setIconFromPath("/imagenes/Forward16.gif");

    forwardButton = new DropDownButton("Adelante", "/imagenes/nextover.jpg");

    button = forwardButton.getButton();

    button.addActionListener(new ActionListener()
    {
	    public void actionPerformed(ActionEvent evt)
	    {
	      onAction(evt);
	    }
    });
  }

	@Override
  protected final void onAction(final ActionEvent e)
  {

    if (depth < 0)
      {
        setEnabled(false);
        updateState(false);
        return;
      }

    try
      {
        int itemCount = ((DropDownButton)button).getMenu().getComponentCount();

        if (itemCount != 0)
          {
            final JMenuItem item = (JMenuItem)((DropDownButton)button).getMenu().getComponent(0);
            ((DropDownButton)button).getMenu().remove(0);
            ((BackMenuItem)owner).pushHistory(item, false);
            PluginMenuItem pluginMenuItem = (PluginMenuItem)((BackMenuItem)owner).getCurrentItem();
            host.translate("forward:" + pluginMenuItem.getActionKey());
            // Tested before the decrement: starting from depth 1, the second forward step sees 0,
            // disables the action and leaves depth at -1.
            if (depth == 0)
              {
                setEnabled(false);
                updateState(false);
              }
            depth--;
          }
      }
    catch (final Exception ex)
      {
        ex.printStackTrace();
      }
  }

  public final JToolBar init()
  {
    return forwardButton.getToolBar();
  }

  /**
   * The item is bound to its new stack position, and inserting it at index 0 puts the newest entry
   * where onAction pops from.
   */
  public final void addItem(final JMenuItem inItem)
  {
    depth++;

    if (depth >= 0)
      {
        forwardButton.setEnabled(true);
        setEnabled(true);
        updateState(true);

      }
    ((PluginMenuItem)inItem).bind(depth, this);
    ((DropDownButton)button).getMenu().add(inItem, 0);
  }

  public final void setOwner(final ActionMenuItem inOwner)
  {
    this.owner = inOwner;
  }
	
	/**
	 * Disabling while depth is above 0 clears the whole forward stack through updateState.
	 */
	@Override
  public void setEnabled(boolean inEnabled)
  {
    super.setEnabled(inEnabled);
    updateState(inEnabled);
  }

  private void updateState(boolean inEnabled)
  {
    if (inEnabled && (depth < 0))
    {
    	forwardButton.setEnabled(false);

    }
    else   if (!inEnabled && (depth > 0))
    {
        depth = -1;
        ((DropDownButton) button).getMenu().removeAll();
        setEnabled(false);
        updateState(false);
    }
    else
    {
    	forwardButton.setEnabled(inEnabled);
    }

  }

}

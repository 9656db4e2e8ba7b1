package com.valnomex.esigna.api.gui.framework;

import com.valnomex.esigna.api.gui.GUIUtil;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Menu item that can also supply a toolbar button. Both call MenuItemActionPerformed.
 */
public class eSignaMenuItem extends JMenuItem implements ActionNotifier
{
	// Referencia al contenedor de los menús de la aplicación en la que
	// se ha instanciado (interfaz gráfica)
	JMenuBar mbar=null;	
	
	// Menú padre
	eSignaMenu mnparent=null;
	
	protected JButton js=null;
	
	// Ciertos valores para devolver a eSignaFrame (interfaz gráfica de la aplicación)
	public static final String ACT_NOTHING="0"; // Sin instrucción
	/**
	 * The codes do not follow the order of their names: ACT_CANCEL is "2", while ACT_OK_2 and
	 * ACT_OK_3 are "3" and "4".
	 */
	public static final String ACT_OK="1"; // Lanzando comando
	public static final String ACT_OK_2="3"; // Lanzando comando
	public static final String ACT_OK_3="4"; // Lanzando comando
	public static final String ACT_CANCEL="2"; // Cancelado -> Vuelve todo a ser como antes.
	public static final String ACT_DISABLE="5"; // Deshabilitar
	
	// GUI de la aplicación...
	public eSignaFrame esignaParent;
	
    /** Creates a new instance of eSignaMenuItem */
    public eSignaMenuItem()
    {
    	initComponents();
    }
    
    public eSignaMenuItem(eSignaFrame gui_g)
    {
    	esignaParent = gui_g;
		initComponents();
    }
    
	private void initComponents() {
		// eSignaMenu.enableMenuItem matches on this value, so sItem must be the subclass's fully
		// qualified name, case ignored.
		this.setActionCommand(this.getClass().getName());
		// This runs from the constructor, before subclass field initialisers, so overrides cannot
		// rely on their own fields yet.
		this.buildMenuAction();
		this.configureActionListener();
	}
	
	protected void buildMenuAction()
	{
		// The default text is the item's class name until a subclass overrides this method.
		this.setText(this.getClass().getName());
	}
	
	public void setIcon()
	{
		// If the resource is missing, getResource returns null and the ImageIcon constructor then
		// fails.
		this.setIcon(new ImageIcon(getClass().getResource("/imagenes/" + "empty16.gif")));
	}
	public void setIcon(String ico)
	{
		this.setIcon(new ImageIcon(getClass().getResource(ico)));
	}
    
    private void configureActionListener()
    {
	    this.addActionListener(new java.awt.event.ActionListener()
		{
	      public void actionPerformed(java.awt.event.ActionEvent evt)
		  {
			MenuItemActionPerformed(evt);
	      }
	    });
    }
    
    protected void MenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{
		// EVENTO SOBREESCRITO EN LAS CLASES DERIVADAS PARA INSTANCIAR LAS ACCIONES DE LOS BOTONES DE LOS MENÚS
    }
	
	public void setParentMenu(eSignaMenu p) { mnparent = p; }
	
	/**
	 * The value is reset to ACT_NOTHING after firing, so the old value is always ACT_NOTHING.
	 * Repeating the same result fires again, and only ACT_NOTHING itself fires nothing.
	 */
	public void setActionResult(String r)
	{
		String oldValue = actionResult;
		actionResult = r;
		firePropertyChange("actionResult",oldValue,actionResult);
		actionResult = ACT_NOTHING;
	}
	private String actionResult = ACT_NOTHING;
	
	/**
	 * setToolbarButton must have run first, or js is null. Passing false clears the button text
	 * for good.
	 */
	public AbstractButton getToolbarButton(boolean mostrartexto){
		if (!mostrartexto){ js.setText(""); }
		return js;
	}
	
	/** Para crear los botones de toolbar (con eventos ActionListener) */
	protected JButton setToolbarButton(boolean mostrartexto, String sTexto, String icono)
	{
		// Each call replaces js, and setEnabled then only updates the newest button.
		js = new JButton();		
		if (mostrartexto)
		{
			js.setText(sTexto);
			js.setHorizontalTextPosition(SwingConstants.CENTER);
			js.setVerticalTextPosition(SwingConstants.BOTTOM);
	    }
		js.setIcon(new ImageIcon(getClass().getResource(icono)));
		js.setToolTipText(sTexto);
		js.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				MenuItemActionPerformed(evt);
			}
		});
		return js;
	}
	
	
	/**
	 * The font and text positions apply only when mostrartexto is true. The tooltip is always set.
	 */
	protected JButton setToolbarButton(boolean mostrartexto,String sTexto, java.awt.Font textFont,
				String toolTipText, int hTextPosition, int vTextPosition,String icono)
	{
		js = new JButton();		
		if (mostrartexto)
		{
			js.setText(sTexto);
			if (textFont!= null)
			{
				js.setFont(textFont);
			}
			js.setHorizontalTextPosition(hTextPosition);
			js.setVerticalTextPosition(vTextPosition);
	    }
		js.setIcon(new ImageIcon(getClass().getResource(icono)));
		js.setToolTipText(toolTipText);
		js.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				MenuItemActionPerformed(evt);
			}
		});
		return js;
	}

  @Override
  public void setEnabled(boolean b) {
    // Keeps the toolbar button enabled state in step with the menu item.
    super.setEnabled(b);
    if(js!=null){
      js.setEnabled(b);
    }
  }

  // Delega en el menú padre
	public boolean enableMenuItem(String sItem, boolean bEstado)
	{
		// Without a parent menu the result is false. With one it is also false, since
		// eSignaMenu.enableMenuItem always returns false.
		boolean res = false;
		if (mnparent!=null)
		{
			res=mnparent.enableMenuItem(sItem, bEstado);
		}
		else { res=false; }
		return res;
	}
	
	/**
	 * esignaParent must be non-null and a JFrame, as the cast requires.
	 */
	protected void changeToWaiting() {
		GUIUtil.changeToWaiting((JFrame) esignaParent);
		GUIUtil.changeToWaiting(esignaParent.getMainPanel());
	}
	
	protected void changeToPointer() {
		GUIUtil.changeToPointer((JFrame) esignaParent);
		GUIUtil.changeToPointer(esignaParent.getMainPanel());
	}

	public JButton getJs() {
		return js;
	}
}

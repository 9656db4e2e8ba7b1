/*
 * A modal Swing dialog that shows the caller's option tabs in a tabbed pane, with a title bar
 * above and Save and Cancel buttons below. The constructor stores the tab list before building the
 * components, because building the tabbed pane iterates that list. Save asks every tab for its
 * configuration through onSave and collects the results by tab name in a new
 * OptionConfigurationProperties. If collection succeeds and the user accepts the confirmation
 * dialog, res becomes RESP_OK and the dialog is disposed. Cancel sets RESP_CANCEL and disposes.
 * getOptionsConfig exposes the last collected set to the view that owns the dialog.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaTabbedPane;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.desktop.gui.swing.common.AcceptMessageDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Dialogo para ajustar las opciones de la aplicacion cliente
 */
public class OptionsDialog extends eSignaUIDialog
{
    /**
     * Shared by the instance methods and by main to log failures with their stack traces.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(OptionsDialog.class.getName());

    /**
     * Pestanas de opciones mostradas en el dialogo
     */
    private List<eSignaUITab> tabList;
    
    /**
     * Ultima version del set de Propiedades 
     */
    private OptionConfigurationProperties optionsConfig;

    /**
     * Assigned twice, first inside buildCancelButton and then again from its return value in
     * initComponents, so both refer to the same button.
     */
    private eSignaUIButton EBT_Cancelar;
    
    private eSignaUIButton EBT_Store;

    /**
     * Protected so subclasses can reach the close control built by the base class.
     */
    protected eSignaUILabelButton LB_Close;
    
    private eSignaUILabel LB_Title;

    private JPanel P_Buttons;

    protected JPanel P_Title;

    /**
     * Built from tabList, so it holds one tab per entry and in the same order.
     */
    private eSignaTabbedPane TB_Options;

    /**
     * Crea un OptionsDialog con los componentes recibidos como parametros
     * 
     * @param parent
     * @param modal
     * @param language 
     * @param backgroundElementColor 
     * @param foregroundElementColor 
     * @param backgroundContainerColor 
     * @param foregroundContainerColor 
     * @param font 
     * @param includeTitleLabel 
     * @param dialogTitle 
     * @param icon 
     * @param bundlename 
     * @param tabList 
     */
    public OptionsDialog(Frame parent, boolean modal, Locale language, Color backgroundElementColor,
        Color foregroundElementColor, Color backgroundContainerColor, Color foregroundContainerColor, Font font,
        boolean includeTitleLabel, String dialogTitle, ImageIcon icon, String bundlename, List<eSignaUITab> tabList)
    {
        //Llamo al constructor de la clase de la cual heredo
        super(parent, modal, language, backgroundElementColor, foregroundElementColor, backgroundContainerColor,
            foregroundContainerColor, font, includeTitleLabel, dialogTitle, icon, bundlename);

        //Asigno las variables contra los componentes recibidos
        this.tabList = tabList;

        // Must follow the tabList assignment, since initializeTBOptions loops over that list to
        // fill the tabbed pane.
        initComponents();

        // A null argument centers the dialog on the screen instead of on the parent frame.
        setLocationRelativeTo(null);

        //Agrego el listener para el evento de cerrado de ventana que no es cubierto por
        //las implementaciones controladas en los botones de la ventana
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            // Closing from the window decoration only hides the dialog and assigns no res here,
            // unlike the two buttons.
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                setVisible(false);
            }
        });
    }

    /**
     * The anonymous subclass overrides buttonActionPerformed, so the save logic runs on the mouse
     * event the button reports.
     */
    protected eSignaUIButton buildStoretButton()
    {
        EBT_Store = new eSignaUIButton(messages.getString("guardar"), bColor, fColor, font, this) {
            public void buttonActionPerformed(java.awt.event.MouseEvent evt)
            {
                // Continues only when every tab returned its configuration without throwing;
                // otherwise the dialog stays open with nothing shown.
                if (OptionsDialog.this.storeProperties())
                {
                    // Confirmation dialog with no parent that reuses this dialog's locale, colors,
                    // font, icon and bundle, plus the final success message.
                    AcceptMessageDialog adialog = new AcceptMessageDialog(null,
                                                                                       true,
                                                                                       OptionsDialog.this.locale,
                                                                                       bColor,
                                                                                       fColor,
                                                                                       OptionsDialog.this.containerColor,
                                                                                       OptionsDialog.this.labelColor,
                                                                                       OptionsDialog.this.font,
                                                                                       true,
                                                                                       OptionsDialog.this.messages.getString("opciones.guardar.titulo"),
                                                                                       OptionsDialog.this.titleIcon,
                                                                                       OptionsDialog.this.bundlename,
                                                                                       OptionsDialog.this.messages.getString("opciones.guardar.mensajefinalok"));
                    adialog.setVisible(true);
                    // The answer is read once setVisible returns; only RESP_OK closes the options
                    // dialog, and any other answer leaves it open with the collected configuration
                    // kept.
                    int response = adialog.getDialogResponse();
                    if (response == eSignaUIDialog.RESP_OK)
                    {
                        OptionsDialog.this.res = eSignaUIDialog.RESP_OK;
                        OptionsDialog.this.dispose();
                    }
                }
            };
        };

        return EBT_Store;
    }
    
    @Override
    protected eSignaUIButton buildCancelButton()
    {
        // The button text comes from the "cancelar" bundle key; initComponents later sets the same
        // key again.
        EBT_Cancelar = new eSignaUIButton(messages.getString("cancelar"), bColor, fColor, font, this) {
            public void buttonActionPerformed(java.awt.event.MouseEvent evt)
            {
                // Cancelling leaves optionsConfig untouched, so getOptionsConfig still returns a
                // set from an earlier save, or null if there was none.
                OptionsDialog.this.res = eSignaUIDialog.RESP_CANCEL;
                OptionsDialog.this.dispose();
            };
        };

        return EBT_Cancelar;
    }

    /**
     * Recoge la configuracion de cada pestana
     * 
     * @return true si se ha recogido la configuracion correctamente
     */
    private boolean storeProperties()
    {
        // Stays false unless every tab has been processed.
        boolean resp = false;
        OutputStream fout = null;
        
        try
        {
            // A fresh set on every call, so values from a previous save never mix with the current
            // one.
            optionsConfig = new OptionConfigurationProperties();
            for (eSignaUITab tab : tabList)
            {
                // Each tab's onSave result is stored under that tab's name, in list order; an
                // exception from any tab stops the loop and is caught below.
                optionsConfig.addConfigurationByTabName(tab.getName(), tab.onSave());
            }
            resp = true;
        }
        catch (Exception ex)
        {
            // On failure false is returned, and optionsConfig keeps the partly filled set created
            // in this call.
            log.errorWithTrace("Error al almacenar configuracion", ex);
        }
        finally
        {
            if (fout != null)
            {
                try
                {
                    fout.close();
                }
                catch (IOException ex)
                {
                    log.errorWithTrace("Error cerrando stream", ex);
                }
            }
        }

        return resp;
    }

    /**
     * Returns null until storeProperties has run at least once.
     */
    public OptionConfigurationProperties getOptionsConfig()
    {
        return optionsConfig;
    }

    /**
     * Builds the tabbed pane from tabList, sizing each tab to its preferred size and using its
     * name as the tab title.
     */
    private eSignaTabbedPane initializeTBOptions()
    {
        try
        {
            // Assigned before the loop, so if the list is null the exception is logged and the
            // empty pane is still returned.
            TB_Options = new eSignaTabbedPane();
            
            for(eSignaUITab tab : tabList)
            {
                tab.setSize(tab.getPreferredSize());
                TB_Options.addTab(tab.getName(),tab);
            }
            
            // The pane takes its preferred size, which depends on the tabs just added.
            TB_Options.setSize(TB_Options.getPreferredSize());
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al inicializar panel de opciones", ex);
        }

        return TB_Options;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // Creation order matters: the tabbed pane and its tabs exist before the layouts below
        // refer to them.
        TB_Options = initializeTBOptions();
        P_Title = new javax.swing.JPanel();
        LB_Close = buildCloseLabelButton();
        LB_Title = buildTextLabelTitle(titleMessage);
        P_Buttons = new javax.swing.JPanel();
        EBT_Store = buildStoretButton();
        EBT_Cancelar = buildCancelButton();

        // DISPOSE_ON_CLOSE works together with the windowClosing listener added by the
        // constructor, which hides the dialog first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones generales");
        // Forces modality whatever flag the constructor received.
        setModal(true);

        TB_Options.setBackground(new java.awt.Color(255, 255, 255));

        P_Title.setBackground(containerColor);
        P_Title.setMinimumSize(new java.awt.Dimension(147, 52));

        LB_Close.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/close.png"))); 

        LB_Title.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Replaces the text given to buildTextLabelTitle with the bundle's options title.
        LB_Title.setText(messages.getString("desktop.optionsdialog.title"));

        javax.swing.GroupLayout P_TitleLayout = new javax.swing.GroupLayout(P_Title);
        P_Title.setLayout(P_TitleLayout);
        // Horizontally, the title stretches from a preferred width of 529, followed by an 18 pixel
        // gap and the close label at its preferred size, between container gaps.
        P_TitleLayout.setHorizontalGroup(P_TitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                P_TitleLayout.createSequentialGroup().addContainerGap().addComponent(LB_Title,
                    javax.swing.GroupLayout.DEFAULT_SIZE, 529, Short.MAX_VALUE).addGap(18, 18,
                    18).addComponent(LB_Close, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Vertically, the close label sits under a flexible gap of at least 22 and above a 16
        // pixel gap, while the title fills the height between container gaps.
        P_TitleLayout.setVerticalGroup(P_TitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(P_TitleLayout
                .createSequentialGroup()
                .addContainerGap(22, Short.MAX_VALUE)
                .addComponent(LB_Close, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(16, 16, 16))
            .addGroup(P_TitleLayout
                .createSequentialGroup()
                .addContainerGap()
                .addComponent(LB_Title, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE).addContainerGap()));

        P_Buttons.setBackground(containerColor);
        P_Buttons.setMinimumSize(new java.awt.Dimension(121, 32));

        // Overrides the "guardar" text set in buildStoretButton with a key specific to this
        // dialog.
        EBT_Store.setText(messages.getString("desktop.optionsdialog.button.guardar"));

        EBT_Cancelar.setText(messages.getString("cancelar"));

        javax.swing.GroupLayout P_ButtonsLayout = new javax.swing.GroupLayout(P_Buttons);
        P_Buttons.setLayout(P_ButtonsLayout);
        // A flexible leading gap pushes Store and Cancel to the right edge, with an unrelated gap
        // between them and a 20 pixel right margin.
        P_ButtonsLayout.setHorizontalGroup(P_ButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(P_ButtonsLayout
                .createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(EBT_Store, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(EBT_Cancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE).addGap(20, 20, 20)));
        // Both buttons share one baseline, above a flexible bottom gap of at least 23.
        P_ButtonsLayout.setVerticalGroup(P_ButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(P_ButtonsLayout.createSequentialGroup().addGroup(
                P_ButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(EBT_Cancelar,
                    javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(EBT_Store, javax.swing.GroupLayout.PREFERRED_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(23, Short.MAX_VALUE)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Title, tabs and button panels all stretch to the full dialog width.
        layout.setHorizontalGroup(layout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(P_Title, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(P_Buttons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
            .addComponent(TB_Options, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE));
        // Stacks title, tabs and buttons from top to bottom; only the tab pane has a preferred
        // height (382), and it can grow.
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            layout
                .createSequentialGroup()
                .addComponent(P_Title, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(TB_Options, javax.swing.GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(P_Buttons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE)));

        // Sizes the dialog to the preferred sizes that the layouts produce.
        pack();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Set the Nimbus look and feel
        // <editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try
        {
            // Switches to Nimbus if it is installed; otherwise the current look and feel stays in
            // place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al cambiar el LookAndFeel", ex);
        }

        UIDefaults uiDefaults = UIManager.getDefaults();
        // Read after the look and feel change so the demo uses that look and feel's label font,
        // derived to 14 points below.
        final Font defaultFont = uiDefaults.getFont("Label.font");
        // </editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                ImageIcon icon = new ImageIcon(OptionsDialog.class.getResource("/imagenes/options24.png"));

                // An empty list, so the demo dialog opens with no option tabs.
                List<eSignaUITab> tabs = new ArrayList<eSignaUITab>();

                OptionsDialog dialog = new OptionsDialog(new javax.swing.JFrame(), true, new Locale("es"),
                    Color.BLUE, Color.WHITE, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14f), true,
                    "Opciones Generales", icon, null, tabs);
                // In this launcher, closing the window also ends the JVM, in addition to the
                // constructor's hiding listener.
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });

    }
}

/*
 * Shows one module's metadata in a dialog: action, group id, artifact id, version, hash, path,
 * modification date and size, each as a bold name label beside a plain value label. The
 * constructor runs initComponents to build and lay out a title bar, an info panel and a
 * right-aligned button bar, then sets the localized title and centers the dialog. loadModule is
 * called afterwards to copy a ModuleBean's fields into the value labels, replacing their
 * placeholder texts. Texts come from the inherited messages lookup, and colors and font come from
 * inherited fields. A standalone main shows the dialog with fixed demo styling.
 */
package com.valnomex.esigna.desktop.gui.swing.modules;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIEditorPane;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ModuleInfoDialog extends eSignaUIDialog {

    /**
     * Last bean passed to loadModule; it may be null, and in that case the labels keep whatever
     * text they already had.
     */
    private ModuleBean module;
    private static final LogToolbox log = new LogToolbox(ModuleInfoDialog.class.getName());
    private eSignaUIButton B_Close;
    /**
     * The path is shown in an editor pane rather than a label; loadModule makes it read-only and
     * borderless.
     */
    private eSignaUIEditorPane EP_Module_Path_Value;
    /**
     * Protected, like P_Title, so subclasses can reach the close label and the title panel.
     */
    protected eSignaUILabelButton LB_Close;
    private eSignaUILabel LB_Title;
    private JLabel L_Module_Action;
    private JLabel L_Module_Action_Value;
    private JLabel L_Module_Artifact_GroupId;
    private JLabel L_Module_Artifact_GroupId_Value;
    private JLabel L_Module_Artifact_Hash;
    private eSignaUILabel L_Module_Artifact_Hash_Value;
    private JLabel L_Module_Artifact_Id;
    private JLabel L_Module_Artifact_Id_Value;
    private JLabel L_Module_Artifact_Modified;
    private eSignaUILabel L_Module_Artifact_Modified_Value;
    private JLabel L_Module_Artifact_Path;
    private JLabel L_Module_Artifact_Size;
    private eSignaUILabel L_Module_Artifact_Size_Value;
    private JLabel L_Module_Artifact_Version;
    private JLabel L_Module_Artifact_Version_Value;
    private JLabel L_Title;
    private JPanel P_Buttons;
    private JPanel P_Info;
    protected JPanel P_Title;
    /**
     * Icon shown to the left of the module-name heading.
     */
    private JLabel lbIco;
    private JSeparator sep1;
    private JSeparator sep3;

    /**
     * Creates new form ModuleInfoDialog
     *
     * @param parent
     * @param modal
     * @param language
     * @param bColor
     * @param fColor
     * @param cColor
     * @param labelColor
     * @param font
     * @param bundlename
     */
    public ModuleInfoDialog(Frame parent, boolean modal, Locale language,
            Color bColor, Color fColor, Color cColor,
            Color labelColor, Font font, String bundlename) {
        // initComponents reads inherited fields such as messages, containerColor and titleMessage,
        // so it has to run after this superclass constructor call.
        super(parent, modal, language, bColor, fColor, cColor, labelColor, font, true, "Informacion de modulo", null, bundlename);
        initComponents();

        // Must follow initComponents, which creates LB_Title; the text built from titleMessage is
        // replaced here by the localized title key.
        LB_Title.setText(messages.getString("desktop.moduleinfodialog.title"));

        // A null argument centers the dialog on the screen using its current size, so this has to
        // come after the pack call at the end of initComponents.
        this.setLocationRelativeTo(null);

        // Closing from the window frame first hides the dialog in this listener; JDialog then
        // applies the DISPOSE_ON_CLOSE operation set in initComponents.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    /**
     * Builds the button that records RESP_CANCEL as the result and disposes the dialog, so a
     * caller reading the response after closing sees a cancel. initComponents calls this and later
     * replaces the button's text with the close key.
     */
    @Override
    protected eSignaUIButton buildCancelButton() {
        B_Close = new eSignaUIButton(messages.getString("cancelar"), bColor,
                fColor, font, this) {
            @Override
            public void buttonActionPerformed(MouseEvent evt) {
                // The result is stored before dispose, so it is already set when a modal show
                // returns to its caller.
                ModuleInfoDialog.this.res = eSignaUIDialog.RESP_CANCEL;
                ModuleInfoDialog.this.dispose();
            }
        };
        return B_Close;
    }

    /**
     *
     * @param module
     */
    public void loadModule(ModuleBean module) {
        // Each getter result is handed to its label as is; a null bean is stored but changes
        // nothing on screen.
        this.module = module;

        // LOAD Module Data
        if (this.module != null) {
            // The module name becomes the heading next to the icon, replacing the fixed
            // placeholder.
            L_Title.setText(this.module.getModuleName());
            L_Module_Action_Value.setText(this.module.getAction());
            L_Module_Artifact_GroupId_Value.setText(this.module.getGroupId());
            L_Module_Artifact_Id_Value.setText(this.module.getArtifactId());
            L_Module_Artifact_Version_Value.setText(this.module.getVersion());
            L_Module_Artifact_Hash_Value.setText(this.module.getHash());
            
            // CONFIGURE FIELD PATH as a read-only, borderless pane
            EP_Module_Path_Value.setEditable(false);
            // Turning opacity off lets the info panel background show through, so the pane looks
            // like the labels around it.
            EP_Module_Path_Value.setOpaque(false);
            EP_Module_Path_Value.setBorder(null);            
            // Unlike the labels, the pane's layout slot prefers 534 pixels of width and can grow,
            // which gives long paths room.
            EP_Module_Path_Value.setText(this.module.getPath());
            
            L_Module_Artifact_Modified_Value.setText(this.module.getModifiedDate());
            // Modified date and size are already strings in the bean and are shown exactly as
            // given.
            L_Module_Artifact_Size_Value.setText(this.module.getSize());
        }

    }

    /**
     * Creates every component, sets fonts, texts and icons, and arranges the three panels with
     * GroupLayout. Each component is created before any layout refers to it, and pack runs last so
     * the dialog takes its preferred size.
     */
    private void initComponents() {

        P_Title = new JPanel();
        // The close label and title label come from superclass builders; the title shows
        // titleMessage until the constructor replaces it.
        LB_Close = buildCloseLabelButton();
        LB_Title = buildTextLabelTitle(titleMessage);
        P_Info = new JPanel();
        lbIco = new JLabel();
        L_Title = new JLabel();
        sep1 = new JSeparator();
        L_Module_Action = new JLabel();
        L_Module_Artifact_GroupId = new JLabel();
        L_Module_Artifact_Id = new JLabel();
        L_Module_Artifact_Version = new JLabel();
        L_Module_Action_Value = new JLabel();
        L_Module_Artifact_GroupId_Value = new JLabel();
        L_Module_Artifact_Id_Value = new JLabel();
        L_Module_Artifact_Version_Value = new JLabel();
        sep3 = new JSeparator();
        L_Module_Artifact_Hash = new JLabel();
        L_Module_Artifact_Hash_Value = new eSignaUILabel();
        L_Module_Artifact_Path = new JLabel();
        EP_Module_Path_Value = new eSignaUIEditorPane();
        L_Module_Artifact_Size = new JLabel();
        L_Module_Artifact_Size_Value = new eSignaUILabel();
        L_Module_Artifact_Modified = new JLabel();
        L_Module_Artifact_Modified_Value = new eSignaUILabel();
        P_Buttons = new JPanel();
        // Calls the same hook the class overrides, so the close button gets the cancel-and-dispose
        // behavior defined in buildCancelButton.
        B_Close = buildCancelButton();

        // The default close operation disposes the dialog after the window listeners have run.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        P_Title.setBackground(containerColor);

        // The image must be on the classpath: a missing resource makes getResource return null,
        // the ImageIcon constructor then throws, and construction of the dialog fails.
        LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N

        LB_Title.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

        GroupLayout P_TitleLayout = new GroupLayout(P_Title);
        P_Title.setLayout(P_TitleLayout);
        // Horizontal: a gap of at least 30 pixels that grows without limit pushes the
        // 639-pixel-wide title and the close icon, 18 pixels apart, against the right edge.
        P_TitleLayout.setHorizontalGroup(
                P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, P_TitleLayout.createSequentialGroup()
                .addContainerGap(30, Short.MAX_VALUE)
                .addComponent(LB_Title, GroupLayout.PREFERRED_SIZE, 639, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertical: a flexible top gap of at least 12 pixels, then the title, fixed at 18 pixels
        // high, and the close icon side by side, aligned at their tops.
        P_TitleLayout.setVerticalGroup(
                P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(P_TitleLayout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
                .addGroup(P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(LB_Title, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        P_Info.setBackground(containerColor);

        // Same classpath requirement as the close icon: a missing image stops construction.
        lbIco.setIcon(new ImageIcon(getClass().getResource("/images/options24.png"))); // NOI18N

        // Style 1 is Font.BOLD, used for field names; the value labels use style 0, Font.PLAIN.
        L_Title.setFont(new Font("Verdana", 1, 12)); // NOI18N
        L_Title.setText("module info");
        L_Title.setToolTipText("");

        L_Module_Action.setFont(new Font("Verdana", 1, 11)); // NOI18N
        // Field names are localized through messages; the value placeholders below are fixed text
        // that loadModule overwrites.
        L_Module_Action.setText(messages.getString("desktop.moduleinfodialog.action.fieldname"));
        L_Module_Action.setToolTipText("");

        L_Module_Artifact_GroupId.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_GroupId.setText(messages.getString("desktop.moduleinfodialog.groupid.fieldname"));

        L_Module_Artifact_Id.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_Id.setText(messages.getString("desktop.moduleinfodialog.artifactid.fieldname"));
        L_Module_Artifact_Id.setToolTipText("");

        L_Module_Artifact_Version.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_Version.setText(messages.getString("desktop.moduleinfodialog.version.fieldname"));
        L_Module_Artifact_Version.setToolTipText("");

        L_Module_Action_Value.setFont(new Font("Verdana", 0, 11)); // NOI18N
        L_Module_Action_Value.setText("<Action>");
        L_Module_Action_Value.setToolTipText("");

        L_Module_Artifact_GroupId_Value.setFont(new Font("Verdana", 0, 11)); // NOI18N
        L_Module_Artifact_GroupId_Value.setText("<GroupId>");

        L_Module_Artifact_Id_Value.setFont(new Font("Verdana", 0, 11)); // NOI18N
        L_Module_Artifact_Id_Value.setText("<ArtifactId>");

        L_Module_Artifact_Version_Value.setFont(new Font("Verdana", 0, 11)); // NOI18N
        L_Module_Artifact_Version_Value.setText("<Version>");
        L_Module_Artifact_Version_Value.setToolTipText("");

        L_Module_Artifact_Hash.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_Hash.setText(messages.getString("desktop.moduleinfodialog.hash.fieldname"));
        L_Module_Artifact_Hash.setToolTipText("");

        // The hash, size and modified value labels keep their component's default font, unlike the
        // Verdana labels.
        L_Module_Artifact_Hash_Value.setText("<Hash>");
        L_Module_Artifact_Hash_Value.setToolTipText("");

        L_Module_Artifact_Path.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_Path.setText(messages.getString("desktop.moduleinfodialog.path.fieldname"));
        L_Module_Artifact_Path.setToolTipText("");

        L_Module_Artifact_Size.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_Size.setText(messages.getString("desktop.moduleinfodialog.size.fieldname"));
        L_Module_Artifact_Size.setToolTipText("");

        L_Module_Artifact_Size_Value.setText("<Tama\u00c3\u00b1o>");
        L_Module_Artifact_Size_Value.setToolTipText("");

        L_Module_Artifact_Modified.setFont(new Font("Verdana", 1, 11)); // NOI18N
        L_Module_Artifact_Modified.setText(messages.getString("desktop.moduleinfodialog.modified.fieldname"));
        L_Module_Artifact_Modified.setToolTipText("");

        L_Module_Artifact_Modified_Value.setText("<Fecha modificacion>");
        L_Module_Artifact_Modified_Value.setToolTipText("");

        GroupLayout P_InfoLayout = new GroupLayout(P_Info);
        P_Info.setLayout(P_InfoLayout);
        // Horizontal: after a 24-pixel indent, full-width rows (both separators, and the icon and
        // heading 17 pixels apart) share a parallel group with two columns: name labels, an
        // unrelated gap, then values. The value group is non-resizable, so it stays at its
        // preferred width, set mainly by the path pane's 534 pixels plus a 20-pixel gap, and the
        // other values stretch to that width.
        P_InfoLayout.setHorizontalGroup(
                P_InfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(P_InfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(sep3)
                .addComponent(sep1)
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addComponent(lbIco)
                .addGap(17, 17, 17)
                .addComponent(L_Title))
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addGroup(P_InfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(L_Module_Artifact_Size, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Modified, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Hash, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Id, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Version, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Path, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addGroup(P_InfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(L_Module_Artifact_GroupId, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Action, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))
                .addGap(10, 10, 10)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(P_InfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addComponent(EP_Module_Path_Value, GroupLayout.DEFAULT_SIZE, 534, 32767)
                .addGap(20, 20, 20))
                .addComponent(L_Module_Artifact_GroupId_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Action_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Id_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Version_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Hash_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Modified_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(L_Module_Artifact_Size_Value, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))))
                .addContainerGap())
        );
        // Vertical: a 19-pixel top gap, icon and heading bottom-aligned, the first separator, then
        // names and values as two independent sequences in one parallel group. Rows line up only
        // through matching heights and gaps, so changing one column shifts all its later rows
        // alone; the name column uses fixed 11 and 5 pixel gaps before Modified and Size, the
        // value column a related gap and 5 pixels. A flexible gap of at least 42 pixels then
        // precedes the 10-pixel second separator, 23 pixels above the bottom.
        P_InfoLayout.setVerticalGroup(
                P_InfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addGroup(P_InfoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(L_Title)
                .addComponent(lbIco))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sep1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(P_InfoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addComponent(L_Module_Action)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_GroupId)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Id)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Version)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Hash)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Path)
                .addGap(11, 11, 11)
                .addComponent(L_Module_Artifact_Modified)
                .addGap(5, 5, 5)
                .addComponent(L_Module_Artifact_Size))
                .addGroup(P_InfoLayout.createSequentialGroup()
                .addComponent(L_Module_Action_Value)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_GroupId_Value)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Id_Value)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Version_Value)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Hash_Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(EP_Module_Path_Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(L_Module_Artifact_Modified_Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(L_Module_Artifact_Size_Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 42, 32767)
                .addComponent(sep3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(23, 23, 23))
        );

        // Buttons flow to the right edge with 15 pixels of horizontal and 5 pixels of vertical
        // spacing.
        P_Buttons.setBackground(containerColor);
        P_Buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 5));

        // Replaces the text given in buildCancelButton with the localized close key.
        B_Close.setText(messages.getString("cerrar"));
        P_Buttons.add(B_Close);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal: the title and button bars stretch across the full width, while the info
        // panel keeps its preferred width between default container gaps. The content width is
        // therefore the larger of the bars' preferred width and the info panel's width plus its
        // gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addComponent(P_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(P_Info, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()))
        );
        // Vertical: two overlapping groups. One stacks the title bar, a fixed 323-pixel gap and
        // the 45-pixel button bar; the other centers the info panel at its preferred height
        // between flexible gaps of at least 55 and 56 pixels. Example: with a 40-pixel title bar
        // the content height is 40 + 323 + 45 = 408 pixels. If the info panel plus its 111 pixels
        // of gaps needs more, the title bar, the only resizable part of the stack, grows.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(P_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                .addGap(323, 323, 323)
                .addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(55, 32767)
                .addComponent(P_Info, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(56, 32767)))
        );

        // Sizes the dialog to the layouts' preferred sizes; it must stay after every layout has
        // been set.
        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel; otherwise stay with the default look and feel */
        try {
            // Switches to Nimbus if it is installed; otherwise the loop ends without a change and
            // the default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is only logged, and startup continues with the default
            // look and feel.
            Logger.getLogger(ModuleInfoDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ModuleInfoDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ModuleInfoDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ModuleInfoDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Read after the look-and-feel switch, so the font comes from the look and feel actually
        // in use.
        UIDefaults uid = UIManager.getDefaults();
        Font defaultFont = uid.getFont("Label.font");

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Created on the event dispatch thread with an owner frame that is never shown and
                // a null bundle name.
                ModuleInfoDialog dialog = new ModuleInfoDialog(new JFrame(),
                        true, new Locale("es"), Color.BLUE, Color.WHITE, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14.0f), null);
                // Adds a second closing listener: the constructor's listener hides the dialog, and
                // this one ends the JVM.
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}

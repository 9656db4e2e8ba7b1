package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.gui.BrowserLauncher;
import com.valnomex.esigna.api.util.FileToolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SignerViewerWizardPanel extends JPanel {
    private File tmpFile = null;
    private SignerWizardPanel wizard;
    private JScrollPane leftPanel;
    private String esigPath;
    private JPanel docPanel;
    private JPanel laypan;
    private JButton openFilePath;
    private JPanel openedFilePathPanel;
    private JTextField openedFilePathjTextField;
    private JLabel openedeFilePathjLabel;
    private JSplitPane viewPanel;
   
    /**
     * Declares Throwable because showHTMLPanel does when it creates the SignerWizardPanel.
     */
    public SignerViewerWizardPanel() throws Throwable {
        initComponents();
        showHTMLPanel();

    }

    private void initComponents() {
    laypan = new JPanel();
    viewPanel = new JSplitPane();
    docPanel = new JPanel();
    openedFilePathPanel = new JPanel();
    openedFilePathjTextField = new JTextField();
    openedeFilePathjLabel = new JLabel();
    openFilePath = new JButton();

    laypan.setLayout(new AbsoluteLayout());

    laypan.setBackground(new Color(255, 153, 0));
    laypan.setMaximumSize(new Dimension(460, 750));
    laypan.setPreferredSize(new Dimension(460, 750));
    setLayout(new BorderLayout());

    // The 300-pixel divider matches the preferred width given to the left scroll pane in
    // showHTMLPanel.
    viewPanel.setDividerLocation(300);
    viewPanel.setDividerSize(10);
    viewPanel.setAlignmentY(0.3F);
    viewPanel.setMinimumSize(new Dimension(0, 0));
    viewPanel.setOneTouchExpandable(true);
    viewPanel.setPreferredSize(new Dimension(0, 0));

    docPanel.setLayout(new BorderLayout());

    // JSplitPane honours minimum sizes when the divider is dragged, so the document side stays at
    // least 510 pixels wide.
    docPanel.setMinimumSize(new Dimension(510, 300));
    viewPanel.setRightComponent(docPanel);

    add(viewPanel, BorderLayout.CENTER);

    // Fixed coordinates: the label spans x 10 to 60, the text field 60 to 910 and the button 919
    // to 1019, so the bar needs about 1019 pixels to show in full.
    openedFilePathPanel.setLayout(new AbsoluteLayout());

    openedFilePathjTextField.setText("(Seleccione el archivo que desee abrir y visualizar)");
    openedFilePathPanel.add(openedFilePathjTextField, new AbsoluteConstraints(60, 10, 850, 20));

    openedeFilePathjLabel.setFont(new Font("Tahoma", 0, 12));
    openedeFilePathjLabel.setText("Fichero: ");
    openedFilePathPanel.add(openedeFilePathjLabel, new AbsoluteConstraints(10, 10, 50, 20));

    openFilePath.setText("Mostrar");
    openFilePath.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openFilePathActionPerformed(evt);
      }
    });

    openedFilePathPanel.add(openFilePath, new AbsoluteConstraints(919, 10, 100, 20));

    add(openedFilePathPanel, BorderLayout.NORTH);

    }

    private void showHTMLPanel() throws Throwable {
      
        wizard = new SignerWizardPanel();
        
        leftPanel = new JScrollPane(wizard);
        viewPanel.setLeftComponent(leftPanel);
        
        Dimension minimumSize = new Dimension(250, 50);
        Dimension defectoSize = new Dimension(300, 50);
        Dimension maximumSize = new Dimension(350, 50);
        // The split pane will not let the divider narrow the wizard below 250 pixels; 300 is its
        // starting width.
        leftPanel.setMinimumSize(minimumSize);
        leftPanel.setMaximumSize(maximumSize);
        leftPanel.setPreferredSize(defectoSize);
        
    }
public void SetEsignPath(String value){
this.esigPath=value;
}
public String GetEsignPath(){
return this.esigPath;
}

    /**
     * Reads the text field at click time, so whatever the user typed there is what opens; the File
     * is built only to test its extension.
     */
    private void openFilePathActionPerformed(ActionEvent evt) {
    BrowserLauncher bc = new BrowserLauncher();
     File f= new File(openedFilePathjTextField.getText());
        // Los ficheros .esig se muestran a través del fichero temporal
        if (FileToolbox.getFileExtension(f.getPath()).equals("esig")) {
            bc.openUrl("file://" + tmpFile.getPath());
        }
        else {
            bc.openUrl("file://" + openedFilePathjTextField.getText());
        }
    }
    
   
}

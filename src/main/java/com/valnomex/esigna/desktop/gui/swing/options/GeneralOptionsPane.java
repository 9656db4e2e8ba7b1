/*
 * Builds the general settings tab: a language selector, an update-check box and a proxy section,
 * laid out with GroupLayout on white panels. On load, values flow from the ProductProperties
 * static getters into the widgets. On save, they flow back through the ProductProperties setters,
 * followed by saveProperties. Construction must run initComponents before any loading, because
 * every load and enable step reads the component fields. Proxy widgets are enabled in a cascade:
 * the proxy checkbox controls the two radios, and the checkbox together with the manual radio
 * controls the server, port, exceptions, user and password inputs. Two mirrored lookups translate
 * between combo index and locale string, and both fall back to Spanish.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIEditorPane;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.product.config.ProductProperties;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * 
 *         Clase que implementa las opciones generales de la aplicación.
 * 
 */
public class GeneralOptionsPane extends eSignaUITab {

    /**
     * Static bundle used by getLanguageModel for the language names; initComponents loads its own
     * copy of the same bundle for labels and titles.
     */
    protected static ResourceBundle messages = ResourceBundle.getBundle("MessagesGUI");

    private static LogToolbox log = LogToolbox.createLogInstance(GeneralOptionsPane.class.getName());

    /**
     * Locale codes written through ProductProperties.setLanguage and read back from getLanguage;
     * each pairs with the CB_LANGUAGE_INDEX constant that has the same suffix.
     */
    private static final String LOCALE_LANGUAGE_SPA = "es_ES";
    private static final String LOCALE_LANGUAGE_ENG = "en_US";
    private static final String LOCALE_LANGUAGE_FR = "fr_FR";
    private static final String LOCALE_LANGUAGE_CAT = "ca_ES";

    /**
     * Combo positions that must match the order of the four names built in getLanguageModel;
     * reordering either side makes the pane show and save the wrong language.
     */
    private static final int CB_LANGUAGE_INDEX_SPA = 0;
    private static final int CB_LANGUAGE_INDEX_ENG = 1;
    private static final int CB_LANGUAGE_INDEX_FR = 2;
    private static final int CB_LANGUAGE_INDEX_CAT = 3;

    private JComboBox CB_language;
    private JCheckBox CH_Check_updates;
    private JCheckBox CH_Proxy;
    private eSignaUIEditorPane EP_Proxy_Exceptions;
    private JScrollPane JS_Proxy_Exceptions;
    private eSignaUILabel LB_Proxy_Exceptions;
    private eSignaUILabel LB_Proxy_Password;
    private eSignaUILabel LB_Proxy_Port;
    private eSignaUILabel LB_Proxy_Server;
    private eSignaUILabel LB_Proxy_Username;
    private eSignaUILabel L_Language;
    private JPasswordField PF_Proxy_Password;
    private JPanel P_GeneralOptions;
    private JPanel P_Proxy;
    private JPanel P_Update;
    private JPanel P_language;
    /**
     * Makes the automatic and manual radios mutually exclusive, so at most one of them is selected
     * at a time.
     */
    private javax.swing.ButtonGroup ProxyGroup;
    private JRadioButton RB_ProxyAutomatic;
    private JRadioButton RB_ProxyManual;
    private JTextField TF_Proxy_Port;
    private JTextField TF_Proxy_Server;
    private JTextField TF_Proxy_UserName;

    /**
     * Creates new form GeneralOptionsPane
     */
    public GeneralOptionsPane() {
        // Components are created first because loadPropeties reads every field; otherwise each
        // access would throw, and the failure would only be logged.
        initComponents();
        loadPropeties();
    }

    /**
     * Hands the UI parameters, controller and property map to eSignaUITab, then builds the widgets
     * and fills them through onUpdateTabProperties, which reloads from ProductProperties.
     */
    public GeneralOptionsPane(UIParameters uiparams, Controller applicationController, HashMap<String, String> properties) {
        super(uiparams, applicationController, properties);

        initComponents();

        onUpdateTabProperties(properties);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        ProxyGroup = new javax.swing.ButtonGroup();
        P_GeneralOptions = new JPanel();
        P_language = new JPanel();
        CB_language = new JComboBox<>();
        L_Language = new eSignaUILabel();
        P_Update = new JPanel();
        CH_Check_updates = new JCheckBox();
        P_Proxy = new JPanel();
        CH_Proxy = new JCheckBox();
        RB_ProxyAutomatic = new JRadioButton();
        RB_ProxyManual = new JRadioButton();
        LB_Proxy_Server = new eSignaUILabel();
        LB_Proxy_Port = new eSignaUILabel();
        TF_Proxy_Server = new JTextField();
        TF_Proxy_Port = new JTextField();
        LB_Proxy_Exceptions = new eSignaUILabel();
        JS_Proxy_Exceptions = new JScrollPane();
        EP_Proxy_Exceptions = new eSignaUIEditorPane();
        LB_Proxy_Username = new eSignaUILabel();
        LB_Proxy_Password = new eSignaUILabel();
        TF_Proxy_UserName = new JTextField();
        PF_Proxy_Password = new JPasswordField();

        // This tab, every section panel and every check or radio control get the same white,
        // 255,255,255.
        setBackground(new java.awt.Color(255, 255, 255));

        // The tab's component name comes from the key tab.general.title and is set through
        // setName.
        ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
        setName(bundle.getString("tab.general.title")); // NOI18N

        P_GeneralOptions.setBackground(new java.awt.Color(255, 255, 255));
        P_GeneralOptions.setMinimumSize(new java.awt.Dimension(481, 505));

        P_language.setBackground(new java.awt.Color(255, 255, 255));
        P_language.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("idMenuTit")));

        // The four entries come from getLanguageModel, in the order the CB_LANGUAGE_INDEX
        // constants assume.
        CB_language.setModel(getLanguageModel());

        L_Language.setBackground(new java.awt.Color(255, 255, 255));
        L_Language.setHorizontalAlignment(SwingConstants.RIGHT);
        L_Language.setText(bundle.getString("idMenuTit")); // NOI18N

        GroupLayout P_languageLayout = new GroupLayout(P_language);
        P_language.setLayout(P_languageLayout);
        // Label at preferred size, an 18 px gap, then the combo at a fixed preferred width of 97;
        // the trailing container gap takes any extra width, so the pair stays at the leading edge.
        P_languageLayout.setHorizontalGroup(P_languageLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
                P_languageLayout.createSequentialGroup().addContainerGap().addComponent(L_Language, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(CB_language, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        P_languageLayout.setVerticalGroup(P_languageLayout.createParallelGroup(Alignment.LEADING).addGroup(
                P_languageLayout.createSequentialGroup().addContainerGap().addGroup(P_languageLayout.createParallelGroup(Alignment.BASELINE).addComponent(CB_language).addComponent(L_Language, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        P_Update.setBackground(new java.awt.Color(255, 255, 255));
        P_Update.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("actualizacion")));

        CH_Check_updates.setBackground(new java.awt.Color(255, 255, 255));
        CH_Check_updates.setText(bundle.getString("initconfig.jCheck_updates")); // NOI18N
        CH_Check_updates.setBorder(null);

        GroupLayout P_UpdateLayout = new GroupLayout(P_Update);
        P_Update.setLayout(P_UpdateLayout);
        P_UpdateLayout.setHorizontalGroup(P_UpdateLayout.createParallelGroup(Alignment.LEADING).addGroup(P_UpdateLayout.createSequentialGroup().addContainerGap().addComponent(CH_Check_updates).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        P_UpdateLayout.setVerticalGroup(P_UpdateLayout.createParallelGroup(Alignment.LEADING).addGroup(P_UpdateLayout.createSequentialGroup().addContainerGap().addComponent(CH_Check_updates).addContainerGap(20, Short.MAX_VALUE)));

        P_Proxy.setBackground(new java.awt.Color(255, 255, 255));
        P_Proxy.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("config.proxyConf")));

        CH_Proxy.setBackground(new java.awt.Color(255, 255, 255));
        CH_Proxy.setText(bundle.getString("config.HabProxy")); // NOI18N
        CH_Proxy.setBorder(null);
        // A checkbox click reruns the whole enable cascade; programmatic setSelected calls do not
        // fire this listener.
        CH_Proxy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CH_ProxyActionPerformed(evt);
            }
        });

        RB_ProxyAutomatic.setBackground(new java.awt.Color(255, 255, 255));
        ProxyGroup.add(RB_ProxyAutomatic);
        RB_ProxyAutomatic.setText(bundle.getString("config.rb.proxyautomatic")); // NOI18N
        // Both radio listeners go to the same method, because either choice changes whether the
        // manual inputs apply.
        RB_ProxyAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RB_ProxyAutomaticActionPerformed(evt);
            }
        });

        RB_ProxyManual.setBackground(new java.awt.Color(255, 255, 255));
        ProxyGroup.add(RB_ProxyManual);
        RB_ProxyManual.setText(bundle.getString("config.rb.proxymanual")); // NOI18N
        RB_ProxyManual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RB_ProxyManualActionPerformed(evt);
            }
        });

        LB_Proxy_Server.setHorizontalAlignment(SwingConstants.RIGHT);
        LB_Proxy_Server.setText(bundle.getString("config.Servidor")); // NOI18N

        LB_Proxy_Port.setHorizontalAlignment(SwingConstants.RIGHT);
        LB_Proxy_Port.setText(bundle.getString("config.Puerto")); // NOI18N

        LB_Proxy_Exceptions.setHorizontalAlignment(SwingConstants.RIGHT);
        // Unlike the other labels, this text and the tooltip below are literal strings, not bundle
        // lookups.
        LB_Proxy_Exceptions.setText("Excepciones:");
        LB_Proxy_Exceptions.setHorizontalTextPosition(SwingConstants.RIGHT);

        // The exception list reaches ProductProperties.setProxyExceptions exactly as typed; no
        // splitting on ; or | happens in this class.
        EP_Proxy_Exceptions.setToolTipText("Separar las url por el caracter ; o |");

        JS_Proxy_Exceptions.setViewportView(EP_Proxy_Exceptions);

        LB_Proxy_Username.setHorizontalAlignment(SwingConstants.RIGHT);
        LB_Proxy_Username.setText(bundle.getString("desktop.generaloptionspane.proxy.username")); // NOI18N

        LB_Proxy_Password.setHorizontalAlignment(SwingConstants.RIGHT);
        LB_Proxy_Password.setText(bundle.getString("desktop.generaloptionspane.proxy.password")); // NOI18N

        PF_Proxy_Password.setToolTipText("");

        // Horizontally, the four upper labels share a non-resizable parallel group, so they
        // stretch to a common width and the fields after the 18 px gap start at the same x; the
        // exceptions scroll pane prefers 303 px.
        GroupLayout P_ProxyLayout = new GroupLayout(P_Proxy);
        P_Proxy.setLayout(P_ProxyLayout);
        P_ProxyLayout.setHorizontalGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(P_ProxyLayout.createSequentialGroup()
                        .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(P_ProxyLayout.createSequentialGroup().addContainerGap().addComponent(CH_Proxy))
                                .addGroup(P_ProxyLayout.createSequentialGroup().addGap(27, 27, 27)
                                        .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING).addComponent(RB_ProxyAutomatic).addComponent(RB_ProxyManual)
                                                .addGroup(P_ProxyLayout.createSequentialGroup().addGap(21, 21, 21)
                                                        .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING)
                                                                .addGroup(P_ProxyLayout.createSequentialGroup().addComponent(LB_Proxy_Password, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(PF_Proxy_Password))
                                                                .addGroup(P_ProxyLayout.createSequentialGroup()
                                                                        .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING, false).addComponent(LB_Proxy_Port, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                                                                                .addComponent(LB_Proxy_Exceptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(LB_Proxy_Server, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(LB_Proxy_Username, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                                        .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING)
                                                                                .addGroup(P_ProxyLayout.createSequentialGroup().addGap(18, 18, 18).addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING).addComponent(TF_Proxy_Server).addComponent(TF_Proxy_Port)
                                                                                        .addComponent(JS_Proxy_Exceptions, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)))
                                                                                .addGroup(P_ProxyLayout.createSequentialGroup().addGap(18, 18, 18).addComponent(TF_Proxy_UserName))))))))).addContainerGap()));
        // Vertically, the rows stack checkbox, radios, server, port, the 104 px exceptions area,
        // user and password; the password label sits in its own trailing group, 296 px from the
        // top, rather than on the password row.
        P_ProxyLayout.setVerticalGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING).addGroup(P_ProxyLayout.createSequentialGroup().addContainerGap().addComponent(CH_Proxy).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(RB_ProxyAutomatic)
                .addGap(7, 7, 7).addComponent(RB_ProxyManual).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(P_ProxyLayout.createParallelGroup(Alignment.BASELINE).addComponent(TF_Proxy_Server, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(LB_Proxy_Server, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(P_ProxyLayout.createParallelGroup(Alignment.BASELINE).addComponent(LB_Proxy_Port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(TF_Proxy_Port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING).addComponent(LB_Proxy_Exceptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(JS_Proxy_Exceptions, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(P_ProxyLayout.createParallelGroup(Alignment.LEADING).addComponent(TF_Proxy_UserName, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(LB_Proxy_Username, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18).addComponent(PF_Proxy_Password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
                .addGroup(Alignment.TRAILING,
                        P_ProxyLayout
                                .createSequentialGroup().addGap(296, 296, 296).addComponent(LB_Proxy_Password, GroupLayout.DEFAULT_SIZE, 18,
                                        Short.MAX_VALUE).addContainerGap()));

        // The three section panels stack vertically and share one width; only the proxy panel
        // takes extra height.
        GroupLayout P_GeneralOptionsLayout = new GroupLayout(P_GeneralOptions);
        P_GeneralOptions.setLayout(P_GeneralOptionsLayout);
        P_GeneralOptionsLayout
                .setHorizontalGroup(P_GeneralOptionsLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, P_GeneralOptionsLayout.createSequentialGroup().addContainerGap().addGroup(P_GeneralOptionsLayout.createParallelGroup(Alignment.TRAILING).addComponent(P_Update, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(P_language, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(P_Proxy, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        P_GeneralOptionsLayout.setVerticalGroup(P_GeneralOptionsLayout.createParallelGroup(Alignment.LEADING).addGroup(
                P_GeneralOptionsLayout.createSequentialGroup().addContainerGap().addComponent(P_language, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(P_Update, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(P_Proxy,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // The tab holds only P_GeneralOptions, which fills it in both directions.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(P_GeneralOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(P_GeneralOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
    }// </editor-fold>

    /**
     * Recomputes radio and input enablement from the new checkbox state.
     */
    private void CH_ProxyActionPerformed(java.awt.event.ActionEvent evt) {
        checkCHProxyComponents();
    }

    private void RB_ProxyManualActionPerformed(java.awt.event.ActionEvent evt) {
        checkEnableRBProxyManual();
    }

    /**
     * Same handler as the manual radio; selecting automatic disables the manual inputs through the
     * shared check.
     */
    private void RB_ProxyAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        checkEnableRBProxyManual();
    }

    /**
     * Copies each stored setting into its widget. If both the automatic and manual flags are true,
     * the ButtonGroup leaves the later one, manual, selected. An exception stops the remaining
     * assignments and is only logged.
     */
    private void loadPropeties() {
        try {
            // A null, empty or unrecognised stored language selects index 0, Spanish.
            CB_language.setSelectedIndex(getLanguageIndexForLocale(ProductProperties.getLanguage()));
            CH_Check_updates.setSelected(ProductProperties.isUpdateAskQuestion());
            CH_Proxy.setSelected(ProductProperties.isProxyActivated());
            RB_ProxyAutomatic.setSelected(ProductProperties.isProxyConfAutomatic());
            RB_ProxyManual.setSelected(ProductProperties.isProxyConfManual());
            TF_Proxy_Server.setText(ProductProperties.getProxyHost());
            TF_Proxy_Port.setText(ProductProperties.getProxyPort());
            EP_Proxy_Exceptions.setText(ProductProperties.getProxyExceptions());
            TF_Proxy_UserName.setText(ProductProperties.getProxyUser());
            PF_Proxy_Password.setText(ProductProperties.getProxyPassword());

            // Needed because the setSelected calls above fire no action events, so enablement
            // would otherwise keep its initial state.
            checkCHProxyComponents();
        } catch (Exception ex) {
            log.errorWithTrace("Error al cargar opciones de configuracion", ex);
        }
    }

    /**
     * Maps a combo index to a locale code; for example 2 gives "fr_FR", while -1 (nothing
     * selected) or any value above 3 keeps the initial "es_ES".
     */
    private String getLanguageLocaleForIndex(int localeIndex) {
        String locale = GeneralOptionsPane.LOCALE_LANGUAGE_SPA;

        switch (localeIndex) {
        case CB_LANGUAGE_INDEX_SPA:
            locale = GeneralOptionsPane.LOCALE_LANGUAGE_SPA;
            break;
        case CB_LANGUAGE_INDEX_ENG:
            locale = GeneralOptionsPane.LOCALE_LANGUAGE_ENG;
            break;
        case CB_LANGUAGE_INDEX_FR:
            locale = GeneralOptionsPane.LOCALE_LANGUAGE_FR;
            break;
        case CB_LANGUAGE_INDEX_CAT:
            locale = GeneralOptionsPane.LOCALE_LANGUAGE_CAT;
            break;
        default:
            break;
        }

        return locale;
    }

    /**
     * Reverse of getLanguageLocaleForIndex, using exact, case-sensitive matching: "en_US" gives 1,
     * but "en_us", "en" or "de_DE" give 0, the same as null and "".
     */
    private int getLanguageIndexForLocale(String locale) {
        int index = CB_LANGUAGE_INDEX_SPA;

        if ((locale != null) && (!locale.equals(""))) {
            if (locale.equals(LOCALE_LANGUAGE_SPA)) {
                index = CB_LANGUAGE_INDEX_SPA;
            } else if (locale.equals(LOCALE_LANGUAGE_ENG)) {
                index = CB_LANGUAGE_INDEX_ENG;
            } else if (locale.equals(LOCALE_LANGUAGE_FR)) {
                index = CB_LANGUAGE_INDEX_FR;
            } else if (locale.equals(LOCALE_LANGUAGE_CAT)) {
                index = CB_LANGUAGE_INDEX_CAT;
            }
        }

        return index;
    }

    /**
     * The radios follow the proxy checkbox, then the manual inputs are recomputed; for example,
     * unticking the checkbox disables both radios and all inputs even while manual stays selected.
     */
    private void checkCHProxyComponents() {
        RB_ProxyAutomatic.setEnabled(CH_Proxy.isSelected());
        RB_ProxyManual.setEnabled(CH_Proxy.isSelected());

        checkEnableRBProxyManual();
    }

    /**
     * Each of the ten label and input components is enabled only when the checkbox is ticked and
     * manual is chosen: ticked plus automatic disables all ten, ticked plus manual enables them.
     * Disabled fields keep their text, and onSave still writes it.
     */
    private void checkEnableRBProxyManual() {
        LB_Proxy_Server.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        LB_Proxy_Port.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        TF_Proxy_Server.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        TF_Proxy_Port.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        LB_Proxy_Exceptions.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        EP_Proxy_Exceptions.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        LB_Proxy_Username.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        TF_Proxy_UserName.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        LB_Proxy_Password.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
        PF_Proxy_Password.setEnabled(CH_Proxy.isSelected() && RB_ProxyManual.isSelected());
    }

    /**
     * A null argument keeps the previous map. The widgets are then refilled from
     * ProductProperties, not from the map.
     */
    @Override
    public void onUpdateTabProperties(HashMap<String, String> tabProperties) {
        try {
            if (tabProperties != null)
                this.tabProperties = tabProperties;

            loadPropeties();
        } catch (Exception ex) {
            log.errorWithTrace("Error al actualizar propiedades", ex);
        }

    }

    /**
     * @return the tabProperties
     */
    public HashMap<String, String> getTabProperties() {
        // Returns the inherited field as last set by onUpdateTabProperties or onSave.
        return tabProperties;
    }

    /**
     * Pushes the widgets through recoverTabProperties, stores its return value in tabProperties
     * and returns it; a failure is only logged.
     */
    @Override
    public HashMap<String, String> onSave() {
        try {
            tabProperties = recoverTabProperties();
        } catch (Exception ex) {
            log.errorWithTrace("Error al guardar las propiedades de firma", ex);
        }

        return tabProperties;
    }

    /**
     * Sends each widget value to its ProductProperties setter in order, then persists with
     * saveProperties(null). An exception in any setter skips the later setters and the save, and
     * is only logged. Port and password go through as raw text, with no parsing here.
     */
    private HashMap<String, String> recoverTabProperties() {
        HashMap<String, String> generalProperties = null;

        try {
            // Converts the selected index back to a locale code; with no selection, -1 yields
            // "es_ES".
            ProductProperties.setLanguage(getLanguageLocaleForIndex(CB_language.getSelectedIndex()));
            ProductProperties.setUpdateAskQuestion(CH_Check_updates.isSelected());
            ProductProperties.setProxyActivated(CH_Proxy.isSelected());
            // Both radio states are stored separately; the ButtonGroup keeps at most one of them
            // true.
            ProductProperties.setProxyConfAutomatic(RB_ProxyAutomatic.isSelected());
            ProductProperties.setProxyConfManual(RB_ProxyManual.isSelected());
            ProductProperties.setProxyHost(TF_Proxy_Server.getText());
            ProductProperties.setProxyPort(TF_Proxy_Port.getText());
            ProductProperties.setProxyExceptions(EP_Proxy_Exceptions.getText());
            ProductProperties.setProxyUser(TF_Proxy_UserName.getText());
            ProductProperties.setProxyPassword(PF_Proxy_Password.getText());
            ProductProperties.saveProperties(null);
        } catch (Exception ex) {
            log.errorWithTrace("Error al recuperar propiedades generales de configuracion.", ex);
        }

        return generalProperties;
    }

    /**
     * Builds the model from four localized names in CB_LANGUAGE_INDEX order; if a key lookup
     * throws, the error is logged and null is returned.
     */
    private ComboBoxModel getLanguageModel() {
        ComboBoxModel languageModel = null;
        try {
            String[] languageModelStr = { messages.getString("desktop.generaloptionspane.language.spanish"), messages.getString("desktop.generaloptionspane.language.english"),
                    messages.getString("desktop.generaloptionspane.language.french"), messages.getString("desktop.generaloptionspane.language.catalan") };
            languageModel = new DefaultComboBoxModel<>(languageModelStr);
        } catch (Exception ex) {
            log.errorWithTrace("Error al cargar el idioma", ex);
        }

        return languageModel;
    }
}

package com.valnomex.esigna.desktop.gui.swing.progressbar;

import com.valnomex.esigna.api.gui.components.LongTask;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Esta clase se encarga de mostrar un cuadro de dialogo a la espera de la
 * realización de las distintas tareas pasadas por parando, para ello se debe
 * pasar el número de tareas para de esta forma luego ir actualizando el estado
 * de la barra Para actualizar la barra debe usarse el método actualizarBarra
 * <DIV ALIGN="left">
 * </p>
 * En el main existe un ejemplo
 * </DIV>
 */

public class ProgressBarDialog extends eSignaUIDialog {

    /**
     * Callers read progress through getTask. setTask replaces this object rather than resetting
     * it.
     */
    private LongTask task; // LLevar el control del progreso de las tareas
    // realizadas
    private eSignaUIButton EBT_Cancelar;
    protected eSignaUILabelButton LB_Close;
    private eSignaUILabel LB_Title;
    private eSignaUILabel L_labelProgress;
    private JPanel P_Buttons;
    private JPanel P_Center;
    protected JPanel P_Title; // Panel destinado a la cabecera del frame
    private JProgressBar progressBar; // barra de progreso

    ActionEvent act_evt_aux = null;

    /**
     * Only stored and returned by the getter. initComponents builds and adds the cancel button
     * regardless.
     */
    private boolean showCancelButton = false;
    private boolean addTitleLabel = true;
    private int numTasks = 0; // número de tareas que se van a realizar

    private static final LogToolbox log = LogToolbox
	    .createLogInstance(ProgressBarDialog.class.getName());

    /**
     * 
     * @param parent
     * @param modal
     * @param language
     * @param backgroundColor
     * @param foregroundColor
     * @param containerColor
     * @param labelColor
     * @param font
     * @param showTitle
     * @param titleMessage
     * @param bundlename
     * @param numTasks
     * @param addTitleLabel
     * @param labelTitle
     * @param icon
     * @param showCancelButton
     */
    public ProgressBarDialog(Frame parent, boolean modal, Locale language,
	    Color backgroundColor, Color foregroundColor, Color containerColor,
	    Color labelColor, Font font, boolean showTitle, String titleMessage,
	    String bundlename, int numTasks,
	    boolean addTitleLabel, String labelTitle, ImageIcon icon,
	    boolean showCancelButton) {

	super(parent, modal, language, backgroundColor, foregroundColor,
		containerColor, labelColor, font, showTitle, titleMessage,
		null, bundlename);

	try {

	    // Must be set before initComponents, which builds the title label from it.
	    this.titleMessage = titleMessage;

	    // Must also be set before initComponents, which creates the JProgressBar with this
	    // maximum.
	    this.numTasks = numTasks;
	    this.addTitleLabel = addTitleLabel;
	    this.showCancelButton = showCancelButton;

	    task = new LongTask(numTasks);
	    task.setCurrent(0); // se inicializa la tarea actual a 0
	    initComponents();
	    progressBar.setValue(0); // se inicializa la barra de proceso a un
	    // valor de 0
	    
	    progressBar.setStringPainted(true);
	    progressBar.setMinimum(0);

	    // A count of 0 would leave the minimum equal to the maximum, with no range for the
	    // percentage. A maximum of 1 shows 0% instead.
	    if (numTasks == 0) {
		progressBar.setMaximum(1);
	    } else {
		progressBar.setMaximum(numTasks);
	    }

	    // A null background colour makes darker() throw. The catch below then skips the remaining
	    // steps, including setting res.
	    progressBar.setBackground(bColor);
	    progressBar.setForeground(bColor.darker());

	    progressBar.paint(progressBar.getGraphics());

	    if (this.addTitleLabel) {
		L_labelProgress.setText(labelTitle);
		L_labelProgress.setFont(this.font);
		L_labelProgress.setForeground(Color.GRAY);
		if (icon != null) {
		    L_labelProgress.setIcon(icon);
		}
		L_labelProgress.setVisible(true);
	    } else {
		L_labelProgress.setVisible(false);
	    }

	    // Null centres the dialog on the screen.
	    setLocationRelativeTo(null);

	    // Closing from the window frame only hides the dialog, and the default close operation
	    // then disposes it. res is not changed, so ProgressBarView keeps accepting updates.
	    addWindowListener(new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
		    ProgressBarDialog.this.setVisible(false);
		}
	    });

	    // Set last, so only a fully built dialog reports RESP_OK. ProgressBarView applies updates
	    // only while the response is RESP_OK.
	    res = eSignaUIDialog.RESP_OK;

	} catch (Exception ex) {
	    // Failures are only logged. The object still exists, possibly with null components and
	    // without RESP_OK.
	    log.errorWithTrace(
		    "Error al iniciar dialogo de bara de progreso", ex);
	}

    }

    /**
     * Builds a cancel button that records RESP_CANCEL before disposing the dialog. From then on
     * ProgressBarView ignores updates and returns that response.
     */
    protected eSignaUIButton buildDeleteModuleButton() {

	EBT_Cancelar = new eSignaUIButton(messages.getString("cancelar"),
		bColor, fColor, font, this) {
	    @Override
	    public void buttonActionPerformed(MouseEvent evt) {
		ProgressBarDialog.this.res = eSignaUIDialog.RESP_CANCEL;
		ProgressBarDialog.this.dispose();

	    }
	};

	return EBT_Cancelar;
    }

    /**
     * Cambia el número de tareas a 'numTasks'
     * 
     * @param numTasks
     *            número de tareas
     */
    public void setTask(Integer numTasks) {
	// A null Integer throws here, before anything has changed.
	this.numTasks = numTasks.intValue();
	task = new LongTask(numTasks);
	task.setCurrent(0); // se inicializa la tarea actual a 0

	// Unlike the constructor, a count of 0 sets the maximum to 0. The bar's value is not reset;
	// JProgressBar only lowers it if it exceeds the new maximum.
	progressBar.setMinimum(0);
	progressBar.setMaximum(numTasks);

    }

    /**
     * Obtiene el objeto LongTask
     * 
     * @return objeto LongTask
     */
    public LongTask getTask() {
	return task;
    }

    /**
     * Actualiza el estado de la barra con el valor indicado.
     * 
     * @param i
     *            Número de tarea actual
     */
    public void actualizarBarra(int i) {
	// JProgressBar clamps values outside minimum..maximum, so a position past the end shows as
	// full.
	progressBar.setValue(i);
    }

    /**
     * Actualiza el estado de la barra, hay que facilitarle el número de la
     * tarea que se está realizando para que la represente en tanto por ciento
     * con respecto al número total de tareas.
     * 
     * @param i
     *            Número de tarea actual
     * @param size
     *            número total de ficheros
     */
    public void updateProgressBar(int i, int size) {

	// Integer percentage: i = 3 and size = 8 give 37. A size of 0 throws ArithmeticException, and
	// any i above 21474836 (Integer.MAX_VALUE / 100) overflows. The bar value is scaled to the
	// bar's maximum.
	getTask().setCurrent(100 * i / size);
	actualizarBarra((int) ((long) progressBar.getMaximum() * (i + 1) / size));
	// i is zero-based, so this is the last item: the task shows 87 for 7 of 8 and the bar reaches
	// its maximum. The calling thread is held for half a second before returning, and an
	// interrupt is printed and its status restored.
	if (i == size - 1) {
	    try {
		Thread.sleep(500);
	    } catch (InterruptedException ex) {
		ex.printStackTrace();
		Thread.currentThread().interrupt();
	    }
	}
    }

    /**
     * Obtiene el botón Cancelar
     * 
     * @return botón cancelar
     */
    public eSignaUIButton getCancelar() {
	return EBT_Cancelar;
    }

    /**
     * Establece si la barra de progreso está en modo indeterminado
     * 
     * @param ind
     *            indica si esta en modo indeterminado
     */
    public void setIndeterminate(boolean ind) {
	progressBar.setIndeterminate(ind);
    }

    /**
     * Cambia el texto del label de la barra de progreso
     * 
     * @param text
     *            texto a escribir
     */
    public void setLabel(String text) {
	L_labelProgress.setText(text);
    }

    /**
     * Indica si hay label en la parte superior de la barra de progreso
     * 
     * @return true con label, false sin label
     */
    public boolean isAddTitleLabel() {
	return addTitleLabel;
    }

    /**
     * Indica si se muestra el boton cancelar
     * 
     * @return true se muestra, false en otro caso
     */
    public boolean isShowCancelButton() {
	return showCancelButton;
    }

    /**
     * Muestra u oculta el boton cancelar
     * 
     * @param showCancelButton
     */
    public void setShowCancelButton(boolean showCancelButton) {
	// Only stores the flag. It neither shows nor hides the button already built.
	this.showCancelButton = showCancelButton;
    }

    /**
     * Establece si la barra de progreso tiene label de titulo
     * 
     * @param addTitleLabel
     */
    public void setAddTitleLabel(boolean addTitleLabel) {
	// Only stores the flag. The constructor set the label's visibility, and this does not change
	// it.
	this.addTitleLabel = addTitleLabel;
    }

    /**
     * Establece el color de fondo
     * 
     * @param backGroundColor
     */
    public void setBackGroundColor(Color backGroundColor) {
	// The progress bar's colours were derived from bColor in the constructor and are not updated
	// here.
	bColor = backGroundColor;
	setBackground(bColor);
    }

    /**
     * Obtiene el color de fondo de barra
     * 
     * @return color de fondo
     */
    public Color getBackGroundColor() {
	return bColor;
    }

    /**
     * The constructor needs numTasks and titleMessage set before this runs, and progressBar and
     * L_labelProgress to exist after it.
     */
    private void initComponents() {

	P_Title = new JPanel();
	LB_Close = buildCloseLabelButton();
	LB_Title = buildTextLabelTitle(titleMessage);
	P_Center = new JPanel();
	L_labelProgress = new eSignaUILabel();
	// Range 0..numTasks. The constructor then sets the maximum again, using 1 in place of 0.
	progressBar = new JProgressBar(0, numTasks);

	P_Buttons = new JPanel();
	// The button is added to P_Buttons and shown only if showCancelButton holds.
	EBT_Cancelar = buildCancelButton();
	EBT_Cancelar.setVisible(showCancelButton);

	// Applied after window listeners run, so the constructor's windowClosing handler hides the
	// dialog before it is disposed.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("Progress bar");
	setResizable(false);

	P_Title.setBackground(containerColor);

	// getResource returns null if the image is not on the classpath. ImageIcon then throws, and
	// the constructor aborts and only logs it.
	LB_Close
		.setIcon(new ImageIcon(getClass().getResource("/images/close.png")));

	LB_Title.setHorizontalAlignment(SwingConstants.CENTER);
	LB_Title.setToolTipText("");

	GroupLayout P_TitleLayout = new GroupLayout(P_Title);
	P_Title.setLayout(P_TitleLayout);
	P_TitleLayout.setHorizontalGroup(P_TitleLayout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		GroupLayout.Alignment.TRAILING,
		P_TitleLayout.createSequentialGroup().addContainerGap()
			.addComponent(LB_Title, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGap(186, 186, 186).addComponent(LB_Close,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addContainerGap()));
	P_TitleLayout.setVerticalGroup(P_TitleLayout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		GroupLayout.Alignment.TRAILING,
		P_TitleLayout.createSequentialGroup().addContainerGap(
			GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
			P_TitleLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				P_TitleLayout.createSequentialGroup().addComponent(
					LB_Title, GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap()).addGroup(
				P_TitleLayout.createSequentialGroup().addComponent(
					LB_Close, GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE).addGap(16, 16,
					16)))));

	P_Center.setBackground(containerColor);

	L_labelProgress.setForeground(Color.GRAY);
	// Placeholder text. The constructor replaces it with labelTitle when addTitleLabel is true.
	L_labelProgress.setText("Tarea de progreso");

	progressBar.setDoubleBuffered(true);

	GroupLayout P_CenterLayout = new GroupLayout(P_Center);
	P_Center.setLayout(P_CenterLayout);
	P_CenterLayout
		.setHorizontalGroup(P_CenterLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
				GroupLayout.Alignment.TRAILING,
				P_CenterLayout
					.createSequentialGroup()
					.addGap(21, 21, 21)
					.addGroup(
						P_CenterLayout
							.createParallelGroup(
								GroupLayout.Alignment.LEADING)
							.addComponent(
								L_labelProgress,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
							.addComponent(
								progressBar,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE))
					.addGap(32, 32, 32)));
	P_CenterLayout
		.setVerticalGroup(P_CenterLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
				P_CenterLayout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(L_labelProgress,
						GroupLayout.DEFAULT_SIZE, 52,
						Short.MAX_VALUE)
					.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(progressBar,
						GroupLayout.PREFERRED_SIZE, 32,
						GroupLayout.PREFERRED_SIZE)
					.addGap(16, 16, 16)));

	P_Buttons.setBackground(containerColor);

	GridBagLayout P_ButtonsLayout = new GridBagLayout();
	// Alternating 0 and 1 pixel columns (19) and rows (13) form a grid. The cancel button spans 10
	// by 10 cells from (2,2), so its size comes mostly from the fixed insets.
	P_ButtonsLayout.columnWidths = new int[] { 0, 1, 0, 1, 0, 1, 0, 1, 0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
	P_ButtonsLayout
		.rowHeights = new int[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
	P_Buttons.setLayout(P_ButtonsLayout);

	EBT_Cancelar.setHorizontalAlignment(SwingConstants.CENTER);
	EBT_Cancelar.setText(messages.getString("cancelar"));
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 2;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridwidth = 10;
	gridBagConstraints.gridheight = 10;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.insets = new Insets(35, 170, 39, 179);
	P_Buttons.add(EBT_Cancelar, gridBagConstraints);

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addComponent(P_Title,
		GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
		Short.MAX_VALUE).addComponent(P_Buttons,
		GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
		Short.MAX_VALUE).addComponent(P_Center,
		GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
		GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	layout.setVerticalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		GroupLayout.Alignment.TRAILING,
		layout.createSequentialGroup().addComponent(P_Title,
			GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
			GroupLayout.PREFERRED_SIZE).addPreferredGap(
			LayoutStyle.ComponentPlacement.RELATED).addComponent(
			P_Center, GroupLayout.PREFERRED_SIZE,
			GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
			.addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)));

	// Sizes the dialog to the preferred sizes of the layouts above.
	pack();
    }

    /**
     * Texto de ejemplo del uso de esta ventana
     * 
     * @param args
     */
    public static void main(String[] args) {

	// obtain screen's width and height
	Toolkit kit = Toolkit.getDefaultToolkit();
	Dimension tamanyoVtna = kit.getScreenSize();
	int alto = (int) tamanyoVtna.getHeight();
	int ancho = (int) tamanyoVtna.getWidth();

	// At 500 ms per step, 100000 steps take about 50000 s, close to 14 hours.
	int psize = 100000;

	ImageIcon icon = new ImageIcon(
		ProgressBarDialog.class.getResource("/images/eSigna.gif"));

	UIDefaults defaults = UIManager.getDefaults();
	Font defaultFont = defaults.getFont("Label.font");

	final ProgressBarDialog progressBar = new ProgressBarDialog(
		new JFrame(), true, new Locale("es"), Color.ORANGE,
		Color.WHITE, Color.WHITE, Color.GRAY, defaultFont
			.deriveFont(14.0f), true, "Firma de tareas", null,
		psize, true,
		"Procesando tarea fichero123455667780808'8'08'70778787878787234234234234234424234234234234234234 ...",
		icon, true);

	progressBar.setSize(460, 320);
	// Must be non-modal before setVisible(true). A modal dialog would block there until closed,
	// and the loop below would never run.
	progressBar.setModal(false);
	// pack() replaces the 460x320 size set above with the preferred size.
	progressBar.pack();
	// Centres on the screen: a dialog 500 px wide on a 1920 px screen gets x = 710.
	progressBar.setLocation((ancho - progressBar.getWidth()) / 2,
		(alto - progressBar.getHeight()) / 2);

	progressBar.setVisible(true);

	// Hay que inicializar el current a 0, ya que cada vez que lo lancemos se
	// mantiene el anterior
	progressBar.getTask().setCurrent(0);
	progressBar.actualizarBarra(0);
	progressBar.paint(progressBar.getGraphics());

	// Resets the maximum to psize after the dialog is shown. The value stays 0.
	progressBar.setTask(psize);

	for (int i = 0; i < psize; i++) {
	    try {
		// i runs from 0 to psize - 1, so the bar stops one step short of its maximum.
		progressBar.actualizarBarra(i);
		Thread.sleep(500);
	    } catch (InterruptedException ex) {
		Logger.getLogger(ProgressBarDialog.class.getName()).log(
			Level.SEVERE, null, ex);
	    }
	}

	// The shown dialog keeps the AWT event thread alive, so the demo ends the JVM explicitly.
	System.exit(0);

    }

}

package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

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
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * 
 * Diálogo para la gestión de barra de progreso multiple
 *
 */
public class ProgressBarMultipleDialog extends eSignaUIDialog {

	ActionEvent act_evt_aux = null;

	/**
	 * Tarea de progreso general
	 */
	private LongTask overallTask;

	/**
	 * Tarea de progreso sobre tarea individual
	 */
	private LongTask individualTask;

	private boolean showCancelButton = false;

	private boolean addTitleLabel = true;

	/**
	 * Número de tareas individuales
	 */
	private int individualTasks = 0;

	/**
	 * Número de tareas generales a realizar
	 */
	private int overallTasks = 0;

	private static final LogToolbox log = LogToolbox.createLogInstance(ProgressBarMultipleDialog.class.getName());

	/**
	 * Botón cancelar
	 */
	private eSignaUIButton EBT_Cancelar;

	/**
	 * Barra de progreso de la tarea individual
	 */
	private JProgressBar JP_IndividualProgressBar;

	/**
	 * Barra de progreso de la tarea general
	 */
	private JProgressBar JP_OverallProgressBar;

	protected eSignaUILabelButton LB_Close;

	/**
	 * Etiqueta para cabecera del diálogo
	 */
	private eSignaUILabel LB_Title;

	/**
	 * Etiqueta de progreso
	 */
	private eSignaUILabel L_labelProgress;

	/**
	 * Panel de botones
	 */
	private JPanel P_Buttons;

	private JPanel P_Center;

	protected JPanel P_Title;

	/**
	 * Constructor del diálogo
	 * 
	 * @param parent
	 *            frame padre
	 * @param modal
	 *            modal
	 * @param language
	 *            lenguaje
	 * @param backgroundColor
	 *            color de fondo
	 * @param foregroundColor
	 *            color de texto
	 * @param containerColor
	 *            color de contenedor de paneles
	 * @param labelColor
	 *            color de etiquetas
	 * @param font
	 *            fuente a usar
	 * @param showTitle
	 *            mostrar etiqueta título del diálogo
	 * @param titleMessage
	 *            texto de la etiqueta de título del diálogo
	 * @param bundlename
	 *            nombre de internacionalización
	 * @param numOverallTasks
	 *            número de tareas generales a realizar
	 * @param addTitleLabel
	 *            añadir etiqueta para progreso
	 * @param labelTitle
	 *            texto de la etiqueta de progreso
	 * @param icon
	 *            icono a mostrar en dialogo progreso
	 * @param showCancelButton
	 *            mostrar botón cancelar
	 */
	public ProgressBarMultipleDialog(Frame parent, boolean modal, Locale language, Color backgroundColor, Color foregroundColor,
	        Color containerColor, Color labelColor, Font font, boolean showTitle, String titleMessage, String bundlename,
	        int numOverallTasks, boolean addTitleLabel, String labelTitle, ImageIcon icon, boolean showCancelButton) {

		super(parent, modal, language, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle, titleMessage,
		        null, bundlename);

		try {
			this.titleMessage = titleMessage;
			this.addTitleLabel = addTitleLabel;
			this.showCancelButton = showCancelButton;

			// overallTasks must be set before initComponents, which creates the overall bar with
			// it as maximum. individualTasks is still 0 at that point.
			overallTasks = numOverallTasks;
			overallTask = new LongTask(overallTasks);
			overallTask.setCurrent(0);

			initComponents();

			// OVERALL
			JP_OverallProgressBar.setValue(0);
			JP_OverallProgressBar.setStringPainted(true);
			JP_OverallProgressBar.setBackground(bColor);
			JP_OverallProgressBar.setForeground(bColor.darker());
			JP_OverallProgressBar.setMinimum(0);
			// The overall bar spans numOverallTasks (1 when it is 0, so the bar still has a range);
			// the individual bar gets 0..1 until setIndividualTask sets its real maximum.
			JP_OverallProgressBar.setMaximum(Math.max(overallTasks, 1));
			JP_OverallProgressBar.paint(JP_OverallProgressBar.getGraphics());

			// INDIVIDUAL
			JP_IndividualProgressBar.setValue(0);
			JP_IndividualProgressBar.setStringPainted(true);
			JP_IndividualProgressBar.setBackground(bColor);
			JP_IndividualProgressBar.setForeground(bColor.darker());
			JP_IndividualProgressBar.setMinimum(0);
			JP_IndividualProgressBar.setMaximum(1);
			JP_IndividualProgressBar.paint(JP_IndividualProgressBar.getGraphics());

			// When the label is hidden, labelTitle and icon are ignored.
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
			// A null argument centres the dialog on the screen.
			setLocationRelativeTo(null);

			// Closing the window hides the dialog. The DISPOSE_ON_CLOSE operation set in
			// initComponents is still applied after this listener runs.
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					setVisible(false);
				}
			});

			// Reached only if construction succeeded. The cancel button changes the result to
			// RESP_CANCEL.
			res = eSignaUIDialog.RESP_OK;
		} catch (Exception ex) {
			log.errorWithTrace("Error al iniciar dialogo de bara de progreso", ex);
		}
	}

	/**
	 * 
	 * Creación del botón para cancelar
	 */
	protected eSignaUIButton buildDeleteModuleButton() {
		// Replaces whatever button initComponents stored in EBT_Cancelar. The result is set before
		// dispose, so code that reads res after the dialog closes sees the cancellation.
		EBT_Cancelar = new eSignaUIButton(messages.getString("cancelar"), bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				ProgressBarMultipleDialog.this.res = eSignaUIDialog.RESP_CANCEL;
				ProgressBarMultipleDialog.this.dispose();
			}
		};
		return EBT_Cancelar;
	}

	/**
	 * 
	 * Establecer tarea genreal
	 * 
	 * @param numTasks
	 *            Número de tareas
	 */
	public void setOverallTask(Integer numTasks) {
		// Unboxing throws NullPointerException for a null count. The LongTask restarts at 0, but
		// the bar's current value is left as it was.
		overallTasks = numTasks;
		overallTask = new LongTask(numTasks);
		overallTask.setCurrent(0);
		JP_OverallProgressBar.setMinimum(0);
		JP_OverallProgressBar.setMaximum(numTasks);
	}

	/**
	 * 
	 * Establecer tarea individual
	 * 
	 * @param numTasks
	 *            Número de tareas
	 */
	public void setIndividualTask(Integer numTasks) {
		// Same rules as setOverallTask, applied to the individual bar: null fails on unboxing and
		// the bar value is not reset.
		individualTasks = numTasks;
		individualTask = new LongTask(numTasks);
		individualTask.setCurrent(0);
		JP_IndividualProgressBar.setMinimum(0);
		JP_IndividualProgressBar.setMaximum(numTasks);
	}

	/**
	 * 
	 * Método para obtener la tarea general
	 * 
	 * @return getter a la tarea general
	 */
	public LongTask getTask() {
		return overallTask;
	}

	/**
	 * 
	 * Método para actualizar la barra de progreso individual
	 * 
	 * @param i
	 *            valor de progreso
	 */
	public void updateIndividualProgress(int i) {
		JP_IndividualProgressBar.setValue(i);
	}

	/**
	 * 
	 * Método para actualizar la barra de progreso general
	 * 
	 * @param i
	 *            valor de progreso
	 */
	public void updateOverallProgress(int i) {
		JP_OverallProgressBar.setValue(i);
	}

	/**
	 * 
	 * Actualizar la barra de progreso general
	 * 
	 * @param i
	 *            progreso actual
	 * @param size
	 *            tamaño total
	 */
	public void updateOverallProgressBar(int i, int size) {
		// Integer percentage: i = 3, size = 8 gives 300 / 8 = 37. A size of 0 throws
		// ArithmeticException. The bar value is scaled to the bar's maximum.
		getTask().setCurrent(100 * (i) / (size));
		updateOverallProgress((int) ((long) JP_OverallProgressBar.getMaximum() * (i + 1) / (size)));

		// On the last index the task value is 100 * (size - 1) / size, e.g. 87 for size 8, and
		// the bar reaches its maximum. The calling thread then blocks for 500 ms.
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
	 * 
	 * Método para obtener el botón cancelar
	 * 
	 * @return componente botón cancelar
	 */
	public eSignaUIButton getCancelar() {
		return EBT_Cancelar;
	}

	/**
	 * 
	 * Método para establecer la "indeterminación" en la barra de progreso (indica actividad pero no un paso concreto)
	 * 
	 * @param ind
	 *            valor de indeterminación
	 */
	public void setIndeterminate(boolean ind) {
		// Only the overall bar switches mode; the individual bar is unaffected.
		JP_OverallProgressBar.setIndeterminate(ind);
	}

	/**
	 * 
	 * Método para establecer el texto indicativo del proceso actual
	 * 
	 * @param text
	 *            valor de texto a aplicar
	 */
	public void setLabel(String text) {
		L_labelProgress.setText(text);
	}

	public boolean isAddTitleLabel() {
		return addTitleLabel;
	}

	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	public void setShowCancelButton(boolean showCancelButton) {
		this.showCancelButton = showCancelButton;
	}

	public void setAddTitleLabel(boolean addTitleLabel) {
		this.addTitleLabel = addTitleLabel;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.bColor = backGroundColor;
		setBackground(bColor);
	}

	public Color getBackGroundColor() {
		return bColor;
	}

	private void initComponents() {

		P_Title = new JPanel();
		LB_Close = buildCloseLabelButton();
		LB_Title = buildTextLabelTitle(titleMessage);
		P_Center = new JPanel();
		L_labelProgress = new eSignaUILabel();
		// Maxima come from the task counts. individualTasks is 0 here and overallTasks holds the
		// constructor's count; the constructor then sets the individual maximum to 1.
		JP_IndividualProgressBar = new JProgressBar(0, individualTasks);
		JP_OverallProgressBar = new JProgressBar(0, overallTasks);
		P_Buttons = new JPanel();
		// buildCancelButton is inherited. Its text is replaced below from the MessagesGUI bundle.
		EBT_Cancelar = buildCancelButton();
		EBT_Cancelar.setVisible(showCancelButton);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Progress bar");
		setResizable(false);

		P_Title.setBackground(containerColor);
		P_Title.setPreferredSize(new Dimension(455, 41));

		LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
		LB_Title.setHorizontalAlignment(SwingConstants.CENTER);
		LB_Title.setToolTipText("");

		GroupLayout P_TitleLayout = new GroupLayout(P_Title);

		P_Title.setLayout(P_TitleLayout);
		P_TitleLayout.setHorizontalGroup(P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
		        P_TitleLayout.createSequentialGroup().addContainerGap().addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, 234,
		                Short.MAX_VALUE).addGap(186, 186, 186).addComponent(LB_Close, GroupLayout.PREFERRED_SIZE,
		                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		P_TitleLayout.setVerticalGroup(P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
		        P_TitleLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(P_TitleLayout
		                .createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		                        P_TitleLayout.createSequentialGroup().addComponent(LB_Title, GroupLayout.DEFAULT_SIZE,
		                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()).addGroup(P_TitleLayout
		                                        .createSequentialGroup().addComponent(LB_Close, GroupLayout.PREFERRED_SIZE,
		                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(16, 16, 16)))));

		P_Center.setBackground(containerColor);
		P_Center.setPreferredSize(new Dimension(450, 177));

		L_labelProgress.setForeground(Color.GRAY);

		JP_IndividualProgressBar.setDoubleBuffered(true);
		JP_OverallProgressBar.setDoubleBuffered(true);

		GroupLayout P_CenterLayout = new GroupLayout(P_Center);

		P_Center.setLayout(P_CenterLayout);
		P_CenterLayout.setHorizontalGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(P_CenterLayout
		        .createSequentialGroup().addGap(20, 20, 20).addGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
		                .addComponent(JP_IndividualProgressBar, GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE).addComponent(
		                        JP_OverallProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(
		                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addComponent(L_labelProgress, GroupLayout.PREFERRED_SIZE, 455,
		                                        GroupLayout.PREFERRED_SIZE));

		P_CenterLayout.setVerticalGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(P_CenterLayout
		        .createSequentialGroup().addContainerGap().addComponent(L_labelProgress, GroupLayout.PREFERRED_SIZE, 46,
		                GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(JP_IndividualProgressBar, GroupLayout.PREFERRED_SIZE, 32,
		                        GroupLayout.PREFERRED_SIZE).addGap(27, 27, 27).addComponent(JP_OverallProgressBar, GroupLayout.PREFERRED_SIZE, 32,
		                                GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		P_Buttons.setBackground(containerColor);
		P_Buttons.setPreferredSize(new Dimension(450, 69));

		GridBagLayout P_ButtonsLayout = new GridBagLayout();
		// 21 columns and 21 rows alternating sizes 0 and 1. Index 10 is the middle cell, which is
		// where the button is placed.
		P_ButtonsLayout.columnWidths = new int[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
		P_ButtonsLayout.rowHeights = new int[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
		P_Buttons.setLayout(P_ButtonsLayout);

		EBT_Cancelar.setHorizontalAlignment(SwingConstants.CENTER);
		// The bundle uses the dialog's locale (the language given to it, or the JVM default if
		// none). It throws MissingResourceException if MessagesGUI is absent.
		ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI", locale);
		EBT_Cancelar.setText(bundle.getString("cancelar"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 30;
		gridBagConstraints.ipady = 10;
		gridBagConstraints.insets = new Insets(27, 45, 27, 45);
		P_Buttons.add(EBT_Cancelar, gridBagConstraints);

		GroupLayout layout = new GroupLayout(getContentPane());

		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
		        layout.createSequentialGroup().addGroup(
		        layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE, 455,
		                GroupLayout.PREFERRED_SIZE).addComponent(P_Center, GroupLayout.PREFERRED_SIZE, 455, GroupLayout.PREFERRED_SIZE).addComponent(
		                        P_Title, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
		        layout.createSequentialGroup()
		        .addComponent(P_Title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                LayoutStyle.ComponentPlacement.RELATED).addComponent(P_Center, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
		        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE,
		                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */

	public static void main(String args[]) throws InterruptedException {
		// Stand-alone demo that drives both bars on the calling thread and then ends the JVM.
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension tamanyoVtna = kit.getScreenSize();

		int alto = tamanyoVtna.height; // alto de la pantalla
		int ancho = tamanyoVtna.width;

		int overallSize = 100;

		// icono
		ImageIcon icon = new ImageIcon(ProgressBarMultipleDialog.class.getResource("/images/eSigna.gif"));

		UIDefaults defaults = UIManager.getDefaults();

		Font defaultFont = defaults.getFont("Label.font");

		ProgressBarMultipleDialog progressBar = new ProgressBarMultipleDialog(new JFrame(), true, new Locale("es"), Color.ORANGE,
		        Color.WHITE, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14f), true, "Firma de tareas", null,
		                overallSize, // numero de tareas total
		                true, // mostrar label con message de la tarea
		                "Procesando tarea ...", // mensaje de la tarea
		                icon, // icono
		                true// mostrar boton cancelar
		        );

		// The pack() call below replaces this size with the preferred size.
		progressBar.setSize(460, 320);
		// The dialog is built modal and then switched to non-modal, so setVisible(true) returns
		// and the loop below can run.
		progressBar.setModal(false);
		progressBar.pack();

		progressBar.setLocation((ancho - progressBar.getWidth()) / 2, (alto - progressBar.getHeight()) / 2); // Centramos el dialogo
		progressBar.setVisible(true);

		progressBar.updateOverallProgress(0);
		progressBar.paint(progressBar.getGraphics());

		// The overall bar maximum becomes 100, matching overallSize, so each i maps one to one
		// onto the bar.
		progressBar.setOverallTask(overallSize);

		for (int i = 0; i < overallSize; i++) {

			int psize = 100000;

			// setIndividualTask is never called, so this bar keeps maximum 1 and values above 1
			// are clamped to it.
			progressBar.updateIndividualProgress(0);
			for (int ii = 0; ii < psize; ii++) {
				progressBar.updateIndividualProgress(ii);
			}

			progressBar.updateOverallProgress(i);
		}

		// Ends the JVM even though the dialog and its AWT threads are still alive.
		System.exit(0);
	}

}

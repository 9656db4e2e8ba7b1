/*
 * Reads the forms and buttons of each process state from the forms file of the web application in
 * 006_esigna. Before each test, the web application base path setting is pointed at that folder,
 * and after each test the old value is put back. WebModelFormDAOGeneric is built from a services
 * id and a definition id, and is then asked for a state's title, manager, forms and buttons by
 * actor.
 */
package com.valnomex.esigna.web.data.xml.WebModelForm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;

/**
 * The forms and buttons of a process state, read from the form file of the web application
 * (006_esigna/webapp/services/01/forms/wcs1.xml).
 */
class WebModelFormTest {

	/**
	 * Saved before each test so that restore can put the setting back.
	 */
	String before;

	@BeforeEach
	void pointAtTheWebApplication() {
		before = PropertiesManager.getProperty("server", "webAppBasePath");
		PropertiesManager.setPropertyInCache("server", "webAppBasePath", new File("006_esigna/webapp").getAbsolutePath(), null);
	}

	@AfterEach
	void restore() {
		PropertiesManager.setPropertyInCache("server", "webAppBasePath", before, null);
	}

	@Test
	void eachActorSeesTheFormsAndButtonsOfItsState() {
		// Services 01, definition 1: the arguments select wcs1.xml in services/01/forms.
		WebModelFormDAOGeneric config = new WebModelFormDAOGeneric("1", 1L);
		assertEquals("Solicitud de licencia", config.getTitleState("solicitud"));
		assertEquals("gestor", config.getManager("solicitud"));

		// The raw list holds WebModelForm entries for the state, filtered by actor.
		ArrayList forms = config.getForms("solicitud", "CIUDADANO");
		assertEquals(1, forms.size());
		WebModelForm form = (WebModelForm) forms.get(0);
		assertEquals("solicitud", form.getFormName());
		assertEquals("write", form.getAccessMode());
		assertEquals("solicitud.xsl", form.getSrc());
		// "TECNICO%" takes every actor starting with TECNICO
		ArrayList both = config.getForms("solicitud", new String[] { "CIUDADANO", "TECNICO_URB" });
		// With two actors, the list holds the citizen's form first and then the technician's
		// informe.
		assertEquals("informe", ((WebModelForm) both.get(1)).getFormName());

		assertEquals(1, config.getFormActions("solicitud", "CIUDADANO").size());
		ArrayList buttons = config.getFormActions("solicitud", "TECNICO_URB");
		// The second button of the technician holds the sign action and a sign flag of 1.
		WebModelButton sign = (WebModelButton) buttons.get(1);
		assertEquals("firmar()", sign.getOnclick());
		assertEquals("1", sign.getSign());
	}

	@Test
	void anUnknownStateOrDefinitionHasNoForms() {
		// An unknown state gives null, not an empty list, and so does an unknown definition (99)
		// on the next line.
		assertNull(new WebModelFormDAOGeneric("1", 1L).getForms("archivo", "CIUDADANO"));
		assertNull(new WebModelFormDAOGeneric("1", 99L).getFormActions("solicitud", "CIUDADANO"));
	}
}

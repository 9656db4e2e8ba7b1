/*
 * Feeds arrays of beans to myJRDataSource and checks it as a JasperReports data source. next()
 * moves through the rows and returns false after the last, and getFieldValue gives the value of
 * the bean property the field names. The second test compiles lineas.jrxml and fills it from the
 * same rows, checking the texts on the first page.
 */
package com.valnomex.esigna.reports.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

class MyJRDataSourceTest {
	/**
	 * Row bean whose concepto value the data source reads through getConcepto.
	 */
	public static class Linea {
		private final String concepto;

		Linea(String concepto) {
			this.concepto = concepto;
		}

		public String getConcepto() {
			return concepto;
		}
	}

	private static JRField field(String name) {
		// Only getName answers; every other JRField method returns null, which is enough while the
		// data source asks fields only for their name.
		return (JRField) Proxy.newProxyInstance(JRField.class.getClassLoader(), new Class<?>[] { JRField.class },
				(proxy, method, args) -> method.getName().equals("getName") ? name : null);
	}

	@Test
	void reportRowsComeFromBeanGetters() throws Exception {
		myJRDataSource ds = new myJRDataSource(new Object[] { new Linea("Firma"), new Linea("Sello") });
		assertTrue(ds.next());
		assertEquals("Firma", ds.getFieldValue(field("concepto")));
		assertTrue(ds.next());
		assertEquals("Sello", ds.getFieldValue(field("concepto")));
		// After the second row next() returns false, so an array of n beans gives exactly n rows.
		assertFalse(ds.next());
	}

	@Test
	void aReportIsCompiledAndFilledFromTheRows() throws Exception {
		JasperPrint print = JasperFillManager.fillReport(
				JasperCompileManager.compileReport(getClass().getResourceAsStream("lineas.jrxml")), new HashMap<>(),
				new myJRDataSource(new Object[] { new Linea("Firma"), new Linea("Sello") }));
		// The rows give Firma and Sello, so the upper-case text comes from the template, one
		// element per row in order.
		assertEquals("FIRMA", ((JRPrintText) print.getPages().get(0).getElements().get(0)).getFullText());
		assertEquals("SELLO", ((JRPrintText) print.getPages().get(0).getElements().get(1)).getFullText());
	}
}

package com.valnomex.esigna.reports.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JRField;

class MyJRDataSourceTest {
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
		assertFalse(ds.next());
	}
}

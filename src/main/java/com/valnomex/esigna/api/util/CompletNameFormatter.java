/*
 * Splits a full name into a three-slot array, putting a single space in any slot left empty.
 */
package com.valnomex.esigna.api.util;

import java.util.StringTokenizer;

public class CompletNameFormatter {

	/**
	 * Null or empty separators become a space. StringTokenizer treats each char of a separator
	 * string as a delimiter and skips empty tokens. A null name gives three single spaces.
	 */
	public String[] trocearNombreConSeparadores(final String nombre, String separador1, String separador2)
			throws Exception {

		String[] resultado = null;
		StringTokenizer nombreTroceado = null;
		StringTokenizer parte1 = null;
		StringTokenizer parte2 = null;

		try {
			if (nombre == null) {
				resultado = new String[3];
				resultado[2] = " ";
				resultado[0] = " ";
				resultado[1] = " ";
			} else {
				if ((separador1 == null) || (separador1.equals("")))
					separador1 = " ";

				if ((separador2 == null) || (separador2.equals("")))
					separador2 = " ";

				// If either separator is a space, only separador1 is used for splitting. One token
				// goes to slot 2, two tokens go to slots 0 and 2, and three or more fill slots 0
				// to 2 with the rest dropped. Example: "X Y Z W" gives [X, Y, Z].
				if (separador1.equals(" ") || separador2.equals(" ")) {
					nombreTroceado = new StringTokenizer(nombre, separador1);
					final int ntrozos = nombreTroceado.countTokens();
					resultado = new String[3];
					switch (ntrozos) {
					case 0:
						resultado[2] = " ";
						resultado[0] = " ";
						resultado[1] = " ";
						break;
					case 1:
						resultado[2] = nombreTroceado.nextToken();
						resultado[0] = " ";
						resultado[1] = " ";
						break;
					case 2:
						resultado[0] = nombreTroceado.nextToken();
						resultado[2] = nombreTroceado.nextToken();
						resultado[1] = " ";
						break;
					case 3:
						resultado[0] = nombreTroceado.nextToken();
						resultado[1] = nombreTroceado.nextToken();
						resultado[2] = nombreTroceado.nextToken();
						break;
					default:
						resultado[0] = nombreTroceado.nextToken();
						resultado[1] = nombreTroceado.nextToken();
						resultado[2] = nombreTroceado.nextToken();
						break;
					}
				} else {
					// The name must split into exactly two parts on separador2; otherwise it goes
					// whole into slot 2. The first part is then split on separador1 for slots 0
					// and 1. Example with "-" and ",": "AA-BB,CC" gives [AA, BB, CC], and "AA,CC"
					// gives [AA, " ", CC].
					resultado = new String[3];
					parte1 = new StringTokenizer(nombre, separador2);
					if (parte1.countTokens() != 2) {
						resultado[0] = " ";
						resultado[1] = " ";
						resultado[2] = nombre;
					} else {
						parte2 = new StringTokenizer(parte1.nextToken(), separador1);
						if (parte2.countTokens() != 2) {
							resultado[0] = parte2.nextToken();
							resultado[1] = " ";
							resultado[2] = parte1.nextToken();
						} else {
							resultado[0] = parte2.nextToken();
							resultado[1] = parte2.nextToken();
							resultado[2] = parte1.nextToken();
						}
					}
				}
			}
		} finally {
			nombreTroceado = null;
			parte1 = null;
			parte2 = null;
		}

		return (resultado);
	}
}

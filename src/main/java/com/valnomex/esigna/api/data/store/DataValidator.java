package com.valnomex.esigna.api.data.store;

/**
 * Reconoce el formato de unos datos firmados y da acceso a ellos. Lo implementan los
 * verificadores de firma y los validadores que usa QueryUtils.parseDocument para elegir
 * verificador.
 */
public interface DataValidator {

	/**
	 * @return código del formato: 2 XAdES, 6 PKCS#7, 7 firma PDF, 8 F64, 10 S/MIME.
	 */
	public int getCode();

	/**
	 * @return los datos reconocidos.
	 */
	public byte[] getData();

	/**
	 * @return true si los datos son del formato de este validador.
	 */
	public boolean check(byte[] data);

	/**
	 * Guarda los datos en un fichero temporal con la extensión indicada.
	 *
	 * @return la ruta del fichero, o cadena vacía si no se ha podido crear.
	 */
	public String createTempFile(String extension);

	/**
	 * Guarda los datos en un fichero con la extensión indicada dentro del directorio dado.
	 *
	 * @return la ruta del fichero, o cadena vacía si no se ha podido crear.
	 */
	public String createTempFileIn(String extension, String directory);

	/**
	 * Descarta los datos cargados.
	 */
	public void reset();
}

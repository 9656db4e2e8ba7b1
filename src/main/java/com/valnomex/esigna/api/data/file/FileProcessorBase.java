package com.valnomex.esigna.api.data.file;

import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Clase base que implementa los métodos que tienen igual implementación para todos los subtipos de archivos. 
 * 
 */
public abstract class FileProcessorBase implements FileProcessor, DataValidator {
	
	/**
	 * Logger.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(FileProcessorBase.class.getName());
	
	/**
	 * d belongs to each instance, so loading or clearing it through one processor does not
	 * change what the others see.
	 */
	protected byte[] d = null;			//información del archivo en byte[].
	protected ByteArray byteArray;					//instancia de objeto ByteArray.
	protected String path;							//path del archivo.
	
	
	/**
	 * Método que debe retornar la extensión del respectivo tipo de archivo. La implementación de este método va a depender del subtipo que sea el archivo.
	 * @return la extensión del tipo de archivo
	 */
	public abstract String getTypeExtension();

	/**
	 * Método que debe retornar el MIME-type del respectivo tipo de archivo. La implementación de este método va a depender del subtipo que sea el archivo.
	 * @return el MIME-type del tipo de archivo
	 */
	public abstract String getMimeType();
	
	/**
	 * Método que debe retornar el tipo de archivo. La implementación de este método va a depender del subtipo que sea el archivo.
	 * @return el tipo de archivo
	 */
	public abstract int getType();

	/**
	 * Método que debe retornar true si es del subtipo respectivo, false en caso contrario. Este método recibe el array de bytes como parámetro. La implementación de este método va a depender del subtipo que sea el archivo.
	 * @param data contenido del archivo
	 * @return true si es del subtipo respectivo
	 */
	public abstract boolean isType(final byte[] data);

	/**
	 * Método que concreta isType(final byte[] data). Si no hay datos cargados se leen del archivo en path; en otro caso se llama a isType(null).
	 * @return true si es del subtipo respectivo, false en caso contrario o si falla la lectura
	 * @throws FileNotFoundException
	 */
	public boolean isType() throws FileNotFoundException {
		// With no data loaded, the whole file at path is read and checked. With data loaded,
		// isType(null) is called, so subclasses must then read data themselves. A missing file
		// gives false, since FileNotFoundException is an IOException.
		boolean rtn = false;
		
		try {
			
			if (d == null){
				rtn = isType(Conversions.getBytesFromFile(new File(path), Conversions.DEFAULT_BUFFER_SIZE));
			} else{
				rtn = isType(null);
			}
			
		} catch (IOException e) {
			rtn = false;
		}
		
		return rtn;
	}

	/**
	 * Método que inicializa el array de bytes perteneciente al objeto. En este caso el array es definido como null para que el GC se encarge de liberar su memoria.
	 */
	public void initializeData() {
		// This clears the array of this instance.
		d = null;
	}
	
	/** DataValidator: el tipo de archivo (getType). */
	public int getCode() {
		return getType();
	}

	/** DataValidator: isType(data). */
	public boolean check(final byte[] data) {
		return isType(data);
	}

	/** DataValidator: createTempFileWithDir(extension, directory). */
	public String createTempFileIn(final String extension, final String directory) {
		return createTempFileWithDir(extension, directory);
	}

	/** DataValidator: initializeData(). */
	public void reset() {
		initializeData();
	}

	@Override
	public void finalize(){
		byteArray = null;
	}
	
	/**
	 * Método que retorna el array de bytes perteneciente al objeto.
	 * @return el contenido del archivo
	 */
	public byte[] getData() {
		return d;
	}
	
	/**
	 * Método que retorna el contenido del archivo en un String, usando el charset detectado si lo hay.
	 * @return el contenido del archivo como texto
	 */
	public String getFileText() {
	
		String charset = "";
		String res = "";
		
		try {
			
		
			if(byteArray == null){
				byteArray = new ByteArray(d);
			}
			
			// "" means no charset was detected, and the platform default charset is used.
			charset = ByteArray.getCharset(d);
		
			if(charset.equals("")){
				res = new String(d);
			}else{
				res = new String(d, charset);
			}
			
		} catch (Exception e) {
			// Any failure, such as an unknown charset name, falls back to the platform default. If
			// data is null, this line throws NullPointerException as well.
			res = new String(d);
		}
		
		return res;
	}

	/**
	 * Este método crea un archivo del array de bytes perteneciente al objeto y lo almacena en el path pasado como argumento.
	 * @param path ruta del archivo a crear
	 * @return true si se pudo guardar el archivo
	 */
	public boolean createFile(final String path) {
		boolean rtn = false;
		
		try {
			
			// Writes this instance's data array. Any exception is reported as false.
			rtn = FileToolbox.saveToFile(path, d);
			
		} catch (Exception e) {
			rtn = false;
		}
		
		return rtn;
	}

	/**
	 * Este método crea un archivo temporal con la extensión respectiva.
	 * @return la ruta del archivo creado, o "" si falla
	 */
	public String createTempFile() {
		
		String ext = "";
		
		if(!getTypeExtension().equals("")){
			ext = "." + getTypeExtension();
		}
		
		return createTempFile(ext);
	}
	
	/**
	 * Este método crea un archivo temporal con la extensión pasada como parámetro.
	 * @return la ruta del archivo creado, o "" si falla
	 */
	public String createTempFile(final String extension) {
		
		String ext = extension;
		String res = "";
		
		try {
			
			// "pdf" becomes ".pdf", ".pdf" stays, and "" takes the type's own extension when it
			// has one. A null extension throws inside the try and returns "".
			if(!ext.equals("") && ext.charAt(0) != '.'){
				ext = "." + ext;
			}else if(ext.equals("") && !getTypeExtension().equals("")){
				ext = "." + getTypeExtension();
			}
			
			// The name is "tmp", a random number and ext, inside java.io.tmpdir. If writing fails,
			// the created empty file stays on disk and "" is returned.
			File tmpFilename = File.createTempFile("tmp", ext, new File(System.getProperty("java.io.tmpdir")));
			
			if(this.createFile(tmpFilename.getAbsolutePath())){
				res = tmpFilename.getAbsolutePath();
			}else {
				res = "";
			}
			
			
		} catch (Exception e) {
			res = "";
		}
	
		return res;
		
	}
	
	/**
	 * Crea un archivo temporal con la extensión indicada dentro del directorio dado, creándolo si no existe.
	 * @param extension extensión del archivo
	 * @param dir directorio donde se crea el archivo
	 * @return la ruta del archivo creado, o "" si falla
	 */
	public String createTempFileWithDir(final String extension, final String dir) {
		
		String ext = extension;
		String res = "";
		
		try {
			
			if(!ext.equals("") && ext.charAt(0) != '.'){
				ext = "." + ext;
			}else if(ext.equals("") && !getTypeExtension().equals("")){
				ext = "." + getTypeExtension();
			}
			
			File odir = new File(dir);
			// If the directory still does not exist after mkdirs, createTempFile throws. The error
			// is logged, which only this variant does.
			odir.mkdirs();
			File tmpFilename = File.createTempFile("tmp", ext, odir);
			
			if(this.createFile(tmpFilename.getAbsolutePath())){
				res = tmpFilename.getAbsolutePath();
			}else {
				res = "";
			}
			
			
		} catch (Exception e) {
			log.errorWithTrace("", e);
			res = "";
		}
	
		return res;
		
	}
	
}

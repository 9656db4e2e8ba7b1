package com.syvoto.yguard.obf.classfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Memory 
{
		public static void main(String[] args) 
		{
			byte2String("c:\\tmp\\f_64unicode.txt");			
			
		}
	
		// Lee un fichero a byte[] y muestra cuánta memoria libre se ha consumido
		public static void byte2String(String cadFich2struct)	
		{	
			String[] changevars = { "<NOMFIC>", "<FACB64>" };

			long memini,memfin,memagotada2;
			byte[] memoria=null;
			
			try
			{
					// Leemos la memoria actual de la máquina
					memini=java.lang.Runtime.getRuntime().freeMemory();
					
					// Primero convertimos a byte[] el fichero original
					File file = new File(cadFich2struct);					
					// An empty file yields a zero-length array and 0 KB.
					memoria=getBytesFromFile(file);
					
					memfin=java.lang.Runtime.getRuntime().freeMemory();
				
					
					// Integer division truncates: a 1536-byte file reports 1 KB.
					int numKB2=memoria.length/1024;					
					
					// Garbage collection between the two readings can shrink this or make it
					// negative.
					memagotada2=(memini-memfin)/1024;
					System.out.println("Archivo de "+numKB2+" KB ha necesitado "+memagotada2+" KB");
				} 
				catch (Exception e) 
				{					
				}				
		}
			
		// Este método convierte un fichero a byte[]
			public static byte[] getBytesFromFile(File file) 
				throws IOException 
				{
					InputStream is = new FileInputStream(file);
					byte[] bytes=null;
				 
					// Get the size of the file
					long length = file.length();
				 
					// Controlamos en el tema de los tama de ficheros
					if (length > Integer.MAX_VALUE) 
					{
						throw new IOException("El fichero es demasiado grande. M\u00e1ximo 2,047 GB. "+file.getName());						
					}
 
					// Creamos el byte[] que se va a devolver
					bytes = new byte[(int)length];
				 
					// leemos por bloques hasta llenar el array o llegar al final
					int offset = 0;
					int numRead = 0;
					// A single read may return fewer bytes than requested; stop when the array is
					// full or read returns -1.
					while (
							(offset < bytes.length) 				&& 
							((numRead=is.read(bytes, offset,
							bytes.length-offset)) >= 0)
						  )
					{
					   offset += numRead;
					} 
					// nos aseguramos que todos se han leido correctamente
					if (offset < bytes.length) 
					{
						// Reached only when the file ended before its reported length.
						throw new IOException("No se ha podido completar la lectura de bytes: "+file.getName());
					}
				 
					// Cerramos
					is.close();
					return bytes;
				}
}

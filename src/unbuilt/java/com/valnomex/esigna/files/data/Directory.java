package com.valnomex.esigna.files.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.tools.ant.DirectoryScanner;

/**
 * Esta clase va a ser la encargada de hacer la búsqueda de los ficheros: los
 * resultados de la búsqueda los devolverá en un ArrayList
 */
public class Directory {

  /**
   * One scanner serves every seek() call, and include or exclude patterns are only pushed to it
   * when non-null, so patterns from an earlier seek stay in effect after the field is set back to
   * null.
   */
  public Directory() {
  	ds = new DirectoryScanner();
  }
  String[] includes=null;
  String[] excludes=null;
  String baseDir=null;
  DirectoryScanner ds=null;
  Date maxDate=null;
  Date minDate=null ;
  String prueba=null;
  boolean caseSensitive=false;
  Long maxLength=null;
  Long minLength=null;
  boolean subdirectories=true;
  /**
   * The subdirectories flag is read here, at call time, so setSubdirectories must be called before
   * setIncludes. With the flag on, a pattern such as "*.pdf" becomes "**\*.pdf" and matches at any
   * depth. A null array throws only in that branch.
   */
  public void setIncludes(String[] pincludes){
  	if(subdirectories){
  		includes=new String[pincludes.length];
  		for (int k=0;k<pincludes.length;k++){
  			includes[k]="**\\"+pincludes[k];
  			prueba=includes[k];
  		}
  	}
  	else{
  		includes=pincludes;
  	}
  }

  public void setExcludes(String[] pexcludes){
  	excludes=pexcludes;
  }
  public void setBaseDir(String pbaseDir){
  	baseDir=pbaseDir;
  }
  public void setSubdirectories(boolean subdirectories) {
		this.subdirectories = subdirectories;
	}
  public void setCaseSensitive(boolean pcaseSensitive){
  	caseSensitive=pcaseSensitive;
  }
  public void setMaxDate(Date pmaxDate){
  	maxDate=pmaxDate;
  }
  public void setMinDate(Date pminDate){
  	minDate=pminDate;
  }
  public void setMaxLength(Long pmaxLength){
  	maxLength=pmaxLength;
  }
   public void setMinLength(Long pminLength){
  	minLength=pminLength;
  }
   /**
    * Método encargado de realizar la búsqueda de los ficheros a partir del directorio y los filtros establecidos
    * @return lista con las rutas relativas de los ficheros encontrados, o null si se produce un error
    */
  public ArrayList seek(){
  	try {

  			ArrayList filesSeek=null;
  			//hacemos el escaneo mediante el DirectoryScanner de ANT
  			if(excludes!=null){
  				ds.setExcludes(excludes);
  			}
  			if(includes!=null){
  				ds.setIncludes(includes);
  			}

  			// A null baseDir makes new File throw NullPointerException, which the catch below
  			// turns into a null result.
  			ds.setBasedir(new File(baseDir));
  			ds.setCaseSensitive(caseSensitive);
  			ds.scan();
  			// Paths come back relative to baseDir; these relative strings are what gets returned.
  			String[] files=ds.getIncludedFiles();
  			filesSeek=new ArrayList();
  			//recorremos el array de ficheros devuelto por el scanner y comprobamos los filtros de fecha y tamaño
  			for(int i=0;i<files.length;i++){
  				// The relative path is resolved against baseDir so that lastModified() and
  				// length() read the real file.
  				File file=new File(baseDir,files[i]);
  				//variables para comprobar el filtro de mínima fecha
  				 if(minDate!=null){
  				  // A file passes the minimum-date filter if it is strictly later than minDate, or
  				  // if it falls on the same calendar day in the default time zone. For example,
  				  // with minDate at 10:00, a file from 08:00 that day is kept. The day, month and
  				  // year strings are equal only when their numbers are equal.
  				  Date d=new Date(file.lastModified());
  				  Calendar fechaaux=Calendar.getInstance();
  				  fechaaux.setTime(d);
  				  int dia=fechaaux.get(Calendar.DAY_OF_MONTH);
  				  String diaString=new Integer(dia).toString();
  				  int mes=fechaaux.get(Calendar.MONTH)+1;
  				  String mesString=new Integer(mes).toString();
  				  int año=fechaaux.get(Calendar.YEAR);
  				  String añoString=new Integer(año).toString();
  				  fechaaux.setTime(minDate);
  				  int dia2=fechaaux.get(Calendar.DAY_OF_MONTH);
  				  String dia2String=new Integer(dia2).toString();
  				  int mes2=fechaaux.get(Calendar.MONTH)+1;
				  String mes2String=new Integer(mes2).toString();
				  int año2=fechaaux.get(Calendar.YEAR);
				  String año2String=new Integer(año2).toString();
  				  /*se comprueba que la fecha mínima es inferior a la del fichero, porque si no no se mete en la lista
  				   * o es dia mes y año iguales
  				   */
  				  if((minDate.compareTo(new Date(file.lastModified()))<0)
  				  ||(diaString.compareTo(dia2String)==0 &&  mesString.compareTo(mes2String)==0 && añoString.compareTo(año2String)==0)){

  				  }
  				  else{
  					  // Files that fail a filter are skipped and never reach the size check.
  					  continue;
  				  }

  			  }
  				  //comprobamos el filtro de máxima fecha
	  				if(maxDate!=null){
	  					   // This mirrors the minimum check: a file is kept if it is strictly
	  					   // earlier than maxDate or on the same calendar day, so the time part of
	  					   // maxDate is ignored on that day.
	  					   Date d=new Date(file.lastModified());
	  					   Calendar fechaaux=Calendar.getInstance();
	      				  fechaaux.setTime(d);
	      				  int dia=fechaaux.get(Calendar.DAY_OF_MONTH);
	      				  String diaString=new Integer(dia).toString();
	      				  int mes=fechaaux.get(Calendar.MONTH)+1;
	      				  String mesString=new Integer(mes).toString();
	      				  int año=fechaaux.get(Calendar.YEAR);
	      				  String añoString=new Integer(año).toString();
	      				  fechaaux.setTime(maxDate);
	      				  int dia2=fechaaux.get(Calendar.DAY_OF_MONTH);
	      				  String dia2String=new Integer(dia2).toString();
	      				  int mes2=fechaaux.get(Calendar.MONTH)+1;
						  String mes2String=new Integer(mes2).toString();
						  int año2=fechaaux.get(Calendar.YEAR);
						  String año2String=new Integer(año2).toString();

	  				  /*comprobamos si la fecha máxima es superior a la del fichero, pues sino no se mete en la lista
	  				   * o si es el mismo día mes y año
	  				   */
	  				   if((maxDate.compareTo(new Date(file.lastModified()))>0)
		  				  ||(diaString.compareTo(dia2String)==0 &&  mesString.compareTo(mes2String)==0 && añoString.compareTo(año2String)==0)){

	  					   }
		  				  else{
		  					  continue;
	  					  }
	  				  }
	  				  //comprobamos los filtros de tamaño mínimo y máximo
	  				  if(((minLength==null)||minLength.compareTo(new Long(file.length()))<0||(minLength.compareTo(new Long(file.length())))==0)
	  					  &&((maxLength==null)||maxLength.compareTo(new Long(file.length()))>0||(maxLength.compareTo(new Long(file.length())))==0)){
	  					  // Both size bounds are inclusive and a null bound is not checked. With
	  					  // minLength 100 and maxLength 100, only files of exactly 100 bytes are
	  					  // added.
	  					  filesSeek.add(files[i]);
	  				  }

  		}
  			return filesSeek;
  		}
  	catch (Exception e) {
    	// Any failure, including a missing baseDir, returns null rather than an empty list, so
    	// callers must tell the two apart.
    	return null;
    }
  	}
}

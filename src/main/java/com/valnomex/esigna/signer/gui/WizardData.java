/*
 * Collects a signing or verification wizard's choices as strings and turns them into a
 * flag-and-value argument array. The constructor fills most optional fields with the placeholder
 * "nulo" and sets the output path to "firmado" in the user's home directory. SetCommand reads the
 * fields only when it is called, so it must follow the setters and come before Getcommand.
 */
package com.valnomex.esigna.signer.gui;

import java.io.File;

public class WizardData {


	private String operacion;
	/**
	 * SetCommand fills all 20 slots, so unused positions hold "nulo" rather than null.
	 */
	private String [] command=new String[20]; //Longitud 0 a 20 como mínimo para evitar error en el array
	
	
	/*Variables para la firma*/
	
	private String vi;
	private String ve;
	private String si;
	private String so;
	private String pathi;
	private String patho;
	private String ts;
	private String autoridad;
	private String opcionsf;
	private String tipofirma;
	private String opcionks;
	private String tipocertificado;
	private String opcionpd;
	private String pathp12;
	private String opcionps;
	private String password;
	private String overwrite;
	private String ov;

	
	public WizardData() {
		
		this.operacion = "";
		
		String userDir = System.getProperty("user.home");
		String file = "firmado";
		patho=userDir + File.separator + file;
		pathp12 = "nulo";
		tipocertificado="nulo";
		opcionpd = "nulo";
		pathp12 = "nulo";
		opcionps = "nulo";
		password = "nulo";
		ts = "nulo";
		autoridad = "nulo";
		overwrite = "nulo";
		ov = "nulo";

	}
	
	public void SetOperacion(String value) {
		this.operacion = value;
	}
	
	public String GetOperacion() {
		return operacion;
	}
	public void Setvi(String value) {
		this.vi = value;
	}
	
	public String Getvi() {
		return vi;
	}
	
	public void Setve(String value) {
		this.ve = value;
	}
	
	public String Getve() {
		return ve;
	}
	
	public String Getsi() {
		return si;
	}
	

	public void Setsi(String value) {
		this.si = value;
	}
	
	public void Setso(String value) {
		this.so = value;
	}
	
	public String Getso() {
		return so;
	}
	
	
	
	public void Setpathi(String value) {
		this.pathi = value;
	}
	
	public String getPathi() {
		return pathi;
	}
	
	public void Setpatho(String value) {
		this.patho = value;
	}
	
	public String getPatho() {
		return patho;
	}
	
	/**
	 * Keeps the "-ts" flag and its value paired for slots 14 and 15: SetTs("X") stores "-ts" and
	 * "X", while "nulo" resets both to "nulo". A null value throws NullPointerException.
	 */
	public void SetTs(String value) {
		if(!value.equals( "nulo")){
		ts = "-ts";
		autoridad = value;
		}else {
			ts ="nulo";
			autoridad ="nulo";
		}
	}
	
	/**
	 * Same pairing as SetTs, for the "-ov" flag in slots 16 and 17.
	 */
	public void SetOv(String value) {
		if(!value.equals( "nulo")){
		ov = "-ov";
		overwrite = value;
		}else {
			ov ="nulo";
			overwrite ="nulo";
		}
	}
	
	public String GetTs () {
		return autoridad;
	}
	
	public void SetOpcion(String value) {
		opcionsf = "-sf";
		tipofirma = value;
	}
	
	public String GetOpcion() {
		return tipofirma;
	}
	
	public void SetKs(String value) {
		opcionks = "-ks";
		tipocertificado = value;
	}
	
	public String GetKs() {
		return tipocertificado;
	}
	
	public void SetPd(String value) {
		opcionpd = value; 
	}
	
	public String GetPd() {
		return opcionpd;
	}
	
	public void  SetPathp12 (String value) {
		pathp12 = value;
	}
	
	public String GetPathp12() {
		return pathp12;
	}
	
	public void SetPs(String value) {
		opcionps = value;
	}
	
	public  void SetPasswod(String value) {
		password = value;
	}
	
	
	/**
	 * Resets every slot to "nulo", then writes "-op". For "sign", slots 1 to 17 get the operation,
	 * si, the output path and the flag/value pairs. For "verify", only slots 1 to 5 are written,
	 * with vi, pathi and so placed as stored. Any other operation leaves just "-op". A null
	 * operation throws NullPointerException.
	 */
	public void SetCommand(){
		
		for(int i = 0; i<command.length; i++){
			command[i] = "nulo";
		}
		command[0] = "-op";
		if(operacion.equals("sign")){
			
			
			command[1]=operacion;
			command[2]="-si";
			command[3]=si;
			command[4]="-so";
			command[5]=patho;
			command[6]  = opcionsf;
			command[7]  = tipofirma;
			command[8]  = opcionks;
			command[9]  = tipocertificado;
			command[10] = opcionpd;
			command[11] = pathp12 ;
			command[12] = opcionps;
			command[13] = password;
			command[14] = ts;
			command[15] = autoridad;
			command[16] = ov;
			command [17] = overwrite;
		}
		else if (operacion.equals("verify")){
			command[1]=operacion;
			command[2]=vi;
			command[3]=pathi;
			command[4]=so;
			command[5]=patho;
		}
		
	 	
	}

	/**
	 * Returns the internal array itself, not a copy, so later SetCommand calls change what callers
	 * hold.
	 */
	public String[] Getcommand(){
		return command;
	}
}

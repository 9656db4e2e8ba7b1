/*
 * Measures the time since creation or since the last reading, and logs it at the level chosen at
 * creation, DEBUG unless one is given. Each diff or log call resets the start, so repeated log
 * calls report lap times rather than a running total.
 */
package com.valnomex.esigna.api.util;

import java.util.Calendar;

public class Chronometer  {

	private static final LogToolbox log = LogToolbox.createLogInstance(Chronometer.class.getName());


	private String mensaje;
	private Calendar inicio;
	private Calendar fin;
	/**
	 * Every constructor replaces this ERROR default.
	 */
	private LogLevel level = LogLevel.ERROR;

	protected Chronometer() {
		this("",LogLevel.DEBUG);
	}

	protected Chronometer(String mensaje) {
		this(mensaje,LogLevel.DEBUG);
	}

	protected Chronometer(String mensaje, LogLevel level) {
		inicio = Calendar.getInstance();
		this.level = level;
		this.mensaje = mensaje;
		doLog("Chronometer START");
	}

	public static Chronometer start() {
		return new Chronometer();
	}

	public static Chronometer start(String mensaje) {
		return new Chronometer(mensaje);
	}

	public static Chronometer start(String mensaje, LogLevel level) {
		return new Chronometer(mensaje, level);
	}

	public void restart() {
		inicio = Calendar.getInstance();
	}

	public long diff() {
		fin = Calendar.getInstance();
		long diff = fin.getTimeInMillis() - inicio.getTimeInMillis();
		inicio = Calendar.getInstance();
		return diff ;
	}

	public long log() {
		return log(mensaje);
	}

	public long log(String msg) {
		long diff = diff();
		// Milliseconds are shown as seconds: 1500 ms prints "1.5 segundos".
		doLog("Chronometer: " + msg + " " + diff / 1000F + " segundos");
		return diff;
	}

	public enum LogLevel {
		INFO, DEBUG, ERROR
	}

	private void doLog(String msg) {
		switch (level) {
		case INFO:
			log.info(msg);
			break;
		case DEBUG:
			log.debug(msg);
			break;
		case ERROR:
		default:
			log.error(msg);
			break;
		}
	}
}

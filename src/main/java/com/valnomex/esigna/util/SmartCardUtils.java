/*
 * Matches connected smart cards to PKCS#11 modules by ATR. A static block fills the ATR map once
 * at class load, detectCardDevices connects to each reader holding a card to read its protocol and
 * ATR, and the lookup methods compare those ATR strings. Errors are logged and swallowed, so
 * callers get an empty or partial list, false or null instead of an exception.
 */
package com.valnomex.esigna.util;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

public class SmartCardUtils {

	/**
	 * Keys are module names and values are ATR strings compared with equals against toString
	 * output, so values must use the same uppercase space-separated hex form.
	 */
	public static ConcurrentHashMap<String, String> pkcs11AtrModuleMap = new ConcurrentHashMap<String, String>();

	private static final LogToolbox log = LogToolbox.createLogInstance(SmartCardUtils.class.getName());

	static {
		try {
			// cargar archivo de atr: relaciona modulos PKCS#11 con un atr
			Properties properties = new Properties();
			// The relative name resolves against the PropertiesManager package, not this class's
			// package; if the file is missing the map stays empty.
			InputStream in = PropertiesManager.class.getResourceAsStream("atr.properties");
			if (in != null) {
				try {
					properties.load(in);
					for (String key : properties.stringPropertyNames()) {
						pkcs11AtrModuleMap.put(key, properties.getProperty(key));
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception ne) {
			log.errorWithTrace("Error al cargar atr map", ne);
		}
	}

	/**
	 * 
	 * Retorna la lista de dispositivos conectados al equipos (tarjetas)
	 * 
	 * @return lista de dispositivos con tarjeta presente
	 */
	public static List<CardDevice> detectCardDevices() {
		// Starts non-null so a failed terminal listing yields an empty list; an exception inside
		// the loop returns the devices found so far.
		List<CardDevice> devices = new ArrayList<CardDevice>();
		try {
			List<CardTerminal> terminals = listTerminals(CardTerminals.State.CARD_PRESENT);
			if (terminals != null) {
				devices = new ArrayList<CardDevice>();
				for (CardTerminal terminal : terminals) {
					CardTerminal cardTerminal = terminal;
					// "*" accepts any protocol; the card is then released with disconnect(false),
					// which does not reset it.
					Card card = cardTerminal.connect("*");
					CardDevice scd = new CardDevice();
					scd.name = cardTerminal.getName();
					scd.protocol = card.getProtocol();
					scd.atr = toString(card.getATR().getBytes());
					card.disconnect(false);
					devices.add(scd);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al detectar tarjetas inteligentes", e);
		}
		return devices;
	}

	/**
	 * Recupera la lista de terminales conectados al equipo en el estado
	 * indicado
	 * 
	 * @param state
	 * @return lista de terminales, o null si hay error
	 */
	private static List<CardTerminal> listTerminals(CardTerminals.State state) {
		List<CardTerminal> terminals = null;
		try {
			TerminalFactory tf = TerminalFactory.getDefault();
			terminals = tf.terminals().list(state);
		} catch (Exception e) {
			log.errorWithTrace("Error al recuperar la lista de terminales conectados al equipo", e);
		}
		return terminals;
	}

	/**
	 * Renders each byte as two uppercase hex digits plus a space, then trims the trailing space;
	 * for example {0x3B, 0x8F} gives "3B 8F" and an empty array gives "".
	 */
	public static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
			sb.append(" ");
		}
		return sb.toString().trim();
	}

	public static boolean isCardDevicePresent(CardDevice scd) {
		boolean result = false;
		String name = "";
		try {
			if (scd != null) {
				if ((name = scd.name) != null && !name.isEmpty()) {
					List<CardDevice> devices = detectCardDevices();
					for (CardDevice device : devices) {
						// Both the reader name and the ATR must match, so a different card in the
						// same reader does not count.
						if (name.equals(device.name) && scd.atr.equals(device.atr)) {
							result = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al comprobar dispositivo : " + name, e);
		}
		return result;
	}

	/**
	 * Retorna el device SMART CARD para un modulo predeterminado
	 * 
	 * @param module
	 * @return el dispositivo cuyo atr corresponde al modulo, o null
	 */
	public static CardDevice getCardDeviceForModule(String module) {
		CardDevice result = null;
		try {
			if (module != null && !module.isEmpty()) {
				List<CardDevice> devices = detectCardDevices();
				if (devices != null && !devices.isEmpty()) {
					// The module name selects the expected ATR, and the first detected device with
					// that ATR is returned.
					String moduleAtr = pkcs11AtrModuleMap.get(module);
					if (moduleAtr != null && !moduleAtr.isEmpty()) {
						for (CardDevice device : devices) {
							if (device.atr.equals(moduleAtr)) {
								result = device;
								break;
							}
						}
					}
				}
			}
		} catch (Exception ne) {
			log.errorWithTrace("Error al recuperar SmartCardDevice para el modulo : " + module, ne);
		}
		return result;
	}

	public static void main(String[] args) {
	}
}

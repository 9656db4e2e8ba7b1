/*
 * Turns color strings into java.awt.Color objects. getColorFromName takes either a '#'-prefixed
 * hex value or the name of one of the public Integer[] fields below, which it reads from this
 * instance by reflection. Because the fields are instance fields, that method needs a ColorUtil
 * object, while getColorFromRGBString is static and accepts hex only. The two differ on failure:
 * getColorFromName throws to its caller, while getColorFromRGBString logs the error and returns
 * null. Name lookup is exact and case-sensitive, so "Red" fails where "red" succeeds.
 */
package com.valnomex.esigna.api.util;

import java.awt.Color;
import java.lang.reflect.Field;

/**
 * Class ColorUtil
 * 
 * <p>
 * Utility class for managing colors.
 * </p>
 * 
 */
public class ColorUtil {

	// color field array, looked up by name through reflection
	public final Integer[] aliceblue = { 240, 248, 255 };
	/**
	 * Each array is read as red, green, blue in that order through rgb[0], rgb[1] and rgb[2], with
	 * every component in 0 to 255 as Color requires. Some values appear under two names, such as
	 * aqua and cyan or gray and grey, so either spelling resolves to the same color.
	 */
	public final Integer[] antiquewhite = { 250, 235, 215 };
	public final Integer[] aqua = { 0, 255, 255 };
	public final Integer[] aquamarine = { 127, 255, 212 };
	public final Integer[] azure = { 240, 255, 255 };
	public final Integer[] beige = { 245, 245, 220 };
	public final Integer[] bisque = { 255, 228, 196 };
	public final Integer[] black = { 0, 0, 0 };
	public final Integer[] blanchedalmond = { 255, 235, 205 };
	public final Integer[] blue = { 0, 0, 255 };
	public final Integer[] blueviolet = { 138, 43, 226 };
	public final Integer[] brown = { 165, 42, 42 };
	public final Integer[] burlywood = { 222, 184, 135 };
	public final Integer[] cadetblue = { 95, 158, 160 };
	public final Integer[] chartreuse = { 127, 255, 0 };
	public final Integer[] chocolate = { 210, 105, 30 };
	public final Integer[] coral = { 255, 127, 80 };
	public final Integer[] cornflowerblue = { 100, 149, 237 };
	public final Integer[] cornsilk = { 255, 248, 220 };
	public final Integer[] crimson = { 220, 20, 60 };
	public final Integer[] cyan = { 0, 255, 255 };
	public final Integer[] darkblue = { 0, 0, 139 };
	public final Integer[] darkcyan = { 0, 139, 139 };
	public final Integer[] darkgoldenrod = { 184, 134, 11 };
	public final Integer[] darkgray = { 169, 169, 169 };
	public final Integer[] darkgreen = { 0, 100, 0 };
	public final Integer[] darkgrey = { 169, 169, 169 };
	public final Integer[] darkkhaki = { 189, 183, 107 };
	public final Integer[] darkmagenta = { 139, 0, 139 };
	public final Integer[] darkolivegreen = { 85, 107, 47 };
	public final Integer[] darkorange = { 255, 140, 0 };
	public final Integer[] darkorchid = { 153, 50, 204 };
	public final Integer[] darkred = { 139, 0, 0 };
	public final Integer[] darksalmon = { 233, 150, 122 };
	public final Integer[] darkseagreen = { 143, 188, 143 };
	public final Integer[] darkslateblue = { 72, 61, 139 };
	public final Integer[] darkslategray = { 47, 79, 79 };
	public final Integer[] darkslategrey = { 47, 79, 79 };
	public final Integer[] darkturquoise = { 0, 206, 209 };
	public final Integer[] darkviolet = { 148, 0, 211 };
	public final Integer[] deeppink = { 255, 20, 147 };
	public final Integer[] deepskyblue = { 0, 191, 255 };
	public final Integer[] dimgray = { 105, 105, 105 };
	public final Integer[] dimgrey = { 105, 105, 105 };
	public final Integer[] dodgerblue = { 30, 144, 255 };
	public final Integer[] firebrick = { 178, 34, 34 };
	public final Integer[] floralwhite = { 255, 250, 240 };
	public final Integer[] forestgreen = { 34, 139, 34 };
	public final Integer[] fuchsia = { 255, 0, 255 };
	public final Integer[] gainsboro = { 220, 220, 220 };
	public final Integer[] ghostwhite = { 248, 248, 255 };
	public final Integer[] gold = { 255, 215, 0 };
	public final Integer[] goldenrod = { 218, 165, 32 };
	public final Integer[] gray = { 128, 128, 128 };
	public final Integer[] grey = { 128, 128, 128 };
	public final Integer[] green = { 0, 128, 0 };
	public final Integer[] greenyellow = { 173, 255, 47 };
	public final Integer[] honeydew = { 240, 255, 240 };
	public final Integer[] hotpink = { 255, 105, 180 };
	public final Integer[] indianred = { 205, 92, 92 };
	public final Integer[] indigo = { 75, 0, 130 };
	public final Integer[] ivory = { 255, 255, 240 };
	public final Integer[] khaki = { 240, 230, 140 };
	public final Integer[] lavender = { 230, 230, 250 };
	public final Integer[] lavenderblush = { 255, 240, 245 };
	public final Integer[] lawngreen = { 124, 252, 0 };
	public final Integer[] lemonchiffon = { 255, 250, 205 };
	public final Integer[] lightblue = { 173, 216, 230 };
	public final Integer[] lightcoral = { 240, 128, 128 };
	public final Integer[] lightcyan = { 224, 255, 255 };
	public final Integer[] lightgoldenrodyellow = { 250, 250, 210 };
	public final Integer[] lightgray = { 211, 211, 211 };
	public final Integer[] lightgreen = { 144, 238, 144 };
	public final Integer[] lightgrey = { 211, 211, 211 };
	public final Integer[] lightpink = { 255, 182, 193 };
	public final Integer[] lightsalmon = { 255, 160, 122 };
	public final Integer[] lightseagreen = { 32, 178, 170 };
	public final Integer[] lightskyblue = { 135, 206, 250 };
	public final Integer[] lightslategray = { 119, 136, 153 };
	public final Integer[] lightslategrey = { 119, 136, 153 };
	public final Integer[] lightsteelblue = { 176, 196, 222 };
	public final Integer[] lightyellow = { 255, 255, 224 };
	public final Integer[] lime = { 0, 255, 0 };
	public final Integer[] limegreen = { 50, 205, 50 };
	public final Integer[] linen = { 250, 240, 230 };
	public final Integer[] magenta = { 255, 0, 255 };
	public final Integer[] maroon = { 128, 0, 0 };
	public final Integer[] mediumaquamarine = { 102, 205, 170 };
	public final Integer[] mediumblue = { 0, 0, 205 };
	public final Integer[] mediumorchid = { 186, 85, 211 };
	public final Integer[] mediumpurple = { 147, 112, 219 };
	public final Integer[] mediumseagreen = { 60, 179, 113 };
	public final Integer[] mediumslateblue = { 123, 104, 238 };
	public final Integer[] mediumspringgreen = { 0, 250, 154 };
	public final Integer[] mediumturquoise = { 72, 209, 204 };
	public final Integer[] mediumvioletred = { 199, 21, 133 };
	public final Integer[] midnightblue = { 25, 25, 112 };
	public final Integer[] mintcream = { 245, 255, 250 };
	public final Integer[] mistyrose = { 255, 228, 225 };
	public final Integer[] moccasin = { 255, 228, 181 };
	public final Integer[] navajowhite = { 255, 222, 173 };
	public final Integer[] navy = { 0, 0, 128 };
	public final Integer[] oldlace = { 253, 245, 230 };
	public final Integer[] olive = { 128, 128, 0 };
	public final Integer[] olivedrab = { 107, 142, 35 };
	public final Integer[] orange = { 255, 165, 0 };
	public final Integer[] orangered = { 255, 69, 0 };
	public final Integer[] orchid = { 218, 112, 214 };
	public final Integer[] palegoldenrod = { 238, 232, 170 };
	public final Integer[] palegreen = { 152, 251, 152 };
	public final Integer[] paleturquoise = { 175, 238, 238 };
	public final Integer[] palevioletred = { 219, 112, 147 };
	public final Integer[] papayawhip = { 255, 239, 213 };
	public final Integer[] peachpuff = { 255, 218, 185 };
	public final Integer[] peru = { 205, 133, 63 };
	public final Integer[] pink = { 255, 192, 203 };
	public final Integer[] plum = { 221, 160, 221 };
	public final Integer[] powderblue = { 176, 224, 230 };
	public final Integer[] purple = { 128, 0, 128 };
	public final Integer[] red = { 255, 0, 0 };
	public final Integer[] rosybrown = { 188, 143, 143 };
	public final Integer[] royalblue = { 65, 105, 225 };
	public final Integer[] saddlebrown = { 139, 69, 19 };
	public final Integer[] salmon = { 250, 128, 114 };
	public final Integer[] sandybrown = { 244, 164, 96 };
	public final Integer[] seagreen = { 46, 139, 87 };
	public final Integer[] seashell = { 255, 245, 238 };
	public final Integer[] sienna = { 160, 82, 45 };
	public final Integer[] silver = { 192, 192, 192 };
	public final Integer[] skyblue = { 135, 206, 235 };
	public final Integer[] slateblue = { 106, 90, 205 };
	public final Integer[] slategray = { 112, 128, 144 };
	public final Integer[] slategrey = { 112, 128, 144 };
	public final Integer[] snow = { 255, 250, 250 };
	public final Integer[] springgreen = { 0, 255, 127 };
	public final Integer[] steelblue = { 70, 130, 180 };
	public final Integer[] tan = { 210, 180, 140 };
	public final Integer[] teal = { 0, 128, 128 };
	public final Integer[] thistle = { 216, 191, 216 };
	public final Integer[] tomato = { 255, 99, 71 };
	public final Integer[] turquoise = { 64, 224, 208 };
	public final Integer[] violet = { 238, 130, 238 };
	public final Integer[] wheat = { 245, 222, 179 };
	public final Integer[] white = { 255, 255, 255 };
	public final Integer[] whitesmoke = { 245, 245, 245 };
	public final Integer[] yellow = { 255, 255, 0 };
	public final Integer[] yellowgreen = { 154, 205, 50 };

	/**
	 * Static because getColorFromRGBString, which has no instance, writes its parse errors here.
	 */
	public static final LogToolbox log = LogToolbox.createLogInstance(ColorUtil.class.getName());;

	/**
	 * Method getColorFromName
	 * 
	 * <p>
	 * Returns a Color given its name or its hexadecimal value prefixed
	 * with '#'.
	 * </p>
	 * 
	 * @param colorName
	 *            the name of Color
	 * @return the Color
	 */
	public Color getColorFromName(String colorName) throws Exception {

		// All locals start null and are filled by one of the two branches below; the method never
		// returns null itself and signals failure only by throwing.
		Color color = null;
		Field field = null;
		int colorInt;
		Integer[] rgb = null;

		// A null colorName throws NullPointerException here and an empty one throws
		// StringIndexOutOfBoundsException. Any string without '#' goes through reflection:
		// getField finds only public fields, so an unknown name throws NoSuchFieldException. A
		// match on a public field that is not an Integer[], such as log, fails with
		// ClassCastException at the cast.
		if (colorName.charAt(0) == '#') {
			// The text after '#' is parsed as base 16. For example, "#FF8000" becomes 16744448.
			// Eight hex digits above 7FFFFFFF overflow int and throw NumberFormatException.
			colorInt = Integer.parseInt(colorName.substring(1, colorName.length()), 16);
			// Color(int) takes red from bits 16 to 23, green from bits 8 to 15 and blue from bits
			// 0 to 7, with alpha fixed at 255. So 16744448 gives red 255, green 128, blue 0, and
			// any bits above 23 are ignored.
			color = new Color(colorInt);
		} else {
			// load the Field
			field = this.getClass().getField(colorName);

			// get the Color component
			rgb = (Integer[]) field.get(this);

			// build the color object
			color = new Color(rgb[0], rgb[1], rgb[2]);
		}

		return color;
	}

	/**
	 * Unlike getColorFromName, this accepts only hex digits, with or without a leading '#', and
	 * never consults the named fields.
	 */
	public static Color getColorFromRGBString(String sColor) {
		Color color = null;

		try {
			// A leading '#' is dropped before parsing, so "#00FF00" and "00FF00" yield the same
			// Color, with green 255.
			if (sColor.charAt(0) == '#') {
				int colorInt = Integer.parseInt(sColor.substring(1, sColor.length()), 16);
				color = new Color(colorInt);
			} else {
				// The substring runs from 0 to the full length, so it is the whole string. A color
				// name such as "red" contains non-hex characters, fails to parse and ends in the
				// catch below.
				int colorInt = Integer.parseInt(sColor.substring(0, sColor.length()), 16);
				color = new Color(colorInt);
			}
		} catch (Exception e) {
			// The handler catches NullPointerException for a null argument,
			// StringIndexOutOfBoundsException for an empty one, and NumberFormatException for
			// non-hex or overflowing text. In each case it logs and leaves color null instead of
			// propagating.
			log.error("Error al recuperar color : " + sColor, e);
		}

		// The result is null whenever parsing failed, so callers must check it before drawing with
		// it.
		return color;
	}
}

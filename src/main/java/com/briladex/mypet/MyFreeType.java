/*
 * Builds bitmap fonts from font.ttf through FreeType and keeps them in static fields. load bakes a
 * 35-pixel font whose glyphs are the distinct characters of a fixed string plus those of every
 * String field in Language. setName bakes a separate 30-pixel font holding only a name's
 * characters, rebuilding it only when the name changes. dispose frees both fonts and forgets the
 * name, so the next setName rebuilds.
 */
package com.briladex.mypet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.briladex.mypet.misc.Language;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class MyFreeType {
	public static BitmapFont font;
	/**
	 * The name last baked into fontName, which setName compares against to skip a rebuild.
	 */
	public static String nameOld;
	public static BitmapFont fontName;

	public static void dispose() {
		if (font != null) {
			font.dispose();
		}
		if (fontName != null) {
			fontName.dispose();
		}
		nameOld = null;
	}

	public static String getFont() {

		// The map acts as a set of one-character strings, so duplicates collapse; Hashtable keys
		// have no defined order, so the glyph string comes out in arbitrary order.
		Map<String, String> map = new Hashtable<String, String>();

		String s = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,./?:-=+*";
		s += "小黄鸡引擎轮胎悬挂新游戏即将开始";

		for (int i = 0; i < s.length(); i++) {
			map.put(s.substring(i, i + 1), s.substring(i, i + 1));
		}

		try {
			Field[] fields = Language.class.getDeclaredFields();

			Language l = new Language();

			for (int i = 0; i < fields.length; i++) {
				Object value = null;
				// Reads each field from a new Language instance and strips newlines. An exception
				// stops the scan with a stack trace but keeps the characters already collected.
				if (fields[i].get(l) instanceof String) {
					value = fields[i].get(l);

					String ss = value.toString().replace("\n", "");

					for (int k = 0; k < ss.length(); k++) {
						map.put(ss.substring(k, k + 1), ss.substring(k, k + 1));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();

		Set<String> set = map.keySet();
		for (String s1 : set) {
			sb.append(s1);
		}
		System.out.println(sb.toString());
		return sb.toString();
	}

	public static void load() {

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
				Gdx.files.internal("font.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 35;
		parameter.characters = getFont();
		font = generator.generateFont(parameter);
		font.setColor(0, 0, 0, 1f);
		generator.dispose(); // don't forget to dispose to avoid memory leaks!
	}

	/**
	 * Returns each distinct character of str once, in arbitrary order; for example, "anna" yields
	 * "a" and "n".
	 */
	public static String processStackZi(String str) {

		Map<String, String> map = new Hashtable<String, String>();
		for (int k = 0; k < str.length(); k++) {
			map.put(str.substring(k, k + 1), str.substring(k, k + 1));
		}
		StringBuilder sb = new StringBuilder();

		Set<String> set = map.keySet();
		for (String s1 : set) {
			sb.append(s1);
		}
		return sb.toString();
	}

	public static void setName(String name) {
		// A null or empty name leaves the current fontName untouched.
		if (name == null || "".equals(name)) {
			return;
		}
		if (name.equals(nameOld)) {
			return;
		}
		nameOld = name;
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
				Gdx.files.internal("font.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 30;
		parameter.characters = processStackZi(nameOld);

		// The old name font is disposed before it is replaced.
		if (fontName != null) {
			fontName.dispose();
		}
		fontName = generator.generateFont(parameter);
		fontName.setColor(0, 0, 0, 1f);
		generator.dispose(); // don't forget to dispose to avoid memory leaks!
	}

}

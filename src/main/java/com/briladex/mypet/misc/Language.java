/*
 * Fills static text fields from a Communicator's string lookup, so every field stays null until
 * setCom runs. setCom also picks one of five variants for each of three notification categories
 * and stores them in NOTIFICATION, so each call can change which wording is used.
 */
package com.briladex.mypet.misc;

import com.briladex.mypet.interfaces.Communicator;

import java.util.Random;

public class Language {

	public static String appName, recordTip, saveDrawing, defaultName;
	public static String sharedrawing_title, sharedrawing_subject, sharedrawing_text;
	public static String shareScreen_title, shareScreen_subject, shareScreen_text;
	public static String NAMING, EXIT, YES, NO;

	/**
	 * Slot 0 holds a hungry message, slot 1 a fun message and slot 2 a sleep message, filled only
	 * by setCom.
	 */
	public static String[] NOTIFICATION = new String[3];

	public static void setCom(Communicator c) {

		appName = c.getString("app_name");
		recordTip = c.getString("core.tip.record");
		saveDrawing = c.getString("core.tip.save.drawing");
		defaultName = c.getString("core.pet.defaultname");

		sharedrawing_title = c.getString("core.sharedrawing.title");
		sharedrawing_subject = c.getString("core.sharedrawing.subject");
		sharedrawing_text = c.getString("core.sharedrawing.text");

		shareScreen_title = c.getString("core.shareScreen.title");
		shareScreen_subject = c.getString("core.shareScreen.subject");
		shareScreen_text = c.getString("core.shareScreen.text");

		NAMING = c.getString("core.naming");
		EXIT = c.getString("core.quit");
		YES = c.getString("core.yes");
		NO = c.getString("core.no");
		
		String[] s1 = {c.getString("core.notif.hungry1"), 
				c.getString("core.notif.hungry2"),
				c.getString("core.notif.hungry3"),
				c.getString("core.notif.hungry4"),
				c.getString("core.notif.hungry5")};
		
		String[] s2 = {c.getString("core.notif.fun1"), 
				c.getString("core.notif.fun2"),
				c.getString("core.notif.fun3"),
				c.getString("core.notif.fun4"),
				c.getString("core.notif.fun5")};
		
		String[] s3 = {c.getString("core.notif.sleep1"), 
				c.getString("core.notif.sleep2"),
				c.getString("core.notif.sleep3"),
				c.getString("core.notif.sleep4"),
				c.getString("core.notif.sleep5")};
		
		Random rnd = new Random();
		
		// nextInt(5) returns 0 to 4, matching the five keys gathered per category; a fresh
		// unseeded Random means the choice can differ between calls.
		NOTIFICATION[0] = s1[rnd.nextInt(5)];
		NOTIFICATION[1] = s2[rnd.nextInt(5)];
		NOTIFICATION[2] = s3[rnd.nextInt(5)];
	}
}

/*
 * Each method is one call from the game into its host; DesktopLauncher carries out some of them
 * and leaves many empty.
 */
package com.briladex.mypet.interfaces;

/**
 * What the game asks of its host platform: dialogs, toasts, texts, sharing, ads, notifications
 * and purchases.
 */
public interface Communicator {
	/**
	 * In DesktopLauncher, ci gets either yes or no on the game thread once the player answers.
	 */
	void confirm(ConfirmInterface ci, String question);

	void showToast(String message, boolean longDuration);

	void sendAnalyticsData(String what, String message);

	void setLevel(int level);

	void setNotification(String title, String description, int minutes, int type);

	void cancelNotification();

	void feedback();

	String[] getListingDetails();

	String getString(String key);

	String getLanguage();

	void requiresRecordPermission();

	void postConstruct(boolean removeads);

	/**
	 * In DesktopLauncher, true asks for a 480x800 window and false for an 800x480 one.
	 */
	void setOrientation(boolean portrait);

	void purchaseItem(int item);

	String getPackage();

	void share(String dialogTitle, String title, String description, String filename);

	void loadInterstitial();

	void showBanners(boolean isEnabled);

	void showInterstitial();

	void openURL(String url);

	void showPrivacy();

	/**
	 * DesktopLauncher returns true right after asking libGDX to exit.
	 */
	boolean exitapp();
}

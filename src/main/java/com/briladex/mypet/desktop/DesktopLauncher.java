/*
 * Starts the game on LWJGL3 and hands Main this launcher as its Communicator. The constructor
 * reads every string element of a values XML file into a name-to-text map before the game starts;
 * getString, showPrivacy and the toast for missing keys all read that map. confirm asks on its own
 * thread and hands the answer back to the game thread.
 */
package com.briladex.mypet.desktop;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.briladex.mypet.Main;
import com.briladex.mypet.interfaces.Communicator;
import com.briladex.mypet.interfaces.ConfirmInterface;

/**
 * Runs the game in a desktop window. Its Communicator does the host's part plainly: texts from
 * the Android string resources, toasts on standard output, a yes/no dialog, and the window turned
 * between 480x800 and 800x480; sharing and links are printed, the rest does nothing.
 */
public class DesktopLauncher implements Communicator {
	/**
	 * A relative path, so it resolves against the working directory the game is started from.
	 */
	static final String STRINGS = "res/values/strings.xml";

	final Map<String, String> strings = new HashMap<String, String>();

	public DesktopLauncher() {
		try {
			// Any parse or I/O failure ends construction with an exception, so the game does not
			// start without its texts.
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(STRINGS)).getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				// If two elements share a name, the later one's text wins.
				strings.put(e.getAttribute("name"), e.getTextContent());
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + STRINGS, e);
		}
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("My Pet");
		config.setWindowedMode(480, 800);
		config.setForegroundFPS(60);
		// Main receives this launcher as its Communicator, after the constructor has already
		// loaded the strings.
		new Lwjgl3Application(new Main(new DesktopLauncher()), config);
	}

	@Override
	public void confirm(final ConfirmInterface ci, final String question) {
		// showConfirmDialog blocks until the player answers, so it runs on a separate thread and
		// rendering goes on meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean yes = JOptionPane.showConfirmDialog(null, question, "My Pet",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				// The answer is posted back, so ci.yes or ci.no runs on the game's render thread
				// between frames.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (yes)
							ci.yes();
						else
							ci.no();
					}
				});
			}
		}).start();
	}

	@Override
	public void showToast(String message, boolean longDuration) {
		System.out.println("Toast: " + message);
	}

	@Override
	public void sendAnalyticsData(String what, String message) {
	}

	@Override
	public void setLevel(int level) {
	}

	@Override
	public void setNotification(String title, String description, int minutes, int type) {
	}

	@Override
	public void cancelNotification() {
	}

	@Override
	public void feedback() {
	}

	@Override
	public String[] getListingDetails() {
		// There are no listing details on desktop; callers get null.
		return null;
	}

	/**
	 * Keys are the resource names with dots for underscores; an unknown key is told in a toast
	 * and gives the cannotfind text, as on Android.
	 */
	@Override
	public String getString(String key) {
		// For example, the key "menu.play" looks up the entry named "menu_play".
		String text = strings.get(key.replace('.', '_'));
		if (text == null) {
			// If cannotfind is itself missing, the toast reads "null=" plus the key and null is
			// returned.
			showToast(strings.get("cannotfind") + "=" + key, true);
			text = strings.get("cannotfind");
		}
		return text;
	}

	@Override
	public String getLanguage() {
		// This is the JVM default locale's language code, for example "en".
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void requiresRecordPermission() {
	}

	@Override
	public void postConstruct(boolean removeads) {
	}

	@Override
	public void setOrientation(boolean portrait) {
		// The window is resized only when the wanted orientation differs from the current one; a
		// square window counts as landscape.
		if (portrait != Gdx.graphics.getHeight() > Gdx.graphics.getWidth())
			Gdx.graphics.setWindowedMode(portrait ? 480 : 800, portrait ? 800 : 480);
	}

	@Override
	public void purchaseItem(int item) {
	}

	@Override
	public String getPackage() {
		return "com.briladex.mypet.aligames";
	}

	@Override
	public void share(String dialogTitle, String title, String description, String filename) {
		System.out.println("Share: " + dialogTitle + " | " + title + " | " + description
				+ (filename != null ? " | " + Gdx.files.external(filename).file().getAbsolutePath() : ""));
	}

	@Override
	public void loadInterstitial() {
	}

	@Override
	public void showBanners(boolean isEnabled) {
	}

	@Override
	public void showInterstitial() {
	}

	@Override
	public void openURL(String url) {
		System.out.println("Open URL: " + url);
	}

	@Override
	public void showPrivacy() {
		// This prints null if the file has no privacy_policy entry.
		System.out.println("Privacy: " + strings.get("privacy_policy"));
	}

	@Override
	public boolean exitapp() {
		// exit is only requested here; the method returns true at once and the application closes
		// after the current frame.
		Gdx.app.exit();
		return true;
	}
}

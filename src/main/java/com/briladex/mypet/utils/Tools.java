package com.briladex.mypet.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.mypet.Main;
import com.briladex.mypet.Moy;

/**
 * Shared helpers: screen scaling, region arrays, geometry, screen capture and the loading
 * progress shown while a room loads its assets.
 */
public class Tools {
	/**
	 * Device pixels per virtual unit, 480x800 in portrait and 800x480 in landscape.
	 */
	public static float Sx = 1, Sy = 1;
	static float gearRotation;

	public static boolean arrayContainsValue(int[] array, int value) {
		return getPositionInArray(array, value) != -1;
	}

	/**
	 * Saves a part of the screen, given in virtual units, as a PNG under the external path. The
	 * frame buffer is read bottom row first, so flipY turns the image upright.
	 */
	public static boolean captureScreen(String path, int x, int y, int width, int height, boolean flipY) {
		try {
			int w = (int) (width * Sx), h = (int) (height * Sy);
			Pixmap pixmap = Pixmap.createFromFrameBuffer((int) (x * Sx), (int) (y * Sy), w, h);
			if (flipY) {
				Pixmap flipped = new Pixmap(w, h, pixmap.getFormat());
				for (int row = 0; row < h; row++)
					flipped.drawPixmap(pixmap, 0, row, w, 1, 0, h - 1 - row, w, 1);
				pixmap.dispose();
				pixmap = flipped;
			}
			PixmapIO.writePNG(Gdx.files.external(path), pixmap);
			pixmap.dispose();
			return true;
		} catch (Exception e) {
			Gdx.app.error("Tools", "captureScreen failed", e);
			return false;
		}
	}

	/**
	 * Draws the loading background, a turning gear and the bar filled to progress, in the
	 * room's orientation.
	 */
	public static void drawLoadingAsyncProgress(Main main, float progress, boolean landscape) {
		Assets a = main.assets;
		SpriteBatch b = main.spriteBatch;
		float width = landscape ? 800 : 480, height = landscape ? 480 : 800;
		gearRotation -= 180 * Gdx.graphics.getDeltaTime();
		b.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
		b.begin();
		b.draw(a.loading_bkR, 0, 0, width, height);
		main.game.moy.draw(width / 2, height / 2 - 60, Gdx.graphics.getDeltaTime());
		b.draw(a.loading_shadowR, (width - a.w(a.loading_shadowR)) / 2, 100);
		b.draw(a.loading_barR, (width - a.w(a.loading_barR)) / 2, 100, progress * a.w(a.loading_barR), a.h(a.loading_barR));
		main.drawTexture(a.loading_gearR, width / 2, 180, false, false, 1, gearRotation);
		b.end();
	}

	public static float dst(float x1, float y1, float x2, float y2) {
		return Vector2.dst(x1, y1, x2, y2);
	}

	/**
	 * Angle in degrees from the first point to the second.
	 */
	public static float getAngle(float x1, float y1, float x2, float y2) {
		return MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees;
	}

	/**
	 * Seconds as h:mm:ss, for example 82800 gives 23:00:00.
	 */
	public static String getFormatedTime(int seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Index of the first slot holding value, or -1.
	 */
	public static int getPositionInArray(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value)
				return i;
		}
		return -1;
	}

	/**
	 * Scale that fits the region into a width by height box.
	 */
	public static float getTextureScale(TextureRegion region, float width, float height) {
		return Math.min(width / region.getRegionWidth(), height / region.getRegionHeight());
	}

	/**
	 * Fills every slot from the region named prefix plus index, as Assets does for its own atlas.
	 */
	public static void loadArray(TextureAtlas atlas, TextureRegion[] array, String prefix) {
		for (int i = 0; i < array.length; i++) {
			array[i] = atlas.findRegion(prefix + i);
		}
	}

	public static void setScaling(boolean portrait) {
		Sx = Gdx.graphics.getWidth() / (portrait ? 480f : 800f);
		Sy = Gdx.graphics.getHeight() / (portrait ? 800f : 480f);
	}

	/**
	 * Moy stands idle, upright and at full size while the loading screen shows it.
	 */
	public static void setupMoyForLoadingScreen(Moy moy) {
		moy.setSize(1);
		moy.setRotation(0);
		moy.setShadowActive(true);
		moy.setIdle();
	}
}

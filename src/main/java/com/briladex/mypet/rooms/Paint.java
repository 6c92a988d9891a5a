/*
 * A drawing room: touches inside a fixed canvas rectangle stamp filled circles into an off-screen
 * RGBA pixmap, which is copied into a texture whenever it changes and drawn over the background.
 * When the finger lifts, the stroke's recorded points are drawn again along a Catmull-Rom spline
 * to fill gaps between sampled positions. Nine save slots and an auto-save slot are stored as CIM
 * files in local storage, and a tweened value slides the save/load panel in and out. load() must
 * run before draw or update because it creates the pixmap and texture; onPause frees them and
 * onResume rebuilds them from the auto-save.
 */
package com.briladex.mypet.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.misc.Language;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;

public class Paint extends RoomHandler {

	/**
	 * AUTO_SAVE is a slot number that only goes into a file name and lies outside the 0-8 slot
	 * range; SAVE and LOAD are values of promptType.
	 */
	static int AUTO_SAVE = 999;
	static int LOAD = 1;
	static int SAVE = 0;
	/**
	 * Slot files are named filePrep + number + fileAppend, so slot 3 is "bin/img/pixmap3.cim" and
	 * the auto-save is "bin/img/pixmap999.cim".
	 */
	static String fileAppend = ".cim";
	static String filePrep = "bin/img/pixmap";
	static String sharePath = "mypet/drawing.png";
	/**
	 * Circle radius in pixmap pixels for each brush index 0-2.
	 */
	static int[] BRUSH_WIDTH = new int[] { 15, 10, 5 };
	/**
	 * Channels are 0-255 and are divided by 255 wherever applied; the arrays are float, so 200 /
	 * 255 gives about 0.784 rather than 0.
	 */
	static float[] RED = new float[] { 200, 55, 55 };
	static float[] ORANGE = new float[] { 255, 153, 85 };
	static float[] BROWN = new float[] { 114, 80, 57 };
	static float[] YELLOW = new float[] { 255, 221, 85 };
	static float[] GREEN = new float[] { 141, 211, 95 };
	static float[] TURQUOISE = new float[] { 135, 222, 205 };
	static float[] SKY = new float[] { 95, 188, 211 };
	static float[] BLUE = new float[] { 85, 153, 255 };
	static float[] PURPLE = new float[] { 153, 85, 255 };
	static float[] PINK = new float[] { 255, 128, 229 };
	static float[] ROUGE = new float[] { 222, 135, 170 };
	static float[] BLACK = new float[] { 0, 0, 0 };
	static float[] N0 = new float[] { 55, 200, 113 };
	static float[] N1 = new float[] { 55, 55, 200 };
	static float[] N2 = new float[] { 90, 44, 160 };
	static float[] N3 = new float[] { 211, 141, 95 };
	static float[] N4 = new float[] { 163, 171, 184 };
	static float[] WHITE = new float[] { 255, 255, 255 };
	/**
	 * Indices 0-11 belong to the right-hand tabs and 12-17 to the left-hand tabs, so currentColor
	 * ranges over 0-17.
	 */
	static float[][] COLOR = new float[][] { RED, ORANGE, BROWN,
			YELLOW, GREEN, TURQUOISE, SKY, BLUE, PURPLE, PINK, ROUGE, BLACK,
			N0, N1, N2, N3, N4, WHITE };

	TextureAtlas atlas;
	TextureRegion backgroundR, loadR, outlineR, paintSaveLoadR, saveR, tabR,
			tabActiveR, bucketColorR;
	Texture backgroundT, texture;
	TextureRegion[] brushR = new TextureRegion[3];
	/**
	 * One thumbnail texture per save slot, shown in the prompt.
	 */
	Texture[] thumbnailT = new Texture[9];
	int currentColor, brush, x, y, promptType;
	/**
	 * Per-brush animation angle in degrees, kept between 0 and 180 by update.
	 */
	float delta, brushDeg[] = new float[3];
	/**
	 * drawing is true from the first canvas touch of a stroke until the finger lifts.
	 */
	boolean isTouched, justTouched, drawing;
	Pixmap pixmap;

	Circle exitCirc = new Circle(432, 657, 40),
			brush0Circ = new Circle(64, 45, 35),
			brush1Circ = new Circle(158, 45, 35),
			brush2Circ = new Circle(244, 45, 35);
	/**
	 * Screen coordinates on a 480x800 layout with y pointing up; the pixmap has the same 370x570
	 * size.
	 */
	Rectangle canvas = new Rectangle(55, 80, 370, 570);
	Circle fillCirc = new Circle(341, 46, 35),
			resetCirc = new Circle(422, 46, 35),
			closePromptCirc = new Circle(398, 564, 40);
	Rectangle[] saveRect = new Rectangle[9], toolsRect = new Rectangle[3];
	boolean[] saveSlotUsed = new boolean[9];
	Rectangle[] colorRect = new Rectangle[12], colorLeftRect = new Rectangle[6];
	/**
	 * Touch points of the current stroke, cleared when a new stroke starts.
	 */
	Array<Vector2> dataSet = new Array<Vector2>();
	ShapeRenderer debug = new ShapeRenderer();
	/**
	 * Its x runs from 0 (panel hidden) to 1 (panel fully shown).
	 */
	Tweenable promptTween = new Tweenable();

	public Paint(final Game game) {
		super(game);
		for (int i = 0; i < 12; i++) {
			// Tabs stack downward in 43 px steps, so the last one (i = 11) sits at y = 560 - 473 =
			// 87.
			colorRect[i] = new Rectangle(433, 560 - (i * 43), 48, 42);
		}
		for (int i = 0; i < 6; i++) {
			colorLeftRect[i] = new Rectangle(0, 302 - (i * 43), 48, 42);
		}
		for (int i = 0; i < 3; i++) {
			// Top to bottom these are the save, load and share buttons, at y 564, 485 and 406.
			toolsRect[i] = new Rectangle(0, 564 - (i * 79), 50, 77);
		}

		// a counts slots row by row, so slot 4 is row 1, column 1, at x 196 and y 262.
		for (int i = 0, a = 0; i < 3; i++) {
			for (int k = 0; k < 3; k++, a++) {
				saveRect[a] = new Rectangle((k * 100) + 96, 400 - (i * 138),
						87, 133);
			}
		}
		// Only preferences are read here; textures and the pixmap are created later in load().
		loadData();
	}

	private void closePrompt() {
		// The thumbnails are disposed in the completion callback rather than at once, so draw can
		// still show them while the panel slides out.
		Tween.to(promptTween, 0, 1).target(0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				disposePromptThumbnails();
			}
		}).ease(TweenEquations.easeInOutQuint).start(main.tweenManager);
	}

	private void disposePromptThumbnails() {
		for (int i = 0; i < thumbnailT.length; i++) {
			if (thumbnailT[i] != null) {
				thumbnailT[i].dispose();
			}
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix()
				.setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < 12; i++) {
			debug.rect(colorRect[i].x, colorRect[i].y, colorRect[i].width,
					colorRect[i].height);
		}
		for (int i = 0; i < 6; i++) {
			debug.rect(colorLeftRect[i].x, colorLeftRect[i].y,
					colorLeftRect[i].width, colorLeftRect[i].height);
		}
		for (int i = 0; i < 3; i++) {
			debug.rect(toolsRect[i].x, toolsRect[i].y, toolsRect[i].width,
					toolsRect[i].height);
		}
		for (int i = 0; i < 9; i++) {
			debug.rect(saveRect[i].x, saveRect[i].y, saveRect[i].width,
					saveRect[i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * With canvas (55, 80, 370, 570) the mapping is x - 55 and 650 - y, so screen (55, 650) lands
	 * on pixmap (0, 0) and screen y = 80 on pixmap row 570.
	 */
	private void drawPixel(int x, int y) {
		// converts screen coordinates to pixmap coordinates (pixmap y points down)
		pixmap.fillCircle(
				(int) (x - canvas.x),
				(int) (800 - y - (800f - (canvas.y + canvas.height))),
				BRUSH_WIDTH[brush]);
	}

	private FileHandle getFileHandle(String path) {
		return Gdx.files.local(path);
	}

	private void leave() {
		game.roomTransition.start(Game.ROOM_TO_GAME);
	}

	/**
	 * A blank canvas-sized pixmap and texture are always created; when an auto-save file exists it
	 * replaces the pixmap and is uploaded into the same texture.
	 */
	private void loadAutoSave() {
		pixmap = new Pixmap((int) canvas.width, (int) canvas.height,
				Pixmap.Format.RGBA8888);
		texture = new Texture(pixmap);
		Pixmap loadedPixmap = loadPixmap(AUTO_SAVE);
		if (loadedPixmap != null) {
			pixmap.dispose();
			pixmap = loadedPixmap;
			texture.draw(loadedPixmap, 0, 0);
		}
	}

	/**
	 * Returns null when the slot file does not exist, and every caller checks for that.
	 */
	private Pixmap loadPixmap(int number) {
		FileHandle fh = getFileHandle(filePrep + number + fileAppend);
		return fh.exists() ? PixmapIO.readCIM(fh) : null;
	}

	/**
	 * Each thumbnail texture is created from the current pixmap only to get its size and format;
	 * the slot's image is then drawn over it and the loaded pixmap freed. Slots need both the
	 * preference flag and an existing file.
	 */
	private void loadPromptThumbnails() {
		for (int i = 0; i < thumbnailT.length; i++) {
			if (saveSlotUsed[i]) {
				Pixmap loadedPixmap = loadPixmap(i);
				if (loadedPixmap != null) {
					thumbnailT[i] = new Texture(pixmap);
					thumbnailT[i].draw(loadedPixmap, 0, 0);
					loadedPixmap.dispose();
				}
			}
		}
	}

	private void loadTextures() {
		backgroundT = new Texture(Gdx.files.internal("paint/paint.png"));
		backgroundR = new TextureRegion(backgroundT, 0, 0, 480, 800);
		atlas = new TextureAtlas(Gdx.files.internal("paint/items.atlas"));
		loadR = atlas.findRegion("load");
		outlineR = atlas.findRegion("outline");
		paintSaveLoadR = atlas.findRegion("paintSaveLoad");
		saveR = atlas.findRegion("save");
		tabR = atlas.findRegion("tab");
		tabActiveR = atlas.findRegion("tabActive");
		bucketColorR = atlas.findRegion("bucketColor");
		Tools.loadArray(atlas, brushR, "brush");
	}

	/**
	 * Thumbnails are loaded before the tween starts, so they are ready on the first frame the
	 * panel shows.
	 */
	private void openPrompt(int type) {
		promptType = type;
		loadPromptThumbnails();
		Tween.to(promptTween, 0, 1).target(1).ease(TweenEquations.easeOutBack)
				.start(main.tweenManager);
	}

	private void savePixmap(int number) {
		PixmapIO.writeCIM(getFileHandle(filePrep + number + fileAppend), pixmap);
	}

	/**
	 * The drawing is written as a PNG to external storage and that path is handed to the platform
	 * share call; if writing fails with GdxRuntimeException, nothing is shared and no message
	 * appears.
	 */
	private void share() {
		try {
			PixmapIO.writePNG(Gdx.files.external(sharePath), pixmap);
			communicator.share(Language.sharedrawing_title,
					Language.sharedrawing_subject, Language.sharedrawing_text,
					sharePath);
		} catch (GdxRuntimeException e) {

		}
	}

	@Override
	public void dispose() {
		// Saving must come before pixmap.dispose() below, since it writes that pixmap.
		savePixmap(AUTO_SAVE);
		backgroundT.dispose();
		texture.dispose();
		pixmap.dispose();
		atlas.dispose();
		disposePromptThumbnails();
	}

	@Override
	public void draw() {
		spriteBatch.begin();
		// The background is drawn with blending off, then blending is turned back on for the
		// canvas and the translucent overlays.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0, 480, 800);
		spriteBatch.enableBlending();
		spriteBatch.draw(texture, canvas.x, canvas.y);

		spriteBatch.setColor(COLOR[currentColor][0] / 255,
				COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
		spriteBatch.draw(bucketColorR, 320.2f, 43);
		spriteBatch.setColor(Color.WHITE);

		// Each brush is drawn twice: a 20% black shadow squashed to half height at y 12, then the
		// brush at y 32. Both are rotated by sin(brushDeg) * 20, which stays between 0 and 20
		// degrees because brushDeg stays in 0-180; at 90 the tilt is 20.
		float[] posX = new float[] { 45, 130, 218 };
		for (int i = 0; i < 3; i++) {
			spriteBatch.setColor(0, 0, 0, 0.2f);
			spriteBatch.draw(brushR[i], posX[i], 12,
					assets.w(brushR[i]) / 2f,
					assets.h(brushR[i]) / 2f,
					assets.w(brushR[i]),
					assets.h(brushR[i]), 1, 0.5f,
					MathUtils.sinDeg(brushDeg[i]) * 20);
			spriteBatch.setColor(Color.WHITE);
			spriteBatch.draw(brushR[i], posX[i], 32,
					assets.w(brushR[i]) / 2f,
					assets.h(brushR[i]) / 2f,
					assets.w(brushR[i]),
					assets.h(brushR[i]), 1, 1, MathUtils.sinDeg(brushDeg[i]) * 20);
		}

		spriteBatch.draw(assets.button_exitR,
				exitCirc.x - assets.w(assets.button_exitR) / 2f,
				exitCirc.y - assets.h(assets.button_exitR) / 2f);
		for (int i = 0; i < 12; i++) {
			spriteBatch.setColor(COLOR[i][0] / 255, COLOR[i][1] / 255,
					COLOR[i][2] / 255, 1);
			spriteBatch.draw(i == currentColor ? tabActiveR : tabR, 440,
					561 - (i * 43));

		}

		// A negative width mirrors the tab, so it is drawn leftward from x = 40.
		for (int i = 0; i < 6; i++) {
			spriteBatch.setColor(COLOR[i + 12][0] / 255, COLOR[i + 12][1] / 255,
					COLOR[i + 12][2] / 255, 1);
			TextureRegion region = (i + 12) == currentColor ? tabActiveR : tabR;
			spriteBatch.draw(region, 40, 303 - (i * 43),
					-assets.w(region), assets.h(region));
		}

		spriteBatch.setColor(1, 1, 1, 1);

		// t both fades a black overlay up to 60% opacity and slides the panel up; at t = 1 the
		// slot rows land on y 400, 262 and 124, matching saveRect.
		float t = promptTween.getX();
		if (t > 0) {
			spriteBatch.setColor(1, 1, 1, t * 0.6f);
			spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.draw(paintSaveLoadR, 72,
					-assets.h(paintSaveLoadR) + 600 * t);
			TextureRegion tempSaveLoadR = promptType == SAVE ? saveR : loadR;
			spriteBatch.draw(tempSaveLoadR, 240
					- assets.w(tempSaveLoadR) / 2f, 600 * t - 47);
			int i = 0;
			for (int slotY = 0; slotY < 3; slotY++) {
				for (int slotX = 0; slotX < 3; slotX++, i++) {
					Texture texture = thumbnailT[i];
					if (texture != null) {
						spriteBatch.draw(texture, (slotX * 100) + 96, 600 * t
								+ (-200 - (slotY * 138)), 87, 133);
					} else {
						spriteBatch.draw(outlineR, (slotX * 100) + 96, 600 * t
								+ (-200 - (slotY * 138)));
					}
				}
			}
		}
		spriteBatch.end();
	}

	@Override
	public void load() {
		// Textures load first, then the pixmap is created, and the brush color is applied to that
		// new pixmap last.
		game.main.setOrientation(true);
		game.room = this;
		loadTextures();
		loadAutoSave();
		pixmap.setColor(COLOR[currentColor][0] / 255,
				COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
	}

	/**
	 * libGDX preferences return 0 and false for missing keys, so on first run brush is 0, the
	 * color is red and no slot counts as used.
	 */
	public void loadData() {
		brush = prefs.getInteger("paintBrush");
		currentColor = prefs.getInteger("currentColor");
		for (int i = 0; i < 9; i++) {
			saveSlotUsed[i] = prefs.getBoolean("saveSlotUsed" + i);
		}
	}

	/**
	 * The auto-save is written before the pixmap it reads is disposed.
	 */
	public void onPause() {
		savePixmap(AUTO_SAVE);
		pixmap.dispose();
		texture.dispose();
		disposePromptThumbnails();
	}

	/**
	 * The pixmap is rebuilt from the auto-save, thumbnails are reloaded only when the panel is
	 * visible, and the drawing color is set again on the new pixmap.
	 */
	public void onResume() {
		loadAutoSave();
		if (promptTween.getX() > 0) {
			loadPromptThumbnails();
		}
		pixmap.setColor(COLOR[currentColor][0] / 255,
				COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
	}

	public void saveData() {
		prefs.putInteger("paintBrush", brush);
		prefs.putInteger("currentColor", currentColor);
		for (int i = 0; i < 9; i++) {
			prefs.putBoolean("saveSlotUsed" + i, saveSlotUsed[i]);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = (int) game.main.x;
		y = (int) game.main.y;

		// Strokes are only drawn while the panel is nearly hidden (below 0.2); each frame's point
		// is stamped at once and also recorded for smoothing.
		if (isTouched && canvas.contains(x, y) && promptTween.getX() < 0.2f) {
			if (!drawing) {
				drawing = true;
				dataSet.clear();
			}
			dataSet.add(new Vector2(x, y));
			drawPixel(x, y);
			texture.draw(pixmap, 0, 0);
		}
		if (!isTouched) {
			if (drawing) {
				drawing = false;
				// smooth the finished stroke with a spline if it has a usable number of points
				int dataSize = dataSet.size;
				// The spline is only used for strokes of 5 to 400 points and is sampled three
				// times per point; a 10-point stroke gives 30 samples at 0, 1/30 … 29/30, each
				// stamped again over the raw circles.
				if (dataSize <= 400 && dataSize >= 5) {
					Vector2[] v = new Vector2[dataSize * 3];
					CatmullRomSpline<Vector2> spline = new CatmullRomSpline<Vector2>(
							dataSet.toArray(Vector2.class), false);
					for (int i = 0; i < v.length; i++) {
						v[i] = new Vector2();
						spline.valueAt(v[i], (float) i / v.length);
						drawPixel(MathUtils.round(v[i].x),
								MathUtils.floor((int) v[i].y));
					}
					texture.draw(pixmap, 0, 0);
				}
			}
		}

		// The selected brush's angle grows by 150 degrees per second and wraps at 180, so at delta
		// 0.016 it gains 2.4; the others fall back to 0 at 300 degrees per second.
		for (int i = 0; i < 3; i++) {
			if (brush == i) {
				brushDeg[i] += 150 * delta;
				if (brushDeg[i] > 180) {
					brushDeg[i] -= 180;
				}
			} else {
				if (brushDeg[i] > 0) {
					brushDeg[i] -= 300 * delta;
					if (brushDeg[i] < 0) {
						brushDeg[i] = 0;
					}
				}
			}
		}

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			leave();
		}

		if (justTouched) {
			// handles prompt input
			if (promptTween.getX() > 0) {
				if (closePromptCirc.contains(x, y)) {
					closePrompt();
				}
				for (int i = 0; i < 9; i++) {
					if (saveRect[i].contains(x, y)) {
						// The slot flag changes only in memory here; it is written to preferences
						// when saveData runs.
						if (promptType == SAVE) {
							savePixmap(i);
							saveSlotUsed[i] = true;
							communicator.showToast(
									Language.saveDrawing, false);
						} else {
							Pixmap loadedPixmap = loadPixmap(i);
							if (loadedPixmap != null) {
								pixmap.dispose();
								pixmap = loadedPixmap;
								// A pixmap loaded from a file does not carry the current drawing
								// color, so it is set again.
								pixmap.setColor(COLOR[currentColor][0] / 255,
										COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
								texture.draw(loadedPixmap, 0, 0);
							}
						}
						// A tap on any slot closes the prompt, and break stops after the first
						// slot hit.
						closePrompt();
						break;
					}
				}
				return;
			}
			// Exit, brush, fill, reset and tool buttons form one exclusive chain; the color tabs
			// below are checked on every tap.
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (brush0Circ.contains(x, y)) {
				brush = 0;
			} else if (brush1Circ.contains(x, y)) {
				brush = 1;
			} else if (brush2Circ.contains(x, y)) {
				brush = 2;
			} else if (fillCirc.contains(x, y)) {
				game.playSound(assets.paint_bucketS, 1f);
				// Floods the whole canvas with the current drawing color.
				pixmap.fill();
				texture.draw(pixmap, 0, 0);
			} else if (resetCirc.contains(x, y)) {
				game.playSound(assets.paint_trashS, 1f);
				// Reset fills with white and then restores the drawing color so later strokes are
				// not white.
				pixmap.setColor(Color.WHITE);
				pixmap.fill();
				pixmap.setColor(COLOR[currentColor][0] / 255,
						COLOR[currentColor][1] / 255, COLOR[currentColor][2] / 255, 1);
				texture.draw(pixmap, 0, 0);
			} else if (toolsRect[0].contains(x, y)) {
				openPrompt(SAVE);
			} else if (toolsRect[1].contains(x, y)) {
				openPrompt(LOAD);
			} else if (toolsRect[2].contains(x, y)) {
				share();
			}
			for (int i = 0; i < 12; i++) {
				if (colorRect[i].contains(x, y)) {
					currentColor = i;
					pixmap.setColor(COLOR[i][0] / 255, COLOR[i][1] / 255,
							COLOR[i][2] / 255, 1);
					break;
				}
			}
			for (int i = 0; i < 6; i++) {
				if (colorLeftRect[i].contains(x, y)) {
					currentColor = i + 12;
					pixmap.setColor(COLOR[i + 12][0] / 255,
							COLOR[i + 12][1] / 255, COLOR[i + 12][2] / 255, 1);
					break;
				}
			}
		}
	}
}

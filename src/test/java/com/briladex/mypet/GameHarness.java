package com.briladex.mypet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_SMART_NULLS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import org.mockito.ArgumentCaptor;
import com.briladex.mypet.desktop.DesktopLauncher;

/**
 * Runs the real Main, with the desktop launcher's Communicator, frame by frame on the test's
 * thread: libGDX's headless backend gives files, preferences and natives; GL is a mock that lets
 * batches, textures and fonts work; audio is a mock that fails on a missing file; input is a
 * finger the test moves. The Communicator is a spy on the launcher's, so tests can verify calls.
 */
public class GameHarness {
	static HeadlessApplication app;

	public Main main;
	public Game game;
	public DesktopLauncher communicator;
	public float touchX, touchY;
	public boolean touched, justTouched;
	public int width = 480, height = 800;

	public GameHarness() {
		if (app == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.updatesPerSecond = 1;
			config.preferencesDirectory = ".mypet-test";
			app = new HeadlessApplication(new ApplicationAdapter() {
			}, config);
		}
		Gdx.gl = Gdx.gl20 = mockGL();
		Gdx.audio = mockAudio();
		Gdx.graphics = mock(Graphics.class, RETURNS_SMART_NULLS);
		when(Gdx.graphics.getWidth()).thenAnswer(i -> width);
		when(Gdx.graphics.getHeight()).thenAnswer(i -> height);
		when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.input = mock(Input.class, RETURNS_SMART_NULLS);
		when(Gdx.input.getX()).thenAnswer(i -> (int) (touchX * width / (main.portrait ? 480 : 800)));
		when(Gdx.input.getY()).thenAnswer(i -> (int) (height - touchY * height / (main.portrait ? 800 : 480)));
		when(Gdx.input.isTouched()).thenAnswer(i -> touched);
		when(Gdx.input.justTouched()).thenAnswer(i -> justTouched);
		when(Gdx.input.getX(0)).thenAnswer(i -> Gdx.input.getX());
		when(Gdx.input.getY(0)).thenAnswer(i -> Gdx.input.getY());
		when(Gdx.input.isTouched(0)).thenAnswer(i -> touched);
	}

	static GL20 mockGL() {
		GL20 gl = mock(GL20.class, RETURNS_SMART_NULLS);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		return gl;
	}

	static Audio mockAudio() {
		Audio audio = mock(Audio.class, RETURNS_SMART_NULLS);
		when(audio.newSound(any())).thenAnswer(i -> existing(i.getArgument(0), mock(Sound.class)));
		when(audio.newMusic(any())).thenAnswer(i -> existing(i.getArgument(0), mock(Music.class)));
		return audio;
	}

	static <T> T existing(FileHandle file, T value) {
		if (!file.exists())
			throw new GdxRuntimeException("missing file: " + file.path());
		return value;
	}

	/**
	 * Starts the game on fresh preferences; with tutorialDone the tutorial counts as finished and
	 * the pet has a name, as after a first run.
	 */
	public GameHarness start(boolean tutorialDone) {
		Gdx.app.getPreferences("mypet").clear();
		if (tutorialDone)
			Gdx.app.getPreferences("mypet").putBoolean("tutorialCompleted", true).putString("name", "Moy");
		return restart();
	}

	/**
	 * Starts a new game on the preferences as they are, as a later launch does; chance starts
	 * from the same seed every time.
	 */
	public GameHarness restart() {
		MathUtils.random.setSeed(0);
		communicator = spy(new DesktopLauncher());
		main = new Main(communicator);
		main.create();
		main.resize(width, height);
		return this;
	}

	/**
	 * Renders until the assets are loaded and the game has been built.
	 */
	public GameHarness load() {
		for (long end = System.currentTimeMillis() + 60000; !main.initializationDone && System.currentTimeMillis() < end;)
			main.render();
		if (!main.initializationDone)
			throw new AssertionError("assets did not finish loading");
		game = main.game;
		return this;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			main.render();
			justTouched = false;
		}
	}

	/**
	 * A tap at virtual coordinates (480x800 in portrait, 800x480 in landscape), then a frame
	 * with the finger lifted.
	 */
	public void tap(float x, float y) {
		touchX = x;
		touchY = y;
		touched = justTouched = true;
		frames(1);
		touched = false;
		frames(1);
	}

	/**
	 * Taps the menu bar's right or left arrow and waits for the next page to slide in.
	 */
	public void menuPage(boolean right) {
		tap(right ? 440 : 40, 158);
		frames(45);
	}

	/**
	 * Presses at the first point, moves to the second over some frames and lets go.
	 */
	public void drag(float x0, float y0, float x1, float y1) {
		touchX = x0;
		touchY = y0;
		touched = justTouched = true;
		frames(1);
		for (int i = 1; i <= 10; i++) {
			touchX = x0 + (x1 - x0) * i / 10;
			touchY = y0 + (y1 - y0) * i / 10;
			frames(1);
		}
		touched = false;
		frames(2);
	}

	/**
	 * Renders until the room transition is over and the room has loaded its assets.
	 */
	public void settle() {
		for (int i = 0; i < 2000; i++) {
			frames(1);
			if (!game.roomTransition.active() && (game.room == null || !game.room.loadingAssets))
				return;
		}
		throw new AssertionError("room did not settle");
	}

	/**
	 * Presses at the first point, moves through the others a frame each, holds still for some
	 * frames and lets go. Each step also goes to the input processor the game set last, as a
	 * device sends it, and the window first turns to the game's orientation, as the desktop
	 * launcher turns it.
	 */
	public void touch(int hold, float... xy) {
		if (main.portrait != height > width) {
			int w = width;
			width = height;
			height = w;
			main.resize(width, height);
		}
		InputProcessor p = inputProcessor();
		for (int i = 0; i < xy.length; i += 2) {
			touchX = xy[i];
			touchY = xy[i + 1];
			touched = true;
			justTouched = i == 0;
			if (p != null && i == 0)
				p.touchDown(Gdx.input.getX(), Gdx.input.getY(), 0, 0);
			else if (p != null)
				p.touchDragged(Gdx.input.getX(), Gdx.input.getY(), 0);
			frames(1);
		}
		frames(hold);
		touched = false;
		if (p != null)
			p.touchUp(Gdx.input.getX(), Gdx.input.getY(), 0, 0);
		frames(1);
	}

	/**
	 * The input processor the game set last, or null.
	 */
	public InputProcessor inputProcessor() {
		ArgumentCaptor<InputProcessor> c = ArgumentCaptor.forClass(InputProcessor.class);
		verify(Gdx.input, atLeastOnce()).setInputProcessor(c.capture());
		return c.getValue();
	}
}

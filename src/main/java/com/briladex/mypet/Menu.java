/*
 * Drives the bottom icon bar, which holds 20 icons in five pages of four that are switched by
 * tapping the left and right arrows. Each update copies the frame's touch state from Main and lets
 * a tap wake a sleeping pet. It then advances the voice recorder and handles taps. A page change
 * slides two pages with one tween whose x offset is applied to every drawn icon. A tap in the
 * strip turns into an item index that either opens a room through a transition or toggles
 * something in place.
 */
package com.briladex.mypet;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.interfaces.VoiceListener;
import com.briladex.mypet.misc.Language;
import com.briladex.mypet.utils.BaseClass;
import com.briladex.mypet.utils.MenuObject;
import com.briladex.mypet.utils.Tweenable;
import com.briladex.mypet.utils.VoiceRecorder;

public class Menu extends BaseClass {

	/**
	 * Arrow tap zones on the right and left edges, 70 high, sitting just above the icon strip,
	 * which lies below y = 123.
	 */
	Rectangle nextRect = new Rectangle(400, 123, 80, 70);
	Rectangle prevRect = new Rectangle(0, 123, 80, 70);
	private float x, y;
	private boolean justTouched;
	private int activeMenu;
	private int nextMenu;
	private boolean menuTweening;
	public boolean sleeping;
	private boolean justStoppedSleeping;
	public float delta;
	Array<MenuObject> icons = new Array<MenuObject>();
	VoiceRecorder voiceRecorder;
	MenuObject micS;
	/**
	 * Recording and playback switch the mic icon and the pet's animation. Both the finish and
	 * failure paths put the music volume back to its default and return the mic icon and the pet
	 * to idle.
	 */
	VoiceListener voiceListener = new VoiceListener() {

		@Override
		public void startRecording() {
			micS.setAnimation("rec", true);
		}

		@Override
		public void startPlayback() {
			micS.setAnimation("play", true);
			game.moy.setAnimation("talking", false);
		}

		@Override
		public void finished() {
			main.musicVolume = Main.DEFAULT_MUSIC_VOLUME;
			micS.setAnimation("idle", true);
			game.moy.setIdle();
		}

		@Override
		public void failedToRecord() {
			game.moy.setIdle();
			micS.setAnimation("idle", true);
			main.musicVolume = Main.DEFAULT_MUSIC_VOLUME;
			communicator.showToast(Language.recordTip, true);
		}
	};
	MenuObject lampS;
	MenuObject foodS;
	MenuObject settingsS;
	/**
	 * Its x is the horizontal slide offset passed to each drawn icon; it is 0 whenever no slide is
	 * running.
	 */
	Tweenable menuTween = new Tweenable();
	MenuObject soapS;

	public Menu(Game game) {
		super(game);

		voiceRecorder = new VoiceRecorder(game);
		voiceRecorder.setListener(voiceListener);

		loadIcons();
	}

	/**
	 * Page numbers wrap over 0 to 4: going right from page 4 gives 5, which becomes 0. The
	 * incoming icons are parked one screen width away; for slot 1, going right, that is 480 + 180
	 * = 660. The 0.6 s tween then moves the offset to -480, so they arrive at 180 as the current
	 * page leaves on the left.
	 */
	void changeMenu(final boolean right) {
		nextMenu = (right ? 1 : -1) + activeMenu;
		if (nextMenu < 0) {
			nextMenu = 4;
		}
		if (nextMenu > 4) {
			nextMenu = 0;
		}
		// place the incoming page just off-screen on the side it slides in from
		for (MenuObject mo : icons) {

			if (mo.menuGroup == nextMenu) {
				mo.setPosX((right ? 480 : -480) + (mo.id % 4 * 120 + 60));
			}
		}

		menuTweening = true;
		Tween.to(menuTween, 0, .6f).target(right ? -480 : 480).ease(TweenEquations.easeOutCubic).setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// Resets the offset and moves the new page's icons to their resting x, so they
				// stay in place. Setting nextMenu to -1 makes draw show the active page alone.
				if (type == COMPLETE) {
					menuTweening = false;
					menuTween.setX(0);
					activeMenu = nextMenu;

					for (MenuObject mo : icons) {
						if (mo.menuGroup == activeMenu) {
							mo.setPosX(mo.id % 4 * 120 + 60);
						}
					}

					nextMenu = -1;
				}
			}
		}).start(main.tweenManager);
	}

	public void draw() {
		spriteBatch.draw(assets.menuR, 0, 0);

		main.drawTexture(assets.menuArrowR, 26, 470 - 327, false, false, 1, 0);
		main.drawTexture(assets.menuArrowR, 454, 470 - 327, true, false, 1, 0);

		for (MenuObject mo : icons) {
			// During a slide both the outgoing and incoming pages are drawn.
			if (mo.menuGroup == activeMenu || mo.menuGroup == nextMenu) {
				mo.draw(delta, menuTween.getX());
			}
		}

	}

	void handleInput() {

		// Taps are ignored while a room transition or a page slide is running, so a second slide
		// cannot start midway.
		if (!game.roomTransition.active()) {
			if (!menuTweening) {
				if (justTouched) {
					if (nextRect.contains(x, y)) {
						changeMenu(true);
					} else if (prevRect.contains(x, y)) {
						changeMenu(false);
					} else if (y < 123) {
						// Four 120-wide slots per page: x = 300 on page 2 gives slot 2 + 8 = item
						// 10, the playroom.
						loadMenuItem(MathUtils.floor(x / 120f) + (activeMenu * 4));
					}
				}
			}
		}
	}

	public void loadIcons() {
		icons.add(new MenuObject(game, assets.shopD, 0, 50, "idle"));
		icons.add(new MenuObject(game, assets.gameD, 1, 43, "idle"));
		foodS = new MenuObject(game, assets.foodD, 2, 50, "idle");
		icons.add(foodS);
		lampS = new MenuObject(game, assets.lampD, 3, 40, "on");
		icons.add(lampS);
		settingsS = new MenuObject(game, assets.settingsD, 4, 37, "idle");
		icons.add(settingsS);
		icons.add(new MenuObject(game, assets.clothesD, 5, 62, "idle"));
		icons.add(new MenuObject(game, assets.soapD, 6, 50, "idle"));
		icons.add(new MenuObject(game, assets.outdoorD, 7, 56, "idle"));
		icons.add(new MenuObject(game, assets.petsD, 8, 42, "idle"));
		icons.add(new MenuObject(game, assets.fishD, 9, 58, "idle"));
		icons.add(new MenuObject(game, assets.playroomD, 10, 25, "idle"));
		icons.add(new MenuObject(game, assets.cameraD, 11, 55, "idle"));
		icons.add(new MenuObject(game, assets.pianoD, 12, 50, "idle"));
		icons.add(new MenuObject(game, assets.drumsD, 13, 55, "idle"));
		icons.add(new MenuObject(game, assets.guitarD, 14, 58, "idle"));
		micS = new MenuObject(game, assets.micD, 15, 58, "idle");
		icons.add(micS);
		icons.add(new MenuObject(game, assets.gardenD, 16, 30, "idle"));
		icons.add(new MenuObject(game, assets.drawD, 17, 20, "Idle"));
		icons.add(new MenuObject(game, assets.blocksD, 18, 20, "idle"));
		icons.add(new MenuObject(game, assets.cardsD, 19, 52, "idle"));

		// activeMenu is still 0 here, so only the first page's icons get a resting position.
		for (MenuObject mo : icons) {
			if (mo.menuGroup == activeMenu) {
				mo.setPosX(mo.id % 4 * 120 + 60);
			}
		}

	}

	void loadMenuItem(int num) {
		// Cleared first so that only the cases which choose a room start a transition; the others
		// act in place.
		game.roomToLoad = null;
		switch (num) {
		case 0:
			game.roomToLoad = game.shop;
			break;
		case 1:
			game.roomToLoad = game.arcade;
			break;
		case 2:
			game.mainRoom.toggleFood();
			break;
		case 3:
			// update calls stopSleeping before handleInput, so without this check the tap that
			// woke the pet would put it straight back to sleep.
			if (!justStoppedSleeping) {
				setSleeping(true);
			}
			break;
		case 4:
			game.toggleSettings();
			break;
		case 5:
			game.roomToLoad = game.shop;
			game.shop.setLoadCustomCategory(1);
			break;
		case 6:
			game.mainRoom.toggleCleaning();
			break;
		case 7:
			game.roomToLoad = game.outdoor;
			game.playSound(assets.garden_doorS, 1);
			break;
		case 8:
			game.roomToLoad = game.petEvolve;
			break;
		case 9:
			game.roomToLoad = game.aquarium;
			break;
		case 10:
			game.roomToLoad = game.playroom;
			break;
		case 11:
			main.shareScreen = true;
			break;
		case 12:
			game.roomToLoad = game.piano;
			break;
		case 13:
			game.roomToLoad = game.drums;
			break;
		case 14:
			game.roomToLoad = game.guitar;
			break;
		case 15:
			// Permission is requested before recording starts; the listener reports a failed
			// recording.
			communicator.requiresRecordPermission();
			voiceRecorder.start();
			break;
		case 16:
			game.roomToLoad = game.garden;
			break;
		case 17:
			game.roomToLoad = game.paint;
			break;
		case 18:
			game.roomToLoad = game.blocks;
			break;
		case 19:
			game.roomToLoad = game.stickers;

			break;

		}

		if (game.roomToLoad != null) {
			game.roomTransition.start(Game.GAME_TO_ROOM);
		}
	}

	void setSleeping(boolean sleeping) {
		this.sleeping = sleeping;

		game.playSound(assets.lamp_iconS, 1);

		if (sleeping) {
			game.moy.spine.setAnimation("sleep_idle", true);
			lampS.setAnimation("off", true);
		} else {
			game.moy.setIdle();
			lampS.setAnimation("on", true);
		}

	}

	/**
	 * While sleeping, each call passes 1/1250 to the sleep stat; this is per frame and not scaled
	 * by time, so at 60 fps it adds 0.048 per second. Any tap wakes the pet and returns true for
	 * this frame.
	 */
	boolean stopSleeping() {
		if (sleeping) {
			game.stats.modifyStat(Stats.SLEEP, 1 / 1250f);
			if (justTouched) {
				setSleeping(false);
				return true;
			}
		}
		return false;
	}

	public void toggleFoodAnimation(boolean on) {
		if (on) {
			foodS.setAnimation("selected", true);
		} else {
			foodS.setAnimation("idle", true);
		}
	}

	public void update(float delta) {
		// The field takes the game's delta and is used for icon animation, while the recorder gets
		// the parameter.
		this.delta = game.delta;
		justTouched = main.justTouched;
		x = main.x;
		y = main.y;
		// Must run before handleInput so the waking tap is recorded in justStoppedSleeping.
		justStoppedSleeping = stopSleeping();
		voiceRecorder.update(delta);
		handleInput();
	}
}

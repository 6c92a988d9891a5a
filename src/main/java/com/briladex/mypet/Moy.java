/*
 * Drives the pet character: it wraps a Spine skeleton, plays mood-prefixed animations, dresses its
 * clothing slots, steers its pupils and tracks dirt spots. update runs each frame. It stores the
 * frame time for the helpers, adds dirt, ticks the poke timer, moves the eyes, starts a random
 * special animation when the timer runs out during idle, and pokes on a touch inside bounds. draw
 * switches to a queued animation once the current one completes, so setAnimation followed by
 * queueAnimation chains a one-shot animation into a loop. Clothing, skin, pupils and dirt
 * round-trip through the inherited prefs in loadData and saveData.
 */
package com.briladex.mypet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.briladex.mypet.interfaces.SpineListener;
import com.briladex.mypet.misc.Colors;
import com.briladex.mypet.utils.BaseClass;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.shop.Colored;

import java.util.Random;

public class Moy extends BaseClass implements SpineListener {
	static String savePrep = "mypet";

	/**
	 * The mood values index moodPrepend, so SAD (0) selects "sad", NEUTRAL (1) selects "neutral"
	 * and GLAD (2) selects "glad".
	 */
	public static int NEUTRAL = 1, GLAD = 2, SAD = 0;
	public static String[] moodPrepend = new String[] { "sad", "neutral", "glad" };

	static float EIGHT_HOURS;

	/**
	 * These names have no prefix; anim and animationType try each mood prefix in front of them.
	 */
	public static String[] pokeAnimations = new String[] { "poked0", "poked1",
			"poked2" };
	public static String[] idleAnimations = new String[] { "idle0" };
	public static String[] jumpingAnimations = new String[] { "jump0",
			"jump1", "jump2", "jump3" };

	/**
	 * The eyes track the pointer only while one of these animations (in any mood) or one of
	 * specificMoveEyesAnims is playing.
	 */
	public static String[] moveEyesAnims = new String[] { "idle0",
			"food_chew", "food_idle", "food_open", "talking", "walk", "jump0",
			"jump1", "jump2", "jump3" };

	/**
	 * These are full animation names, matched exactly with no mood prefix added.
	 */
	public static String[] specificMoveEyesAnims = new String[] { "glad_poked0",
			"glad_poked1", "glad_poked2", "neutral_poked0", "sad_special1",
			"sad_special2", "sad_special3", "glad_special3" };

	public static int ANIMS_IDLE = idleAnimations.length;
	public static int ANIMS_JUMP = jumpingAnimations.length;

	/**
	 * The equip methods append the item indexes to attachment names, and the color values index
	 * rows of the Colors tables.
	 */
	public int shirt = -1, glasses = -1, hat = -1, beard = -1,
			shirtColor, hatColor, glassesColor,
			beardColor, skin, pupils;

	/**
	 * Counts seconds, since elapseTime adds minutes times 60; updateDirt turns each 28800 seconds
	 * into one new spot.
	 */
	float dirtT;

	public Rectangle bounds = new Rectangle(137, 272, 206, 180);

	Random gen = new Random();
	float delta;
	/**
	 * Seconds left until the next special animation, so the first one can start after 15 seconds.
	 */
	float specialT = 15;

	public int mood;

	public SpineObject spine;

	String queuedAnimName;
	boolean queuedAnim;
	boolean queuedAnimLoop;

	Vector2 eye = new Vector2();
	Vector2 eye_target = new Vector2();
	Vector2 eye_origin = new Vector2();

	Bone pupilLeftBone;
	Bone pupilRightBone;

	float pokedT;
	float eyeTouchedT;
	float eyeT;
	float eyeCD;

	/**
	 * Opacity of slots "dirt0" to "dirt3", where 0 means the spot is hidden; updateDirt sets an
	 * entry to 1 and cleanSpot lowers it.
	 */
	float[] dirtAlpha = new float[4];

	/**
	 * Checks names exactly, unlike animationType, which adds mood prefixes.
	 */
	private boolean specificAnimation(String[] animations) {
		for (int i = 0; i < animations.length; i++) {
			if (spine.animationActive(animations[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A slot with positive alpha gets its attachment and that alpha, and slot 3 reuses the "dirt2"
	 * attachment image. A slot at zero has its attachment cleared, but only if one is set.
	 */
	private void updateDirtVisuals() {
		for (int i = 0; i < 4; i++) {
			Skeleton skel = spine.getSkel();
			if (dirtAlpha[i] > 0) {
				skel.findSlot("dirt" + i)
						.setAttachment(
								skel.getAttachment(
										"dirt" + i,
										i == 3 ? "dirt" + 2 : "dirt" + i));
				skel.findSlot("dirt" + i).getColor().a = dirtAlpha[i];
			} else if (skel.findSlot("dirt" + i).getAttachment() != null) {
				skel.findSlot("dirt" + i).setAttachment(null);
			}
		}
	}

	/**
	 * Returns true if the named animation is active in any of the three moods, and false while
	 * spine is null.
	 */
	public boolean anim(String name) {
		return spine != null
				&& (spine.animationActive(moodPrepend[0] + "_" + name) || spine
						.animationActive(moodPrepend[1] + "_" + name) || spine
						.animationActive(moodPrepend[2] + "_" + name));
	}

	public boolean animationType(String[] animations) {
		for (int i = 0; i < animations.length; i++) {
			if (anim(animations[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lowers the spot by the last frame's delta, so about one second of cleaning clears a full
	 * spot (alpha 1); the value is clamped at 0.
	 */
	public void cleanSpot(int index) {
		dirtAlpha[index] -= delta;
		if (dirtAlpha[index] < 0) {
			dirtAlpha[index] = 0;
		}
		updateDirtVisuals();
	}

	public void draw(float x, float y, float delta) {
		// The queued animation starts only after the current one reports complete; setAnimation
		// clears queuedAnim, so it fires only once.
		if (spine.isComplete() && queuedAnim) {
			setAnimation(queuedAnimName, queuedAnimLoop);
		}
		spine.setPosition(x, y);
		spine.draw(delta);
	}

	/**
	 * Converts minutes to seconds; for example, 480 minutes adds 28800, which gives one spot on
	 * the next updateDirt.
	 */
	public void elapseTime(int minutes) {
		dirtT += minutes * 60;
	}

	public void equipBeard(int beard, int color) {
		Skeleton skel = spine.getSkel();

		skel.findSlot("Beard").setAttachment(
				skel.getAttachment("Beard", "beard/beard" + beard));
		// Beards listed in Colored.BEARD are tinted from Colors.HAT, with 0–255 values scaled to
		// 0–1. All others are reset to white so an earlier tint does not remain.
		if (Tools.arrayContainsValue(Colored.BEARD, beard)) {
			skel.findSlot("Beard")
					.getColor()
					.set(Colors.HAT[color][0] / 255f,
							Colors.HAT[color][1] / 255f,
							Colors.HAT[color][2] / 255f, 1);
		} else {
			skel.findSlot("Beard").getColor().set(Color.WHITE);
		}

	}

	public void equipDefaultBeard() {
		equipBeard(beard, beardColor);
	}

	public void equipDefaultGlasses() {
		equipGlasses(glasses, glassesColor);
	}

	public void equipDefaultHat() {
		equipHat(hat, hatColor);
	}

	public void equipDefaultPupils() {
		equipPupils(pupils);
	}

	public void equipDefaultShirt() {
		equipShirt(shirt, shirtColor);
	}

	public void equipDefaultSkin() {
		equipSkin(skin);
	}

	public void equipGlasses(int glasses, int color) {
		Skeleton skel = spine.getSkel();

		skel.findSlot("Glasses").setAttachment(
				skel.getAttachment("Glasses", "glasses/glasses" + glasses));
		// Glasses take their tint from the CLOTHES table, unlike beard and hat, which use HAT.
		if (Tools.arrayContainsValue(Colored.GLASSES, glasses)) {
			skel.findSlot("Glasses")
					.getColor()
					.set(Colors.CLOTHES[color][0] / 255f,
							Colors.CLOTHES[color][1] / 255f,
							Colors.CLOTHES[color][2] / 255f, 1);
		} else {
			skel.findSlot("Glasses").getColor().set(Color.WHITE);
		}

	}

	public void equipHat(int hat, int color) {
		Skeleton skel = spine.getSkel();

		skel.findSlot("Hat").setAttachment(
				skel.getAttachment("Hat", "hat/hat" + hat));
		if (Tools.arrayContainsValue(Colored.HAT, hat)) {
			skel.findSlot("Hat")
					.getColor()
					.set(Colors.HAT[color][0] / 255f,
							Colors.HAT[color][1] / 255f,
							Colors.HAT[color][2] / 255f, 1);
		} else {
			skel.findSlot("Hat").getColor().set(Color.WHITE);
		}

	}

	public void equipPupils(int pupil) {
		Skeleton skel = spine.getSkel();

		skel.findSlot("Pupil_Left").setAttachment(
				skel.getAttachment("Pupil_Left", "eyes/pupil" + pupil));
		skel.findSlot("Pupil_Right").setAttachment(
				skel.getAttachment("Pupil_Right", "eyes/pupil" + pupil));
	}

	public void equipShirt(int shirt, int color) {
		Skeleton skel = spine.getSkel();

		skel.findSlot("Shirt").setAttachment(
				skel.getAttachment("Shirt", "shirt/shirt" + shirt));
		if (Tools.arrayContainsValue(Colored.SHIRT, shirt)) {
			skel.findSlot("Shirt")
					.getColor()
					.set(Colors.CLOTHES[color][0] / 255f,
							Colors.CLOTHES[color][1] / 255f,
							Colors.CLOTHES[color][2] / 255f, 1);
		} else {
			skel.findSlot("Shirt").getColor().set(Color.WHITE);
		}
	}

	public void equipSkin(int skin) {
		Skeleton skel = spine.getSkel();

		// Switches the whole Spine skin named "skin" plus the index, instead of changing a single
		// slot.
		skel.setSkin("skin" + skin);
	}

	public void eyesFollowPoint(float x, float y) {

		// Outside the eye-moving animations, the eye position is read back from the bone, so the
		// animation keeps its own pupil placement and later easing starts from there.
		if (!animationType(moveEyesAnims)
				&& !specificAnimation(specificMoveEyesAnims)) {
			eye.x = pupilLeftBone.getX();
			eye.y = pupilLeftBone.getY();
		} else {
			eyesLookAt(x, y);
		}
	}

	void eyesLookAt(float x, float y) {
		// A touch resets eyeTouchedT; for 3 seconds after the last touch the eyes track the point,
		// and after that they wander at random.
		if (Gdx.input.isTouched()) {
			eyeTouchedT = 0;
		}
		if ((eyeTouchedT += delta) < 3) {
			// This is the angle from the point to a spot size*100 above the spine origin. Adding
			// pi turns it to face the point, then it is turned into degrees.
			float angle = (MathUtils.atan2(((spine.getY() + spine.getSize()
					* 100) - y), (spine.getX() - x))
					+ 3.141593f);
			float degree = angle * MathUtils.radiansToDegrees;
			// The target lies 12 units from eye_origin in the pointer's direction, and easing 5%
			// of the gap each frame smooths the motion.
			eye_target.set(eye_origin.x
					+ MathUtils.cosDeg(degree - 90) * 12, eye_origin.y
					+ MathUtils.sinDeg(degree - 90) * 12);
			eye.lerp(eye_target, 0.05f);
			updateEyePosition();
		} else {
			moveEyesRandomly(delta);
		}
	}

	public float getRotation() {
		return spine.getRotation("rotation");
	}

	public void loadData() {
		// The "shirt" key serves as the sign that a save exists; without it the default clothes
		// stay and nothing is re-equipped. The dirt values are still read, with the prefs
		// defaults.
		if (prefs.contains("shirt")) {
			shirt = prefs.getInteger("shirt");
			shirtColor = prefs.getInteger("shirtColor");
			hat = prefs.getInteger("hat");
			hatColor = prefs.getInteger("hatColor");
			glasses = prefs.getInteger("glasses");
			glassesColor = prefs.getInteger("glassesColor");
			beard = prefs.getInteger("beard", beard);
			beardColor = prefs.getInteger("beardColor");
			skin = prefs.getInteger("skin");
			pupils = prefs.getInteger("pupils");
			resetClothes();
		}
		dirtT = prefs.getFloat("moyDirtT");
		for (int i = 0; i < 4; i++) {
			dirtAlpha[i] = prefs.getFloat("moyDirtAlpha" + i);
		}
		updateDirtVisuals();
	}

	public void moveEyes(float angle, float distance) {
		// Clamps the distance to 12, the same radius that the other eye movements use; the angle
		// is in degrees and offset by -90 like in eyesLookAt.
		if (distance > 12) {
			distance = 12;
		}

		eye_target.set(eye_origin.x + MathUtils.cosDeg(angle - 90)
				* distance, eye_origin.y + MathUtils.sinDeg(angle - 90)
				* distance);
		eye.lerp(eye_target, 0.1f);

		updateEyePosition();

	}

	public void moveEyesRandomly(float delta) {
		// Picks a new random target every 1.5 to 4 seconds (nextFloat × 2.5 + 1.5); between picks,
		// the eye keeps easing 5% of the way per call.
		if ((eyeT += delta) > eyeCD) {
			eyeT = 0;
			eyeCD = gen.nextFloat() * 2.5f + 1.5f;

			float degree = MathUtils.random(360);
			float distance = MathUtils.random(12);

			eye_target.set(eye_origin.x + MathUtils.cosDeg(degree)
					* distance, eye_origin.y + MathUtils.sinDeg(degree)
					* distance);

		}

		eye.lerp(eye_target, 0.05f);
		updateEyePosition();
	}

	@Override
	public void onEvent(String event) {
		if (event.equals("glad_special2")) {
			game.playSound(assets.glad_special2S, 1);
		} else if (event.equals("basket")) {
			if (game.room == game.arcade.basket) {
				game.arcade.basket.throwBall();
			}
		} else if (event.equals("glad_special3")) {
			game.playSound(assets.glad_special3S, 1);
		} else if (event.equals("glad_special1_0")) {
			game.playSound(assets.glad_special1_0S, 1);
		} else if (event.equals("glad_special1_1")) {
			game.playSound(assets.glad_special1_1S, 1);
		} else if (event.equals("neutral_poked0")) {
			game.playSound(assets.neutral_poked0S, 1);
		} else if (event.equals("neutral_poked1")) {
			game.playSound(assets.neutral_poked1S, 1);
		} else if (event.equals("neutral_special0")) {
			game.playSound(assets.neutral_special0S, 1);
		} else if (event.equals("neutral_special1")) {
			game.playSound(assets.neutral_special1S, 1);
		} else if (event.equals("sad_poked0")) {
			game.playSound(assets.sad_poked0S, 1);
		} else if (event.equals("sad_poked2")) {
			game.playSound(assets.sad_poked2S, 1);
		} else if (event.equals("sad_special0")) {
			game.playSound(assets.sad_special0S, 1);
		} else if (event.equals("sad_special3")) {
			game.playSound(assets.sad_special3S, 1);
		} else if (event.equals("glad_poked1")) {
			game.playSound(assets.glad_poked1S, 1);
		} else if (event.equals("glad_special0")) {
			game.playSound(assets.glad_special0S, 1);
		} else if (event.equals("sad_poked1")) {
			game.playSound(assets.sad_poked1S, 1);
		} else if (event.equals("glad_poked0")) {
			game.playSound(assets.glad_poked0S, 1);
		} else if (event.equals("glad_poked2")) {
			game.playSound(assets.glad_poked2S, 1);
		} else if (event.equals("neutral_poked2")) {
			game.playSound(assets.neutral_poked2S, 1);
		}
	}

	void poke() {
		// Pokes are ignored while the pet is chewing or already in a poke animation. Otherwise a
		// random poked0–poked2 plays once, idle is queued, and pokedT grants 1.5 seconds of fun
		// gain.
		if (!anim("food_chew")) {
			if (!animationType(pokeAnimations)) {
				String name = "poked" + MathUtils.random(0, 2);
				pokedT = 1.5f;

				setAnimation(name, false);
				queueIdle();
			}
		}
	}

	/**
	 * The animation is only stored here; draw starts it once the current animation completes.
	 */
	public void queueAnimation(String name, boolean loop) {
		queuedAnim = true;
		queuedAnimName = name;
		queuedAnimLoop = loop;
	}

	public void queueIdle() {
		queueAnimation("idle0", true);
	}

	public void resetClothes() {
		equipDefaultShirt();
		equipDefaultHat();
		equipDefaultGlasses();
		equipDefaultBeard();
		equipDefaultPupils();
		equipDefaultSkin();
	}

	public void saveData() {
		prefs.putInteger("shirt", shirt);
		prefs.putInteger("shirtColor", shirtColor);
		prefs.putInteger("hat", hat);
		prefs.putInteger("hatColor", hatColor);
		prefs.putInteger("glasses", glasses);
		prefs.putInteger("glassesColor", glassesColor);
		prefs.putInteger("beard", beard);
		prefs.putInteger("beardColor", beardColor);
		prefs.putInteger("skin", skin);
		prefs.putInteger("pupils", pupils);

		prefs.putFloat("moyDirtT", dirtT);
		for (int i = 0; i < 4; i++) {
			prefs.putFloat("moyDirtAlpha" + i, dirtAlpha[i]);
		}
	}

	public void setAnimation(String name, boolean loop) {
		setAnimation(name, 0, loop);
	}

	/**
	 * The final name is the mood prefix, then name, then an optional random suffix. For example,
	 * with mood GLAD, name "jump" and animations 4, the result is "glad_jump0" to "glad_jump3";
	 * with animations 0 the name has no suffix. Any queued animation is dropped.
	 */
	public void setAnimation(String name, int animations, boolean loop) {
		queuedAnim = false;
		spine.setAnimation(
				moodPrepend[mood] + "_" + name
						+ ((animations > 0) ? (MathUtils.random(animations - 1))
								: ("")), loop);
	}

	public void setIdle() {
		setAnimation("idle0", true);
	}

	public void setRotation(float degrees) {
		spine.setRotation(degrees, "rotation");
	}

	public void setShadowActive(boolean active) {
		// The attachment changes only when the requested state differs from the current one.
		if (active != shadowActive()) {
			spine.getSkel()
					.findSlot("shadow")
					.setAttachment(
							(active) ? (spine.getSkel().getAttachment("shadow",
									"shadow")) : (null));
		}
	}

	public void setSize(float size) {
		spine.setSize(size);
	}

	public boolean shadowActive() {
		return spine.getSkel().findSlot("shadow").getAttachment() != null;
	}

	public void update(float delta) {
		// cleanSpot, eyesLookAt and updatePoked read this stored value rather than taking a
		// parameter.
		this.delta = delta;

		updateDirt();
		updatePoked();
		eyesFollowPoint(game.x, game.y);

		// update moy
		if ((specialT -= delta) < 0) {
			// Specials start only from idle. If the pet is not idling, specialT stays negative and
			// the check repeats each frame; otherwise a special0–special4 plays, idle follows, and
			// the next one waits 25–35 seconds.
			if (animationType(idleAnimations)) {
				specialT = MathUtils.random(25f, 35f);
				setAnimation("special" + MathUtils.random(0, 4), false);
				queueIdle();
			}
		}
		if (main.justTouched && bounds.contains(main.x, main.y)) {

			poke();
		}
	}

	public void updateDirt() {
		// one new dirt spot per eight hours (28800 seconds)
		if (dirtT >= 28800f) {
			// For example, dirtT 60000 gives floor(2.08) = 2 spots. Slots are picked at random, so
			// the same one can be hit twice, and the remainder is discarded when dirtT is reset.
			int newDirt = MathUtils.floor(dirtT / 28800f);
			for (int i = 0; i < newDirt; i++) {
				dirtAlpha[MathUtils.random(3)] = 1f;
			}
			updateDirtVisuals();
			dirtT = 0;
		}
	}

	public void updateEyePosition() {
		// Both pupils share one eye offset, and the right bone is shifted by -100 in y.
		pupilLeftBone.setX(eye.x);
		pupilLeftBone.setY(eye.y);
		pupilRightBone.setX(eye.x);
		pupilRightBone.setY(eye.y - 100);

	}

	void updatePoked() {
		// Adds 0.005 FUN each frame while pokedT is positive, so the total gain depends on the
		// frame rate.
		if (pokedT > 0) {
			pokedT -= delta;

			game.stats.modifyStat(Stats.FUN, 0.005f);
		}
	}

	public Moy(Game game) {
		super(game);
		spine = new SpineObject(game, assets.moyD, "glad_idle0", 0, "skin0");
		spine.setListener(this);

		// The pupil bones must be found before the eye origin is read and before loadData; the
		// starting bone pose becomes the center for all eye movements.
		pupilLeftBone = spine.getSkel().findBone("Pupil_Left");
		pupilRightBone = spine.getSkel().findBone("Pupil_Right");

		eye_origin.x = eye_target.y = eye.x = pupilLeftBone.getX();
		eye_origin.y = eye_target.y = eye.y = pupilLeftBone.getY();

		loadData();

	}
}

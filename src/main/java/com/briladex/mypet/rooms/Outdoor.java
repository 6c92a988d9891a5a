/*
 * Runs the outdoor room, where the pet walks, jumps, climbs a ladder, rides down a slide and a
 * skateboard, bounces on a trampoline and knocks balls toward a hoop. Each frame, update reads
 * touch and key state, steps the balls, the camera and the eye tracking, and then either slides or
 * handles input and gravity, followed by the skateboard. The inner input adapter only records
 * which pointer holds each on-screen button (-1 for none), and handleInput reads those fields. The
 * constructor reads the saved item choices, load then builds textures from them and installs the
 * adapter, and dispose releases those textures. draw paints the world through the follow camera
 * and then the buttons in fixed 800x480 screen space.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.briladex.mypet.Game;
import com.briladex.mypet.Moy;
import com.briladex.mypet.handlers.CamHandler;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.ObjectShaker;

import java.util.ArrayList;

public class Outdoor extends RoomHandler {
	/**
	 * Current alpha of each on-screen button, indexed by B_LEFT to B_DOWN; updateButtonAlpha eases
	 * it toward the matching buttonTarAlpha entry.
	 */
	public float[] buttonAlpha;
	public float[] buttonTarAlpha;
	public static int B_DOWN = 3, B_LEFT = 0, B_RIGHT = 1, B_UP = 2;
	public static float GRAVITY, GROUND, SLIDE_TOP;
	/**
	 * Horizontal world bounds shared by Moy, the balls and the camera limits; the six 480-wide
	 * background tiles drawn from -1200 span exactly 2880, which is MAX_LIM - MIN_LIM.
	 */
	static int MAX_LIM = 1680, MIN_LIM = -1200;
	static String savePrep = "outdoor";
	/**
	 * Pixel size of each roof, wall and decoration variant, indexed by the saved choice, so a
	 * saved index must stay within each table's length.
	 */
	static int[] ROOF_WIDTH = {506, 505, 536, 499, 502};
	static int[] ROOF_HEIGHT = {94, 74, 119, 136, 45};
	static int[] WALL_WIDTH = {455, 461, 479, 477, 469};
	static int[] WALL_HEIGHT = {230, 234, 248, 243, 234};
	static int[] DECORATION_WIDTH = {266, 179, 193, 408, 236, 162, 249, 276, 273};
	static int[] DECORATION_HEIGHT = {136, 282, 292, 334, 272, 125, 280, 390, 259};
	/**
	 * Jumps since the last landing; jump allows a second one in mid-air, and the trampoline sets
	 * it to 2 so no air jump follows a bounce.
	 */
	int timesJumped;
	float basketGoalX, basketGoalY, delta, playerDeltaX, playerDeltaY, absDeltaX,
	absDeltaY, lastMovedT, secDeltaX,
	secAcc, prevSecX, jumpAlphaResetT, skateVel, prevSkelX, prevSkelY;
	public int roof, wall, door, window, decRight, decLeft, ball;

	Circle exitCirc, shopCirc, basketGoalLeft, basketGoalRight;
	
	public Circle leftCirc, rightCirc, upCirc, downCirc;
	
	/**
	 * Touch pointer currently holding each movement button, or -1 when none holds it.
	 */
	int leftPointer, rightPointer, upPointer, downPointer;
	float x, y, speed, velocityY, tween, slideAngle;
	OrthographicCamera cam;
	boolean isTouched, justTouched, onGround, onLadder, sliding, skateboardAllowed, 
	onSkateboard;
	
	ShapeRenderer debug;
	Moy moy;
	Rectangle moyBounds, trampolineRect, basketGoalBottom, skateRect;
	Texture decorationT, backgroundT, roofT, wallT, slideT;
	float moyScale;
	TextureRegion backgroundR, roofR, wallR, slideR, decorationR;
	ArrayList<Ball> balls;
	Vector3 mouse;
	ObjectShaker hoopShaker;
	CamHandler camHandler;
	
	public Outdoor(Game game) {
		super(game);
		buttonAlpha = new float[4];
		buttonTarAlpha = new float[4];
		basketGoalX = -677;
		basketGoalY = 392;
		exitCirc = new Circle(752, 383, 40);
		shopCirc = new Circle(42, 383, 40);
		// Moy's hitbox, with its bottom edge at the ground height 170; the scaling below makes it
		// 60 by 68.
		moyBounds = new Rectangle(0, 170, 75, 85);
		trampolineRect = new Rectangle(560, 257, 265, 27);
		leftCirc = new Circle();
		rightCirc = new Circle();
		upCirc = new Circle();
		downCirc = new Circle();
		basketGoalLeft = new Circle(basketGoalX, basketGoalY, 5);
		basketGoalRight = new Circle(basketGoalX + 70, basketGoalY, 5);
		basketGoalBottom = new Rectangle(basketGoalLeft.x + 8, basketGoalY - 15, 47, 10);
		skateRect = new Rectangle(0, 212, 150, 22);
		balls = new ArrayList<Ball>();
		mouse = new Vector3();
		
		// atan2(-208, -397) is about -152.4 degrees, so adding 360 gives roughly 207.6, a
		// direction pointing down and to the left along the slide.
		slideAngle = MathUtils.atan2(-208, -397) * MathUtils.radiansToDegrees + 360;
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		
		balls.add(new Ball(100, 500));
		balls.add(new Ball(-200, 300));
		balls.add(new Ball(-644, 300));
		balls.add(new Ball(700, 300));
		
		debug = new ShapeRenderer();
		hoopShaker = new ObjectShaker();
		
		moyScale = 0.8f;

		moyBounds.width *= moyScale;
		moyBounds.height *= moyScale;
		// Left and right buttons sit 150 apart at the bottom-left, and down and up likewise at the
		// bottom-right; all have radius 70 in 800x480 screen units.
		leftCirc.set(55, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		upCirc.set(740, 50, 70);
		downCirc.set(upCirc.x - 150, 50, 70);
		
		camHandler = new CamHandler(cam, true);
		camHandler.setScreenLimits(MIN_LIM, MAX_LIM, 0, 800);
		// Must run before load, because loadTextures picks texture files by these saved indices.
		loadData();
	}
	
	/**
	 * Right takes priority over left. Off the ladder on touch devices, jump clears upPointer, so a
	 * held finger yields one jump per tap rather than one per frame.
	 */
	private void handleInput() {
		boolean isWalking = false;
		
		if(Gdx.app.getType() != ApplicationType.Desktop) {
			if(rightPointer > -1) {
				moveRight();
				isWalking = true;
			}
			else if(leftPointer > -1) {
				moveLeft();
				isWalking = true;
			}
			
			if(upPointer > -1) {
				if(onLadder) {
					velocityY = 0;
					moveUp();
					isWalking = true;
				}
				else
					jump();
			}
			else if(downPointer > -1) {
				if(onLadder) {
					// 170 is the ground height, so climbing down stops there.
					if(moyBounds.y > 170) {
						moveDown();
						isWalking = true;
					}
				}
			}
		}
		else {
			if(Gdx.input.isKeyPressed(Keys.RIGHT)) {
				moveRight();
				isWalking = true;
			}
			else if(Gdx.input.isKeyPressed(Keys.LEFT)) {
				moveLeft();
				isWalking = true;
			}
			
			if(onLadder) {
				velocityY = 0;
				if(Gdx.input.isKeyPressed(Keys.UP)) {
					moveUp();
					isWalking = true;
				}
				else if(Gdx.input.isKeyPressed(Keys.DOWN)){
					if(moyBounds.y > 170) {
						moveDown();
						isWalking = true;
					}
				}
			}
			else {
				if(Gdx.input.isKeyJustPressed(Keys.SPACE)) {
					jump();
				}
			}
		}
		
		// Falls back to idle unless a jump or idle animation is already playing.
		if(!isWalking) {
			if(!moy.animationType(Moy.jumpingAnimations) && !moy.animationType(Moy.idleAnimations))
				moy.setIdle();
		}
	}
	
	private void leave() {
		// Detaches the adapter so button touches stop registering during the room transition.
		Gdx.input.setInputProcessor(null);
		g.roomTransition.start(Game.ROOM_TO_GAME);
	}
	
	private void loadData() {
		// libGDX Preferences return 0 for a missing key, so a fresh save starts with variant 0 of
		// every item.
		roof = prefs.getInteger("outdoorRoof");
		wall = prefs.getInteger("outdoorWall");
		door = prefs.getInteger("outdoorDoor");
		window = prefs.getInteger("outdoorWindow");
		decRight = prefs.getInteger("outdoorDecRight");
		decLeft = prefs.getInteger("outdoorDecLeft");
		ball = prefs.getInteger("outdoorBall");
	}
	
	private void moveDown() {
		moy.setAnimation("walk", 0, true);
		// At speed 260 and 1/60 s per frame this moves about 4.3 units per frame, or 3.25 when
		// mood is 0.
		moyBounds.y -= speed * delta * (g.moy.mood == 0 ? 0.75f : 1);

		
		if(moyBounds.y < 170) {
			onGround = true;
			moyBounds.y = 170;
		}
	}
	
	private void moveEyes() {
		// Works from the skeleton's movement since the previous frame. These deltas are shared:
		// updateSkateboard reads them this frame, and Ball.update reads them on the next frame,
		// because the balls update before this call.
		float angle = MathUtils.atan2(moy.spine.getY() - prevSkelY, moy.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
		playerDeltaX = moy.spine.getX() - prevSkelX;
		playerDeltaY = moy.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);

		// For one second after the last move or jump the eyes look along the motion, with a
		// strength of 3.2 times the distance moved; after that they wander.
		if(lastMovedT < 1)
			moy.moveEyes(angle, (float) Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 3.2f);
		else
			moy.moveEyesRandomly(delta);
		
		prevSkelX = moy.spine.getX();
		prevSkelY = moy.spine.getY();
	}
	
	private void moveUp() {
		moy.setAnimation("walk", 0, true);
		// Climbing at 391 clamps Moy there and sets sliding, which makes update call slide in
		// place of handleInput and move.
		moyBounds.y += speed * delta * (g.moy.mood == 0 ? 0.75f : 1);

		// Reaching the top of the ladder starts the slide
		if(moyBounds.y > 391 && !sliding) {
			sliding = true;
			g.playSound(a.slideS, 1);
			moyBounds.y = 391;
			moy.setIdle();
		}
	}
	
	private void slide() {
		// Travels at twice walking speed along slideAngle, so 520 units per second at speed 260,
		// until it reaches the ground at 170.
		moyBounds.x += delta * speed * 2 * MathUtils.cosDeg(slideAngle);
		moyBounds.y += delta * speed * 2 * MathUtils.sinDeg(slideAngle);
		if(moyBounds.y < 170) {
			moyBounds.y = 170;
			onGround = true;
			sliding = false;
		}		
	}
	
	private void updateSkateboard() {
		// Every 0.3 s samples how far the skeleton moved, clamped to ±265, as a fallback push
		// speed for a slow boarding.
		secAcc += delta;
		if(secAcc > 0.3f) {
			secAcc = 0;
			secDeltaX = MathUtils.clamp(moy.spine.getX() - prevSecX, -265, 265);
			prevSecX = moy.spine.getX();
		}
		skateVel *= 0.994f ;
		skateRect.x += skateVel * delta;
		
		// Boarding needs Moy to be falling, with feet in the 14 units above the board's y,
		// boarding allowed, and no ride already in progress.
		if(!onSkateboard && Intersector.overlaps(moyBounds, skateRect) && 
				moyBounds.y <= skateRect.y + 14 &&
				moyBounds.y > skateRect.y &&
				velocityY < 0 &&
				skateboardAllowed) {
			onSkateboard = true;
			onGround = true;
			
			// A per-frame move beyond ±1 is scaled by 60 into units per second (moving 3 gives
			// 180); otherwise the sampled 0.3-second displacement is used.
			skateVel = playerDeltaX > 1 || !(playerDeltaX >= -1) ? playerDeltaX * 60 : secDeltaX;
			timesJumped = 0;
			if(moyBounds.y < skateRect.y + 14) {
				moyBounds.y = skateRect.y + 14;
			}
		}
		
		// While riding, move skips gravity, so Moy keeps the board's height and only takes its
		// horizontal speed.
		if(onSkateboard) {
			moyBounds.x += skateVel * delta;
			
			// Leaving the board's bounds blocks re-boarding until move lands Moy on the ground or
			// jump runs again.
			if(!Intersector.overlaps(moyBounds, skateRect)) {
				onSkateboard = false;
				onGround = false;
				skateboardAllowed = false;
				velocityY = 0;
			}
		}
		
		// The board bounces off both travel limits with its speed reversed and no loss.
		if(skateRect.x < -1202) {
			skateRect.x = -1202;
			skateVel *= -1;
		}
		
		if(skateRect.x > 390) {
			skateRect.x = 390;
			skateVel *= -1;
		}
	}
	
	@Override
	public void dispose() {
		// Releases only the textures that loadTextures creates.
		Gdx.input.setInputProcessor(null);
		backgroundT.dispose();
		roofT.dispose();
		wallT.dispose();
		decorationT.dispose();
		slideT.dispose();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();
		// Blending is turned off for the opaque background tiles and turned back on before the
		// sprites.
		b.disableBlending();
		b.draw(backgroundR, -1200, 0);
		b.draw(backgroundR, -720, 0);
		b.draw(backgroundR, -240, 0);
		b.draw(backgroundR, 240, 0);
		b.draw(backgroundR, 720, 0);
		b.draw(backgroundR, 1200, 0);
		
		b.enableBlending();
		// The slide is drawn before Moy normally, and after Moy while sliding.
		if(!sliding)
			b.draw(slideR, 980, 164);
		b.draw(decorationR, 280, 260);
		b.draw(wallR, -260, 240);
		// The roof is centred over the wall and sunk 30% of its height into the wall's top; with
		// variant 0 of each, y is 230 + 240 - 28.2 = 441.8.
		b.draw(roofR, -260 + a.w(wallR) / 2 - a.w(roofR) / 2, WALL_HEIGHT[wall] + 240 - ROOF_HEIGHT[roof] * 0.3f);

		TextureRegion window = a.windowR[this.window];
		b.draw(window, 68 - a.w(window) / 2, 360 - a.h(window) / 2);
		b.draw(a.doorR[door], -180, 240);
		
		TextureRegion decLeftRegion = a.outdoorDecSmallR[decLeft];
		b.draw(decLeftRegion, -420 - a.w(decLeftRegion) / 2, 260);

		TextureRegion r = a.trampolineR;
		b.draw(r, trampolineRect.x - 30, trampolineRect.y - 65, a.w(r), a.h(r));
		
		b.draw(a.basketPoleR, basketGoalX - 38, basketGoalY - 180);
		b.draw(a.basketBoardR, basketGoalX - 34, basketGoalY - 9);
		r = a.skateboardR;
		b.draw(r, skateRect.x, skateRect.y);
		// Each wheel's rotation is ten times the board's speed.
		g.main.drawTexture(a.skateboardWheelR, skateRect.x + 33, skateRect.y - 5, false, false, 1, skateVel * 10);
		g.main.drawTexture(a.skateboardWheelR, skateRect.x + 118, skateRect.y - 5, false, false, 1, skateVel * 10);
		// Moy is drawn from the bottom centre of its hitbox; the animation runs at 75% while
		// walking with mood 0, matching the slower movement.
		g.moy.draw((moyBounds.x + moyBounds.width / 2), (moyBounds.y), (g.moy.mood == 0 
				&& g.moy.anim("walk") ? 0.75f : 1) * delta);
		
		// While sliding Moy is drawn behind the slide
		if(sliding)
			b.draw(slideR, 980, 164);

		for(Ball ball : balls) {
			ball.draw();
		}
		// Net and hoop come after the balls, so a ball passes behind the front of the rim; both
		// follow the shaker offset.
		b.draw(a.basketNetR, basketGoalX - 2 + hoopShaker.x, basketGoalY - 44 + hoopShaker.y);
		b.draw(a.basketHoopR, basketGoalX - 9 + hoopShaker.x, basketGoalY - 6 + hoopShaker.y);
		b.end();
		
		// Switches to fixed 800x480 screen space for the buttons, matching the coordinates used by
		// the touch and tap checks.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		
		r = a.button_exitR;
		b.draw(r, exitCirc.x - a.w(r) / 2 + tween, exitCirc.y - a.h(r) / 2);

		r = a.button_shopR;
		b.draw(r, shopCirc.x - a.w(r) / 2, shopCirc.y - a.h(r) / 2);
		
		// Each arrow takes its own alpha, and the colour is reset to opaque white before the batch
		// ends.
		b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
		r = a.moveLeftR;
		b.draw(r, leftCirc.x - a.w(r) / 2, leftCirc.y - a.h(r) / 2);

		b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
		r = a.moveRightR;
		b.draw(r, rightCirc.x - a.w(r) / 2, rightCirc.y - a.h(r) / 2);

		b.setColor(1, 1, 1, buttonAlpha[B_UP]);
		r = a.moveUpR;
		b.draw(r, upCirc.x - a.w(r) / 2, upCirc.y - a.h(r) / 2);
		
		b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
		r = a.moveDownR;
		b.draw(r, downCirc.x - a.w(r) / 2, downCirc.y - a.h(r) / 2);
		
		b.setColor(1, 1, 1, 1);
		b.end();
	}
	
	/**
	 * Fills translucent shapes over the hitboxes; Ball.debug draws into this same begin/end block,
	 * so it may only be called from here.
	 */
	public void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeType.Filled);
		debug.rect(moyBounds.x, moyBounds.y, moyBounds.width, moyBounds.height);
		debug.rect(trampolineRect.x, trampolineRect.y, trampolineRect.width, trampolineRect.height);
		debug.rect(skateRect.x, skateRect.y, skateRect.width, skateRect.height);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.8f);
		debug.circle(basketGoalLeft.x, basketGoalLeft.y, basketGoalLeft.radius);
		debug.circle(basketGoalRight.x, basketGoalRight.y, basketGoalRight.radius);
		
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.8f);
		debug.rect(basketGoalBottom.x, basketGoalBottom.y, basketGoalBottom.width, basketGoalBottom.height);
		
		for(Ball ball : balls) {
			ball.debug();
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Only records pointer ownership; movement itself happens in handleInput during update.
	 */
	InputAdapter inputHandler = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// Screen coordinates scaled to the 800x480 virtual screen
			float
			x = screenX * 800 / Gdx.graphics.getWidth(),
			y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			
			if(leftCirc.contains(x, y)) {
				leftPointer = pointer;
			}
			if(rightCirc.contains(x, y)) {
				rightPointer = pointer;
			}
			if(upCirc.contains(x, y)) {
				upPointer = pointer;
			}
			if(downCirc.contains(x, y)) {
				downPointer = pointer;
			}
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			float
			x = screenX * 800 / Gdx.graphics.getWidth(),
			y = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();
			
			// A finger sliding from one button onto its opposite switches the direction
			if(pointer == rightPointer) {
				if(leftCirc.contains(x, y)) {
					leftPointer = pointer;
					rightPointer = -1;
				}
			}
			else if(pointer == leftPointer) {
				if(rightCirc.contains(x, y)) {
					rightPointer = pointer;
					leftPointer = -1;
				}
			}
			
			if(pointer == upPointer) {
				if(downCirc.contains(x, y)) {
					downPointer = pointer;
					upPointer = -1;
				}
			}
			
			else if(pointer == downPointer) {
				if(upCirc.contains(x, y)) {
					upPointer = pointer;
					downPointer = -1;
				}
			}
			
			return true;
		}
		
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if(leftPointer == pointer)
				leftPointer = -1;
			if(rightPointer == pointer)
				rightPointer = -1;
			if(upPointer == pointer)
				upPointer = -1;
			if(downPointer == pointer)
				downPointer = -1;
			
			return true;
		}
	};
	
	/**
	 * A basketball with its own position, velocity and spin; it uses the room's delta, hitboxes,
	 * hoop shaker and chosen ball skin.
	 */
	class Ball {
		Circle ballBounds;
		/**
		 * bouncedLeftT and bouncedRightT are rim cooldowns of 0.15 s that stop one contact
		 * registering on consecutive frames; playSoundCD spaces kick sounds 0.3 s apart.
		 */
		float rot, rotSpd, velY, velX, playSoundCD, bouncedLeftT, bouncedRightT;
		boolean scored, ableToScore;
		int ID;
		
		Ball(float startX, float startY) {
			ballBounds = new Circle();
			ballBounds.set(startX, startY, 21);
		}
		
		void debug() {
			debug.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
		}
		
		void draw() {
			// Rotated by rot degrees about the region's centre, using the saved ball variant.
			b.draw(a.basketBallR[ball], ballBounds.x - a.w(a.basketBallR[ball]) / 2, 
					ballBounds.y - a.h(a.basketBallR[ball]) / 2,
					a.w(a.basketBallR[ball]) / 2,
					a.h(a.basketBallR[ball]) / 2,
					a.w(a.basketBallR[ball]),
					a.h(a.basketBallR[ball]), 1, 1, rot);
		}
		
		void update() {
			rot += rotSpd * delta * 10;
			ballBounds.x += velX * delta;
			ballBounds.y += velY * delta;
			
			// 25 units per frame at 60 frames per second gives gravity of 1500 units per second
			// squared.
			velY -= delta * 60 * 25;
			
			// Side walls keep 80% of the horizontal speed and reverse half the spin.
			if(ballBounds.x > MAX_LIM - ballBounds.radius) {
				velX *= -0.8f;
				rotSpd *= -0.5f;
				ballBounds.x = MAX_LIM - ballBounds.radius;
			}
			if(ballBounds.x < MIN_LIM + ballBounds.radius) {
				velX *= -0.8f;
				rotSpd *= -0.5f;
				ballBounds.x = MIN_LIM + ballBounds.radius;
			}
			
			// The floor is 170 plus the 21 radius. A hard landing below -400 keeps 70% of its
			// speed as an upward bounce and a softer one keeps 50%; a result under 80 stops the
			// bounce, so -300 bounces at 150 while -100 gives 50 and settles.
			if(ballBounds.y < 170 + ballBounds.radius) {
				velY *= velY < -400 ? -0.7f : -0.5f;
				velX *= 0.7f;
				ballBounds.y = 170 + ballBounds.radius;
				// Spin follows the horizontal speed, so the ball appears to roll.
				rotSpd = -velX * 0.2f;
				
				if(velY < 80) {
					velY = 0;
				}
			}
			
			bouncedLeftT -= delta;
			if(Intersector.overlaps(ballBounds, basketGoalLeft) && bouncedLeftT < 0) {
				bouncedLeftT = 0.15f;
				hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
				// A slow falling ball is pushed 120 sideways so it comes off the rim; a velX of
				// exactly 0 goes to -120.
				if(Math.abs(velX) < 120 && velY < 0)
					velX += velX > 0 ? 120 : -120;
				
				// Moving right into the left rim: passing its centre keeps 30% of the speed
				// forward, otherwise the ball bounces back at 60%.
				if(velX > 0) {
					velX *= ballBounds.x > basketGoalLeft.x ? 0.3f : -0.6f;
				}
				else {
					velX *= ballBounds.x > basketGoalLeft.x ? -0.3f : 0.6f;
				}
				velY *= -0.3f;
			}
			
			bouncedRightT -= delta;
			if(Intersector.overlaps(ballBounds, basketGoalRight) && bouncedRightT < 0) {
				bouncedRightT = 0.15f;
				hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
				if(Math.abs(velX) < 120 && velY < 0)
					velX += velX > 0 ? 120 : -120;
				
				// Mirrors the left rim's rule for the right rim.
				if(velX < 0) {
					velX *= ballBounds.x > basketGoalRight.x ? -0.6f : 0.3f;
				}
				else {
					velX *= ballBounds.x > basketGoalRight.x ? 0.6f : -0.3f;
				}
				velY *= -0.3f;
			}
			
			// Reads the scored value left by the previous frame's assignment below, so a score
			// needs an earlier frame where the ball was above 398 after a kick.
			if(Intersector.overlaps(ballBounds, basketGoalBottom) && !scored) {
				scored = true;
				ableToScore = false;
				g.playSound(a.coinS, 0.5f);
				g.playSound(a.basketball_netS, 1);
			}
			
			// A new score is possible only once the ball is back above the hoop after being hit
			scored = !(ballBounds.y > 398 && ableToScore);
			
			if(Intersector.overlaps(ballBounds, moyBounds)) {
				// A hit above Moy's mid-height counts as a top hit, and one left of its centre
				// sends the ball left.
				boolean collidedTop = ballBounds.y > moyBounds.y + moyBounds.height / 2;
				boolean collidedLeft = ballBounds.x < moyBounds.x + moyBounds.width / 2;

				float maxSpeedX = 300 + MathUtils.random(50);
				float distX = Math.abs(ballBounds.x - (moyBounds.x + moyBounds.width / 2));
				// Speed grows with distance from Moy's centre and with Moy's own motion. For
				// example, 30 units off-centre on a 60-wide box while standing still gives 300 ×
				// 0.5 × 0.3 = 45 sideways.
				float speedPercentageX = distX / moyBounds.width;
				float maxSpeedY = 550 + MathUtils.random(100);
				float speedPercentageY = absDeltaX > 0 ? Math.max(0.8f, absDeltaY / 5.4f) : Math.max(0.4f, absDeltaY / 5.4f);
				float speedX = maxSpeedX * speedPercentageX * Math.max(0.3f, absDeltaX / 4.4f), speedY2 = maxSpeedY * speedPercentageY;
				
				// Near the world edges the ball is kicked back with a fixed speed
				if(collidedLeft && moyBounds.x < -1100) {
					speedX = 200 + MathUtils.random(50);
					speedY2 = 500 + MathUtils.random(100);
				}
				else if(!collidedLeft) {
					if(moyBounds.x + moyBounds.width > 1580) {
						speedX = 200 + MathUtils.random(50);
						speedY2 = 500 + MathUtils.random(100);
					}
				}
				
				// Kicking arms scoring for the next pass above the hoop.
				ableToScore = true;
				if(collidedTop) {
					velX = collidedLeft ? -speedX : speedX;
					velY = speedY2;
				}
				else {
					velX = collidedLeft ? -speedX : speedX;
					// Side hits keep only 70% of the upward speed.
					velY = speedY2 * 0.7f;
				}

				if(playSoundCD < 0) {
					// random(2) picks a clip index from 0 to 2 inclusive.
					g.playSound(a.basketS[MathUtils.random(2)], 1);
					playSoundCD = 0.3f;
				}
				rotSpd = -velX * 0.2f;
			}
			
			playSoundCD -= delta;
		}
	}
	
	@Override
	public void load() {
		// Registers this room, shrinks the pet to 0.8 × 0.45 = 0.36 and sets the pointers to -1
		// before input starts, then centres the camera on Moy at height 300.
		moy = g.moy;
		g.main.setOrientation(false);
		g.room = this;
		g.moy.setIdle();
		g.moy.setSize(moyScale * 0.45f);

		loadTextures();
        rightPointer = leftPointer = upPointer = downPointer = -1;
		Gdx.input.setInputProcessor(inputHandler);
		camHandler.setValues(moyBounds.x + moyBounds.width / 2, 300, 1);
		camHandler.update();
		communicator.loadInterstitial();
	}
	
	void loadDecoration(int ID) {
		// The file and the region size both come from ID, so ID must be a valid index into the
		// decoration tables; loadRoof and loadWall follow the same rule.
		decorationT = new Texture("outdoor/decoration/decoration" + ID + ".png");
		decorationT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		decorationR = new TextureRegion(decorationT, 0, 0, DECORATION_WIDTH[ID], DECORATION_HEIGHT[ID]);
	}
	
	void loadRoof(int ID) {
		roofT = new Texture("outdoor/roof/roof" + ID + ".png");
		roofT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		roofR = new TextureRegion(roofT, 0, 0, ROOF_WIDTH[ID], ROOF_HEIGHT[ID]);
	}
	
	void loadTextures() {
		backgroundT = new Texture("outdoor/outdoor.png");
		// Each tile is 480 wide, which is the step draw uses when tiling it.
		backgroundR = new TextureRegion(backgroundT, 0, 0, 480, 800);

		slideT = new Texture(Gdx.files.internal("outdoor/slide.png"));
		slideT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		slideR = new TextureRegion(slideT, 0, 0, 512, 256);

		loadRoof(roof);
		loadWall(wall);
		// Only the right decoration gets its own texture; the left one is drawn from a shared
		// region.
		loadDecoration(decRight);
	}
	
	void loadWall(int ID) {
		wallT = new Texture("outdoor/wall/wall" + ID + ".png");
		wallT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		wallR = new TextureRegion(wallT, 0, 0, WALL_WIDTH[ID], WALL_HEIGHT[ID]);
	}
	
	void move() {
		// Gravity applies only in free movement, builds 1500 units per second squared, and stops
		// adding once the speed falls below -700.
		if(!sliding && !onLadder && !onSkateboard) {
			speed = 260;
			if(velocityY > -700)
				velocityY -= delta * 60 * 25;
			
			moyBounds.y += velocityY * delta;
			// Landing resets the jump count and allows boarding the skateboard again.
			if(moyBounds.y < 170) {
				moyBounds.y = 170;
				onGround = true;
				skateboardAllowed = true;
				timesJumped = 0;
			}
			
			// Landing on the trampoline bounces Moy up at a random speed
			if(Intersector.overlaps(moyBounds, trampolineRect)) {
				if(moyBounds.y > trampolineRect.y) {
					if(velocityY < 0) {
						// The int form of random returns 0 to 500 inclusive, so the bounce speed
						// lies between 500 and 1000.
						velocityY = MathUtils.random(500) + 500;
						moy.setAnimation("jump", Moy.ANIMS_JUMP, false);
						g.playSound(a.boingS[MathUtils.random(0, 3)], 0.3f);

						timesJumped = 2;
					}
				}
			}
		}
	}
	
	void moveLeft() {
		lastMovedT = 0;
		if(onGround) {
			moy.setAnimation("walk", 0, true);
		}
		// A mood of 0 slows walking to 75%.
		moyBounds.x -= speed * delta * (g.moy.mood == 0 ? 0.75f : 1);
		buttonTarAlpha[B_LEFT] = 0.8f;
		
		// The left clamp uses the box's left edge, while moveRight clamps the right edge using the
		// box's width, so the whole box stays within bounds.
		moyBounds.x = Math.max(moyBounds.x, MIN_LIM);
	}

	void moveRight() {
		lastMovedT = 0;
		if(onGround) {
			moy.setAnimation("walk", 0, true);
		}

		buttonTarAlpha[B_RIGHT] = 0.8f;
		moyBounds.x += speed * delta * (g.moy.mood == 0 ? 0.75f : 1);

		moyBounds.x = Math.min(moyBounds.x, MAX_LIM - moyBounds.width);
	}
	
	public void saveData() {
		prefs.putInteger("outdoorRoof", roof);
		prefs.putInteger("outdoorWall", wall);
		prefs.putInteger("outdoorDoor", door);
		prefs.putInteger("outdoorWindow", window);
		prefs.putInteger("outdoorDecRight", decRight);
		prefs.putInteger("outdoorDecLeft", decLeft);
		prefs.putInteger("outdoorBall", ball);
	}
	
	void setButtonAlpha(float alpha) {
		// Resets the target of every button except up, which updateButtonAlpha manages; down is
		// hidden at 0 when Moy is off the ladder.
		for(int i = 0; i < 4; i++) {
			if(!onLadder && i == B_DOWN)
				buttonTarAlpha[i] = 0.0f;
			else if(i != B_UP) {
				buttonTarAlpha[i] = alpha;
			}
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		x = g.main.xLand;
		y = g.main.yLand;		
		
		hoopShaker.update(delta);
		// Converts the tap to world coordinates for the log line below only; the hit checks later
		// use screen coordinates.
		mouse.set(x, 480 - y, 0);
		camHandler.getCam().unproject(mouse);
		
		if(justTouched)
			System.out.println("Screen: X: " + x + " Y: " + y + 
					"\n" + "World: X: " + mouse.x + " Y: " + mouse.y);
		
		lastMovedT += delta;
		setButtonAlpha(0.4f);

		updateButtonAlpha();
		// The shadow shows only when Moy stands at ground height.
		moy.setShadowActive(moyBounds.y <= 170);
		for(Ball ball : balls)
			ball.update();
		
		camHandler.update();
		// The camera aims higher, at 380, while Moy is above the trampoline's top within its
		// horizontal span.
		camHandler.setTarget(moyBounds.width / 2 + moyBounds.x, moyBounds.width + moyBounds.x > trampolineRect.x &&
				moyBounds.x < trampolineRect.x + trampolineRect.width && 
				moyBounds.y > trampolineRect.y ? 380 : 300, 1);
		
		moveEyes();
		
		// The ladder is worked out from the current x before input runs, so climbing uses this
		// frame's position.
		onLadder = moyBounds.x > 1378 && moyBounds.x < 1434;

		// Sliding replaces input and gravity until slide lands Moy on the ground.
		if(sliding) {
			slide();
		}
		else {	
			handleInput();
			move();
		}
		
		updateSkateboard();
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
			leave();
		}
		
		if(justTouched) {
			if(exitCirc.contains(x, y))
				leave();
			else if(shopCirc.contains(x, y)) {
				// Opens the shop on category 4 through a room transition.
				g.shop.setLoadCustomCategory(4);
				g.roomToLoad = g.shop;
				g.roomTransition.start(Game.ROOM_TO_ROOM);
			}
		}
	}
	
	public void updateButtonAlpha() {
		// After a jump lights the up button, its target falls back to 0.4 once the 0.15 s timer
		// runs out.
		if(jumpAlphaResetT <= 0) {
			buttonTarAlpha[B_UP] = 0.4f;
		}
		else {
			jumpAlphaResetT -= delta;
		}
		
		for(int i = 0; i < 4; i++) {
			if(buttonAlpha[i] < buttonTarAlpha[i]) {
				// Left and right fade at 1.5 alpha per second and up and down at 3, clamped so
				// they never overshoot; going from 0.4 to 0.8 at 3 per second takes about 0.13 s.
				buttonAlpha[i] += i != B_UP && i != B_DOWN ? delta * 1.5f : delta * 1.5f * 2;
				
				if(buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}
			else if(buttonAlpha[i] > buttonTarAlpha[i]) {
				buttonAlpha[i] -= i != B_UP && i != B_DOWN ? delta * 1.5f : delta * 1.5f * 2;
				
				if(buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}			
		}
	}
	
	void jump() {
		// At most two jumps between landings; each launches at 550 upward, leaves the skateboard
		// and allows boarding it again.
		if(timesJumped < 2) {
			lastMovedT = 0;
			buttonTarAlpha[B_UP] = 0.8f;
			jumpAlphaResetT = 0.15f;
			
			moy.setAnimation("jump", Moy.ANIMS_JUMP, false);
			upPointer = -1;
			onGround = false;
			onSkateboard = false;
			skateboardAllowed = true;
			velocityY = 550;
			timesJumped++;
		}
	}
}

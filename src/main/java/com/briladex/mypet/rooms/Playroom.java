/*
 * Runs a side-scrolling playroom. In it Moy walks, double-jumps, bounces on a trampoline, kicks
 * two balls and skips a rope swung by copters, while the player's evolved pets wobble or roam
 * behind. Each frame update() copies the touch state and advances pets, rope, balls and the
 * friend's clone, then moves the camera and applies Moy's input and physics through move(). draw()
 * renders the world through the scrolling camera, then the buttons in fixed 800×480 screen space.
 * moyBounds is the central shared state: balls collide with it, the rope checks it to count or
 * block skips, and the camera follows it. In multiplayer, local events go out through
 * sendMessageToFriend as int arrays whose first element is a code, and messageFromPvP dispatches
 * incoming codes to MoyClone and the mirrored balls.
 */
package com.briladex.mypet.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.briladex.mypet.Game;
import com.briladex.mypet.Moy;
import com.briladex.mypet.handlers.CamHandler;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.misc.Colors;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;
import com.briladex.mypet.utils.shop.Colored;

import java.util.ArrayList;
import java.util.Comparator;

public class Playroom extends RoomHandler {
	
	/**
	 * World x-range. Pets stay 100 inside it and balls bounce off it. Moy and the clone are
	 * clamped so their whole box stays inside, and the camera is limited to it.
	 */
	static final int MIN_LIM = -960, MAX_LIM = 960;
	
	/**
	 * Decorative pet at a random spot. Its tween value drives a wobbling rotation for levels 0–1,
	 * and a squash/stretch plus walking speed for level 2 and above.
	 */
	class Pet {
		float posX, posY;
		public int level;
		float angle, angleT;
		
		Tweenable tween;
		
		float width, height;
		/**
		 * Pets roam between -860 and 860, which is 100 units inside the world edges.
		 */
		float minX = MIN_LIM + 100, maxX = MAX_LIM - 100;
		
		Pet(int level) {
			this.level = level;
			// Size comes from the pet region for this level. petR must therefore be filled by
			// loadTextures before any Pet is built, and level must be 0–14.
			width = petR[level].getRegionWidth();
			height = petR[level].getRegionHeight();
			
			posX = MathUtils.random(minX, maxX);
			// The random y also sets drawing order, because load() sorts pets by it.
			posY = MathUtils.random(42f, 115f);
			
			tween = new Tweenable();
			
			setAnimation();
		}
		
		
		void draw() {
			if (level < 2) {
				// Rotation about the bottom centre: tween value t maps to t*30-15 degrees. For
				// example, 0 gives -15° and 1 gives +15°.
				b.draw(petR[level], posX - width / 2, posY, width / 2, 0, width, height, 1, 1, tween.getX() * 30f - 15);
			} else {
				// Squash and stretch about the bottom centre. At tween 0 the scale is 1.0 wide and
				// 0.7 high; at 1.0 it is 0.8 wide and 1.1 high, so the pet narrows as it
				// stretches.
				b.draw(petR[level], posX - width / 2, posY, width / 2, 0, width, height, (1 - tween.getX()) * 0.2f + 0.8f, 0.4f * tween.getX() + 0.7f, 0);
			}
		}
		
		private void move() {
			// Move horizontally by doing cos(angle)
			float speedX = 0.8f - tween.getX();
			if (speedX < 0) speedX = 0;
			// Scaled by delta*60, so speedX is units per 60 fps frame. angle is only ever 0 or
			// 180, so cosDeg gives +1 (right) or -1 (left).
			posX += delta * 60f * speedX * MathUtils.cosDeg(angle);
			
			// Check boundaries and adjust angle accordingly
			if (posX >= maxX) angle = 180; else if (posX <= minX) angle = 0;
			
			// Limit
			posX = MathUtils.clamp(posX, minX, maxX);
			
			// Update the angle timer
			if ((angleT -= delta) < 0) {
				// Every 5 to 12 seconds a direction is drawn at random, which may repeat the
				// current one.
				angleT = MathUtils.random(5f, 12f);
				angle = MathUtils.randomBoolean() ? 0 : 180;
			}
		}
		
		/**
		 * Loads a new random animation for the pet
		 */
		void setAnimation() {
			// Any running tween on this target is killed first, so repeated calls never stack two
			// endless yoyo tweens on the same value.
			if (level < 2) {
				// Just one wiggly animation for all pets
				m.tweenManager.killTarget(tween);
				tween.setX(0);
				// The yoyo repeats forever (-1) with no delay between cycles. Each pet gets its
				// own random duration of 0.6–2.4 s, peak of 0.3–1.2 and one of two easings, so
				// pets wobble out of step.
				Tween.to(tween, 0, MathUtils.random(0.6f, 2.4f)).
				target(MathUtils.random(0.3f, 1.2f)).repeatYoyo(-1, 0).
				ease(MathUtils.randomBoolean() ? TweenEquations.easeInOutBounce :TweenEquations.easeInOutElastic).
				start(m.tweenManager);
			} else {
				// Movement animation for bigger pets
				m.tweenManager.killTarget(tween);
				tween.setX(0);
				// Duration is 0.4–0.8 s and peak 0.8–1.2. Any peak above 0.8 makes move() stop the
				// pet near the top of each cycle.
				Tween.to(tween, 0, MathUtils.random(0.4f, 2f * 0.4f)).
				target(MathUtils.random(0.8f, 2f * 0.6f)).repeatYoyo(-1, 0).
				ease(TweenEquations.easeOutBack).
				start(m.tweenManager);
			}
		}
		
		void update() {
			// Only level 2 and higher pets change position; smaller pets just wobble in place.
			if (level >= 2) move();
		}
	}
	
	
	/**
	 * Ball class
	 */
	class Ball {
		
		/**
		 * Rotation in degrees and its rate. Kicks and ground bounces set the rate from horizontal
		 * velocity as -velX*0.2.
		 */
		float rot, rotSpd;
		Circle ballBounds;
		float velX, velY;
		/**
		 * True for this player's balls: they collide with Moy and draw opaque. False for mirrors
		 * of the friend's balls, which draw at half alpha and are moved only by friend messages
		 * plus physics.
		 */
		boolean ourBall;
		/**
		 * Set when Moy kicks the ball, so overlapping on the following frames doesn't kick it
		 * again. ballShotT counts seconds since that kick.
		 */
		boolean ballShot;
		float ballShotT;
		int ID;// Used to only register balls on the friends side which we kicked
		
		Ball(float x, float y, int ID, boolean ourBall) {
			ballBounds = new Circle();
			// Radius 21 is used for all wall and ground offsets below.
			ballBounds.set(x, y, 21);
			this.ID = ID;
			this.ourBall = ourBall;
		}
		
		void debug() {
			debug.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
		}
		
		void draw() {
			b.setColor(1, 1, 1, ourBall ? 1 : 0.5f);
			// Drawn centred on the circle and rotated about its centre. The room's ball item index
			// picks the region.
			b.draw(a.footballR[ball], ballBounds.x - a.w(a.footballR[ball]) / 2, ballBounds.y - a.h(a.footballR[ball]) / 2,
					a.w(a.footballR[ball]) / 2, a.h(a.footballR[ball]) / 2,
					a.w(a.footballR[ball]), a.h(a.footballR[ball]), 1, 1, rot);
			b.setColor(1, 1, 1, 1);
		}
		
		/**
		 * Kick the ball from friends side
		 * @param x X
		 * @param y Y
		 * @param velX Velocity x
		 * @param velY Velocity y
		 * @param ourBall True, if the kick sound should be played
		 */
		void friendKickBall(float x, float y, float velX, float velY, boolean ourBall) {
			// Replaces position and velocity with the friend's values and derives spin the same
			// way a local kick does. For example, velX 300 gives rotSpd -60.
			ballBounds.x = x;
			ballBounds.y = y;
			rotSpd = -velX * 0.2f;
			
			if (ourBall) 
				g.playSound(a.basketS[MathUtils.random(2)], 0.5f);
			
			this.velX = velX;
			this.velY = velY;
		}
		
		public void sendInitialValues() {
			
		}
		
		void update() {
			// rot changes by rotSpd*10 degrees per second.
			rot += rotSpd * delta * 10;	
			ballBounds.x += velX * delta;
			ballBounds.y += velY * delta;
			
			// Gravity is 1500 units/s² (delta*60*25), the same rate Moy and the clone fall at.
			velY -= delta * 60 * 25;
			
			// Bounds collision with walls
			if (ballBounds.x > MAX_LIM - ballBounds.radius) {
				// Reverses and keeps 80% of horizontal speed and reverses half the spin. The ball
				// is then put back inside so it can't stay past the wall and flip again next
				// frame.
				velX *= -0.8f;
				rotSpd *= -0.5f;
				ballBounds.x = MAX_LIM - ballBounds.radius;
			}
			
			if (ballBounds.x < MIN_LIM + ballBounds.radius) {
				velX *= -0.8f;
				rotSpd *= -0.5f;
				ballBounds.x = MIN_LIM + ballBounds.radius;
			}
			
			// Bound collision with ground
			if (ballBounds.y < GROUND + 170 + ballBounds.radius) {
				// Each ground hit keeps half the vertical speed, reversed, and 90% of the
				// horizontal. For example, landing at -400 bounces back up at 200.
				velY *= -0.5f;
				velX *= 0.9f;
				ballBounds.y = GROUND + 170 + ballBounds.radius;
				
				rotSpd = -velX * 0.2f;
				
				// Bounces below 80 are dropped so the ball settles. For example, landing at -150
				// gives 75, so velY becomes 0.
				if (velY < 80) {
					velY = 0;
				}
			}
			
			boolean collided = Intersector.overlaps(ballBounds, moyBounds);
			
			// Our Ball - Moy interaction
			if (collided && !ballShot && ourBall) {
				// Determine collision side
				boolean collUp = ballBounds.y > moyBounds.y + moyBounds.height / 2;
				// Moy's box is split at its centre. A ball above the middle counts as hit from
				// above, and a ball left of the centre line is pushed left.
				boolean collLeft = ballBounds.x < moyBounds.x + moyBounds.width / 2;
				
				// Calculate resulting vectors
				float moveSpeedX = (400 + MathUtils.random(200))
						* (Math.abs(ballBounds.x - (moyBounds.x + moyBounds.width / 2)) / moyBounds.width)   
							* Math.max(0.3f, playerDeltaX / 4.4f); 
				// Horizontal speed, computed just above, scales with how far off-centre the ball
				// is hit and how fast Moy moves. For example, base 500, ball 30 from the centre of
				// the 60-wide box and playerDeltaX 4.4 give 500*0.5*1 = 250. Vertical speed is its
				// base of 500–700 times the larger of playerDeltaY/6.4 and a floor of 0.8 while
				// Moy moves sideways, else 0.5.
				float moveSpeedY = (500 + MathUtils.random(200))
						* Math.max(playerDeltaX > 0 ? 0.8f : 0.5f, playerDeltaY / 6.4f);
				
				// Prevent balls from getting stuck to the edges
				if (!collLeft && moyBounds.x + moyBounds.width > MAX_LIM - 100 || 
						collLeft && moyBounds.x < MIN_LIM + 100) {
					// When Moy is within 100 of a wall and the ball is on that wall's side, the
					// speeds are replaced by a small sideways 200–250 and a large upward 700–800.
					moveSpeedX = 200 + MathUtils.random(50);
					moveSpeedY = 700 + MathUtils.random(100);  
				}
				
				// Hits from above get the full upward speed and side hits 70% of it. Both push the
				// ball away from Moy's centre.
				if (collUp) {
					velX = collLeft ? -moveSpeedX : moveSpeedX;
					velY = moveSpeedY;
				} else {
					velX = collLeft ? -moveSpeedX : moveSpeedX;
					velY = moveSpeedY * 0.7f;
				}
				
				// Message 21 carries ball ID, Moy's position, ball position and velocity, each cut
				// to int. messageFromPvP uses code 21 to place the clone and the mirror ball with
				// the same ID.
				sendMessageToFriend(new int[] { 21, ID, (int)moyBounds.x, (int)moyBounds.y, (int)ballBounds.x, (int)ballBounds.y, (int)velX, (int)velY });
				
				g.playSound(a.basketS[MathUtils.random(2)], 1);
				
				ballShot = true;
				rotSpd = -velX * 0.2f;
				ballShotT = 0;
			}
			
			if (ballShot) {
				ballShotT += delta;
				// The kick latch holds while the ball overlaps Moy and either under a second has
				// passed or Moy isn't moving sideways. playerDeltaX is an absolute value, so <= 0
				// means exactly 0. Once the ball separates, or after 1 s while Moy walks, it can
				// be kicked again.
				if (collided && (ballShotT <= 1 || playerDeltaX <= 0)) {
					// Keep the ball shot while it still touches Moy
				} else {
					ballShot = false;
				}
			}
		}
	}
	
	/**
	 * Colour indices used until loadData finds a saved room.
	 */
	public static int INITIAL_WALL_COLOR = 4, INITIAL_FLOOR_COLOR = 0, INITIAL_CARPET_COLOR = 5;
	
	/**
	 * Indices into buttonAlpha and buttonTarAlpha.
	 */
	public static final int B_LEFT = 0, B_RIGHT = 1, B_UP = 2;
	public static final float GRAVITY = 0f;
	public static final float GROUND = 0f;
	
	/**
	 * Selected items. floor, wall and carpet choose texture files in loadTextures, and the colour
	 * fields index the Colors tables for tintable items. All are saved and loaded under the
	 * "playroom" key prefix.
	 */
	public int wall, floor, wallColor = INITIAL_WALL_COLOR, floorColor = INITIAL_FLOOR_COLOR, 
			carpetColor = INITIAL_CARPET_COLOR, decLeft, decRight, carpet, ball;// Items
	
	/**
	 * Moy's vertical speed in units per second. Jumps set it, and moveVertically applies gravity
	 * and sets onGround on landing.
	 */
	float velocityY;
	boolean onGround;
	
	/**
	 * Absolute movement of Moy's skeleton since the previous frame, set in move(). Balls use it to
	 * scale kicks.
	 */
	float playerDeltaX, playerDeltaY;
	float prevSkelX, prevSkelY;
	
	// Pointer based System
	int leftPointer, rightPointer, upPointer;
	
	// Multiplayer
	MoyClone friend;
	/**
	 * Set by message 5 and cleared by 3. It gates the friend's clone, the second rope and the
	 * mirrored balls.
	 */
	boolean multiplayer;
	
	/**
	 * Copied from the game's main touch state at the start of every update.
	 */
	boolean justTouched, isTouched;
	float x, y;
	
	Moy moy;
	
	/**
	 * Stays null until message 6 arrives; the clone draws a name label only once it is set.
	 */
	String friendsName = null;
	
	static final String savePrep = "playroom";
	
	// Dimensions
	static int[] CARPET_WIDTH = { 356, 422, 448, 364 };
	/**
	 * Region size for each carpet index, so carpet must be 0–3.
	 */
	static int[] CARPET_HEIGHT = { 78, 103, 90, 87 };
	
	Texture carpetT, floorT, wallT;
	TextureRegion carpetR, floorR, wallR, skipScoreboardR, pvpRandomR, pvpFriendR;
	/**
	 * Six copter frames each, cycled by copterFrame.
	 */
	TextureRegion[] copterFR = new TextureRegion[6];
	TextureRegion[] copterMR = new TextureRegion[6];
	TextureRegion[] petR = new TextureRegion[15];
	TextureRegion jumpRopeR;
	TextureAtlas atlas;
	
	/**
	 * buttonAlpha eases toward buttonTarAlpha every frame in updateButtonAlpha.
	 */
	public float[] buttonAlpha = new float[3], buttonTarAlpha = new float[3];// 0 = Left, 1 = Right, 2 = Up
	
	ShapeRenderer debug;
	
	// Controls
	float jumpAlphaResetT;// Reset jump alpha when held for a certain period of time
	
	/**
	 * Skip rope
	 */
	boolean friendsRopeSwinging, countedSkip;
	/**
	 * Index 0 is this player's rope and index 1 the friend's copy.
	 */
	float[] ropeY = new float[2];// Y position of rope
	float[] ropeScale = new float[2];// Scale of rope
	float[] ropeDeg = new float[2];// Degree, where the rope is
	/**
	 * Seconds since the last copter frame change.
	 */
	float copterT;// Copter wing animation
	/**
	 * skipScore counts consecutive clean skips and is sent to the friend on every change.
	 */
	int copterFrame, skipScore;
	int friendSkipScore;
	
	// Circles
	Circle shopCirc = new Circle(42, 383, 35), exitCirc = new Circle(752, 383, 35);
	
	// Moy
	Rectangle moyBounds = new Rectangle(0, 0, 75, 85);
	
	/**
	 * Top surface of the trampoline that Moy and the clone bounce off.
	 */
	Rectangle trampolineRect = new Rectangle(510, 247, 210, 24);
	
	/**
	 * Button circles in the fixed 800×480 screen space, positioned in the constructor.
	 */
	public Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle();
	
	// Objects
	Array<Pet> pets = new Array<Pet>();
	
	/**
	 * Two balls of ours plus two mirrors of the friend's, built in the constructor.
	 */
	ArrayList<Ball> balls = new ArrayList<Ball>();
	
	/**
	 * Draws rope r at its current height, stretched vertically by ropeScale, with a copter on each
	 * side. The copters scale as 0.8+0.2*ropeScale, so ropeScale 1 gives full size and 0.3 gives
	 * 0.86.
	 */
	private void drawJumpingRope(float alpha, int r) {
		b.setColor(1, 1, 1, alpha);
		
		b.draw(jumpRopeR, -150, ropeY[r], a.w(jumpRopeR) / 2, a.h(jumpRopeR) / 2, 
				a.w(jumpRopeR), a.h(jumpRopeR), 1, ropeScale[r], 0);
		
		float scale = 0.8f + ropeScale[r] * 0.2f;
		b.draw(copterFR[copterFrame], -212, ropeY[r] - 20, a.w(copterMR[0]) / 2, a.h(copterMR[0]) / 2, 
				a.w(copterMR[0]), a.h(copterMR[0]), scale, scale, 0);
		b.draw(copterMR[copterFrame], 95, ropeY[r] - 20, a.w(copterFR[0]) / 2, a.h(copterFR[0]) / 2, 
				a.w(copterFR[0]), a.h(copterFR[0]), scale, scale, 0);
		
		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Floor shadow of rope r. Its y swings ±27 around 160 as the rope turns, and its height
	 * shrinks from 0.7 at the rope's lowest y of 175 to 0.3 at its highest of 315.
	 */
	private void drawJumpingRopeShadow(float alpha, int r) {
		b.setColor(0, 0, 0, 0.2f * alpha);
		b.draw(jumpRopeR, -150, 160 + MathUtils.cosDeg(ropeDeg[r]+90) * 90 * 0.3f, a.w(jumpRopeR) / 2, a.h(jumpRopeR) / 2, 
				a.w(jumpRopeR), a.h(jumpRopeR), 1, 0.3f + (1-((ropeY[r] - 175) / 140)) * 0.4f, 0);
		// Draw Copters
		b.draw(copterMR[copterFrame], -212, 130 + MathUtils.cosDeg(ropeDeg[r]+90) * 90 * 0.3f,
				a.w(copterMR[0]) / 2, a.h(copterMR[0]) / 2, 
				a.w(copterMR[0]), a.h(copterMR[0]), 1, 0.3f + (1-((ropeY[r] - 175) / 140)) * 0.4f, 0);
		b.draw(copterMR[copterFrame], 95, 130 + MathUtils.cosDeg(ropeDeg[r]+90) * 90 * 0.3f, 
				a.w(copterMR[0]) / 2, a.h(copterMR[0]) / 2, 
				a.w(copterMR[0]), a.h(copterMR[0]), 1, 0.3f + (1-((ropeY[r] - 175) / 140)) * 0.4f, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	Vector3 mouse = new Vector3();
	
	/**
	 * Touch handling for the on-screen move buttons. Pointers of 5 and above are ignored.
	 */
	InputAdapter inputHandler = new InputAdapter() {

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			
			// Only the first five pointers are handled. Touches are mapped to 800×480 button space
			// with y flipped, because screen y grows downward.
			if (pointer < 5) {
				
				// Determine axis
				float x = screenX * 800 / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
				
				// Check circles
				if (leftCirc.contains(x, y)) {
					leftPointer = pointer;
					// Message 10 starts the clone walking left, and 11 starts it walking right.
					sendMessageToFriend(new int[] { 10 });
				}
				
				if (rightCirc.contains(x, y)) {
					rightPointer = pointer;
					sendMessageToFriend(new int[] { 11 });
				}
				
				if (upCirc.contains(x, y))
					upPointer = pointer;
			}
			
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (pointer < 5) {
				
				// Determine axis
				float x = screenX * 800 / Gdx.graphics.getWidth();
				float y = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();
				
				// Sliding a finger from one move button onto the other switches direction without
				// lifting. The old role is cleared, then the friend gets a stop with our position
				// (12) followed by the new direction.
				if (pointer == rightPointer) { 
					// Check for left move
					if (leftCirc.contains(x, y)) {
						leftPointer = pointer;
						rightPointer = -1;// Cancel other
						sendMessageToFriend( new int[] { 12, (int)moyBounds.x, (int)moyBounds.y } );
						sendMessageToFriend( new int[] { 10 } );
					}
				} else if (pointer == leftPointer) { 
					// Check for right move
					if (rightCirc.contains(x, y)) {
						rightPointer = pointer;
						leftPointer = -1;// Cancel other
						sendMessageToFriend( new int[] { 12, (int)moyBounds.x, (int)moyBounds.y } );
						sendMessageToFriend( new int[] { 11 } );
					}
				}
				
			}
			return true;
		}
		
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (pointer < 5) {
				// Release right, left or up when the finger is lifted
				if (leftPointer == pointer) {
					leftPointer = -1;
					sendMessageToFriend( new int[] { 12, (int)moyBounds.x, (int)moyBounds.y } );
				}
				if (rightPointer == pointer) {
					rightPointer = -1;
					sendMessageToFriend( new int[] { 12, (int)moyBounds.x, (int)moyBounds.y } );
				}
				if (upPointer == pointer) 
					upPointer = -1;
			}
			
			return true;
		}
	};
	
	/**
	 * Leaves the room
	 */
	private void leave() {
		// Detaches input first, so no touch reaches this room while the transition runs.
		Gdx.input.setInputProcessor(null);
		g.roomTransition.start(Game.ROOM_TO_GAME);
	}
	
	private void loadData() {
		// The Floor key marks a saved room. If it is absent, every item stays 0 and the colours
		// keep their initial values.
		if (prefs.contains(savePrep+"Floor")) { 
			floor = prefs.getInteger(savePrep+"Floor");
			floorColor = prefs.getInteger(savePrep+"FloorColor");
			wall = prefs.getInteger(savePrep+"Wall");
			wallColor = prefs.getInteger(savePrep+"WallColor");
			carpet = prefs.getInteger(savePrep+"Carpet");
			carpetColor = prefs.getInteger(savePrep+"CarpetColor");
			decLeft = prefs.getInteger(savePrep+"DecLeft");
			decRight = prefs.getInteger(savePrep+"DecRight");
			ball = prefs.getInteger(savePrep+"Ball");
		}
	}
	
	OrthographicCamera cam;
	CamHandler camHandler;
	
	Sort sorter;
	
	float moyScale;
	
	/*
	 * 
	 * <<<<<<<<<<<<<<<<<<<< OVERRIDDEN METHODS >>>>>>>>>>>>>>>>>>>>
	 * 
	 */
	public Playroom(Game g) {
		super(g);
		
		cam = new OrthographicCamera();
		// Fixed 800×480 view. Its position is driven by camHandler.
		cam.setToOrtho(false, 800, 480);
		
		// Balls
		balls.add(new Ball(100, 300, 0, true));
		// Our balls have IDs 0 and 1. The two mirror balls below reuse the same IDs, so codes 20
		// and 21 find their target by ID among non-own balls.
		balls.add(new Ball(-100, 300, 1, true));
		
		balls.add(new Ball(100, 300, 0, false));
		balls.add(new Ball(-100, 300, 1, false));
		
		debug = new ShapeRenderer();
		
		sorter = new Sort();
		
		moyScale = 0.8f;
		
		// Moy's box shrinks to 60×68 to match the 0.8 drawing scale.
		moyBounds.width *= moyScale;
		moyBounds.height *= moyScale;
		
		leftCirc.set(55, 50, 70);
		// The right button sits 150 to the right of the left one, at x 205.
		rightCirc.set(150 + leftCirc.x, 50, 70);
		upCirc.set(740, 50, 70);
		
		camHandler = new CamHandler(cam, true);
		
		camHandler.setScreenLimits(MIN_LIM, MAX_LIM, 20, 820);
		
		// Friends
		friend = new MoyClone();
		
		// Only fields are set here. Textures are built in load(), so saved choices take effect on
		// entering the room.
		loadData();
	}
	
	/**
	 * Cleanup
	 */
	@Override
	public void dispose() {
		// Frees the atlas and textures that loadTextures created.
		Gdx.input.setInputProcessor(null);
		wallT.dispose();
		floorT.dispose();
		carpetT.dispose();
		atlas.dispose();
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		
		b.begin();
		
		// Blending is off for the opaque floor and wall tiles, then turned back on for everything
		// with transparency.
		b.disableBlending();
		
		// Only floors listed as colourable are tinted, using the stored colour for floorColor.
		if (Tools.arrayContainsValue(Colored.PLAYROOM_FLOOR, floor))
			b.setColor(Colors.FLOOR[floorColor][0]/255, Colors.FLOOR[floorColor][1]/255, Colors.FLOOR[floorColor][2]/255, 1);
		
		// Four 480-wide tiles at -960, -480, 0 and 480 cover the full world width. The floor
		// starts at y 20 and the wall at y 240.
		b.draw(floorR, MIN_LIM, 20);
		b.draw(floorR, MIN_LIM / 2, 20);
		b.draw(floorR, 0, 20);
		b.draw(floorR, MAX_LIM / 2, 20);
		b.setColor(Color.WHITE);
		b.draw(wallR, MIN_LIM, 240);
		b.draw(wallR, MIN_LIM / 2, 240);
		b.draw(wallR, 0, 240);
		b.draw(wallR, MAX_LIM / 2, 240);
		
		b.setColor(Color.WHITE);
		b.enableBlending();
		
		b.draw(skipScoreboardR, -158, 300);
		
		// Score
		a.font.getData().setScale(0.5f);
		a.font.setColor(1, 1, 1, 0.8f);

		// Shows "ours - friend" in multiplayer and only our score otherwise, centred over the
		// 254-wide scoreboard.
		a.font.draw(b 
				, multiplayer ? skipScore +" - "+ friendSkipScore : Integer.toString(skipScore), -153, 372, 254, Align.center, true);
		
		a.font.setColor(1, 1, 1, 1);// Reset
		
		b.draw(a.playroomDecLeftR[decLeft], -880, 190);
		b.draw(a.playroomDecRightR[decRight], 320 - a.w(a.playroomDecRightR[decRight]) / 2, 200);
		
		// Draw carpet
		if (Tools.arrayContainsValue(Colored.PLAYROOM_CARPET, carpet))
			b.setColor(Colors.WALL[carpetColor][0]/255, Colors.WALL[carpetColor][1]/255, Colors.WALL[carpetColor][2]/255, 1);
		
		// The carpet tint is read from the WALL colour table using carpetColor.
		b.draw(carpetR, -540 - a.w(carpetR) / 2, 130);
		b.setColor(Color.WHITE);
		
		// Shadows are drawn before the figures so they lie underneath. The friend's copy is faded
		// to 0.2.
		drawJumpingRopeShadow(1.0f, 0);
		if (multiplayer)
			drawJumpingRopeShadow(0.2f, 1);
		
		// The trampoline is drawn at 80% of its region size.
		b.draw(a.trampolineR, 484, 196, a.w(a.trampolineR) * 0.8f, 
				a.h(a.trampolineR) * 0.8f);
		
		if (multiplayer) {
			// Depth ordering: a rope in its back half (180° and up) is drawn before the figure,
			// and one in its front half after, so it seems to pass around it.
			if (ropeDeg[1] >= 180)
				drawJumpingRope(0.2f, 1);
			
			friend.draw();
			
			if (ropeDeg[1] < 180)
				drawJumpingRope(0.2f, 1);
		}
		
		if (ropeDeg[0] >= 180)
			drawJumpingRope(1, 0);
		
		// Sad mood (0) slows the walk animation to 75%, matching the slower movement in moveLeft
		// and moveRight.
		float speed = g.moy.mood == 0 && g.moy.anim("walk") ? 0.75f : 1;
		
		// Moy is drawn at the bottom centre of its box.
		g.moy.draw(moyBounds.x + moyBounds.width / 2, moyBounds.y, speed * delta);
		
		// Mirror balls are drawn only in multiplayer.
		for (Ball b : balls) {
			if (b.ourBall || multiplayer)
				b.draw();
		}
		
		if (ropeDeg[0] < 180)
			drawJumpingRope(1, 0);// Z-index workaround because the rope is not part of Moy
		
		// Pets are drawn last, in the y order set by the sort in load().
		for (Pet p : pets) p.draw();
		
		b.end();
		
		// Switches to fixed 800×480 screen space, so the buttons stay put while the camera
		// scrolls.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		
		// Draw circles
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.draw(a.button_shopR, shopCirc.x - a.w(a.button_shopR) / 2, shopCirc.y - a.h(a.button_shopR) / 2);
		
		b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
		b.draw(a.moveLeftR, leftCirc.x - a.w(a.moveLeftR) / 2, leftCirc.y - a.h(a.moveLeftR) / 2);
		
		b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
		b.draw(a.moveRightR, rightCirc.x - a.w(a.moveRightR) / 2, rightCirc.y - a.h(a.moveRightR) / 2);
		
		b.setColor(1, 1, 1, buttonAlpha[B_UP]);
		b.draw(a.moveUpR, upCirc.x - a.w(a.moveUpR) / 2, upCirc.y - a.h(a.moveUpR) / 2);
		
		b.setColor(1, 1, 1, 1);
		
		b.end();
	}
	
	public void drawDebug() {
		// Blending is on so the half-transparent debug shapes show what lies beneath.
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.setProjectionMatrix(camHandler.getCam().combined);
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeType.Filled);
		debug.rect(moyBounds.x, moyBounds.y, moyBounds.width, moyBounds.height);
		debug.rect(trampolineRect.x, trampolineRect.y, trampolineRect.width, trampolineRect.height);
		
		for (Ball b : balls) {
			b.debug();
		}
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Moy jumps
	 */
	void jump() {
		// Allows a double jump. timesJumped resets only on landing in moveVertically, and a
		// trampoline bounce sets it to 2 to block further jumps.
		if (timesJumped < 2) {
			lastMovedT = 0;
			buttonTarAlpha[B_UP] = 0.8f;
			jumpAlphaResetT = 0.15f;
			moy.setAnimation("jump", Moy.ANIMS_JUMP, false);
			// Clears upPointer, so holding the up button jumps once per touch instead of every
			// frame.
			upPointer = -1; 
			onGround = false;
			// With 1500 units/s² of gravity, 550 peaks about 550²/3000 ≈ 101 units above the
			// take-off point.
			velocityY = 550;
			timesJumped++;
			
			sendMessageToFriend(new int[] { 14 });
		}
	}
	
	/**
	 * Loads stuff when entering this room
	 */
	@Override
	public void load() {
		moy = g.moy;
		g.main.setOrientation(false);
		g.room = this;
		g.moy.setIdle();
		// Same scale as the clone, so both figures match their 60×68 boxes.
		g.moy.setSize(0.45f * moyScale);
		
		// Computes rope geometry before the first draw.
		updateJumpingRope();
		
		loadTextures();
		
		// Pets in pet room
		pets.clear();
		
		// One pet per evolved pet, each placed at random.
		for (int i=0; i < g.petEvolve.pets.size; i++) {
			pets.add(new Pet(g.petEvolve.pets.get(i).level));
		}
		
		// Sort
		sorter.sort(pets, new Comparator<Pet>() {

			@Override
			public int compare(Pet first, Pet second) {
				return (int)(second.posY - first.posY);
			}
		});
		
		onGround = false;
		
		// -1 means no pointer holds that button.
		rightPointer = leftPointer = upPointer = -1;
		
		Gdx.input.setInputProcessor(inputHandler);
		
		// Bounds
		moyBounds.x = 0; 
		moyBounds.y = 170;
		
		// Snaps the camera onto Moy before the first frame.
		camHandler.setValues(moyBounds.x + moyBounds.width / 2, 280, 1);
		camHandler.update();
	}
	
	void loadTextures() {
		// Each call creates a new atlas and new textures, which dispose() frees.
		atlas = new TextureAtlas(Gdx.files.internal("playroom/items.atlas"));
		
		carpetT = new Texture(Gdx.files.internal("playroom/carpet/carpet"+carpet+".png"));
		// The file is cut to the carpet's real size from the table above.
		carpetR = new TextureRegion(carpetT, 0, 0, CARPET_WIDTH[carpet], CARPET_HEIGHT[carpet]);
		floorT = new Texture(Gdx.files.internal("playroom/floor/floor"+floor+".png"));
		floorR = new TextureRegion(floorT, 0, 0, 480, 220);
		wallT = new Texture(Gdx.files.internal("playroom/wall/wall"+wall+".png"));
		wallR = new TextureRegion(wallT, 0, 0, 480, 580);
		
		skipScoreboardR = atlas.findRegion("skipScoreboard");
		pvpRandomR = atlas.findRegion("pvpRandom");
		pvpFriendR = atlas.findRegion("pvpFriend");
		
		jumpRopeR = atlas.findRegion("jumpRope");
		
		Tools.loadArray(atlas, copterFR, "copterF");
		Tools.loadArray(atlas, copterMR, "copterM");
		
		Tools.loadArray(atlas, petR, "pet");
	}
	
	/**
	 * Handling of the PVP messages
	 */
	public void messageFromPvP(int[] message) {
		// Dispatches on message[0], and the rest of the array is that code's payload. Code 4 makes
		// us send our name: non-ASCII characters are stripped, then the name goes out as code 6
		// followed by one int per char. For example, "Ana" becomes {6, 65, 110, 97}.
		if (message[0] == 4) {
			
			// Build our information
			String asciiName = g.name.replaceAll("[^\\x00-\\x7F]", "");
			
			int[] name = new int[asciiName.length()+1];
			name[0] = 6;
			for (int i = 1; i < name.length; i++) {
				name[i] = asciiName.charAt(i-1);
			}
			sendMessageToFriend(name);
			
			// Update all ball positions
			for (Ball b : balls) {
				if (!b.ourBall) continue;

				b.sendInitialValues();
			}
			
		} else if (message[0] == 6) {// Friends PlayerNickname received
			
			// Rebuilds the friend's name from one char per int after the code.
			String name = "";
			
			for (int i = 1; i < message.length; i++) {
				name += (char)message[i];
			}
			
			friendsName = name;
			
		} else if (message[0] == 5) {
			// Code 5 starts multiplayer, parks the friend's rope at 179 without swinging, and
			// places the clone.
			multiplayer = true;
			
			friendsRopeSwinging = false;
			ropeDeg[1] = 179;
			
			friend.setPosition(message[1], message[2]);
			
		} else if (message[0] == 10) {
			// Codes 10 and 11 make the clone walk left or right until a code 12 stops it.
			friend.startMoving(false);
			
		} else if (message[0] == 11) {
			friend.startMoving(true);
			
		} else if (message[0] == 14) {
			friend.jump();
			
		} else if (message[0] == 21) {
			// Code 21 is a friend's kick: the clone moves to the kicker's position and the
			// matching mirror ball takes the sent position and velocity, with sound.
			friend.setPosition(message[2], message[3]);
			
			for (Ball b : balls) {
				if (b.ourBall || b.ID != message[1]) continue;
				
				b.friendKickBall(message[4], message[5], message[6], message[7], true);
			}
				
		} else if (message[0] == 20) {
			// Code 20 updates a mirror ball the same way, but plays no sound.
			for (Ball b : balls) {
				if (b.ourBall || b.ID != message[1]) continue;
				
				b.friendKickBall(message[2], message[3], message[4], message[5], false);
			}
		} else if (message[0] == 2) {
			// Code 2 carries clothes, hat, glasses and body indices.
			friend.setAppearence(message[1], message[2], message[3], message[4]);
			
		} else if (message[0] == 12) {// Move cancel
			friend.stopMoving(message[1], message[2]);
			
		} else if (message[0] == 13) {// Trampoline
			friend.trampoline(message[1], message[2], message[3]);
			
		} else if (message[0] == 3) {
			// Code 3 ends multiplayer, which hides and freezes the clone, the friend's rope and
			// the mirror balls.
			multiplayer = false;
			
		} else if (message[0] == 22) {
			// Skip rope score message
			friendSkipScore = message[1];
			
			// A score of 0 parks the friend's rope just short of 180 and stops it. A score of 1
			// restarts it from 180, and later scores leave it turning.
			if (friendSkipScore == 0) {
				ropeDeg[1] = 179;
				friendsRopeSwinging = false;
				
			} else if (friendSkipScore == 1) {
				ropeDeg[1] = 180;
				friendsRopeSwinging = true;
			}
		}
	}
	
	float speed;
	
	/**
	 * Let the user move around and skip the jumping rope
	 */
	void move() {
		// Walk speed in units per second. The clone reads this field too.
		speed = 260;
		
		// Resets the left and right targets to 0.4 every frame, so those buttons stay bright only
		// while moveLeft or moveRight raise them again. The up button is handled by updateJump.
		setLowButtonAlpha(0.4f);
		
		// Move movement for eye rotation
		float angle = MathUtils.atan2(moy.spine.getY() - prevSkelY, moy.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
		// prevSkel values hold last frame's skeleton position, so these are per-frame distances.
		playerDeltaX = Math.abs(moy.spine.getX() - prevSkelX);
		playerDeltaY = Math.abs(moy.spine.getY() - prevSkelY);
		
		// For one second after the last walk or jump, the eyes follow the direction of movement
		// with a reach of 3.2 times the distance moved. After that they roam randomly.
		if (lastMovedT < 1) {
			
			moy.moveEyes(angle, (float)Math.sqrt(playerDeltaX * playerDeltaX + playerDeltaY * playerDeltaY) * 3.2f );
		} else {
			
			moy.moveEyesRandomly(delta);
		}
		
		// Save player PosX
		prevSkelX = moy.spine.getX();
		prevSkelY = moy.spine.getY();
		
		// The jump is checked before moveVertically, so the new velocity applies in the same
		// frame.
		updateJump();
		
		moveVertically();
		
		// If moy bounces on the tramp (Moy is moved downwards because trying to enter it)
		if (Intersector.overlaps(moyBounds, trampolineRect) && moyBounds.y > trampolineRect.y && velocityY < 0) {
			velocityY = 600 + MathUtils.random(300);
			
			moy.setAnimation("jump", Moy.ANIMS_JUMP, false);
			g.playSound(a.boingS[MathUtils.random(0, 3)], 0.3f);
			
			timesJumped = 2;// Can't jump on the tramp again
			
			// Code 13 sends position and bounce speed, which the clone copies in trampoline().
			sendMessageToFriend( new int[] { 13, (int)moyBounds.x, (int)moyBounds.y, (int)velocityY });
		}
		
		boolean pointerMoving = false;
		
		// Desktop uses the arrow keys, with right taking priority. Elsewhere the held pointers
		// decide.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {// On desktop you can't use "pointers"
			if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
				moveRight();
				return;
			} 
			else if (Gdx.input.isKeyPressed(Keys.LEFT)) {
				moveLeft();
				return;
			}
		} else {
			if (rightPointer > -1) {
				moveRight();
				pointerMoving = true;
			}
			else if (leftPointer > -1) {
				moveLeft();
				pointerMoving = true;
			}
			
			if (pointerMoving) return;
		}
		
		// With no movement input, jump and idle animations are left alone. Anything else, such as
		// a walk, switches to idle.
		if (moy.animationType(Moy.jumpingAnimations))
			return;
		
		if (moy.animationType(Moy.idleAnimations)) 
			return;
		
		moy.setIdle();
	}
	
	float lastMovedT;
	boolean lastMovedRight;
	
	/**
	 * Actual moving
	 */
	void moveLeft() {
		lastMovedT = 0;
		// The walk animation starts only on the ground and not over box_walk, so a mid-air walk
		// keeps the jump pose.
		if (!moy.anim("box_walk") && onGround)
			moy.setAnimation("walk", 0, true);
		
		// Sad mood (0) slows movement to 75%, for example 260*0.75 = 195 units per second.
		float moodFactor = g.moy.mood == 0 ? 0.75f : 1;
		
		moyBounds.x -= moodFactor * speed * delta;
		
		lastMovedRight = false;
		buttonTarAlpha[B_LEFT] = 0.8f;
		
		// Clamps the left edge to the world edge at -960.
		moyBounds.x = Math.max(moyBounds.x, MIN_LIM);
	}

	void moveRight() {
		lastMovedT = 0;
		if (!moy.anim("box_walk") && onGround)
			moy.setAnimation("walk", 0, true);
		
		buttonTarAlpha[B_RIGHT] = 0.8f;
		
		float moodFactor = g.moy.mood == 0 ? 0.75f : 1;
		
		moyBounds.x += moodFactor * speed * delta;
		
		lastMovedRight = true;
		
		// Clamps so the box's right edge stays at MAX_LIM: x is at most 960-60 = 900.
		moyBounds.x = Math.min(moyBounds.x, MAX_LIM - moyBounds.width);
	}
	
	/**
	 * Applies gravity to Moy and keeps it above the ground
	 */
	void moveVertically() {
		// Gravity stops adding once the fall reaches -700, so the fall is capped there, give or
		// take one frame's step.
		if (velocityY > -700) {
			velocityY -= delta * 60 * 25;
		}
		
		moyBounds.y += delta * velocityY;
		
		// Landing on y 170 also resets the double-jump count.
		if (moyBounds.y < GROUND + 170) {
			moyBounds.y = GROUND + 170;
			onGround = true;
			timesJumped = 0;
		}
	}
	
	/**
	 * Checks whether Moy is in the way of the rope
	 */
	boolean moyStoppingRope() {
		// The rope is checked only in the 5° window just before it reaches 180. It is blocked when
		// Moy is inside x -264..169 with its bottom below 200, or when Moy is outside that span.
		// For example, Moy at x 0 and y 170 blocks it, while the same x at y 220 lets it pass.
		if (ropeDeg[0] > 175 && ropeDeg[0] < 180) {
			if (moyBounds.x > -264 && moyBounds.x < 169 && moyBounds.y < 200|| moyBounds.x <= -264 || moyBounds.x >= 169)
				return true;
			
			return false;
		}
		
		return false;
	}
	
	void setLowButtonAlpha(float alpha) {
		// Only a 0 alpha also resets the up button; any other value leaves its target alone.
		for (int i = 0; i < buttonTarAlpha.length; i++) {
			if (alpha == 0 || i != B_UP)
				buttonTarAlpha[i] = alpha;
		}
	}
	
	/*
	 * 
	 * <<<<<<<<<<<<<<<<<<<< COORDS MULTIPLAYER >>>>>>>>>>>>>>>>>>>>
	 * 
	 */
	/** Send message to other user */
	public void sendMessageToFriend(int[] message) {}
	
	/*
	 * 
	 * <<<<<<<<<<<<<<<<<<<< SAVE DATA >>>>>>>>>>>>>>>>>>>>
	 * 
	 */
	public void saveData() {
		// Writes the same keys loadData reads, including Floor, whose presence marks a save.
		prefs.putInteger(savePrep+"Floor", floor);
		prefs.putInteger(savePrep+"FloorColor", floorColor);
		prefs.putInteger(savePrep+"Wall", wall);
		prefs.putInteger(savePrep+"WallColor", wallColor);
		prefs.putInteger(savePrep+"Carpet", carpet);
		prefs.putInteger(savePrep+"CarpetColor", carpetColor);
		prefs.putInteger(savePrep+"DecLeft", decLeft);
		prefs.putInteger(savePrep+"DecRight", decRight);
		prefs.putInteger(savePrep+"Ball", ball);
	}
	
	/*
	 * 
	 * <<<<<<<<<<<<<<<<<<<< UPDATE >>>>>>>>>>>>>>>>>>>>
	 * 
	 */
	
	float delta;
	
	@Override
	public void update(float delta) {
		
		// Reset values
		this.delta = delta;
		
		// Touch state is captured once per frame, so all checks below see the same values.
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		
		x = g.main.xLand;
		y = g.main.yLand;
		
		// Update pets
		for (Pet p : pets) p.update();
		
		// Determine mouse position in game world
		mouse.set(x, 480 - y, 0);
		// The screen point is converted into world coordinates under the scrolling camera.
		camHandler.getCam().unproject(mouse);
		
		if (justTouched) {
			System.out.println("Screen: X: "+x+" Y: "+y+"\nWorld: X: "+mouse.x+" Y: "+mouse.y);
		}
		
		lastMovedT += delta;
		
		// The ground shadow shows only while Moy stands on the floor.
		moy.setShadowActive(moyBounds.y <= GROUND + 170);
		
		updateButtonAlpha();
		
		// Our rope advances before move(), so skip checks use last frame's Moy position.
		updateJumpingRope();
		
		if (multiplayer)
			updateFriendJumpingRope();
		
		// Mirror balls only simulate in multiplayer.
		for (Ball b : balls) {
			if (b.ourBall || multiplayer)
				b.update();
		}
		
		if (multiplayer)
			friend.update();
		
		camHandler.update();
		// The camera aims at Moy's centre x. It rises to 380 while Moy overlaps the trampoline's
		// x-span above its top, and uses 280 otherwise.
		camHandler.setTarget(moyBounds.width / 2 + moyBounds.x, moyBounds.x + moyBounds.width > trampolineRect.x && moyBounds.x < trampolineRect.x + trampolineRect.width &&
				moyBounds.y > trampolineRect.y ? 380 : 280, 1);
		
		move();
		
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			leave();
		}
		
		if (justTouched) {

			// Buttons are tested in screen coordinates, not the unprojected world point.
			if (exitCirc.contains(x, y)) {
				leave();
				
			} else if (shopCirc.contains(x, y)) {

				// Opens the shop on custom category 6, then transitions there.
				g.shop.setLoadCustomCategory(6);
				g.roomToLoad = g.shop;
				g.roomTransition.start(Game.ROOM_TO_ROOM);
			}
		}
		
	}
	
	/**
	 * Moves each alpha toward its target by 1.5 per second (3 for the up button) without
	 * overshooting. For example, going from 0.4 to 0.8 takes about 0.27 s for left and 0.13 s for
	 * up.
	 */
	public void updateButtonAlpha() {
		for (int i = 0; i < buttonAlpha.length; i++) {
			if (buttonAlpha[i] < buttonTarAlpha[i]) {
				buttonAlpha[i] += 1.5f * delta * (i == B_UP ? 2 : 1);
				
				if (buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
				
			} else if (buttonAlpha[i] > buttonTarAlpha[i]) {
				buttonAlpha[i] -= 1.5f * delta * (i == B_UP ? 2 : 1);
				
				if (buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}
	
	/**
	 * The friend's figure, driven by messages instead of input. startMoving, stopMoving, jump,
	 * trampoline and setPosition set its state, and update() runs local physics between messages
	 * so it keeps moving smoothly.
	 */
	class MoyClone {
		private Moy moyClone;
		private boolean movingLeft, movingRight, onGround;
		
		private float lastMovedT;
		private float prevSkelX, prevSkelY;
		private float playerDeltaX, playerDeltaY;
		private float velY;
		
		private Rectangle cloneBounds = new Rectangle();
		
		MoyClone() {
			// A separate Moy instance, so the clone's animation, size and skin never touch the
			// player's Moy.
			moyClone = new Moy(g);
			moyClone.setIdle();
			moyClone.setSize(0.45f * moyScale);
			
			// Same box size as ours, so trampoline checks match.
			cloneBounds.width = moyBounds.width;
			cloneBounds.height = moyBounds.height;
			
			onGround = true;
		}
		
		void draw() {
			// Drawn 44 units (55*0.8) above the box bottom.
			moyClone.draw(cloneBounds.x + cloneBounds.width / 2, cloneBounds.y + 55.f * moyScale, delta);
			
			if (friendsName != null) {
				a.font.setColor(Color.WHITE);
				a.font.getData().setScale(0.6f);
				// The name is centred in a 300-wide box around the skeleton's x.
				a.font.draw(b, friendsName, moyClone.spine.getX() - 150, cloneBounds.y + 8.f * moyScale + 120, 300, Align.center, true);
			}
		}
		
		void jump() {
			onGround = false;
			velY = 550;
			moyClone.setAnimation("jump", Moy.ANIMS_JUMP, false);
		}
		
		void move() {
			moveVertically();
			
			float angle = MathUtils.atan2(moyClone.spine.getY() - prevSkelY, moyClone.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
			playerDeltaX = Math.abs(moyClone.spine.getX() - prevSkelX);
			playerDeltaY = Math.abs(moyClone.spine.getY() - prevSkelY);
			
			if (lastMovedT < 1) {
				
				moyClone.moveEyes(angle, (float)Math.sqrt(playerDeltaX * playerDeltaX + playerDeltaY * playerDeltaY) * 3.2f);
			} else {
				
				moyClone.moveEyesRandomly(delta);
			}
			
			// Save player PosX
			prevSkelX = moyClone.spine.getX();
			prevSkelY = moyClone.spine.getY();
			
			// Uses the room's speed field without the mood factor. The friend's stop message (12)
			// snaps it to the exact position.
			if (movingLeft) {
				cloneBounds.x -= delta * speed;
				cloneBounds.x = Math.max(cloneBounds.x, MIN_LIM);
				
			} else if (movingRight) {
				cloneBounds.x += delta * speed;
				cloneBounds.x = Math.min(cloneBounds.x, MAX_LIM - cloneBounds.width);
			}
			
			// Our Animation
			if (movingRight || movingLeft) {
				// The walk animation never replaces box_walk or a jump, and runs only on the
				// ground. Idle is set only when neither idle nor jump is already playing.
				if (!moyClone.anim("box_walk") && !moyClone.animationType(Moy.jumpingAnimations) && onGround)
					moyClone.setAnimation("walk", 0, true);
			} else
				if (!moyClone.animationType(Moy.idleAnimations) && !moyClone.animationType(Moy.jumpingAnimations) && onGround)
					moyClone.setIdle();
			
			// Trampoline hit
			if (Intersector.overlaps(trampolineRect, cloneBounds) && cloneBounds.y > trampolineRect.y && velY < 0) {
				// A falling clone on the mat has its fall slowed to -50. The upward bounce itself
				// comes from trampoline() when code 13 arrives.
				velY = -50;
			}
		}
		
		/**
		 * Applies gravity to the clone and keeps it above the ground
		 */
		void moveVertically() {
			// Same gravity and -700 cap as moveVertically for Moy.
			if (velY > -700) {
				velY -= delta * 60 * 25;
			}
			
			cloneBounds.y += delta * velY;
			
			if (cloneBounds.y < GROUND + 170) {
				cloneBounds.y = GROUND + 170;
				onGround = true;
			}
		}
		
		public void setAppearence(int clothes, int hat, int theGlasses, int body) {
			// Attachments are looked up by slot and an indexed name, such as "hat_"+hat.
			moyClone.spine.getSkel().findSlot("Clothes").setAttachment(moyClone.spine.getSkel().getAttachment("Clothes", "clothes_"+clothes));
			moyClone.spine.getSkel().findSlot("Hat").setAttachment(moyClone.spine.getSkel().getAttachment("Hat", "hat_"+hat));
			moyClone.spine.getSkel().findSlot("Glasses").setAttachment(moyClone.spine.getSkel().getAttachment("Glasses", "glasses_"+theGlasses));
			
			// If setSkin throws IllegalArgumentException for an unknown body index, the clone uses
			// body0.
			try {
				moyClone.spine.setSkin("body"+body);
			} catch (IllegalArgumentException e) {
				moyClone.spine.setSkin("body0");// Fall back to the default skin
			}
		}
		
		void setPosition(float x, float y) {
			cloneBounds.x = x;
			cloneBounds.y = y;
		}
		
		void startMoving(boolean right) {
			movingLeft = !right;
			movingRight = right;
		}
		
		/**
		 * Snaps to the friend's exact stop position, removing drift built up by local movement.
		 */
		void stopMoving(int x, int y) {
			movingLeft = false;
			movingRight = false;
			
			cloneBounds.x = x;
			cloneBounds.y = y;
		}
		
		/**
		 * Matches the friend's position and bounce speed, then lets local gravity take over.
		 */
		void trampoline(float x, float y, float velY) {
			setPosition(x, y);
			moyClone.setAnimation("jump", Moy.ANIMS_JUMP, false);
			this.velY = velY;
			onGround = false;
		}
		
		void update() {
			move();
		}
	}
	
	/**
	 * The friend's rope turns at 180° per second only while swinging. It wraps to 0 once past 360.
	 */
	void updateFriendJumpingRope() {
		if (friendsRopeSwinging) {
			ropeDeg[1] += delta * 180;
		}
		
		if (ropeDeg[1] > 360) {
			ropeDeg[1] = 0;
		}
		
		updateRopeProperties(1);
	}
	
	int timesJumped;
	
	void updateJump() {
		// Space or a held up button triggers a jump, and jump() itself limits it to two.
		if (Gdx.input.isKeyJustPressed(Keys.SPACE) || upPointer > -1) {
			jump();
		}
		
		// Fade the jump button back after a short time
		if (jumpAlphaResetT <= 0) {
			// The up button fades back to 0.4 once the 0.15 s timer set by jump() runs out.
			buttonTarAlpha[B_UP] = 0.4f;
		} else {
			jumpAlphaResetT -= delta;
		}
	}
	
	/**
	 * Rope 0 turns at 180° per second, a full turn every 2 s, unless Moy blocks it. The first
	 * frame past 180 in each turn counts one skip if Moy is inside the rope span, and countedSkip
	 * prevents double counting. Any blocked frame resets a non-zero score to 0.
	 */
	void updateJumpingRope() {
		if (!moyStoppingRope()) {
			ropeDeg[0] += delta * 180;
			
			if (ropeDeg[0] > 180 && !countedSkip) {
				countedSkip = true;
				
				if (moyBounds.x > -264 && moyBounds.x < 169)
					sendMessageToFriend(new int[] { 22, ++skipScore });
			}
		} else {
			if (skipScore > 0) {
				skipScore = 0;
				sendMessageToFriend(new int[] { 22, skipScore });// Reset skip count
			}
		}
		
		// A new turn clears countedSkip so the next pass can score.
		if (ropeDeg[0] >= 360) {
			ropeDeg[0] = 0;
			countedSkip = false;
		}
		
		updateRopeProperties(0);
		
		// Frames advance once copterT passes 0.01 s, about once per frame. While the rope is
		// blocked the timer runs at 30%, so the blades slow.
		copterT += moyStoppingRope() ? delta * 0.3f : delta;
		if (copterT > 0.01f) {
			copterT = 0;
			
			copterFrame++;
			if (copterFrame > 5)
				copterFrame = 0;
		}
	}
	
	void updateRopeProperties(int r) {
		// Range is 175 to 315
		ropeY[r] = 245 + MathUtils.cosDeg(ropeDeg[r]) * 70;
		ropeScale[r] = ropeDeg[r] < 180 ? 1.5f - Math.abs(MathUtils.cosDeg(ropeDeg[r])) : 0.5f * Math.abs(MathUtils.cosDeg(ropeDeg[r]));
		ropeScale[r] = 0.3f + 0.7f * ropeScale[r];
	}

}

/*
 * Runs a timed match-three candy game room. populateGrid deals an 8 by 8 board with no ready-made
 * lines, the player drags one candy onto a neighbour, and the swap stays only if it makes three or
 * more in a row or column. update runs each frame in a fixed order: asset loading, the
 * instructions overlay, the clock, candy tweens, idle hints, touch input and then match checks,
 * returning early while any candy tweens so checks see a settled board. removeCandy clears a
 * match, may promote its candy into a special, and then adjustCandy and replaceCandy refill the
 * board and queue the moved candies in candyToCheck for chain matches.
 */
package com.briladex.mypet.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

import java.util.ArrayList;
import java.util.Random;

public class Match extends RoomHandler {

	/**
	 * Colour value of a colour-clearing candy; checkGem lets it match every colour, and draw shows
	 * it with candyR[5] rather than candyR[color].
	 */
	protected static final int ALL_COLORS = 6;

	/**
	 * Candy type values run NO_COMBO 0, HORIZONTAL_COMBO 1, VERTICAL_COMBO 2, X_COMBO 3 and this
	 * one 4; removeCandy picks X_COMBO or this one with X_COMBO + nextInt(2).
	 */
	protected static final int COLOR_COMBO = 4;

	protected static final float[] COLOR0 = {0.8392157f, 0.40392157f,
			0.9529412f};

	protected static final float[] COLOR1 = {0.9607843f, 0.4117647f,
			0.4117647f};

	protected static final float[] COLOR2 = {0.34901962f, 0.5137255f,
			0.92941177f};

	protected static final float[] COLOR3 = {0.47058824f, 0.77254903f,
			0.8509804f};

	protected static final float[] COLOR4 = {1f, 0.827451f, 0.45490196f};

	protected static final float[] COLOR5 = {0.6156863f, 0.8784314f,
			0.4392157f};

	protected static final float[] COLOR_CHOCOLATE = {0.470588f, 0.266666f,
			0.129411f};

	protected static final float[] COLOR_SUN = {1f, 0.964705f, 0.835294f};

	protected static final float[][] COLORS = {COLOR0, COLOR1, COLOR2, COLOR3,
			COLOR4, COLOR5};

	protected static final float GRAVITY = 9f;

	/**
	 * Row 0 is the bottom row, since cam is set up with y pointing up.
	 */
	protected static final int GRID_HEIGHT = 8;

	protected static final int GRID_TOP = 16;

	protected static final int GRID_WIDTH = 8;

	protected static final int HORIZONTAL_COMBO = 1;

	final static int MUSIC = 7;

	protected static final int NO_COMBO = 0;

	/**
	 * Particle kinds: PARTICLE uses a pooled effect, and both stripe kinds draw candyStripesR,
	 * turned 90 degrees for STRIPE_HORIZ.
	 */
	final static int PARTICLE = 2;

	final static int STRIPE_HORIZ = 1;

	final static int STRIPE_VERT = 0;

	/**
	 * Pixel size of one tile; Candy.x and y are tile index times these, and X_OFFSET and Y_OFFSET
	 * are added only when drawing.
	 */
	final static float TILE_H = 57.5f;

	final static float TILE_W = 57f;

	/** Time the player has from start to finish, seconds */
	final static float TOTAL_TIME = 90;

	protected static final int VERTICAL_COMBO = 2;

	/** Vertical combo + horizontal combo */
	protected static final int X_COMBO = 3;

	/**
	 * Bottom-left pixel of the board; update passes touches to swapping only for x 10 to 470 and y
	 * 148 to 608, where 608 is 148 + 8 * 57.5.
	 */
	final static float X_OFFSET = 10;

	final static float Y_OFFSET = 148;

	Candy cToSwap;
	OrthographicCamera cam = new OrthographicCamera();
	/**
	 * Every live candy, including removed ones still shrinking; update drops a candy only once its
	 * scale reaches 0.
	 */
	ArrayList<Candy> candy = new ArrayList<Candy>();
	TextureRegion candyBarR;
	TextureRegion candyBkR;
	Sound candyClearS;
	Sound[] candyComboS = new Sound[3];

	TextureRegion candyOverlayR;
	TextureRegion[] candyR = new TextureRegion[6];
	TextureRegion[] candySpecialR = new TextureRegion[5];
	TextureRegion candySkyR;
	TextureRegion candyStripesR;

	/**
	 * The candies whose neighbours are going to be checked. This is generally
	 * the swapped candy and newly replaced candy
	 */
	ArrayList<Candy> candyToCheck = new ArrayList<Candy>();
	/**
	 * Candies gathered by removeCandy for one match; the clear methods skip anything in it so no
	 * candy is scored twice, and removeCandy empties it when done.
	 */
	ArrayList<Candy> candyToRemove = new ArrayList<Candy>();
	/**
	 * Button on the instructions overlay that leaves the room.
	 */
	Circle closeCirc = new Circle(168, 245, 60);

	/**
	 * The number of matches cleared since the player last touched a candy.
	 */
	private int combo;

	/**
	 * combo_alpha fades at 0.8 per second in uiAnimations while combo_y rises 50 per second;
	 * removeCandy restarts both from the second match of a chain.
	 */
	float combo_alpha;
	float combo_y;
	/**
	 * Frame time kept by update for methods that take no delta parameter.
	 */
	float delta;

	/** Exit ui button area in the room */
	Circle exitCirc = new Circle(443, 658, 34);

	/**
	 * Tile pressed at the start of the current drag.
	 */
	private int firstX;
	private int firstY;

	Random gen = new Random();
	/**
	 * Seconds left in the three-second end-of-round countdown; 0 while a round runs.
	 */
	float gameOverT;
	/**
	 * Indexed [column][row]; the streak methods read the colour of the cell they start from, so
	 * that cell must hold a candy.
	 */
	public Candy[][] grid = new Candy[GRID_WIDTH][GRID_HEIGHT * 2];

	/**
	 * Set by gemsToBeChecked after a player swap and cleared once checkSwappedCandy sees both
	 * candies settle.
	 */
	boolean gemsToCheck;

	/** The candies used when giving hints */
	Candy hintCandy1;
	Candy hintCandy2;

	/**
	 * Filled by getHint with swappable pairs, two entries per pair in order.
	 */
	ArrayList<Candy> hintArray = new ArrayList<Candy>();

	/**
	 * True while showHint grows the hint candies, false while it shrinks them.
	 */
	boolean hint_enlarge;
	/**
	 * Opacity of the instructions box, also used as its draw scale; updateInstructions moves it
	 * toward 1 or 0.
	 */
	float instrAlpha;

	/**
	 * While true the clock and candies are frozen and board input is ignored.
	 */
	boolean instructions;
	TextureRegion instructionsR;
	boolean isTouched;
	boolean justTouched;

	TextureRegion skyR;

	/**
	 * Loads this room's atlas, music and sounds in the background; updateAssets polls it until
	 * done.
	 */
	AssetManager manager = new AssetManager();
	/** Active particles */
	com.badlogic.gdx.utils.Array<Particle> particles = new com.badlogic.gdx.utils.Array<Particle>();

	ParticleEffectPool particlePool;

	/**
	 * Half-pulses done by showHint; four end the hint.
	 */
	private int pulses;

	boolean showingHint;

	private int score;

	/**
	 * Best score, read from and saved under the prefs key candyRecord.
	 */
	private int record;

	TextureRegion backgroundR;

	/**
	 * Button on the instructions overlay that starts the round.
	 */
	Circle playCirc = new Circle(312, 245, 60);

	/**
	 * Tiles of the last player swap: T is the tile the finger reached, F the tile first pressed.
	 */
	private int toCheckFx;

	private int toCheckFy;

	private int toCheckTx;

	private int toCheckTy;

	private String tr;

	/** The time since the player last touched a candy */
	float user_t;
	/**
	 * Touch position in world coordinates, copied from g.main each frame.
	 */
	float x;
	float y;

	/**
	 * Sets up a 480 by 800 world with y up, a pool holding 5 to 30 copies of the candy particle
	 * effect, and the stored record.
	 */
	public Match(Game game) {
		super(game);
		cam.setToOrtho(false, 480, 800);
		ParticleEffect pe = new ParticleEffect();
		pe.load(Gdx.files.internal("particles/candyParticle"),
				Gdx.files.internal("particles"));
		particlePool = new ParticleEffectPool(pe, 5, 30);
		record = game.prefs.getInteger("candyRecord");
	}

	/** Add x score */
	public void addScore(int x) {
		// FUN rises by 0.001 per call whatever x is, while coins rise by x.
		this.score += x;
		g.addCoins(x);
		g.stats.modifyStat(Stats.FUN, 0.001f);
	}

	/**
	 * Moves candy down into the empty tiles below them
	 */
	public void adjustCandy() {
		// Rows are scanned from the bottom up, and for each empty cell the nearest candy above in
		// the column is moved into it at once with setTile while its tween drops it, so later rows
		// see the gap closed. A column empty at rows 0 and 1 with candies at 2 and 3 moves row 2
		// to 0, then row 3 to 1.
		for (int j = 0; j < GRID_HEIGHT; j++) {
			for (int i = 0; i < GRID_WIDTH; i++) {
				if (grid[i][j] == null) {
					for (int y = j; y < GRID_HEIGHT; y++) {
						if (grid[i][y] != null) {
							grid[i][y].tweenTo(i, j, Bounce.OUT, 1f);
							grid[i][y].setTile(i, j);
							// grid[i][j] is now the candy setTile just moved, queued for chain
							// matches.
							candyToCheck.add(grid[i][j]);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Needs both hint candies set; update turns showingHint on only after getHint found a pair.
	 */
	public void cancelHint() {
		showingHint = false;
		hintCandy1.scale = 1;
		hintCandy2.scale = 1;
	}

	/** Checks a falling candy and removes the candy if it is a streak */
	public void checkFallingCandy() {
		// At most one streak is removed per call, since removeCandy changes the grid and this
		// list; settled candies with no streak leave the list, tweening ones stay for a later
		// frame.
		for (int i = 0; i < candyToCheck.size(); i++) {
			Candy c = candyToCheck.get(i);
			if (!c.tweening) {
				if (isStreak(c.tileX, c.tileY)) {
					removeCandy(c.tileX, c.tileY);
					candyToCheck.remove(i);
					return;
				} else {
					candyToCheck.remove(i);
				}
			}
		}
	}

	/**
	 * Checks whether the candy at x, y matches the given color; candy of
	 * ALL_COLORS matches any color and remembers the color it was compared to
	 */
	public boolean checkGem(int color, int x, int y) {
		// Out-of-range and empty cells never match, which ends every streak walk at the board edge
		// or a gap.
		if (x < GRID_WIDTH && x >= 0 && y < GRID_HEIGHT && y >= 0) {
			Candy c = grid[x][y];
			if (c != null) {
				// A colour-clearing candy records the colour it was last compared against;
				// removeCandy later passes it to clearColor.
				if (c.color == ALL_COLORS) {
					grid[x][y].hiddenColor = color;
				}
				if (grid[x][y].color == color || grid[x][y].color == ALL_COLORS
						|| color == ALL_COLORS) {
					return true;
				}
			}
		}
		return false;
	}

	/** Checks the most recently swapped candy blocks */
	public void checkSwappedCandy() {
		// Both swap tweens must end first, when Candy.update has written each candy into its new
		// cell. With no streak at either tile the pair is tweened back, and gemsToCheck is already
		// false so the return swap is not checked.
		if (!grid[toCheckTx][toCheckTy].tweening
				&& !grid[toCheckFx][toCheckFy].tweening) {
			gemsToCheck = false;
			boolean s1 = isStreak(toCheckTx, toCheckTy);
			boolean s2 = isStreak(toCheckFx, toCheckFy);
			if (!s1 && !s2) {
				swapGem(toCheckTx, toCheckTy, toCheckFx, toCheckFy);
			} else {
				if (s1) {
					removeCandy(toCheckTx, toCheckTy);
				}
				if (s2) {
					removeCandy(toCheckFx, toCheckFy);
				}
			}
		}
	}

	/** Clear all candy of specified color */
	public void clearColor(int color) {
		Candy c;
		for (int i = 0; i < candy.size(); i++) {
			c = candy.get(i);
			if (!candyToRemove.contains(c)) {
				// Candies still tweening into place are left alone.
				if (!c.tweening) {
					if (c.color == color) {
						particles.add(new Particle(PARTICLE, c.x + TILE_W / 2f,
								c.y + TILE_H / 2f));
						addScore(1);
						grid[c.tileX][c.tileY] = null;
						c.deActivate();
					}
				}
			}
		}
	}

	/**
	 * @param {int} grid row to clear
	 */
	public void clearHorizontal(int row) {
		// The stripe sits at x 240, the screen middle, and at the row centre in screen pixels: row
		// 2 gives 2 * 57.5 + 148 + 28.75 = 291.75, since stripe particles add no offset.
		particles.add(new Particle(STRIPE_HORIZ, 240, row * TILE_H
				+ (Y_OFFSET + TILE_H / 2f)));

		for (int i = 0; i < GRID_WIDTH; i++) {
			Candy c = grid[i][row];
			// Candies already in candyToRemove are left for removeCandy to score; the others empty
			// their cell now and shrink away after deActivate.
			if (c != null && !candyToRemove.contains(c)) {
				particles.add(new Particle(PARTICLE, c.x + TILE_W / 2f, c.y
						+ TILE_H / 2f));
				addScore(1);
				grid[i][row] = null;
				c.deActivate();
			}
		}
	}

	/**
	 * @param {int} grid column to clear
	 */
	public void clearVertical(int col) {
		// 38.5 is X_OFFSET plus half a tile, and 378 is the board middle, 148 + 460 / 2.
		particles.add(new Particle(STRIPE_VERT, 38.5f + col * TILE_W, 378));
		for (int j = 0; j < GRID_HEIGHT; j++) {
			Candy c = grid[col][j];
			if (c != null && !candyToRemove.contains(c)) {
				particles.add(new Particle(PARTICLE, c.x + TILE_W / 2f, c.y
						+ TILE_H / 2f));

				addScore(1);

				grid[col][j] = null;

				c.deActivate();
			}
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		assets.music.dispose();
	}

	@Override
	public void draw() {
		spriteBatch.setProjectionMatrix(cam.combined);
		spriteBatch.begin();

		// Blending is off only for the opaque full-screen background.
		spriteBatch.disableBlending();

		spriteBatch.draw(backgroundR, 0, 0, 480, 800);

		spriteBatch.enableBlending();

		if (gameOverT > 0) {
			assets.font.getData().setScale(1f);
			// The countdown shows whole seconds rounded up, so 2.3 shows 3, at no more than half
			// opacity.
			float f = gameOverT > .5f ? .5f : gameOverT;
			assets.font.setColor(1, 1, 1, f);
			assets.font.draw(spriteBatch, Integer
					.toString(MathUtils.ceil(gameOverT)), 0, 400, 480, 1, true);
		}

		Candy c;

		for (int i = 0; i < candy.size(); i++) {
			c = candy.get(i);
			if (c.type == NO_COMBO) {
				// Each candy is centred in its tile and scaled about its centre, so hint pulses
				// and removals grow and shrink in place.
				spriteBatch
						.draw(candyR[c.color], c.x + TILE_W / 2f
								- assets.w(candyR[c.color]) / 2f + X_OFFSET,
								c.y + TILE_H / 2f - assets.h(candyR[c.color])
										/ 2f + Y_OFFSET, assets
										.w(candyR[c.color]) / 2f, assets
										.h(candyR[c.color]) / 2f, assets
										.w(candyR[c.color]), assets
										.h(candyR[c.color]), c.scale, c.scale,
								0);
			} else if (c.type >= HORIZONTAL_COMBO && c.type <= X_COMBO) {
				// Stripe and cross candies take candySpecialR by colour, which holds colours 0 to
				// 4.
				spriteBatch.draw(candySpecialR[c.color], c.x + TILE_W / 2f
						- assets.w(candySpecialR[c.color]) / 2f + X_OFFSET, c.y
						+ TILE_H / 2f - assets.h(candySpecialR[c.color]) / 2f
						+ Y_OFFSET, assets.w(candySpecialR[c.color]) / 2f,
						assets.h(candySpecialR[c.color]) / 2f, assets
								.w(candySpecialR[c.color]), assets
								.h(candySpecialR[c.color]), c.scale, c.scale, 0);
			} else if (c.type == COLOR_COMBO) {
				// Colour-clearing candies share candyR[5], because their colour is ALL_COLORS.
				spriteBatch
						.draw(candyR[5],
								c.x + TILE_W / 2f - assets.w(candyR[5]) / 2f
										+ X_OFFSET,
								c.y + TILE_H / 2f - assets.h(candyR[5]) / 2f
										+ Y_OFFSET, assets.w(candyR[5]) / 2f,
								assets.h(candyR[5]) / 2f, assets.w(candyR[5]),
								assets.h(candyR[5]), c.scale, c.scale, 0);
			}
		}

		spriteBatch.draw(skyR, 0, 612);
		assets.font.getData().setScale(.48f);
		assets.font.setColor(1, 1, 1, 1);
		assets.font.draw(spriteBatch, Integer.toString(record), 143, 140, 153,
				1, true);
		assets.font.draw(spriteBatch, Integer.toString(score), 0, 140, 157, 1,
				true);

		g.moy.draw(390, 60, delta);

		// Time bar background, bar, then overlay; the bar slides 400 pixels left over the round,
		// with x 73 at the start, -127 at 45 of 90 seconds and -327 at zero.
		spriteBatch.draw(candyBkR, 0, 0);
		// candy time bar
		spriteBatch.draw(candyBarR,
				-(400 * (1 - time_remaining / TOTAL_TIME)) + 73, 15);

		spriteBatch.draw(candyOverlayR, 0, 0);

		Particle p;

		// particles
		for (int i = particles.size; --i >= 0;) {
			// Walking backwards keeps removeIndex from skipping an entry; finished effects go back
			// to the pool, and stripes are dropped once fully faded.
			p = particles.get(i);
			p.update();
			p.draw();
			if (p.type == PARTICLE) {
				if (p.fx.isComplete()) {
					p.fx.free();
					particles.removeIndex(i);
				}
			}
			if (p.type == STRIPE_HORIZ || p.type == STRIPE_VERT) {
				if (p.alpha == 0) {
					particles.removeIndex(i);
				}
			}
		}

		drawDefaultUI();
		drawInstructions();

		spriteBatch.end();
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float f = 1 - instrAlpha;
		spriteBatch.setColor(1, 1, 1, f > 1 ? 1 : f);
		spriteBatch.draw(assets.button_exitR, 412, 625);
		spriteBatch.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165, false);
	}

	/** Draw the big instructions box overlays */
	void drawInstructions() {
		if (instrAlpha != 0) {
			spriteBatch.setColor(1, 1, 1, instrAlpha);
			// instrAlpha is also the scale, so the box grows from nothing as it appears.
			spriteBatch.draw(instructionsR, 245 - assets.w(instructionsR) / 2f,
					200, assets.w(instructionsR) / 2f, assets
							.h(instructionsR) / 2f, assets.w(instructionsR),
					assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}

	/** Sets the variables for the gems which need to be checked */
	public void gemsToBeChecked(int tx, int ty, int fx, int fy) {
		toCheckTx = tx;
		toCheckTy = ty;
		toCheckFx = fx;
		toCheckFy = fy;
		gemsToCheck = true;
	}

	/** Get two candy that the user can swap to create a streak */
	public void getHint() {
		hintArray.clear();

		// Every cell is tried, but the bottom row swaps only horizontally and the rightmost column
		// only vertically, so the swap with row i - 1 or column j + 1 stays in range. Each trial
		// swap touches only the grid array and is undone right after.
		for (int i = GRID_HEIGHT - 1; i >= 0; i--) {
			for (int j = 0; j < GRID_WIDTH; j++) {
				// swap horizontally
				if (j < GRID_WIDTH - 1) {
					swapGrid(j, i, j + 1, i);
					// A trial swap counts if either moved candy then sits in a line of three or
					// more.
					if (isStreak(j, i) || isStreak(j + 1, i)) {
						hintArray.add(grid[j][i]);
						hintArray.add(grid[j + 1][i]);
					}
					swapGrid(j, i, j + 1, i);
				}

				// swap vertically
				if (i > 0) {
					swapGrid(j, i, j, i - 1);
					if (isStreak(j, i) || isStreak(j, i - 1)) {
						hintArray.add(grid[j][i]);
						hintArray.add(grid[j][i - 1]);
					}
					swapGrid(j, i, j, i - 1);
				}
			}
		}

		// Pairs were added two at a time, so an even index starts a pair and an odd one ends it:
		// with 6 entries a draw of 3 picks entries 2 and 3. With no possible move the board is
		// dealt again and the hint candies stay as they were.
		int r = hintArray.size();
		if (r == 0) {

			rePopulateGrid();
		} else {
			r = gen.nextInt(r);
			if (r % 2 == 0) {
				hintCandy1 = hintArray.get(r);
				hintCandy2 = hintArray.get(r + 1);
			} else {
				hintCandy1 = hintArray.get(r - 1);
				hintCandy2 = hintArray.get(r);
			}
		}
	}

	/**
	 * Counts the streak in the row through a candy of ALL_COLORS
	 * 
	 * @param x
	 *            the x axis of the gem to compare
	 * @param y
	 *            the y axis of the gem to compare
	 */
	public int horizontalAllColors(int x, int y) {
		// Used when the candy at x, y is ALL_COLORS: the left run is matched against the left
		// neighbour's colour and the right run against the right neighbour's, into one count. Row
		// R R bomb G G G gives 3 on the left, 6 in all, and hiddenColor G. At column 0 the seed is
		// ALL_COLORS and the walk stops at the edge; at the last column the right seed stays the
		// left one.
		int count = 1;
		int seedColor;
		if (x > 0) {
			seedColor = grid[x - 1][y].color;
		} else {
			seedColor = ALL_COLORS;
		}
		int tx = x;
		while (checkGem(seedColor, tx - 1, y)) {
			tx--;
			count++;
		}
		if (count > 2) {
			grid[x][y].hiddenColor = seedColor;
		}
		if (x < GRID_WIDTH - 1) {
			seedColor = grid[x + 1][y].color;
		}
		tx = x;
		while (checkGem(seedColor, tx + 1, y)) {
			tx++;
			count++;
		}
		if (count > 2) {
			grid[x][y].hiddenColor = seedColor;
		}
		return count;
	}

	/**
	 * Check if there are streaks of gems of the SAME color in the row
	 * 
	 * @param x
	 *            the x axis of the gem to compare
	 * @param y
	 *            the y axis of the gem to compare
	 */
	public int horizontalStreak(int x, int y) {
		if (grid[x][y].color != ALL_COLORS) {
			// The count includes the candy itself and both sides, so 3 or more is a match.
			int count = 1;
			int color = grid[x][y].color;
			int tx = x;
			while (checkGem(color, tx - 1, y)) {
				tx--;
				count++;
			}
			tx = x;
			while (checkGem(color, tx + 1, y)) {
				tx++;
				count++;
			}
			return count;
		} else {
			return horizontalAllColors(x, y);
		}
	}

	public boolean isAdjacent(int x1, int y1, int x2, int y2) {
		// True only for the four side neighbours, never diagonals or the same tile.
		return (((x1 - 1 == x2) || (x1 + 1 == x2)) && y1 == y2)
				|| (((y1 - 1 == y2) || (y1 + 1 == y2)) && x1 == x2);
	}

	public boolean isStreak(int x, int y) {
		// Needs a candy at x, y, since both counts read its colour.
		return horizontalStreak(x, y) > 2 || verticalStreak(x, y) > 2;
	}

	void leave() {
		g.roomToLoad = g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);
	}

	@Override
	public void load() {
		// Each visit shows the instructions, deals a new board and queues assets; update only
		// polls loading until they are ready.
		g.room = this;
		instrAlpha = 1;
		instructions = true;

		reset();

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("arcade/match3/items.atlas", TextureAtlas.class);
		manager.load("music/music7.mp3", Music.class);
		manager.load("arcade/match3/candyClear.mp3", Sound.class);
		for (int i = 0; i < 3; i++) {
			manager.load("arcade/match3/" + "candyCombo" + i + ".mp3",
					Sound.class);
		}
	}

	public void populateGrid() {
		// Cells are filled bottom up and left to right, so the streak test sees only candies below
		// and to the left, and a colour that makes a line is redrawn. Only colours 0 to 4 are
		// dealt, and each candy drops from 10 rows above its cell over one second.
		for (int j = 0; j < GRID_HEIGHT; j++) {
			for (int i = 0; i < GRID_WIDTH; i++) {
				int r;
				do {
					r = gen.nextInt(5);
					// A rejected try leaves the list and the grid before the next one; the Candy
					// constructor writes the new candy into grid.
					Candy ca = grid[i][j];
					if (ca != null) {
						candy.remove(ca);
						grid[i][j] = null;
					}
					ca = new Candy(i, j + 2 + GRID_HEIGHT, i, j, r, NO_COMBO);
					candy.add(ca);
				} while (isStreak(i, j));
			}
		}
	}

	/**
	 * If there are no more possible streaks left in the grid then fill the grid
	 * so there are no streaks
	 */
	public void rePopulateGrid() {
		// Resets board state only, not score, time or combo, then deals a new board.
		for (int i = 0; i < GRID_WIDTH; i++) {
			for (int j = 0; j < GRID_HEIGHT; j++) {
				grid[i][j] = null;
			}
		}
		candy.clear();
		user_t = 0;
		candyToCheck.clear();
		candyToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;
		populateGrid();
	}

	public void removeCandy(int x, int y) {
		// Re-checks the streak, and when neither count reaches 3 nothing is removed.
		Candy c1;
		c1 = grid[x][y];
		candyToRemove.add(c1);// might end up just removing this one
		// Read before any promotion, so the walks below follow the colour that made the match.
		int color = grid[x][y].color;
		int v = verticalStreak(x, y);
		int h = horizontalStreak(x, y);
		if (v > 2 || h > 2) {
			// A plain candy in a run of exactly 4 or 5 is promoted instead of removed and queued
			// for another check; longer runs promote nothing. If both counts are 4 the horizontal
			// type wins, being set last. A vertical run of 4 makes a VERTICAL_COMBO that clears
			// its column when later removed.
			if (c1.type == NO_COMBO) {
				if (v == 4) {
					particles.add(new Particle(PARTICLE, c1.x + TILE_W / 2f,
							c1.y + TILE_H / 2f));
					candyToRemove.remove(c1);
					candyToCheck.add(c1);
					c1.type = VERTICAL_COMBO;
				}

				if (h == 4) {
					candyToRemove.remove(c1);
					candyToCheck.add(c1);
					particles.add(new Particle(PARTICLE, c1.x + TILE_W / 2f,
							c1.y + TILE_H / 2f));
					c1.type = HORIZONTAL_COMBO;
				}

				if (h == 5 || v == 5) {
					candyToRemove.remove(c1);
					candyToCheck.add(c1);
					particles.add(new Particle(PARTICLE, c1.x + TILE_W / 2f,
							c1.y + TILE_H / 2f));
					c1.type = X_COMBO + gen.nextInt(2);
					if (c1.type == COLOR_COMBO) {
						c1.color = ALL_COLORS;
					}
				}
			}

			// checkGem treats ALL_COLORS as matching anything, so when color is 6 each walk runs to
			// an empty cell or the edge.
			if (v > 2) {
				int ty = y;
				while (checkGem(color, x, ty - 1)) {
					ty--;
					candyToRemove.add(grid[x][ty]);
				}
				int ty2 = y;
				while (checkGem(color, x, ty2 + 1)) {
					ty2++;
					candyToRemove.add(grid[x][ty2]);
				}
			}

			if (h > 2) {
				int tx = x;
				while (checkGem(color, tx - 1, y)) {
					tx--;
					candyToRemove.add(grid[tx][y]);
				}
				int tx2 = x;
				while (checkGem(color, tx2 + 1, y)) {
					tx2++;
					candyToRemove.add(grid[tx2][y]);
				}
			}
			// combo counts matches since the last press; from the second one on the combo fade
			// restarts.
			combo++;
			if (combo > 1) {
				combo_alpha = 1;
				combo_y = 0;
			}

			// Specials caught in the match fire their clears and their sound replaces the random
			// combo sound; the clear methods read candyToRemove but never change it, so the loop
			// can call them.
			boolean playScoreSound = true;
			for (Candy c2 : candyToRemove) {
				if (c2.type == HORIZONTAL_COMBO) {
					g.playSound(candyClearS, 1);
					clearHorizontal(c2.tileY);
					playScoreSound = false;
				}
				if (c2.type == VERTICAL_COMBO) {
					g.playSound(candyClearS, 1);
					clearVertical(c2.tileX);
					playScoreSound = false;
				}
				if (c2.type == X_COMBO) {
					g.playSound(candyClearS, 1);
					clearHorizontal(c2.tileY);
					clearVertical(c2.tileX);
					playScoreSound = false;
				}
				if (c2.type == COLOR_COMBO) {
					g.playSound(candyClearS, 1);
					clearColor(c2.hiddenColor);
					playScoreSound = false;

				}
				// Each matched candy scores 1 on top of what its own clear scored.
				addScore(1);
				particles.add(new Particle(PARTICLE, c2.x + TILE_W / 2f, c2.y
						+ TILE_H / 2f));

				grid[c2.tileX][c2.tileY] = null;
				candyToCheck.remove(c2);
				c2.deActivate();
			}
			if (playScoreSound) {
				g.playSound(candyComboS[gen.nextInt(3)], 1);
			}

			// Survivors fall, new candies fill the tops, and all of them are queued for chain
			// matches.
			candyToRemove.clear();
			adjustCandy();
			replaceCandy();
		} else {
			candyToRemove.remove(c1);
		}
	}

	public void replaceCandy() {
		int r;
		// Runs after adjustCandy, when each column's empty cells sit at the top; new candies start
		// at row 10 and one row higher for each one added, so three empty cells start at rows 10,
		// 11 and 12.
		for (int i = 0; i < GRID_WIDTH; i++) {
			int startY = GRID_HEIGHT;
			for (int j = 0; j < GRID_HEIGHT; j++) {
				if (grid[i][j] == null) {
					r = gen.nextInt(5);
					candy.add(new Candy(i, startY + 2, i, j, r, NO_COMBO));
					startY++;
					candyToCheck.add(grid[i][j]);
				}
			}
		}
	}

	/**
	 * True from a press until one swap is made, so one drag swaps at most once.
	 */
	boolean swappingGem;

	void reset() {
		// The record is left as it is.
		gameOverT = 0;
		score = 0;
		time_remaining = TOTAL_TIME;
		combo_alpha = 0;
		combo = 0;
		user_t = 0;
		hintArray.clear();
		for (int i = 0; i < GRID_WIDTH; i++) {
			for (int j = 0; j < GRID_HEIGHT; j++) {
				grid[i][j] = null;
			}
		}
		candy.clear();
		candyToCheck.clear();
		candyToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;
		populateGrid();
	}

	/**
	 * Counted down in update only while the instructions are hidden.
	 */
	float time_remaining;

	void showHint() {
		// Scale moves 1 per second, so each half-pulse between 1 and 1.3 takes about 0.3 seconds,
		// and four halves give two pulses; only hintCandy1 is tested, as both move together.
		if (hint_enlarge) {
			hintCandy1.scale += delta;
			hintCandy2.scale += delta;
			if (hintCandy1.scale > 1.3) {
				hint_enlarge = false;
				pulses++;
			}
		} else {
			hintCandy1.scale -= delta;
			hintCandy2.scale -= delta;
			if (hintCandy1.scale <= 1) {
				hintCandy1.scale = 1;
				hintCandy2.scale = 1;
				hint_enlarge = true;
				pulses++;
				if (pulses >= 4) {
					showingHint = false;
				}
			}
		}
	}

	/**
	 * Swaps two gems graphically by tweening each one to the other's tile
	 */
	public void swapGem(int fx, int fy, int tx, int ty) {
		// Only starts tweens; tile fields and grid change when each tween ends, in Candy.update.
		int fromTileX = grid[fx][fy].tileX;
		int fromTileY = grid[fx][fy].tileY;

		grid[fx][fy].tweenTo(grid[tx][ty].tileX, grid[tx][ty].tileY,
				Cubic.INOUT, .5f);
		grid[tx][ty].tweenTo(fromTileX, fromTileY, Cubic.INOUT, .5f);
	}

	/**
	 * Switches two gems on the underlying grid structure
	 */
	public void swapGrid(int fx, int fy, int tx, int ty) {
		// Changes only the array, not the candies' tile fields, so getHint uses it for trial swaps
		// undone at once.
		Candy c = grid[fx][fy];
		grid[fx][fy] = grid[tx][ty];
		grid[tx][ty] = c;
	}

	/** Handles swapping gems around on the grid */
	public void swapping(float x, float y, boolean justPressed) {
		// Touch pixels become a tile clamped to the board: x 200, y 300 gives tile 3, 2, and x 470
		// gives 8, clamped to 7.
		int tx = (int) Math.floor((x - X_OFFSET) / TILE_W);
		int ty = (int) Math.floor((y - Y_OFFSET) / TILE_H);

		if (tx < 0) {
			tx = 0;
		}
		if (ty < 0) {
			ty = 0;
		}

		if (ty > GRID_HEIGHT - 1) {
			ty = GRID_HEIGHT - 1;
		}
		if (tx > GRID_WIDTH - 1) {
			tx = GRID_WIDTH - 1;
		}
		// A press stores the start tile and resets combo and idle time; a later frame of the same
		// drag swaps once the finger reaches a side neighbour of it.
		if (isTouched) {
			if (justPressed) {
				if (showingHint) {
					cancelHint();
				}
				combo = 0;
				user_t = 0;
				firstX = tx;
				firstY = ty;
				swappingGem = true;
			} else {
				if (isAdjacent(tx, ty, firstX, firstY) && swappingGem) {
					swappingGem = false;
					swapGem(tx, ty, firstX, firstY);
					gemsToBeChecked(tx, ty, firstX, firstY);
				}
			}
		}
	}

	void uiAnimations() {
		if (combo_alpha > 0) {
			combo_alpha -= delta * .8f;
			combo_y += delta * 50;
			if (combo_alpha < 0) {
				combo_alpha = 0;
			}
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.main.x;
		y = g.main.y;
		justTouched = g.main.justTouched;
		isTouched = g.main.isTouched;

		// While loading, nothing else runs.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		updateInstructions();
		g.moy.eyesFollowPoint(x, y);
		uiAnimations();

		if (justTouched) {
			if (exitCirc.contains(x, y) && !instructions) {
				leave();
			}
		}

		if (!instructions) {
			time_remaining -= delta;
		}

		// When the clock runs out the countdown starts once and every candy is deactivated so it
		// shrinks away.
		if (time_remaining <= 0) {
			if (gameOverT == 0) {
				System.out.println("OH");
				gameOverT = 3;
				for (int i = 0; i < candy.size(); i++) {
					candy.get(i).active = false;
				}
			}
		}

		// pulse candy and potential matches
		if (showingHint) {
			showHint();
		}
		// Fully shrunk candies are dropped, walking backwards so removal skips none.
		for (int j = candy.size(); --j >= 0;) {
			if (candy.get(j).scale == 0) {
				candy.remove(j);
			}
		}
		if (!instructions) {
			Candy c;
			for (int j = 0; j < candy.size(); j++) {
				c = candy.get(j);
				c.update(delta);
			}

			if (gameOverT > 0) {
				gameOverT -= delta;
				// At the end of the countdown a better score becomes the record and a new round
				// starts.
				if (gameOverT <= 0) {
					if (score > record) {
						record = score;
						g.prefs.putInteger("candyRecord", record);
					}
					reset();
				}
			} else {
				// Hints, input and match checks wait until no candy tweens, so they always see a
				// settled grid.
				for (int j = 0; j < candy.size(); j++) {
					if (candy.get(j).tweening) {
						return;
					}
				}

				user_t += delta;

				// player hasn't done anything for about 3 seconds
				if (user_t > 3) {
					// user_t restarts on each press and after each hint, so hints repeat every 3
					// idle seconds.
					getHint();
					user_t = 0;
					// A rebuilt board leaves no hint to show.
					showingHint = !hintArray.isEmpty();
					hint_enlarge = true;
					pulses = 0;
				}

				// user is swapping a candy
				if (!(x < X_OFFSET || x > 470)) {
					if (!(y < Y_OFFSET || y > 608)) {
						if (!instructions) {
							swapping(x, y, justTouched);
						}
					}
				}

				// user has just swapped
				if (gemsToCheck) {
					checkSwappedCandy();
				}

				// candy has fallen, check for new combos
				if (candyToCheck.size() > 0) {
					checkFallingCandy();
				}

			}
		}
	}

	private void updateAssets() {
		// manager.update loads a little per call and returns true once all queued assets are
		// ready; only then are regions and sounds fetched and loading ended.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas a = manager.get("arcade/match3/items.atlas",
					TextureAtlas.class);
			backgroundR = a.findRegion("background");
			instructionsR = a.findRegion("instructions");
			skyR = a.findRegion("sky");
			candyOverlayR = a.findRegion("candyOverlay");
			candyBkR = a.findRegion("candyBk");
			candySkyR = a.findRegion("candySky");
			candyStripesR = a.findRegion("candyStripes");
			candyBarR = a.findRegion("candyBar");

			Tools.loadArray(a, candyR, "candy");
			Tools.loadArray(a, candySpecialR, "candySpecial");

			assets.setMusic(manager.get("music/music7.mp3", Music.class));
			candyClearS = manager.get("arcade/match3/candyClear.mp3",
					Sound.class);

			for (int j = 0; j < 3; j++) {
				candyComboS[j] = manager.get("arcade/match3/" + "candyCombo"
						+ j + ".mp3", Sound.class);
			}

			loadingAssets = false;
			g.moy.setSize(.4f);
		}
	}

	void updateInstructions() {
		// Fades at 2 per second, half a second each way; the buttons respond only while the box is
		// at 0.95 opacity or more.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}

		if (justTouched) {
			if (instrAlpha >= .95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else {
					if (closeCirc.contains(x, y)) {
						leave();
					}
				}
			}
		}
	}

	/**
	 * Counts the streak in the column through a candy of ALL_COLORS
	 * 
	 * @param x
	 *            the x axis of the gem to compare
	 * @param y
	 *            the y axis of the gem to compare
	 */
	public int verticalAllColors(int x, int y) {
		// Same as horizontalAllColors along the column: the run below matches the candy below, the
		// run above the candy above, in one count.
		int count = 1;
		int seedColor;
		if (y > 0) {
			seedColor = grid[x][y - 1].color;
		} else {
			seedColor = ALL_COLORS;
		}
		int ty = y;
		while (checkGem(seedColor, x, ty - 1)) {
			ty--;
			count++;
		}
		if (count > 2) {
			grid[x][y].hiddenColor = seedColor;
		}
		if (y < GRID_HEIGHT - 1) {
			seedColor = grid[x][y + 1].color;
		}
		ty = y;
		while (checkGem(seedColor, x, ty + 1)) {
			ty++;
			count++;
		}
		if (count > 2) {
			grid[x][y].hiddenColor = seedColor;
		}
		return count;
	}

	/**
	 * Checks if there are streaks of gems of the SAME color in the column
	 * 
	 * @param x
	 *            the x axis of the gem to compare
	 * @param y
	 *            the y axis of the gem to compare
	 */
	public int verticalStreak(int x, int y) {
		if (grid[x][y].color != ALL_COLORS) {
			int count = 1;
			int color = grid[x][y].color;
			int ty = y;
			while (checkGem(color, x, ty - 1)) {
				ty--;
				count++;
			}
			ty = y;
			while (checkGem(color, x, ty + 1)) {
				ty++;
				count++;
			}
			return count;
		} else {
			return verticalAllColors(x, y);
		}
	}

	/**
	 * One board piece: x and y are pixels from the board origin, tileX and tileY its cell, and its
	 * own TweenManager moves it. Each new candy registers itself as the accessor for the class,
	 * and getValues and setValues read only the target, so any registered instance serves all
	 * candies.
	 */
	class Candy implements TweenAccessor<Candy> {
		private boolean active;
		private int color;
		private float scale = 1;
		private float x;
		private float y;
		private int tileX;
		private int tileY;
		private int targetTileX;
		private int targetTileY;
		private boolean tweening;
		private int type;

		/**
		 * Colour a colour-clearing candy last matched against, set by checkGem and the AllColors
		 * methods; -1 until then.
		 */
		private int hiddenColor = -1;

		TweenManager manager = new TweenManager();

		private Candy(int fromX, int fromY, int toX, int toY, int color,
				int type) {
			Tween.registerAccessor(this.getClass(), this);
			this.color = color;
			this.type = type;
			this.tileX = toX;
			this.tileY = toY;
			this.active = true;

			this.x = fromX * TILE_W;
			this.y = fromY * TILE_H;

			// Takes its cell at once, even while still falling into it.
			grid[toX][toY] = this;

			if (fromX != toX || fromY != toY) {
				tweenTo(toX, toY, Bounce.OUT, 1f);
			}
		}

		void deActivate() {
			active = false;
		}

		@Override
		public int getValues(Candy target, int tweenType, float[] returnValues) {
			// Two values, x then y, matching the two targets given in tweenTo.
			returnValues[0] = target.x;
			returnValues[1] = target.y;

			return 2;
		}

		private void setTile(int x, int y) {
			// Clears the old cell and takes the new one; the caller also tweens the candy there.
			grid[tileX][tileY] = null;
			tileX = x;
			tileY = y;
			grid[x][y] = this;
		}

		@Override
		public void setValues(Candy target, int tweenType, float[] newValues) {
			target.x = newValues[0];
			target.y = newValues[1];
		}

		// tweening
		private void tweenTo(int toX, int toY, TweenEquation e, float duration) {

			tweening = true;

			// Targets are the tile's pixel position; type 0 is the only tween type used.
			Tween.to(this, 0, duration).target(toX * TILE_W, toY * TILE_H)
					.ease(e).start(manager);

			targetTileX = toX;
			targetTileY = toY;

		}

		private void update(float delta) {

			// A removed candy shrinks at 3 per second, gone in a third of a second, and its tween
			// stops advancing; an active one writes its target tile into grid once its manager has
			// no tweens left.
			if (!active) {
				scale -= delta * 3;
				if (scale < 0) {
					scale = 0;
				}
			} else {
				manager.update(delta);
				if (tweening && manager.size() == 0) {
					tileX = targetTileX;
					tileY = targetTileY;
					grid[tileX][tileY] = this;
					tweening = false;
				}
			}
		}
	}

	/**
	 * Either a pooled particle effect or a stripe flash from candyStripesR; PARTICLE positions are
	 * board-relative, stripe positions are screen pixels.
	 */
	class Particle {

		ParticleEffectPool.PooledEffect fx;
		private float alpha;
		private float scale;
		private int type;
		private float x;
		private float y;

		Particle(int p, float x, float y) {
			this.y = y;
			this.x = x;
			type = p;

			if (p == PARTICLE) {
				// Match.draw returns this to the pool with free once it completes.
				fx = particlePool.obtain();
				fx.setPosition(x + X_OFFSET, y + Y_OFFSET);
			} else {
				alpha = 1;
				scale = .2f;
			}
		}

		void draw() {
			if (type == PARTICLE) {
				fx.draw(g.spriteBatch, g.delta);
			} else {
				float r = 0;
				// Unrotated for a column clear, turned 90 degrees for a row clear.
				if (type == STRIPE_HORIZ) {
					r = 90;
				}
				spriteBatch.setColor(1, 1, 1, alpha);
				spriteBatch
						.draw(candyStripesR, x - assets.w(candyStripesR) / 2f,
								y - assets.h(candyStripesR) / 2f, assets
										.w(candyStripesR) / 2f,
								assets.h(candyStripesR) / 2f, assets
										.w(candyStripesR), assets
										.h(candyStripesR), 1, scale, r);
				spriteBatch.setColor(1, 1, 1, 1);
			}
		}

		void update() {
			// A stripe stretches from 0.2 to 2.5 at 30 per second, about 0.08 seconds, then fades
			// at 3 per second until Match.draw drops it at alpha 0.
			if (scale < 2.5f) {
				scale += delta * 30;
				if (scale > 2.5f) {
					scale = 2.5f;
				}
			}

			if (scale == 2.5f) {
				alpha -= delta * 3;
				if (alpha < 0) {
					alpha = 0;
				}
			}
		}
	}
}

/*
 * Loads and holds the game's textures, atlas regions, font, sounds, music and Spine skeleton data
 * through a libGDX AssetManager, and draws a progress screen while they load. The constructor
 * reads a small loading atlas straight away and only queues everything else. Calls to update()
 * draw the progress bar and advance the manager. When the manager reports completion,
 * createTextures() copies each queued asset into a public field, slices numbered atlas regions
 * into arrays and builds the skeletons; then the loading atlas is freed and done is set. Queued
 * paths are fetched again by the same strings, so the two must stay in step. The class also swaps
 * the current music track and loads or frees a rate-prompt texture kept outside the manager.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.briladex.mypet.utils.shop.Prices;

/**
 * The AssetManager is kept in a static field, so building a second instance replaces the manager
 * that every reader of Assets.manager sees.
 */
public class Assets {
	// GENERAL
	public static AssetManager manager;
	/**
	 * Used here only by drawLoading. It is passed in rather than created, and this class never
	 * disposes it.
	 */
	SpriteBatch batch;
	/**
	 * Becomes true only after update() has seen loading finish and createTextures() has run; until
	 * then the fields read from the manager are null.
	 */
	public boolean done;
	public BitmapFont font;
	public Music music, themeMusic;
	public TextureRegion menuR, settingsR, settingsOffR, settingsOnR,
			button_restartR, button_exitR, button_shopR, button_returnR, clockR,
			levelOverlayR, ratePromptR, gardenSignR;
	public Texture whiteT, blackT, purpleT, diamondbg, fontT, ratePromptT,
			statT, statBarT, sharePromptT, roomT;
	public TextureRegion blackR, whiteR, purpleR, blockColorIconR,
			bubbleR, blockFloorR, blockWallR, moveRightR,
			menuArrowR, pageDotR, smallArrowR, gameRecordR, sleepyR,
			trampolineR, cloudR;
	/**
	 * These sizes are fixed here: loadArray reads coin0..coin19 and diamond0..diamond9 from the
	 * items atlas.
	 */
	public TextureRegion[] coinR = new TextureRegion[20], diamondR = new TextureRegion[10];
	public Sound buy_itemS, coinS, diamondS, eatS, soap_bubblesS, moy_lvlS,
			plate_fallS, presentS, slideS;
	public TextureRegion loading_gearR, loading_barR, loading_bkR, loading_shadowR;
	public TextureRegion loadingBackgroundR, loadingBarR;
	TextureAtlas loadingA;
	// ROOMS
	TextureAtlas items;
	// main area
	public TextureRegion[] blockColorR = new TextureRegion[4];
	public TextureRegion moveUpR, moveDownR, moveLeftR;
	public Sound changeRoomS, timberFallS;
	// outdoor
	public TextureRegion[] outdoorDecSmallR = new TextureRegion[Prices.OUTDOOR_DEC_LEFT.length],
			doorR = new TextureRegion[Prices.OUTDOOR_DOOR.length],
			windowR = new TextureRegion[Prices.OUTDOOR_WINDOW.length],
			basketBallR = new TextureRegion[Prices.OUTDOOR_BALL.length];
	// playroom
	public TextureRegion[] footballR = new TextureRegion[Prices.PLAYROOM_BALL.length],
			playroomDecRightR = new TextureRegion[Prices.PLAYROOM_DEC_RIGHT.length],
			playroomDecLeftR = new TextureRegion[Prices.PLAYROOM_DEC_LEFT.length];
	// aquarium
	public TextureRegion[] aqDirtR = new TextureRegion[3], aqFoodR = new TextureRegion[3],
			aqDecLeftR = new TextureRegion[Prices.AQ_DEC_LEFT.length],
			aqDecRightR = new TextureRegion[Prices.AQ_DEC_RIGHT.length];
	public TextureRegion foodShortcutR, aqRagR, aqRagActiveR, aqBubbleR;
	public Sound aq_bubblesS, aq_wipeS, aq_foodS, aq_knockS;
	// basketball
	public TextureRegion basketDotR, basketBallFriendR, basketHoopR, basketBoardR,
			basketPoleR, basketNetR;
	public Sound basketball_netS, ouchS, rimS;
	public Sound[] basketS = new Sound[3], boingS = new Sound[4];
	// garden
	public Sound garden_plantS, garden_sprayS, garden_doorS, garden_fertilizerS, garden_lvlS;
	public TextureRegion[] fertilizerR = new TextureRegion[3],
			gardenMenuR = new TextureRegion[3], gardenSnailR = new TextureRegion[2],
			gardenFlyR = new TextureRegion[2], bugSprayR = new TextureRegion[3],
			seedR = new TextureRegion[8], fertilizerOpenR = new TextureRegion[3],
			fertilizerSeedR = new TextureRegion[3], clockPartR = new TextureRegion[3];
	public TextureRegion gardenMossR, gardenSellR, gardenTimeR,
			flowerSeedlingR;
	// skateboard
	public TextureRegion skateboardR, skateboardWheelR;
	// lamp
	public Sound lamp_iconS;
	// draw
	public TextureRegion poopR, bucketR;
	public Sound paint_bucketS, paint_trashS;
	// menu items
	public TextureRegion[] shirtR = new TextureRegion[Prices.SHIRT.length],
			hatR = new TextureRegion[Prices.HAT.length],
			glassesR = new TextureRegion[Prices.GLASSES.length],
			beardR = new TextureRegion[Prices.BEARD.length],
			pupilR = new TextureRegion[Prices.PUPIL.length],
			vegetableR = new TextureRegion[Prices.VEGETABLE.length],
			junkR = new TextureRegion[Prices.JUNK.length],
			drinkR = new TextureRegion[Prices.DRINK.length],
			candyR = new TextureRegion[Prices.CANDY.length],
			decLeftR = new TextureRegion[Prices.MAINROOM_DEC_LEFT.length],
			decRightR = new TextureRegion[Prices.MAINROOM_DEC_RIGHT.length];
	// stickers
	public Sound sticker_openS, stickers_normalS, stickers_rareS, stickers_epicS;
	// evolution
	public Sound evolveS, evolve_fartS, evolve_impactS, evolve_stageS;
	// moy
	TextureAtlas menuA;
	public Sound neutral_special0S, sad_special0S, glad_special0S, neutral_poked0S,
			glad_poked0S, sad_poked0S, sad_special3S, glad_special1_0S, neutral_special1S,
			glad_special1_1S, glad_poked1S, sad_poked1S, glad_poked2S, sad_poked2S, glad_special2S,
			neutral_poked1S, neutral_poked2S, glad_special3S;
	// menu
	public TextureRegion spongeR;

	public SkeletonData	moy_lvl_upD, moyD, tutorialD,
						clothesD, drumsD, foodD, fishD, gameD, guitarD,
						lampD, micD, outdoorD, petsD, pianoD, settingsD,
						shopD, soapD, playroomD, gardenD, drawD, cardsD,
						blocksD, cameraD, plateD, giftD, funD, hungerD, sleepD;
	int currentMusicIndex = -1;

	/**
	 * Only loadingA is read at once, from disk, because drawLoading needs its regions before
	 * anything queued has loaded. Each manager.load call below only queues a path and returns.
	 */
	public Assets(SpriteBatch batch) {
		this.batch = batch;
		manager = new AssetManager();

		loadingA = new TextureAtlas("loading/items.atlas");
		loadingBackgroundR = loadingA.findRegion("background");
		loadingBarR = loadingA.findRegion("bar");

		manager.load("font.png", Texture.class);
		manager.load("white.png", Texture.class);
		manager.load("diamondbg.png", Texture.class);
		manager.load("black.png", Texture.class);
		manager.load("purple.png", Texture.class);
		manager.load("stats/statBar.png", Texture.class);
		manager.load("items.atlas", TextureAtlas.class);
		manager.load("moy/skeleton.atlas", TextureAtlas.class);
		manager.load("menu_icons/menu.atlas", TextureAtlas.class);
		manager.load("tutorial/skeleton.atlas", TextureAtlas.class);
		manager.load("gift/skeleton.atlas", TextureAtlas.class);
		manager.load("plate/skeleton.atlas", TextureAtlas.class);
		manager.load("moy_lvl_up/skeleton.atlas", TextureAtlas.class);
		manager.load("stats/fun/skeleton.atlas", TextureAtlas.class);
		manager.load("stats/hunger/skeleton.atlas", TextureAtlas.class);
		manager.load("stats/sleep/skeleton.atlas", TextureAtlas.class);

		// Queued here as the theme track; createTextures reads it back into themeMusic.
		manager.load("music/music0.mp3", Music.class);
		loadSounds();
	}

	/**
	 * Only queues sound paths. createSounds fetches them with the same strings once loading ends,
	 * so a path added here needs a matching get there. A path that is fetched but never queued
	 * makes manager.get throw.
	 */
	private void loadSounds() {
		// general FX
		manager.load("sounds4/rim.mp3", Sound.class);
		manager.load("sounds4/basketball_net.mp3", Sound.class);
		// Queues basket0..basket2 and boing0..boing3, matching the 3 and 4 slots of basketS and
		// boingS.
		for ( int k = 0; k < 3; k++ ) {
			manager.load("sounds4/basket" + k + ".mp3", Sound.class);
		}
		for ( int k = 0; k < 4; k++ ) {
			manager.load("sounds4/boing" + k + ".mp3", Sound.class);
		}
		manager.load("sounds3/ouch.mp3", Sound.class);
		manager.load("sounds2/timberFall.mp3", Sound.class);
		manager.load("sounds2/changeRoom.mp3", Sound.class);
		manager.load("sounds1/coin.mp3", Sound.class);
		manager.load("sounds1/diamond.mp3", Sound.class);
		manager.load("sounds/buy_item.mp3", Sound.class);
		manager.load("sounds/eat.mp3", Sound.class);
		manager.load("sounds/garden_door.mp3", Sound.class);
		manager.load("sounds/soap_bubbles.mp3", Sound.class);
		manager.load("sounds/garden_plant.mp3", Sound.class);
		manager.load("sounds/garden_spray.mp3", Sound.class);
		manager.load("sounds/lamp_icon.mp3", Sound.class);
		manager.load("sounds/moy_lvl.mp3", Sound.class);
		manager.load("sounds/paint_bucket.mp3", Sound.class);
		manager.load("sounds/paint_trash.mp3", Sound.class);
		manager.load("sounds/plate_fall.mp3", Sound.class);
		manager.load("sounds/present.mp3", Sound.class);
		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_normal.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
		manager.load("sounds/aquarium_bubbles.mp3", Sound.class);
		manager.load("sounds/aquarium_food.mp3", Sound.class);
		manager.load("sounds/aquarium_wipe.mp3", Sound.class);
		manager.load("sounds/evolve_fart.mp3", Sound.class);
		manager.load("sounds/evolve_impact.mp3", Sound.class);
		manager.load("sounds/evolve_stage.mp3", Sound.class);
		manager.load("sounds/evolve.mp3", Sound.class);
		manager.load("sounds/garden_fertilizer.mp3", Sound.class);
		manager.load("sounds/garden_lvl.mp3", Sound.class);

		// Moy FX
		manager.load("moy_sounds/glad_special1_0.mp3", Sound.class);
		manager.load("moy_sounds/glad_special1_1.mp3", Sound.class);
		manager.load("moy_sounds/glad_special2.mp3", Sound.class);
		manager.load("moy_sounds/glad_special3.mp3", Sound.class);
		manager.load("moy_sounds/neutral_poked0.mp3", Sound.class);
		manager.load("moy_sounds/neutral_poked1.mp3", Sound.class);
		manager.load("moy_sounds/neutral_poked2.mp3", Sound.class);
		manager.load("moy_sounds/neutral_special0.mp3", Sound.class);
		manager.load("moy_sounds/neutral_special1.mp3", Sound.class);
		manager.load("moy_sounds/sad_poked0.mp3", Sound.class);
		manager.load("moy_sounds/sad_poked2.mp3", Sound.class);
		manager.load("moy_sounds/sad_special0.mp3", Sound.class);
		manager.load("moy_sounds/sad_special3.mp3", Sound.class);
		manager.load("moy_sounds/glad_poked1.mp3", Sound.class);
		manager.load("moy_sounds/glad_special0.mp3", Sound.class);
		manager.load("moy_sounds/sad_poked1.mp3", Sound.class);
		manager.load("moy_sounds/glad_poked0.mp3", Sound.class);
		manager.load("moy_sounds/glad_poked2.mp3", Sound.class);

		manager.load("sounds/aquarium_knock.mp3", Sound.class);
		manager.load("sounds/slide.mp3", Sound.class);
	}

	/**
	 * Reads name + "/skeleton.json" against an atlas the caller already holds, so several
	 * skeletons can share one atlas, as the menu_icons skeletons share menuA. The size factor
	 * scales the skeleton's coordinates. The read runs synchronously on the calling thread,
	 * outside the AssetManager.
	 */
	public SkeletonData createSkeletonData(TextureAtlas atlas, String name,
			float size) {
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(size);
		return json.readSkeletonData(Gdx.files.internal(name + "/skeleton.json"));
	}

	/**
	 * Must run only after manager.update() has returned true, because manager.get throws for any
	 * asset that is not loaded. Order matters inside: items is assigned before any findRegion or
	 * loadArray call, and menuA before the createSkeletonData calls that use it.
	 */
	void createTextures() {
		// GENERAL

		// FONT
		fontT = manager.get("font.png", Texture.class);
		// Linear filtering on both minification and magnification smooths the glyphs when text is
		// drawn scaled.
		fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The glyph page is the 512 by 512 region at the texture's top-left corner. Passing false
		// means the font is not flipped.
		font = new BitmapFont(Gdx.files.internal("font.fnt"), new TextureRegion(
				fontT, 512, 512), false);

		whiteT = manager.get("white.png", Texture.class);
		diamondbg = manager.get("diamondbg.png", Texture.class);
		// Each solid-colour region is only the 2 by 2 top-left corner of its texture.
		whiteR = new TextureRegion(whiteT, 2, 2);

		blackT = manager.get("black.png", Texture.class);
		blackR = new TextureRegion(blackT, 2, 2);

		purpleT = manager.get("purple.png", Texture.class);
		purpleR = new TextureRegion(purpleT, 2, 2);

		statBarT = manager.get("stats/statBar.png", Texture.class);

		// findRegion returns null for a name the atlas lacks. A misspelt name here therefore shows
		// up later as a null region, not as an error during loading.
		items = manager.get("items.atlas", TextureAtlas.class);
		button_shopR = items.findRegion("button_shop");
		basketDotR = items.findRegion("basketDot");
		menuArrowR = items.findRegion("menuArrow");
		moveRightR = items.findRegion("moveRight");
		moveLeftR = items.findRegion("moveLeft");
		moveUpR = items.findRegion("moveUp");
		bubbleR = items.findRegion("bubble");
		basketBallFriendR = items.findRegion("basketBallFriend");
		skateboardR = items.findRegion("skateboard");
		skateboardWheelR = items.findRegion("skateboardWheel");
		blockColorIconR = items.findRegion("blockColorIcon");
		gameRecordR = items.findRegion("gameRecord");

		trampolineR = items.findRegion("trampoline");
		basketHoopR = items.findRegion("basketHoop");
		basketNetR = items.findRegion("basketNet");
		basketBoardR = items.findRegion("basketBoard");
		basketPoleR = items.findRegion("basketPole");

		button_restartR = items.findRegion("button_restart");
		cloudR = items.findRegion("cloud");
		poopR = items.findRegion("poop");
		bucketR = items.findRegion("bucket");
		button_returnR = items.findRegion("button_return");
		menuR = items.findRegion("menu");
		blockWallR = items.findRegion("blockWall");
		blockFloorR = items.findRegion("blockFloor");
		aqRagR = items.findRegion("aqRag");
		aqRagActiveR = items.findRegion("aqRagActive");
		foodShortcutR = items.findRegion("foodShortcut");
		aqBubbleR = items.findRegion("aqBubble");
		pageDotR = items.findRegion("pageDot");
		smallArrowR = items.findRegion("smallArrow");
		loading_gearR = items.findRegion("loading_gear");
		loading_shadowR = items.findRegion("loading_shadow");
		loading_barR = items.findRegion("loading_bar");
		loading_bkR = items.findRegion("loading_bk");
		spongeR = items.findRegion("sponge");
		gardenMossR = items.findRegion("gardenMoss");
		moveDownR = items.findRegion("moveDown");
		settingsR = items.findRegion("settings");
		settingsOffR = items.findRegion("settingsOff");
		settingsOnR = items.findRegion("settingsOn");
		gardenSellR = items.findRegion("gardenSell");
		clockR = items.findRegion("clock");
		gardenTimeR = items.findRegion("gardenTime");
		gardenSignR = items.findRegion("gardenSign");
		flowerSeedlingR = items.findRegion("flowerSeedling");

		levelOverlayR = items.findRegion("levelOverlay");
		button_exitR = items.findRegion("button_exit");

		themeMusic = manager.get("music/music0.mp3", Music.class);
		// The theme track starts out as the current music. disposeMusic and setThemeMusic compare
		// against or restore this reference.
		music = themeMusic;

		// Each call fills indices 0..length-1 from regions named prefix plus index. For arrays
		// sized from Prices, the catalog length decides how many regions are looked up.
		loadArray(coinR, "coin");
		loadArray(outdoorDecSmallR, "outdoorDecSmall");
		loadArray(doorR, "door");
		loadArray(windowR, "window");
		loadArray(basketBallR, "basketball");
		loadArray(footballR, "football");
		loadArray(playroomDecRightR, "playroomDecRight");
		loadArray(playroomDecLeftR, "playroomDecLeft");
		loadArray(aqDirtR, "aqDirt");
		loadArray(aqFoodR, "aqFood");
		loadArray(aqDecLeftR, "aqDecLeft");
		loadArray(aqDecRightR, "aqDecRight");
		loadArray(blockColorR, "blockColor");
		loadArray(fertilizerR, "fertilizer");
		loadArray(gardenMenuR, "gardenMenu");
		loadArray(gardenSnailR, "gardenSnail");
		loadArray(gardenFlyR, "gardenFly");
		loadArray(bugSprayR, "bugSpray");
		loadArray(seedR, "seed");
		loadArray(fertilizerOpenR, "fertilizerOpen");
		loadArray(fertilizerSeedR, "fertilizerSeed");
		loadArray(clockPartR, "clockPart");
		loadArray(vegetableR, "vegetable");
		loadArray(junkR, "junk");
		loadArray(drinkR, "drink");
		loadArray(candyR, "candy");
		loadArray(decLeftR, "decLeft");
		loadArray(decRightR, "decRight");
		loadArray(diamondR, "diamond");

		// Skeletons that ship their own atlas go through getSkeletonData, which needs
		// fileName/skeleton.atlas among the paths queued in the constructor.
		moy_lvl_upD = getSkeletonData("moy_lvl_up", 1f);
		moyD = getSkeletonData("moy", 1f);
		tutorialD = getSkeletonData("tutorial", 1f);
		// One shared atlas serves all menu icon skeletons; each icon supplies only its own
		// skeleton.json.
		menuA = manager.get("menu_icons/menu.atlas", TextureAtlas.class);
		clothesD = createSkeletonData(menuA, "menu_icons/clothes", 1f);
		drumsD = createSkeletonData(menuA, "menu_icons/drums", 1f);
		foodD = createSkeletonData(menuA, "menu_icons/food", 1f);
		fishD = createSkeletonData(menuA, "menu_icons/fish", 1f);
		gameD = createSkeletonData(menuA, "menu_icons/game", 1f);
		guitarD = createSkeletonData(menuA, "menu_icons/guitar", 1f);
		lampD = createSkeletonData(menuA, "menu_icons/lamp", 1f);
		micD = createSkeletonData(menuA, "menu_icons/mic", 1f);
		outdoorD = createSkeletonData(menuA, "menu_icons/outdoor", 1f);
		petsD = createSkeletonData(menuA, "menu_icons/pets", 1f);
		pianoD = createSkeletonData(menuA, "menu_icons/piano", 1f);
		settingsD = createSkeletonData(menuA, "menu_icons/settings", 1f);
		shopD = createSkeletonData(menuA, "menu_icons/shop", 1f);
		soapD = createSkeletonData(menuA, "menu_icons/soap", 1f);
		playroomD = createSkeletonData(menuA, "menu_icons/playroom", 1f);
		gardenD = createSkeletonData(menuA, "menu_icons/garden", 1f);
		drawD = createSkeletonData(menuA, "menu_icons/draw", 1f);
		cardsD = createSkeletonData(menuA, "menu_icons/cards", 1f);
		blocksD = createSkeletonData(menuA, "menu_icons/blocks", 1f);
		cameraD = createSkeletonData(menuA, "menu_icons/camera", 1f);
		plateD = getSkeletonData("plate", 1f);
		giftD = getSkeletonData("gift", 1f);
		funD = getSkeletonData("stats/fun", 1f);
		hungerD = getSkeletonData("stats/hunger", 1f);
		sleepD = getSkeletonData("stats/sleep", 1f);

		createSounds();

		// The moy skeleton atlas, already used by getSkeletonData("moy"), is fetched again. It is
		// handed to Tools.loadArray together with the Prices-sized clothing, beard and pupil
		// arrays and a path prefix.
		TextureAtlas moyA = manager.get("moy/skeleton.atlas", TextureAtlas.class);

		Tools.loadArray(moyA, shirtR, "shirt/shirt");
		Tools.loadArray(moyA, hatR, "hat/hat");
		Tools.loadArray(moyA, glassesR, "glasses/glasses");
		Tools.loadArray(moyA, beardR, "beard/beard");
		Tools.loadArray(moyA, pupilR, "eyes/pupil");
	}

	/**
	 * Each get uses the exact path queued in loadSounds. The Sound objects stay owned by the
	 * manager and are released by dispose().
	 */
	private void createSounds() {
		// general
		buy_itemS = manager.get("sounds/buy_item.mp3", Sound.class);
		eatS = manager.get("sounds/eat.mp3", Sound.class);
		garden_doorS = manager.get("sounds/garden_door.mp3", Sound.class);
		soap_bubblesS = manager.get("sounds/soap_bubbles.mp3", Sound.class);
		coinS = manager.get("sounds1/coin.mp3", Sound.class);
		diamondS = manager.get("sounds1/diamond.mp3", Sound.class);
		timberFallS = manager.get("sounds2/timberFall.mp3", Sound.class);
		changeRoomS = manager.get("sounds2/changeRoom.mp3", Sound.class);
		ouchS = manager.get("sounds3/ouch.mp3", Sound.class);
		rimS = manager.get("sounds4/rim.mp3", Sound.class);
		basketball_netS = manager.get("sounds4/basketball_net.mp3", Sound.class);
		// Indices 0..2 and 0..3 match the file names queued in loadSounds.
		for ( int k = 0; k < 3; k++ ) {
			basketS[k] = manager.get("sounds4/basket" + k + ".mp3", Sound.class);
		}
		for ( int k = 0; k < 4; k++ ) {
			boingS[k] = manager.get("sounds4/boing" + k + ".mp3", Sound.class);
		}
		garden_plantS = manager.get("sounds/garden_plant.mp3", Sound.class);
		garden_sprayS = manager.get("sounds/garden_spray.mp3", Sound.class);
		lamp_iconS = manager.get("sounds/lamp_icon.mp3", Sound.class);
		moy_lvlS = manager.get("sounds/moy_lvl.mp3", Sound.class);
		paint_bucketS = manager.get("sounds/paint_bucket.mp3", Sound.class);
		paint_trashS = manager.get("sounds/paint_trash.mp3", Sound.class);
		plate_fallS = manager.get("sounds/plate_fall.mp3", Sound.class);
		presentS = manager.get("sounds/present.mp3", Sound.class);
		sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
		stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
		stickers_normalS = manager.get("sounds/stickers_normal.mp3", Sound.class);
		stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);
		aq_bubblesS = manager.get("sounds/aquarium_bubbles.mp3", Sound.class);
		aq_foodS = manager.get("sounds/aquarium_food.mp3", Sound.class);
		aq_wipeS = manager.get("sounds/aquarium_wipe.mp3", Sound.class);
		evolve_fartS = manager.get("sounds/evolve_fart.mp3", Sound.class);
		evolve_impactS = manager.get("sounds/evolve_impact.mp3", Sound.class);
		evolve_stageS = manager.get("sounds/evolve_stage.mp3", Sound.class);
		evolveS = manager.get("sounds/evolve.mp3", Sound.class);
		garden_fertilizerS = manager.get("sounds/garden_fertilizer.mp3", Sound.class);
		garden_lvlS = manager.get("sounds/garden_lvl.mp3", Sound.class);

		// Moy
		glad_special1_0S = manager.get("moy_sounds/glad_special1_0.mp3", Sound.class);
		glad_special1_1S = manager.get("moy_sounds/glad_special1_1.mp3", Sound.class);
		glad_special2S = manager.get("moy_sounds/glad_special2.mp3", Sound.class);
		glad_special3S = manager.get("moy_sounds/glad_special3.mp3", Sound.class);
		neutral_poked0S = manager.get("moy_sounds/neutral_poked0.mp3", Sound.class);
		neutral_poked1S = manager.get("moy_sounds/neutral_poked1.mp3", Sound.class);
		neutral_poked2S = manager.get("moy_sounds/neutral_poked2.mp3", Sound.class);
		neutral_special0S = manager.get("moy_sounds/neutral_special0.mp3", Sound.class);
		neutral_special1S = manager.get("moy_sounds/neutral_special1.mp3", Sound.class);
		sad_poked0S = manager.get("moy_sounds/sad_poked0.mp3", Sound.class);
		sad_poked2S = manager.get("moy_sounds/sad_poked2.mp3", Sound.class);
		sad_special0S = manager.get("moy_sounds/sad_special0.mp3", Sound.class);
		sad_special3S = manager.get("moy_sounds/sad_special3.mp3", Sound.class);
		glad_poked1S = manager.get("moy_sounds/glad_poked1.mp3", Sound.class);
		glad_special0S = manager.get("moy_sounds/glad_special0.mp3", Sound.class);
		sad_poked1S = manager.get("moy_sounds/sad_poked1.mp3", Sound.class);
		glad_poked0S = manager.get("moy_sounds/glad_poked0.mp3", Sound.class);
		glad_poked2S = manager.get("moy_sounds/glad_poked2.mp3", Sound.class);

		aq_knockS = manager.get("sounds/aquarium_knock.mp3", Sound.class);
		slideS = manager.get("sounds/slide.mp3", Sound.class);
	}

	public void dispose() {
		// clear() unloads every asset the manager holds, including the theme music, atlases and
		// sounds copied into fields. Those fields keep referring to the released objects
		// afterwards.
		manager.clear();
	}

	/**
	 * loadingA was created outside the manager, so it is freed separately. After this,
	 * loadingBackgroundR and loadingBarR point into a disposed texture.
	 */
	void disposeLoading() {
		loadingA.dispose();
	}

	public void disposeMusic() {
		// The theme track belongs to the manager and is freed by dispose(). Only a track swapped
		// in through setMusic is disposed here, and the field still refers to it afterwards.
		if ( music != null && music != themeMusic ) {
			music.dispose();
		}
	}

	/**
	 * Runs on every update() call, before the manager advances, so the bar shows the progress from
	 * the previous step.
	 */
	void drawLoading() {
		batch.begin();
		// The background is drawn opaque with blending off. Blending is then switched back on for
		// the bar, which is drawn over it.
		batch.disableBlending();
		batch.draw(loadingBackgroundR, 0, 0);

		batch.enableBlending();
		// The bar is stretched, not cropped. Its width is progress times the region width, so at
		// progress 0.5 a 300-pixel region is drawn 150 pixels wide at full height.
		batch.draw(loadingBarR, 56.2f, 203.4f, manager.getProgress() * w( loadingBarR ), h( loadingBarR ));
		batch.end();
	}

	/**
	 * Reads the atlas at fileName/skeleton.atlas from the manager and the JSON at
	 * fileName/skeleton.json from internal files. The atlas must already be loaded, or manager.get
	 * throws.
	 */
	SkeletonData getSkeletonData(String fileName, float size) {
		SkeletonJson json = new SkeletonJson(manager.get(fileName + "/skeleton.atlas", TextureAtlas.class));
		json.setScale(size); // Resize
		return json.readSkeletonData(Gdx.files.internal(fileName + "/skeleton.json"));
	}

	/**
	 * Region height as a float, used with w() by drawLoading to size the progress bar.
	 */
	public float h(TextureRegion region) {
		return region.getRegionHeight();
	}

	/**
	 * Overwrites every slot with items.findRegion(prefix + i). For example, prefix "seed" on the
	 * 8-slot seedR reads seed0..seed7. items must already be assigned, and an index missing from
	 * the atlas leaves a null slot.
	 */
	void loadArray(TextureRegion[] regions, String prefix) {
		for ( int i = 0; i < regions.length; i++ ) {
			regions[i] = items.findRegion(prefix + i);
		}
	}

	/**
	 * The texture is read straight from rate_prompt.png, outside the AssetManager, so dispose()
	 * does not free it; calling with false is what releases it. Calling with true builds a new
	 * texture and a 329 by 236 region from its top-left corner.
	 */
	public void loadRatePrompt(boolean load) {
		if ( !load ) {
			ratePromptT.dispose();
			return;
		}
		ratePromptT = new Texture("rate_prompt.png");
		ratePromptR = new TextureRegion(ratePromptT, 0, 0, 329, 236);
	}

	/**
	 * Stops the previous track but does not dispose it, then installs the new one at volume zero.
	 * Nothing here starts playback. The argument must be non-null because setVolume is called on
	 * it.
	 */
	public void setMusic(Music music) {
		if ( this.music != null ) {
			this.music.stop();
		}
		this.music = music;
		music.setVolume(0);
	}

	/**
	 * Only repoints the field: the current track is neither stopped nor disposed, and the theme is
	 * not started.
	 */
	public void setThemeMusic() {
		music = themeMusic;
	}

	/**
	 * Meant to be called once per frame while loading. When manager.update() reports that
	 * everything is loaded, the fields are filled, the loading atlas is freed and done is set, in
	 * that order, so createTextures can still read the manager before done is seen.
	 */
	public void update() {
		drawLoading();

		if ( manager.update() ) {
			createTextures();
			disposeLoading();
			done = true;
		}
	}

	public float w(TextureRegion region) {
		return region.getRegionWidth();
	}
}

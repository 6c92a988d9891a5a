/*
 * Runs a garden room where the player drags seed, fertilizer and spray items from a two-row shelf
 * onto nine ground slots to plant flowers and cure their problems. The constructor reads items and
 * flowers from preferences through loadData, and saveData writes them back with the same per-index
 * keys. Each update copies the frame's input into fields that the nested Item, Flower and
 * NourishAnimation classes read, then advances and prunes their lists; draw renders them in a
 * fixed back-to-front order. Flowers grow through ages 0 to 3 on second-based timers and pick up a
 * random problem after eight problem-free hours. load must run before draw, because loadTextures
 * builds the skeleton data and flower spines that draw uses, and dispose releases them again.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.DragableListener;
import com.briladex.mypet.interfaces.SpineListener;
import com.briladex.mypet.utils.DragableObject;
import com.briladex.mypet.utils.FlyingObject;
import com.briladex.mypet.utils.Particle;
import com.briladex.mypet.utils.ScalableObject;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;

import java.util.Comparator;

public class Garden extends RoomHandler {
	
	/**
	 * SEED, FERTILIZER and SPRAY serve as item main types, menu tab indices and flower problem
	 * codes at once, so a fertilizer item (1) matches a flower whose problem is 1; PROBLEM_NONE
	 * marks a flower with no problem.
	 */
	final public static int PROBLEM_NONE = -1;
	final public static int SEED = 0;
	final public static int FERTILIZER = 1;
	final public static int SPRAY = 2;
	
	TextureAtlas dingAtlas;
	SkeletonData dingData;
	
	/**
	 * One atlas per growth size for each species, indexed like skelName: 0 small, 1 middle, 2 big.
	 */
	TextureAtlas[] sunflowerAtlas = new TextureAtlas[3];
	TextureAtlas[] fleshplantAtlas = new TextureAtlas[3];
	TextureAtlas[] mushroomAtlas = new TextureAtlas[3];
	TextureAtlas[] rainbowAtlas = new TextureAtlas[3];
	TextureAtlas[] roseAtlas = new TextureAtlas[3];
	TextureAtlas[] shroomAtlas = new TextureAtlas[3];
	TextureAtlas[] treeAtlas = new TextureAtlas[3];
	TextureAtlas[] tubeAtlas = new TextureAtlas[3];
	
	SkeletonData[] sunflowerData = new SkeletonData[3];
	SkeletonData[] fleshplantData = new SkeletonData[3];
	SkeletonData[] mushroomData = new SkeletonData[3];
	SkeletonData[] rainbowData = new SkeletonData[3];
	SkeletonData[] roseData = new SkeletonData[3];
	SkeletonData[] shroomData = new SkeletonData[3];
	SkeletonData[] treeData = new SkeletonData[3];
	SkeletonData[] tubeData = new SkeletonData[3];
	
	/**
	 * Indexed as flowerData[type][age - 1], with the species order set in loadTextures (0
	 * sunflower through 7 fleshplant).
	 */
	SkeletonData[][] flowerData = new SkeletonData[8][3];
	
	Texture backgroundT;
	TextureRegion backgroundR;
	
	ScalableObject[] menuIcon = new ScalableObject[3];
	
	float insideGardenT;
	
	int menu;
	
	/**
	 * These names double as the .atlas and .json file names of each size.
	 */
	static String[] skelName = {"small", "middle", "big"};
	
	//Tutorial
	float yOffset = 0;
	SpineObject hand;
	//end tutorial
	
	//Inputs
	float x, y;
	boolean justTouched;
	boolean isTouched;
	//end inputs
	
	Flower flowerDisplayingTimer;
	
	Circle 
	shopCirc = new Circle(48, 634, 40), 
	exitCirc = new Circle(432, 634, 40);
	
	Array<FlyingObject> flyingDiamonds = new Array<FlyingObject>();
	Array<Flower> flowers = new Array<Flower>();
	Array<Item> items = new Array<Item>();
	
	Array<NourishAnimation> nourishAnimation = new Array<NourishAnimation>();
	
	/**
	 * Nine ground slots in three rows of three, whose index is the slot a Flower stores; eight
	 * shelf cells, four per row, indexed by an Item's order.
	 */
	Rectangle[] flowerSlot = new Rectangle[9];
	Rectangle[] shelfSlot = new Rectangle[8];
	Rectangle[] menuRect = new Rectangle[3]; 
	
	Sort sorter = new Sort();
	
	ShapeRenderer debug = new ShapeRenderer();
	
	float delta;
	
	public Garden(Game game){
		super(game);
		
		hand = new SpineObject(game, a.tutorialD);
		hand.setAnimation("push", true);
		hand.setSize(0.6f);
		hand.setPosition(70, 638);
		
		flowerSlot[0] = new Rectangle(82, 499, 100, 80);
		flowerSlot[1] = new Rectangle(190, 499, 100, 80);
		flowerSlot[2] = new Rectangle(300, 499, 100, 80);
		
		flowerSlot[3] = new Rectangle(74, 407, 100, 80);
		flowerSlot[4] = new Rectangle(190, 407, 100, 80);
		flowerSlot[5] = new Rectangle(308, 407, 100, 80);
		
		flowerSlot[6] = new Rectangle(64, 312, 100, 80);
		flowerSlot[7] = new Rectangle(190, 312, 100, 80);
		flowerSlot[8] = new Rectangle(320, 312, 100, 80);
		
		int k = 0;
		// Menu tabs sit at x 23, 116 and 209; tab i selects items whose main type is i.
		for (int i = 0; i < 3; i++) menuRect[i] = new Rectangle(23 + i * 93, 154, 80, 70);
		for (int i = 0; i < 2; i++){
			for (int j = 0; j < 4; j++){
				// k = i * 4 + j, so k = 5 gives i = 1, j = 1 and a cell at x 90, y -2; the second
				// row lies 74 units below the first.
				shelfSlot[k] = new Rectangle(26 + j * 64, 72 - i * 74, 61, 70);
				k++;
			}
		}
		
		menuIcon[0] = new ScalableObject(game, 62, 157);
		menuIcon[1] = new ScalableObject(game, 156, 156);
		menuIcon[2] = new ScalableObject(game, 248, 154);
		
		for (int i = 0; i < 3; i++) menuIcon[i].setExtras(300, 0, 0.05f);
		
		// Flowers read here are built without spines; their spines are created later in
		// loadTextures, once flowerData exists.
		loadData();
	}
	
	/**
	 * Overlays translucent rectangles on the shelf, ground and tab hit areas in a 480x800
	 * projection.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < 8; i++){
			debug.rect(shelfSlot[i].x, shelfSlot[i].y, shelfSlot[i].width, shelfSlot[i].height);
		}
		debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.2f);
		for (int i = 0; i < 9; i++){
			debug.rect(flowerSlot[i].x, flowerSlot[i].y, flowerSlot[i].width, flowerSlot[i].height);
		}
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.3f);
		for (int i = 0; i < 3; i++){
			debug.rect(menuRect[i].x, menuRect[i].y, menuRect[i].width, menuRect[i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Counts item entries, not quantities. Because each main type's orders stay contiguous from 0,
	 * this count is also the next free shelf cell for that type.
	 */
	private int getMainTypeCount(int mainType){
		int counter = 0;
		for (Item item : items){
			if (mainType == item.mainType) counter++;
		}
		return counter;
	}
	
	private void leave(){
		g.roomTransition.start(Game.ROOM_TO_GAME);
	}
	
	/**
	 * Order matters: the atlases must exist before createData reads the JSON against them, and
	 * flowerData and dingData must be filled before each flower's loadSpine indexes them.
	 */
	private void loadTextures(){
		backgroundT = new Texture(Gdx.files.internal("garden/garden.png"));
		backgroundR = new TextureRegion(backgroundT, 0, 0, 480, 800);
		dingAtlas = new TextureAtlas(Gdx.files.internal("garden/ding/skeleton.atlas"));
		for (int i=0; i<3; i++){
			sunflowerAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/sunflower/"+skelName[i]+".atlas"));
			fleshplantAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/fleshplant/"+skelName[i]+".atlas"));
			mushroomAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/mushroom/"+skelName[i]+".atlas"));
			rainbowAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/rainbow/"+skelName[i]+".atlas"));
			roseAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/rose/"+skelName[i]+".atlas"));
			shroomAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/shroom/"+skelName[i]+".atlas"));
			treeAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/tree/"+skelName[i]+".atlas"));
			tubeAtlas[i] = new TextureAtlas(Gdx.files.internal("garden/flowers/tube/"+skelName[i]+".atlas"));
		}
		
		dingData = a.createSkeletonData(dingAtlas, "garden/ding", 1);
		
		sunflowerData = createData(sunflowerAtlas, "sunflower", 1);
		rainbowData = createData(rainbowAtlas, "rainbow", 1);
		tubeData = createData(tubeAtlas, "tube", 1);
		mushroomData = createData(mushroomAtlas, "mushroom", 1);
		roseData = createData(roseAtlas, "rose", 1);
		treeData = createData(treeAtlas, "tree", 1);
		shroomData = createData(shroomAtlas, "shroom", 1);
		fleshplantData = createData(fleshplantAtlas, "fleshplant", 1);
		
		flowerData[0] = sunflowerData;
		flowerData[1] = rainbowData;
		flowerData[2] = tubeData;
		flowerData[3] = mushroomData;
		flowerData[4] = roseData;
		flowerData[5] = treeData;
		flowerData[6] = shroomData;
		flowerData[7] = fleshplantData;
		
		// Flowers that came from preferences get their spine and ding objects here.
		for (Flower flower : flowers) flower.loadSpine(true);
	}
	
	/**
	 * Ascending slot order draws the back rows (slots 0 to 2, highest y) first, so nearer flowers
	 * overlap farther ones.
	 */
	private void sortFlowerDrawOrder(){
		sorter.sort(flowers, new Comparator<Flower>() {
			@Override
			public int compare(Flower o1, Flower o2) {
				return o1.slot - o2.slot;
			}
		});
	}
	
	/**
	 * A matching main type and type only raises the stack count; otherwise a new entry takes the
	 * next shelf cell of its main type, e.g. order 2 when two seed entries already exist.
	 */
	public void addItem(int mainType, int type){
		for (Item item : items){
			if (item.mainType == mainType && item.type == type){
				item.quantity++;
				return;
			}
		}
		items.add(new Item(this, mainType, type, getMainTypeCount(mainType)));
	}
	
	/**
	 * For each size it reads garden/flowers/<type>/<size>.json against the atlas of the same
	 * index, scaling the skeleton by scale.
	 */
	public SkeletonData[] createData(TextureAtlas[] atlas, String type, float scale){
		SkeletonData[] data = new SkeletonData[3];
		for (int i = 0; i < 3; i++){
			SkeletonJson json = new SkeletonJson(atlas[i]);
			json.setScale(scale);
			data[i] = json.readSkeletonData(Gdx.files.internal("garden/flowers/"+type+"/"+skelName[i]+".json"));
		}
		return data;
	}
	
	@Override
	public void dispose() {
		for (Flower flower : flowers) flower.loadSpine(false);
		flyingDiamonds.clear();
		insideGardenT = 0;
		backgroundT.dispose();
		dingAtlas.dispose();
		for (int i=0; i<3; i++){
			sunflowerAtlas[i].dispose();
			fleshplantAtlas[i].dispose();
			mushroomAtlas[i].dispose();
			rainbowAtlas[i].dispose();
			roseAtlas[i].dispose();
			shroomAtlas[i].dispose();
			treeAtlas[i].dispose();
			tubeAtlas[i].dispose();
		}
	}

	@Override
	public void draw() {
		b.begin();
		// The background covers the full 480x800 screen, so it is drawn without blending.
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();
		
		for (int i = 0; i < 3; i++) menuIcon[i].draw(a.gardenMenuR[i]);
		
		g.moy.draw(392, 45, delta);
		for (Flower flower : flowers) flower.draw();
		for (NourishAnimation anim : nourishAnimation) anim.draw();
		// The timer is drawn after every flower so it stays on top of neighbouring slots.
		if (flowerDisplayingTimer != null) flowerDisplayingTimer.drawTimer();
		for (FlyingObject object : flyingDiamonds) object.draw();
		
		// Only the selected tab's items are drawn; all items still update, but Item.update starts
		// a drag only for the selected tab.
		for (Item item : items){
			if (item.mainType == menu) item.draw();
		}
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y, false, false, 1, 0);
		
		// The tutorial hand appears while the selected tab holds no item entries.
		if (getMainTypeCount(menu) == 0) hand.draw(delta); //draw tutorial hand
		
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
		
		b.end();
	}
	
	/**
	 * Converts minutes to the seconds that incrementTimer counts, e.g. 90 minutes become 5400.
	 */
	public void elapseTime(int minutes){
		for (Flower flower : flowers){
			flower.incrementTimer(minutes * 60);
		}
	}
	
	/**
	 * Returns null for an empty slot; the seed drop relies on this to allow planting.
	 */
	Flower getFlowerAt(int slot){
		for (Flower flower : flowers){
			if (flower.slot == slot) return flower;
		}
		return null;
	}
	
	public int getItemQuantity(int mainType, int type){
		for (Item item : items){
			if (item.mainType == mainType && item.type == type) return item.quantity; 
		}
		return 0;
	}
	
	@Override
	public void load() {
		g.room = this;
		
		g.moy.setIdle();
		g.moy.setSize(0.7f);
		
		g.main.setOrientation(true);
		
		loadTextures();
	}
	
	public void loadData(){
		// Each index i is read back with the same keys saveData writes; a missing size key reads
		// as zero, so nothing is loaded.
		int itemsSize = prefs.getInteger("gardenItemSize");
		
		for (int i = 0; i < itemsSize; i++){
			int mainType = prefs.getInteger("gardenItemMainType"+i);
			int type = prefs.getInteger("gardenItemType"+i);
			int order = prefs.getInteger("gardenItemOrder"+i);
			int quantity = prefs.getInteger("gardenItemQuantity"+i);
			
			Item item = new Item(this, mainType, type, order);
			item.quantity = quantity;
			items.add(item);
		}
		
		int flowerSize = prefs.getInteger("flowerSize");
		
		for (int i = 0; i < flowerSize; i++){
			int type = prefs.getInteger("flowerType"+i);
			int slot = prefs.getInteger("flowerSlot"+i);
			int age = prefs.getInteger("flowerAge"+i);
			int problem = prefs.getInteger("flowerProblem"+i);
			int problemType = prefs.getInteger("flowerProblemType"+i);
			float problemT = prefs.getFloat("flowerProblemT"+i);
			// saveData stores the growth timer as whole seconds, so it is read back as an integer.
			float growthTimer = prefs.getInteger("flowerGrowthTimer"+i);
			int skin = prefs.getInteger("flowerSkin"+i);
			
			Flower flower = new Flower(this, type, slot, false);
			flower.setData(age, skin, growthTimer, problemT, problem, problemType);
			flowers.add(flower);
		}
		
		// Restores slot order so the draw order holds no matter how the entries were saved.
		sortFlowerDrawOrder();
	}
	
	/**
	 * Writes counts first, then one set of keys per index; keys beyond the new count are left
	 * untouched and never read, because loadData stops at the count.
	 */
	public void saveData(){
		prefs.putInteger("gardenItemSize", items.size);
		for (int i = 0; i < items.size; i++){
			Item item = items.get(i);
			prefs.putInteger("gardenItemMainType"+i, item.mainType);
			prefs.putInteger("gardenItemType"+i, item.type);
			prefs.putInteger("gardenItemQuantity"+i, item.quantity);
			prefs.putInteger("gardenItemOrder"+i, item.order);
		}
		
		prefs.putInteger("flowerSize", flowers.size);
		
		for (int i = 0; i < flowers.size; i++){
			Flower flower = flowers.get(i);
			
			prefs.putInteger("flowerAge"+i, flower.age);
			prefs.putInteger("flowerType"+i, flower.type);
			prefs.putInteger("flowerSlot"+i, flower.slot);
			prefs.putInteger("flowerProblem"+i, flower.problem);
			prefs.putInteger("flowerProblemType"+i, flower.problemType);
			prefs.putFloat("flowerProblemT"+i, flower.problemT);
			prefs.putInteger("flowerGrowthTimer"+i, (int)flower.growthTimer);
			prefs.putInteger("flowerSkin"+i, flower.skin);
		}
	}
	
	/**
	 * Finds the flower in the tapped slot. A problem-free growing flower becomes the timer
	 * display, a mature one (age 3) is harvested for one diamond and removed, and a flower with a
	 * problem ignores the tap. Any tap that does not select a growing flower, a harvest included,
	 * clears the timer display. The slots do not overlap, so at most one matches.
	 */
	void tapFlowers(){
		boolean out = true;
		for (int i = 0; i < 9; i++){
			if (flowerSlot[i].contains(x, y)){
				// Scanning backwards keeps the loop valid after removeValue, and the break ends it
				// after the slot's flower.
				for (int j = flowers.size - 1; j >= 0; j--){
					Flower flower = flowers.get(j);
					
					if (flower.slot == i){
						if (flower.problem == PROBLEM_NONE){
							if (flower.age < 3){
								flowerDisplayingTimer = flower;
								out = false;
							}else{
								g.diamonds++;
								g.playSound(a.diamondS, 1);
								// The diamond flies from the flower's spine position, 10 units up.
								flyingDiamonds.add(new FlyingObject(g, a.diamondR[0], flower.spine.getX(), flower.spine.getY() + 10, 1, 1.2f));
								flowers.removeValue(flower, true);
								if (flowerDisplayingTimer == flower) flowerDisplayingTimer = null;
							}
						}
						
					break;
					}
				}
			}
		}
		if (out && flowerDisplayingTimer != null) flowerDisplayingTimer = null;
	}
	
	@Override
	public void update(float delta) {
		// delta is kept for draw and for the nested classes, which have no delta parameter.
		this.delta = delta;
		
		this.justTouched = g.main.justTouched;
		this.isTouched = g.main.isTouched;
		this.x = g.main.x;
		this.y = g.main.y;
	
		// incrementTimer checks this time, so no level-up fires during the first second after
		// entering.
		this.insideGardenT += delta;
		
		if (Gdx.input.isKeyPressed(Keys.BACK)) leave();
		
		// Backward iteration keeps index i valid when an inactive diamond is removed.
		for (int i = flyingDiamonds.size - 1; i >= 0; i--){
			FlyingObject object = flyingDiamonds.get(i);
			
			object.update(delta);
			
			if (!object.active){
				flyingDiamonds.removeIndex(i);
				continue;
			}
		}
		
		g.moy.eyesFollowPoint(this.x, this.y);
		
		// An emptied entry is removed after every later entry of its main type moves one shelf
		// cell back, e.g. with orders 0, 1 and 2, removing 1 moves 2 into cell 1. Backward
		// iteration keeps i valid after removeIndex.
		for (int i = items.size - 1; i >= 0; i--){
			Item item = items.get(i);
			item.update();
			
			if (item.quantity <= 0){
				for (int j = 0; j < items.size; j++){
					if (items.get(j).mainType == item.mainType && items.get(j).order > item.order){
						items.get(j).decreaseOrder();
					}
				}
				items.removeIndex(i);
			}
		}
		for (int i = nourishAnimation.size - 1; i >= 0; i--){
			NourishAnimation anim = nourishAnimation.get(i);
			
			anim.update();
			
			// An animation's alpha counts down only after it reaches its target, so removal comes
			// once the fade ends.
			if (anim.alpha <= 0) nourishAnimation.removeIndex(i);
		}
		
		menuIcon[menu].update(delta);
		
		// The tab check and tapFlowers run on the same tap even when exit or shop was hit.
		if (justTouched){
			if (exitCirc.contains(x, y)) leave();
			else if (shopCirc.contains(x, y)){
				g.shop.setLoadCustomCategory(5);
				g.roomToLoad = g.shop;
				g.roomTransition.start(Game.ROOM_TO_ROOM);
			}
			
			for (int i = 0; i < 3; i++) if (menuRect[i].contains(x, y)) menu = i;
			
			tapFlowers();
		}
	}
	
	public void updateAlways(float delta){
		for (Flower flower : flowers) flower.incrementTimer(delta);
	}
	
	/**
	 * One shelf entry: a main type and type with a stack count, shown by a DragableObject whose
	 * origin is its shelf cell.
	 */
	class Item{
		int mainType, type;
		DragableObject dragable;
		float shelfOffset;
		int order;
		int quantity;
		TextureRegion[] texture;
		
		float fntCD;
		
		/**
		 * On release it looks for the ground slot under the drop point. A seed on an empty slot
		 * plants a new flower and uses one item. Otherwise the slot's flower must have a problem
		 * equal to this item's main type and a problemType equal to its type; then the problem is
		 * cleared, one item is used and a NourishAnimation starts from the drop point. Problems
		 * are only ever 1 or 2, so a seed dropped on an occupied slot stops at the problem check.
		 */
		DragableListener listener = new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				iteration: for (int slot = 0; slot < 9; slot++){
					if (flowerSlot[slot].contains(x, y)){
						Flower flower = getFlowerAt(slot);
						
						if (mainType == SEED && flower == null){
							flowers.add(new Flower(Garden.this, type, slot, true));
							g.playSound(a.garden_plantS, 1);
							quantity--;
							dragable.reset();
							sortFlowerDrawOrder();
							break iteration;
						}
						
						if (flower == null) break iteration;
						if (flower.problem != mainType) break iteration;
						if (flower.problemType != type) break iteration;
						
						flower.eliminiateProblem();
						quantity--;
						nourishAnimation.add(new NourishAnimation(Garden.this, mainType, type, dragable.getX(), dragable.getY(), flower.slot));
						dragable.reset();
						break iteration;
					}
				}
			}
		};
		
		/**
		 * shelfOffset shifts the drag origin vertically per main type: for a seed at order 0 the
		 * origin is (26 + 61/2, 72 - 10 + 37) = (56.5, 99). The quantity starts at 1, and loadData
		 * overwrites it.
		 */
		Item(Garden garden, int mainType, int type, int order){
			this.mainType = mainType;
			this.type = type;
			this.order = order;
			
			switch (mainType){
			case SEED:
				texture = a.seedR;
				shelfOffset = 10;
				break;
			case FERTILIZER:
				texture = a.fertilizerR;
				shelfOffset = 3;
				break;
			case SPRAY:
				texture = a.bugSprayR;
				shelfOffset = -4;
				break;
			}
			
			Rectangle rect = shelfSlot[order];
			dragable = new DragableObject(garden.g, rect.x + rect.width/2, rect.y - shelfOffset + 37f);
			dragable.setListener(listener);
			quantity = 1;
		}
		
		/**
		 * Moves the entry one cell back. A fntCD of 1.4 hides the count label for 0.4 s, because
		 * draw uses opacity 1 - fntCD only once fntCD drops below 1, and then fades it in over one
		 * second.
		 */
		void decreaseOrder(){
			order--;
			fntCD = 1.4f;
			
			Rectangle rect = shelfSlot[order];
			dragable.setOrig(rect.x + rect.width/2, rect.y - shelfOffset + 37f);
		}
		
		void draw(){
			// While a stack is being dragged, a copy stays at the shelf cell so the stack does not
			// look emptied.
			if (quantity > 1 && !dragable.atOrigin()) g.main.drawTexture(texture[type], dragable.getOrigX(), dragable.getOrigY(), false, false, 1, 0);
			dragable.draw(texture[type], 1, 0);
			
			if (quantity > 1){
				float opacity = fntCD < 1 ? 1-fntCD : 0;
				if (opacity < 0) opacity = 0;
				a.font.setColor(1, 1, 1, opacity);
				a.font.getData().setScale(0.4f);
				a.font.draw(b, Integer.toString(quantity), dragable.getOrigX() + 12, dragable.getOrigY());
			}
		}
		
		void update(){
			// A drag starts only when the tap lands on this entry's cell while its tab is
			// selected; the followed y is raised by half the texture height so the item sits above
			// the touch.
			if (justTouched && shelfSlot[order].contains(x, y) && menu == mainType) dragable.startDraging();
			dragable.update(delta, x, y + a.h(texture[type])/2 + yOffset, isTouched);
			
			if (fntCD > 0){ 
				fntCD -= delta;
				
				if (fntCD < 0) fntCD = 0;
			}
		}
	}
	
	/**
	 * A flower planted in one ground slot: age 0 draws a seedling, ages 1 to 3 use the small,
	 * middle and big skeletons; growthTimer counts seconds toward TIME_TO_GROW[age], and problemT
	 * counts problem-free seconds toward EIGHT_HOURS.
	 */
	class Flower{
		int type, age, skin;
		float problemT;
		int problem;
		int problemType;
		float growthTimer;
		
		float infestationAlpha;
		
		boolean forSale;
		
		SpineObject spine;
		SpineObject ding;
		SpineListener listener;
		
		float posX, posY;
		int slot;
		
		/**
		 * Seconds needed per step: 86400 from age 0 to 1, 259200 from 1 to 2, and 432000 from 2 to
		 * 3.
		 */
		final int[] TIME_TO_GROW = {24 * 60 * 60, 72 * 60 * 60, 120 * 60 * 60};
		
		float clockRot;
		
		int bugFrame;
		float bugFrameT;
		
		final float EIGHT_HOURS = 60 * 60 * 8;

		/**
		 * Bug state: the snail walks between -20 and 20 around the flower at spd units per second,
		 * and the flies circle by advancing bugDeg.
		 */
		float bugX;
		float bugDeg = MathUtils.random(360);
		float spd;
		float bugVel = spd = 10f;
		
		final int SNAIL = 0, FLIES = 1, MOSS = 2;
		
		Flower(Garden garden, int type, int slot, boolean firstTime){
			problem = PROBLEM_NONE;
			
			// Age changes only here, when the level-up animation fires its "ding" event; the spine
			// is rebuilt at the new size with the same skin.
			this.listener = new SpineListener() {
				@Override
				public void onEvent(String event) {
					if (event.equals("ding")){
						age++;
						if (age > 3) age = 3;
						spine = new SpineObject(Garden.this.g, Garden.this.flowerData[Flower.this.type][age - 1], posX, posY, "idle", 0.5f, Integer.toString(Flower.this.skin));
					}
				}
			};
			
			this.slot = slot;
			this.type = type;
			
			setPosition();
			
			// A newly planted flower gets skin 0 or 1 and its spines at once; loaded flowers get
			// theirs in loadTextures.
			if (firstTime){
				skin = MathUtils.random(1);
				loadSpine(true);
			}
		}
		
		private void renderInfestation(){
			bugFrameT += delta;
			// The bug frame toggles between 0 and 1 every 0.25 s for the snail and every 0.2 s
			// otherwise.
			if (bugFrameT > (problemType == SNAIL ? 0.25f : 0.2f)){
				bugFrameT = 0;
				
				bugFrame++;
				if (bugFrame > 1) bugFrame = 0;
			}
			
			// After a cure, infestationAlpha counts down, and clamping it to 1 keeps the bugs
			// fully visible for its first 1.5 s, then fades them over one second.
			if (problem == PROBLEM_NONE){
				infestationAlpha -= delta;
				
				b.setColor(1, 1, 1, infestationAlpha < 1 ? infestationAlpha : 1);
			}
			
			switch (problemType){
			case SNAIL:
				bugX += bugVel * delta;
				
				if (bugX > 20) bugVel = -spd;
				else if (bugX < -20) bugVel = spd;
				
				m.drawTexture(a.gardenSnailR[bugFrame], posX + bugX, posY - 10, bugVel > 0, false, 1, 0);
				break;
			case FLIES:
				float bugSpd = (problemType == SNAIL ? 20 : 120);
				bugDeg += bugSpd * delta;
				b.draw(a.gardenFlyR[bugFrame], posX - 10 + MathUtils.cosDeg(bugDeg) * 15, posY + 5 + MathUtils.sinDeg(bugDeg) * 10);
				b.draw(a.gardenFlyR[bugFrame], posX - 5 + MathUtils.cosDeg(bugDeg * -0.4f) * 15, posY + 10 + MathUtils.sinDeg(bugDeg * -0.6f) * 10);
				break;
			case MOSS:
				b.draw(a.gardenMossR, posX - 38, posY - 6);
				break;
			}
			
			// Resets the batch colour so the fade does not carry over to later draws.
			b.setColor(1, 1, 1, 1);
		}
		
		/**
		 * Centres the flower horizontally 18 units above the slot bottom, e.g. slot 0 gives (132,
		 * 517).
		 */
		private void setPosition(){
			Rectangle slot = flowerSlot[this.slot];
			posX = slot.x + slot.width / 2;
			posY = slot.y + 18;
		}
		
		void draw(){
			if (age == 0) m.drawTexture(a.flowerSeedlingR, posX, posY + 6, false, false, 1, 0);
			else spine.draw(delta);
			if (ding.active()) ding.draw(delta);
			
			// MOSS has the value 2, the same as SPRAY, so the infestation shows while a spray
			// problem is active; problemType then picks snail, flies or moss.
			if (this.problem == MOSS || infestationAlpha > 0) renderInfestation();
			
			b.draw(a.gardenSignR, posX + 18, posY - 45);
			
			// The icon shown next to a problem is the exact item (main type and type) that cures
			// it.
			if (problem == PROBLEM_NONE){
				if (age < 3) drawClock();
				else b.draw(a.gardenSellR, posX + 25, posY - 28);
			}else{
				if (problem == FERTILIZER) m.drawTexture(a.fertilizerR[problemType], posX + 41, posY - 16, false, false, 0.6f, 0);
				else if (problem == SPRAY) m.drawTexture(a.bugSprayR[problemType], posX + 41.5f, posY - 16, false, false, 0.45f, 0);
			}
		}
		
		/**
		 * Decorative hands: the minute hand turns 5 degrees per second clockwise and the hour hand
		 * at 1/12 of that rate; neither is tied to growthTimer.
		 */
		void drawClock(){
			clockRot -= delta * 5;
			b.draw(a.clockR, posX + 32, posY - 28);
			b.draw(a.clockPartR[0], posX + 41, posY - 18, a.w(a.clockPartR[0])/2, 0, a.w(a.clockPartR[0]), a.h(a.clockPartR[0]), 1, 1, clockRot);
			b.draw(a.clockPartR[2], posX + 41, posY - 18, a.w(a.clockPartR[2])/2, 0, a.w(a.clockPartR[2]), a.h(a.clockPartR[2]), 1, 1, clockRot * 1/12f);
			b.draw(a.clockPartR[1], posX + 41, posY - 19);
		}
		
		void drawTimer(){
			m.drawTexture(a.gardenTimeR, posX + 42, posY - 46, false, false, 1, 0);
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.25f);
			// Shows the seconds left, TIME_TO_GROW[age] - floor(growthTimer), centred in a
			// 110-unit-wide box.
			if (age < 3) a.font.draw(b, Tools.getFormatedTime(TIME_TO_GROW[age] - MathUtils.floor(growthTimer)), posX - 12, posY - 40, 110, Align.center, true);
		}
		
		public void eliminiateProblem(){
			// Only a problem equal to 2 starts the 2.5 s bug fade-out.
			if (problem == MOSS) infestationAlpha = 2.5f;
			problem = PROBLEM_NONE;
		}
		
		void incrementTimer(float delta){
			// problemT grows only while there is no problem. Past 28800 s it assigns problem 1 or
			// 2 and a type from 0 to 2. With a large step, e.g. elapseTime(600) = 36000 s, the
			// problem appears in that same call and growth is skipped.
			if (problem == PROBLEM_NONE) problemT += delta;
			if (problemT > EIGHT_HOURS){
				problemT = 0;
				problem = MathUtils.random(1, 2);
				problemType = MathUtils.random(2);
				
				if (flowerDisplayingTimer == this) flowerDisplayingTimer = null;
			}
			
			if (problem == PROBLEM_NONE){
				growthTimer += delta;
				
				// Reaching the growth time alone does not age the flower: it plays the level-up
				// animation, whose "ding" event raises the age through the listener. If the other
				// conditions fail, growthTimer keeps running and triggers on a later call.
				if (age < 3 && growthTimer >= TIME_TO_GROW[age] && insideGardenT > 1f && !g.roomTransition.started() && infestationAlpha <= 0){
					g.stats.addExperience(50);
					
					ding.setAnimation("lvl_up", false);
					g.playSound(a.garden_lvlS, 1);
					
					ding.setListener(listener);
					
					growthTimer = 0;
				}
			}
		}
		
		void loadSpine(boolean create){
			if (create){
				// Math.max keeps age 0 on the small skeleton; with false, both references are
				// dropped.
				spine = new SpineObject(g, flowerData[type][Math.max(0, age - 1)], posX, posY, "idle", 0.5f, Integer.toString(skin));
				ding = new SpineObject(g, dingData, posX, posY, null, 0, null);
			}else{
				spine = null;
				ding = null;
			}
		}
		
		/**
		 * Restores saved state only; no spine is created here.
		 */
		void setData(int age, int skin, float growthTimer, float problemT, int problem, int problemType){
			this.age = age;
			this.skin = skin;
			this.growthTimer = growthTimer;
			this.problem = problem;
			this.problemType = problemType;
			this.problemT = problemT;
		}
	}
	
	/**
	 * Plays after a cure: the item graphic glides from the drop point to a target by the flower,
	 * then the fertilizer tilts and shakes out seeds, or the spray bobs while emitting particles.
	 * alpha starts at 4.5 and counts down only after arrival, giving 3.5 s at full opacity and a
	 * one-second fade.
	 */
	class NourishAnimation{
		int mainType, type;
		float alpha;
		float posX, posY;
		TextureRegion[] texture;
		boolean centering;
		float targetX, targetY;
		Particle particle;
		String[] sprayName = {"sprayGreen", "sprayRed", "sprayBlue"};
		float rot;
		boolean shake;
		
		float sprayDeg;
		
		Array<FertilizerSeed> seedz = new Array<FertilizerSeed>();
		
		NourishAnimation(Garden garden, int mainType, int type, float posX, float posY, int slot){
			this.mainType = mainType;
			this.type = type;
			this.posX = posX;
			this.posY = posY;
			
			Rectangle rect = flowerSlot[slot];
			// Fertilizer aims at (70, 95) from the slot corner, above the flower; spray aims at
			// (95, 15).
			targetX = rect.x + (mainType == FERTILIZER ? 70 : 95);
			targetY = rect.y + (mainType == FERTILIZER ? 95 : 15);
			
			alpha = 4.5f;
			centering = true;
			
			if (mainType == FERTILIZER){
				texture = a.fertilizerOpenR;
				g.playSound(a.garden_fertilizerS, 1);
			}else{
				texture = a.bugSprayR;
				g.playSound(a.garden_sprayS, 1);
				particle = new Particle(garden.g, sprayName[type], posX, posY);
			}
		}
		
		void draw(){
			float alpha = this.alpha < 1 ? this.alpha : 1;
			
			b.setColor(1, 1, 1, alpha);
			m.drawTexture(texture[type], posX, posY, mainType != FERTILIZER, false, 1, rot);
			b.setColor(1, 1, 1, 1);
			
			for (FertilizerSeed seed : seedz) seed.draw();
			
			if (mainType == SPRAY){
				if (alpha < 1) particle.setAlpha(alpha);
				particle.draw();
			}
		}
		
		void update(){
			// Backward iteration lets finished seeds be removed in place.
			for (int i = seedz.size - 1; i >= 0; i--){
				seedz.get(i).update();
				if (seedz.get(i).seedAlpha <= 0) seedz.removeIndex(i);
			}
			
			if (centering){
				float dst = Tools.dst(posX, posY, targetX, targetY);
				
				if (dst > 1){
					float angle = Tools.getAngle(posX, posY, targetX, targetY);
					
					// Moves at 100 units per second, slowing to 30 within 5 units, and stops
					// centring within 1 unit.
					float spd = dst < 5 ? 0.3f : 1;
					spd *= 100;
					
					posX += MathUtils.cosDeg(angle) * spd * delta;
					posY += MathUtils.sinDeg(angle) * spd * delta;
				}else centering = false;
			}else{
				alpha -= delta;
				if (alpha < 0) alpha = 0;
			
				if (mainType == FERTILIZER){
					// Tilts to 130 degrees at 200 per second, then rocks between 130 and 140, up
					// at 80 and back at 40 degrees per second; each time it reaches 140, three
					// seeds drop below the spout.
					if (rot < 130) rot += 200 * delta;
					
					if (rot >= 130){
						if (shake){
							if ((rot += 80 * delta) > 140){
								rot = 140;
								shake = false;
								
								for (int i = 0; i < 3; i++){
									seedz.add(new FertilizerSeed(posX + MathUtils.random(-22, -5), posY + MathUtils.random(-14, -9)));
								}
							}
						}else{
							if ((rot -= 40 * delta) < 130){
								rot = 130;
								shake = true;
							}
						}
					}
				}else{
					// Traces an ellipse 5 wide and 13 tall around the target at 4 radians per
					// second, keeping the particle emitter just above the can.
					posX = targetX - 5 + MathUtils.cos(sprayDeg+=delta * 4) * 5;
					posY = targetY + MathUtils.sin(sprayDeg) * 13;
					
					particle.setPosition(posX - 4, posY + 25);
					particle.update(delta);
					
					if (alpha <= 0){
						particle.dispose();
					}
				}
			}
		}
		
		/**
		 * A seed falls at 80 units per second and, after 50 units, fades at 4 per second, so it
		 * vanishes within 0.25 s. While the parent animation is at full opacity it uses its own
		 * alpha; once the parent fades below 1, the parent's alpha is used instead.
		 */
		class FertilizerSeed{
			float posX, posY;
			float seedAlpha;
			float dstTravelled;
			
			FertilizerSeed(float posX, float posY){
				this.posX = posX;
				this.posY = posY;
				this.seedAlpha = 1;
			}
			
			void draw(){
				float ownAlpha = NourishAnimation.this.alpha < 1 ? NourishAnimation.this.alpha : 1;
				ownAlpha = ownAlpha < 1 ? ownAlpha : this.seedAlpha;
				b.setColor(1, 1, 1, ownAlpha);
				b.draw(a.fertilizerSeedR[type], posX, posY);
				b.setColor(1, 1, 1, 1);
			}
			
			void update(){
				posY -= delta * 80;
				
				if ((dstTravelled += delta * 80) > 50){
					if ((seedAlpha -= delta * 4) < 0) seedAlpha = 0;
				}
			}
		}
	}
}

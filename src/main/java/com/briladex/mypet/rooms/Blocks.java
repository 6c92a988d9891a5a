/*
 * Runs a block-building room. The player taps a shape in the left menu column and drags a
 * translucent preview. On release past x = 100, the preview becomes a dynamic Box2D body in a
 * walled world 250 units wide. Placed blocks can be grabbed and dragged with a mouse joint, and
 * drags over empty space pan the camera. Each update converts the touch point from the 800x480 UI
 * layout into world units and steps the world, then handles grabs, release of a pending block, and
 * taps on the menu, palette, reset and exit controls, sharing mouse, hitBody, mouseJoint and
 * blockBeingPlaced between those steps and with the pan gesture. Drawing uses the camera for the
 * world and placed blocks, then an 800x480 projection for the interface, while the inner Block
 * class holds each shape's size, palette and texture and builds its body only when placement is
 * confirmed.
 */
package com.briladex.mypet.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.CamHandler;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;

public class Blocks extends RoomHandler{
    /**
     * Shape indices also index WIDTH, HEIGHT, shapeColor and both texture arrays; the menu shows
     * them three per page, so page 0 holds 0 to 2, page 1 holds 3 to 5 and page 2 holds 6 to 8.
     */
    static final int BOX = 1;
    static final int BEAM_H = 5;
    static final int BEAM_V = 6;
    static final int BEAM_LONG_H = 7;
    static final int BEAM_LONG_V = 8;
    static final int BLUNT = 4;
    static int CIRCLE = 0;
    static int TRIANGLE_R = 2;
    static int TRIANGLE_L = 3;

    OrthographicCamera cam;
    ShapeRenderer debug;
    CamHandler camHandler;
    World world;
    Box2DDebugRenderer box2Ddebug;
    Body uiBody;
    Body mouseBody;
    /**
     * World units per UI pixel: the 80x48 camera view spans the 800x480 layout, so the 70 pixels
     * of yOffset become 7 world units.
     */
    static float SCL = 0.1f;
    
    /**
     * Maps a shape index to an entry, 0 to 3, of a four-color palette used to tint it; indices
     * left unassigned, such as CIRCLE, BLUNT and BEAM_LONG_V, stay 0 and take the palette's first
     * color.
     */
    static int[] shapeColor = new int[12]; 
    static{
        shapeColor[BOX] = 1;
        shapeColor[TRIANGLE_R] = 2;
        shapeColor[TRIANGLE_L] = 3;
        shapeColor[BEAM_H] = 1;
        shapeColor[BEAM_V] = 2;
        shapeColor[BEAM_LONG_H] = 3;
        shapeColor[9] = 1;
        shapeColor[10] = 2;
        shapeColor[11] = 3;
    }
    
    // Colors
    protected static float[] BROWN0 = new float[]{199f,138f,94f};
    protected static float[] BROWN1 = new float[]{229f,184f,156f};
    protected static float[] BROWN2 = new float[]{202f,152f,118f};
    protected static float[] BROWN3 = new float[]{217f,157f,114f};
    /**
     * Each palette holds four RGB triples on a 0 to 255 scale, divided by 255 when tinting.
     */
    protected static float[][] BROWN_CLRS = {BROWN0,BROWN1,BROWN2,BROWN3};
    
    protected static float[] GUY0 = new float[]{95f,95f,211f};
    protected static float[] GUY1 = new float[]{85f,153f,255f};
    protected static float[] GUY2 = new float[]{74f,201f,232f};
    protected static float[] GUY3 = new float[]{95f,211f,141f};
    protected static float[][] GUY_CLRS = {GUY0,GUY1,GUY2,GUY3};
    
    protected static float[] GIRL0 = new float[]{242f,115f,166f};
    protected static float[] GIRL1 = new float[]{212f,121f,236f};
    protected static float[] GIRL2 = new float[]{227f,79f,197f};
    protected static float[] GIRL3 = new float[]{153f,85f,255f};
    protected static float[][] GIRL_CLRS = {GIRL0,GIRL1,GIRL2,GIRL3};
    
    protected static float[] RED0 = new float[]{195f,41f,41f};
    protected static float[] RED1 = new float[]{244f,117f,72f};
    protected static float[] RED2 = new float[]{255f,198f,85f};
    protected static float[] RED3 = new float[]{255f,221f,85f};
    protected static float[][] RED_CLRS = {RED0,RED1,RED2,RED3};
    
    /**
     * Palette for new blocks; compared by reference against BROWN_CLRS to pick the wood textures
     * over the plain ones.
     */
    float[][] activeColor = BROWN_CLRS;
    
    GestureDetector detector;
    TextureAtlas atlas;
    float sclX, sclY;   // Scale factors based on resolution difference from device to game coordinates
    float x,y;          // Touch coords
    float uiDeltaX, uiDeltaY;
    float delta;
    MouseJoint mouseJoint;
    Body hitBody;
    /**
     * Current menu page, 0 to 2, kept in range by changeMenu.
     */
    int blockMenu;
    TextureRegion[] blockShapeR = new TextureRegion[9];
    TextureRegion[] blockShapeWoodR = new TextureRegion[9];
    TextureRegion menuR;
    float yOffset = 70; // Vertical offset of the block being placed above the touch point
    boolean isTouched, justTouched;
    /**
     * Set by a tap on the reset button and consumed by reset later in the same update.
     */
    boolean resetWarranted;

    // Touch positions in various coordinate systems
    Vector3 mouse = new Vector3();
    Vector2 target = new Vector2();
    
    /**
     * Exit and reset buttons in the 800x480 UI layout; draw centers their textures on these
     * circles.
     */
    Circle exitCirc = new Circle(752, 383, 35);
    Circle resetCirc = new Circle(752, 303, 35);
    
    Array<Block> blocks = new Array<Block>();
    Block blockBeingPlaced;
    
    /**
     * Menu hit areas in the left 100-pixel column: the three slots are centered at y 305, 205 and
     * 105, where drawBlockMenu centers the shape icons, with next-page at the bottom and
     * previous-page just above the top slot.
     */
    Rectangle blockTopRect = new Rectangle(0, 255, 100, 100);
    Rectangle blockMiddleRect = new Rectangle(0, 155, 100, 100);
    Rectangle blockBottomRect = new Rectangle(0, 55, 100, 100);
    Rectangle nextMenuRect = new Rectangle(0, 0, 100, 55);
    Rectangle prevMenuRect = new Rectangle(0, 480 - 125, 100, 55);
    
    /**
     * Toggles the palette panel; the four colorCirc areas respond only once the panel is nearly
     * open.
     */
    Circle colorBtn = new Circle(150-1, 369, 40);
    Circle[] colorCirc = new Circle[4];
    
    /**
     * Open state of the palette panel, 0 closed to 1 open, read through getX for the panel slide
     * and the icon spin.
     */
    Tweenable colorTween = new Tweenable();
    
    /**
     * Stores the body of the first fixture that actually contains the touch point and returns
     * false to end the query; returning true lets it go on to other fixtures whose boxes only
     * overlap.
     */
    QueryCallback callback = new QueryCallback() {
        @Override
        public boolean reportFixture (Fixture fixture) {
            if (fixture.testPoint(mouse.x, mouse.y)){
                hitBody = fixture.getBody();
                return false;
            }
            else
                return true;
        }
    };
    
    /**
     * Builds the world once: a static floor whose top is at y 9, static walls covering x -4 to 0
     * and 250 to 254, the inactive sensor uiBody that carries a block preview, and mouseBody as
     * the fixed anchor of mouse joints.
     */
    public Blocks(Game game){
        super(game);
        
        Box2D.init();
        cam = new OrthographicCamera();
        // View of 80x48 world units, one tenth of the 800x480 layout, matching SCL.
        cam.setToOrtho(false, 80, 48);
        camHandler = new CamHandler(cam, false);
        camHandler.setValues(125,20,1);
        camHandler.setScreenLimits(0, 250, 0, 120);
        
        
        // Gravity of -28 units per second squared; the second argument lets resting bodies sleep.
        world = new World(new Vector2(0, -28), true);
        box2Ddebug = new Box2DDebugRenderer();
        debug = new ShapeRenderer();
        
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
         // Floor body
        bodyDef.position.set(125, 0);
        Body ground = world.createBody(bodyDef);
        PolygonShape fixtureShape = new PolygonShape();
        // Half extents 130 by 9 around x 125, so the floor runs from x -5 to 255 and its top is at
        // y 9.
        fixtureShape.setAsBox(130,9);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.friction = 0.9f;
        fixtureDef.shape = fixtureShape;
        ground.createFixture(fixtureDef);
        
        // Left wall
        bodyDef.position.set(-2,69);
        Body lWall = world.createBody(bodyDef);
        // The same shape is reused for both walls; each createFixture copies it, so it can be
        // disposed right after.
        fixtureShape.setAsBox(2,60);
        lWall.createFixture(fixtureShape, 0);
        
        // Right wall
        bodyDef.position.set(252, 69);
        Body rWall = world.createBody(bodyDef);
        rWall.createFixture(fixtureShape, 0);
        
        fixtureShape.dispose();
        
        // The def is switched to dynamic and inactive for uiBody; an inactive body takes no part
        // in collisions or queries until createBlock activates it.
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(80,20);
        bodyDef.active = false;
        
        uiBody = world.createBody(bodyDef);
        Shape circle = new CircleShape();
        circle.setRadius(1);
        FixtureDef fixtureDef2 = new FixtureDef();
        // A sensor lets uiBody pass over placed blocks with no collision response while the
        // preview is dragged.
        fixtureDef2.isSensor = true;
        fixtureDef2.shape = circle;
       
        uiBody.createFixture(fixtureDef2);
        circle.dispose();
        
        mouseBody = world.createBody(new BodyDef());
        
        // Palette hit areas; their index order matches the checks in checkColorInput: brown, GUY,
        // GIRL, red.
        colorCirc[0] = new Circle(149, 295, 30);
        colorCirc[1] = new Circle(149, 235, 30);
        colorCirc[2] = new Circle(149, 175, 30);
        colorCirc[3] = new Circle(149, 116, 30);
        
        // Gesture events go to gestureAdapter, which only handles pan; taps and releases are
        // handled in update.
        detector = new GestureDetector(gestureAdapter);
    }
    
    /**
     * Steps the page forward or back with wraparound: from page 2, next gives 0; from page 0,
     * previous gives 2.
     */
    private void changeMenu(boolean next){
        blockMenu += next?1:-1;
        
        if (blockMenu < 0)
            blockMenu = 2;
        else if (blockMenu > 2)
            blockMenu = 0;
    }
    
    /**
     * Runs on every tap after the menu checks. A tap on colorBtn starts a one-second easeOutBack
     * tween toward 1 if colorTween is at or below 0, otherwise toward 0, so a tap mid-animation
     * closes the panel; easeOutBack overshoots before it settles.
     */
    private void checkColorInput(){
        
        if (colorBtn.contains(x,y)){
            Tween.to(colorTween, 0, 1f).ease(TweenEquations.easeOutBack).target(colorTween.getX()<=0?1:0).start(m.tweenManager);
            return;
        }
        // If the color ui is not showing return
        if (colorTween.getX() < 0.9f) return;
        
        for (int i = 0; i < colorCirc.length; i++){
            if (colorCirc[i].contains(x,y)){
                // Switching palette affects only blocks created later, since each Block keeps the
                // palette it was built with.
                if (i==0)
                    activeColor = BROWN_CLRS;
                else if (i==1)
                    activeColor = GUY_CLRS;
                else if (i==2)
                    activeColor = GIRL_CLRS;
                else if (i==3)
                    activeColor = RED_CLRS;
                return;
            }
        }
    }
    
    
    // Look for blocks that're being touched
    private void checkForMovableBlocks(){
        // Clears the previous grab first, so a tap on empty space leaves hitBody null and lets pan
        // move the camera.
        hitBody = null;
        // A box of ±0.0001 around the touch point gathers candidate fixtures; the callback then
        // tests the exact point.
        world.QueryAABB(callback, mouse.x-0.0001f, mouse.y-0.0001f, mouse.x+0.0001f, mouse.y+0.0001f);
        if (hitBody == mouseBody) hitBody = null;
        
        // Floor and walls are static and are never grabbed; any other hit body gets a joint whose
        // force limit scales with its mass, so a 6x6 box of density 1.5 (mass 54) gets 54000.
        if (hitBody != null && hitBody.getType() == BodyDef.BodyType.StaticBody)
            hitBody = null;
        else if (hitBody != null){
            createMouseJoint(hitBody, hitBody.getMass() * 1000);
            // Waking the body makes a sleeping block answer the joint at once.
            hitBody.setAwake(true);
        }
    }
    
    /**
     * Starts placing a shape: the Block is built without a body, and uiBody is moved to the touch
     * point, activated and pulled by a 2000-force joint so its velocity can be passed to the block
     * on release. Indices past the nine textures are ignored.
     */
    private void createBlock(int shape){
        if (shape >= blockShapeR.length) return;
        blockBeingPlaced = new Block(this,mouse.x,mouse.y,shape);
        uiBody.setActive(true);
        uiBody.setTransform(mouse.x,mouse.y,0);
        createMouseJoint(uiBody, 2000);
    }
    
    // Create mouse based joint, on a particular body
    private void createMouseJoint(Body b, float maxForce){
        MouseJointDef mouseJointDef = new MouseJointDef();
        mouseJointDef.bodyA = mouseBody;
        mouseJointDef.bodyB = b;
        mouseJointDef.collideConnected = true;
        // The target is also where the joint attaches to bodyB, so a grabbed block is held by the
        // exact point touched; mouseJoint holds one joint at a time and a new one overwrites the
        // reference.
        mouseJointDef.target.set(mouse.x,mouse.y);
        
        mouseJoint = (MouseJoint)world.createJoint(mouseJointDef);
        mouseJoint.setMaxForce(maxForce);
    }
    
    // Destroy mouse based joint
    private void destroyMouseJoint(){
        if (mouseJoint != null)
        {
            world.destroyJoint(mouseJoint);
            mouseJoint = null;
        }
    }
    
    // Drag block to move it
    private void dragBlock(){
        // Finishes placement when the touch is released. A drop at x > 100 creates the body 7
        // world units (yOffset times SCL) above the touch, moving with uiBody's velocity so a
        // flick throws the block; a release over the menu column discards it. The joint is
        // destroyed before uiBody is deactivated.
        if (blockBeingPlaced != null && !isTouched){
            if (x > 100)
            {
                blockBeingPlaced.createBody(mouse.x, mouse.y + yOffset*SCL, uiBody.getLinearVelocity().x, uiBody.getLinearVelocity().y);
                blocks.add(blockBeingPlaced);
            }
            blockBeingPlaced = null;
            destroyMouseJoint();
            uiBody.setActive(false);
        }
    }
    
    /**
     * Draws the current page's three shapes centered at x 47 and y 305, 205 and 105, matching the
     * menu hit areas, each tinted with its palette color and shrunk by getScale.
     */
    private void drawBlockMenu(){
        b.draw(menuR, 0, 0);

        float w,h,scale;
        
        for (int i=0;i<3;i++){
            int indexCurrent = blockMenu * 3 + i;
            TextureRegion shapeR = activeColor == BROWN_CLRS?blockShapeWoodR[indexCurrent]:blockShapeR[indexCurrent];
            
            w = a.w(shapeR);
            h = a.h(shapeR);

            scale = getScale(w,h,indexCurrent);
            b.setColor(activeColor[shapeColor[indexCurrent]][0]/255f, 
                    activeColor[shapeColor[indexCurrent]][1]/255f, 
                    activeColor[shapeColor[indexCurrent]][2]/255f, 1f);
            b.draw(shapeR, 47-w/2, 305-h/2-i*100, w/2,h/2,w,h,scale,scale,0);
            // Reset to white so later draws are not tinted.
            b.setColor(1,1,1,1);
        }
        
    }
    
    /**
     * Returns the largest scale, at most 1, that fits the icon within 40 pixels, or 60 for the
     * beams at indices 5 to 8; a 120x30 icon at index 7 gives ww 0.5 and hh 1, so 0.5. Icons are
     * never enlarged.
     */
    private float getScale(float w, float h, int indexCurrent){
        float ww = 1, hh = 1;
        float maxSize = 40;
        if (indexCurrent > 4)
            maxSize = 60;
        if (w > maxSize)
            ww = maxSize / w;
        if (h > maxSize)
            hh = maxSize / h;
        
        return Math.min(ww,hh);
    }
    
    private void drawDebug(){
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        debug.updateMatrices();
        
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 1);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.rect(nextMenuRect.x, nextMenuRect.y, nextMenuRect.width, nextMenuRect.height);
        debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1);
        debug.rect(prevMenuRect.x, prevMenuRect.y, prevMenuRect.width, prevMenuRect.height);
        debug.end();
    }
    
    /**
     * Clearing the input processor stops gesture events reaching this room before the transition
     * starts.
     */
    private void leave(){
        Gdx.input.setInputProcessor(null);
        g.roomTransition.start(Game.ROOM_TO_GAME);
    }
    
    /**
     * Creates a new atlas on each call; load then points the regions of existing blocks at it.
     */
    private void loadTextures(){
        atlas = new TextureAtlas(Gdx.files.internal("blocks/items.atlas"));
        menuR = atlas.findRegion("menu");
        
        Tools.loadArray(atlas, blockShapeR, "blockShape");
        Tools.loadArray(atlas, blockShapeWoodR, "blockShapeWood");
    }
    
    /**
     * Destroys the body of every placed block and empties the list; a block still being placed has
     * no body yet and is unaffected.
     */
    private void reset(){
        for (Block b : blocks)
            world.destroyBody(b.body);
        
        blocks.clear();
        resetWarranted = false;
    }
	
    /**
     * Converts the touch point to world units. Subtracting y from the screen height cancels the
     * flip that unproject applies itself, so the bottom-up 800x480 y passes through before the
     * 800x480 viewport maps it to camera space. Moving the joint target each frame keeps a grabbed
     * block or uiBody following the finger.
     */
    private void updateMouse(){
        mouse.set(x,Gdx.graphics.getHeight()-y,0);
        
        cam.unproject(mouse, 0, 0, 800, 480);
        target.set(mouse.x, mouse.y);
        if (mouseJoint != null)
            mouseJoint.setTarget(target);
    }
    
    /**
     * Only the atlas is released; load creates a fresh one when it runs again.
     */
    @Override
    public void dispose() {
        atlas.dispose();
    }

    /**
     * Draws the world in camera space first, then switches to an 800x480 projection for the
     * interface.
     */
    @Override
    public void draw() {
        b.setProjectionMatrix(camHandler.getCam().combined);
        b.begin();
        // Background tiles are drawn with blending off; it is turned back on before the placed
        // blocks, which are tinted and rotated.
        b.disableBlending();
        b.draw(a.blockFloorR,0,0, 250,21); // Floor
        b.draw(a.blockWallR, 0,21, 80,120);
        b.draw(a.blockWallR, 80,21, 80,120);
        b.draw(a.blockWallR, 160,21, 80,120);
        b.draw(a.blockWallR, 240,21, 80,120);
        b.enableBlending();
        
        // The loop variable b hides the field only inside this loop; Block.draw itself uses the
        // enclosing room's b.
        for (Block b: blocks)
            b.draw();
        b.end();
        
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        // The palette icon turns a full circle as the panel opens.
        m.drawTexture(a.blockColorIconR,152,375.5f,false,false,1,360f*colorTween.getX());
        
        // Swatches slide 100 pixels right as colorTween goes from 0 to 1, from x 20 to x 120, and
        // are drawn before the block menu so the menu lies over them.
        for (int i=0;i<a.blockColorR.length;i++)
            b.draw(a.blockColorR[i],
                    120 + 100*colorTween.getX() - 100, 280 - i*60);
        
        drawBlockMenu();
        
        // The preview is drawn in UI pixels at the touch point raised by yOffset, where the body
        // appears on release.
        if (blockBeingPlaced != null)
            blockBeingPlaced.drawPlacing(x, y+yOffset);
        
        b.draw(a.button_exitR, 
                exitCirc.x - a.w(a.button_exitR)/2, 
                exitCirc.y - a.h(a.button_exitR)/2);
        
        b.draw(a.button_restartR, 
                resetCirc.x - a.w(a.button_restartR)/2, 
                resetCirc.y - a.h(a.button_restartR)/2);
        
        b.end();
    }

    /**
     * Runs each time the room is entered: routes gestures to detector, reloads textures and points
     * every existing block at the new atlas.
     */
    @Override
    public void load() {
        g.main.setOrientation(false);
        g.room = this;
        Gdx.input.setInputProcessor(detector);
        
        loadTextures();        
        
        for(Block b : blocks)
            b.setTexture();
        
        communicator.loadInterstitial();
    }

    /**
     * The touch is converted and the joint target moved before the physics step, grabbing runs
     * before menu taps, and release checks run last.
     */
    @Override
    public void update(float deltaTime) {
        delta = deltaTime;
        isTouched = g.main.isTouched;
        justTouched = g.main.justTouched;
        
        x = g.main.xLand;
        y = g.main.yLand;
        
        updateMouse();
        
        camHandler.update();
        
        // The step length is fixed at about 1/45 second rather than deltaTime, so simulation pace
        // follows the frame rate; 2 velocity and 6 position iterations.
        world.step(0.022222f, 2, 6);
        
        // Grabs are tried only right of the menu column and away from the exit and reset buttons,
        // so tapping a button over a block does not also drag it.
        if (justTouched && x > 100 && !exitCirc.contains(x,y) && !resetCirc.contains(x,y))
            checkForMovableBlocks();        
        
        dragBlock();
        
        if (Gdx.input.isKeyPressed(Input.Keys.BACK))
            leave();
        
        // Only the first matching control acts; checkColorInput runs after the chain on every tap,
        // since the palette areas lie outside these areas.
        if (justTouched){
            if (exitCirc.contains(x,y)){
                leave();
            }
            else if (blockTopRect.contains(x,y))
                createBlock(blockMenu*3);
            else if (blockMiddleRect.contains(x,y))
                createBlock(blockMenu*3 + 1);
            else if (blockBottomRect.contains(x,y))
                createBlock(blockMenu*3 + 2);
            else if (nextMenuRect.contains(x,y))
                changeMenu(true);
            else if (prevMenuRect.contains(x,y))
                changeMenu(false);
            else if (resetCirc.contains(x,y))
                resetWarranted = true;
            checkColorInput();
        }
        
        if (resetWarranted)
            reset();
        
        // Releasing a grabbed block removes its joint; hitBody keeps pointing at the block until
        // the next tap in the play area clears it, and pan stays idle until then.
        if (!isTouched && hitBody != null){
            if (mouseJoint != null)
                destroyMouseJoint();
        }
    }
    
    // Used to generate objects to drop into the level
    class Block{
        /**
         * Size in world units, read from WIDTH and HEIGHT by shape index.
         */
        float width, height;
        Body body;
        int shape;
        TextureRegion region;
        /**
         * Palette captured at creation, so later palette changes do not recolor this block.
         */
        float[][] color;
        boolean polygonShape;
        /**
         * Indexed by shape: circle, box and the three polygon shapes are 6 by 6, beams 12 by 3 and
         * 3 by 12, long beams 18 by 4.5 and 4.5 by 18.
         */
        float[] HEIGHT = new float[]{6,6,6,6,6,3,12,4.5f,18};
        float[] WIDTH = new float[]{6,6,6,6,6,12,3,18,4.5f};
        
        /**
         * Picks size, palette and texture only; the body is created by createBody once placement
         * is confirmed.
         */
        Block(Blocks parent, float x, float y, int shape){
            this.shape = shape;
            
            width = WIDTH[shape];
            height = HEIGHT[shape];

            color = parent.activeColor;
            region = color==BROWN_CLRS?parent.blockShapeWoodR[shape]:parent.blockShapeR[shape];
            // Triangles and BLUNT use vertices from getVertices whose origin is a corner rather
            // than the center, which changes how they are positioned and drawn.
            polygonShape = (shape == TRIANGLE_L || shape == TRIANGLE_R || shape == BLUNT);
        }
        
        // Draw the texture on the polygon shape, rotating around its bottom left corner
        private void drawPolyTexture(TextureRegion texture, float x, float y, float width, float height, float angle){
            b.draw(texture, x, y,0,0,width, height, 1.01f,1.01f,angle);
        }
        
        /**
         * Vertices span 0 to 6 from the corner origin: TRIANGLE_R has its right angle at the
         * origin, TRIANGLE_L at (6,0), and BLUNT has five sides, straight edges up to 3.3 and a
         * peak at (3,6). Returns null for any other shape, which createBody never requests.
         */
        private float[] getVertices(){
            if (shape == TRIANGLE_R)
                return new float[]{0,0,6,0,0,6};
            else if (shape == TRIANGLE_L)
                return new float[]{0,0,6,0,6,6};
            else if (shape == BLUNT)
                return new float[]{0,0,6,0,6,3.3f,3,6,0,3.3f};
            return null;
        }
        
        // Create a dynamic body at the passed position to the game's world
        void createBody(float x, float y, float xSpd, float ySpd){
            // Raising by half the height puts the lower edge at the requested y; a 6-unit box
            // released at mouse.y + 7 has its center 10 units above the touch.
            y = y + height/2;
            
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.DynamicBody;
            // Polygon bodies have a corner as origin, so they are shifted left and down by half of
            // a.w(region) and a.h(region), scaled by SCL.
            def.position.set(x
                    - (polygonShape?a.w(region)/2*Blocks.SCL:0),
                    y - (polygonShape?a.h(region)/2*Blocks.SCL:0));
            body = world.createBody(def);
            PolygonShape box = new PolygonShape();
            
            if (polygonShape)
                box.set(getVertices());
            else
                box.setAsBox(width/2, height/2);
            
            // Both shapes are built but only one is used: the circle for CIRCLE, the box or
            // polygon otherwise; both are disposed after createFixture, which copies the chosen
            // one.
            CircleShape circle = new CircleShape();
            circle.setRadius(width/2);
            
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = box;
            if (shape == Blocks.CIRCLE)
                fixtureDef.shape = circle;
            fixtureDef.restitution = 0.2f;
            fixtureDef.density = 1.5f;
            fixtureDef.friction = 0.7f;
            body.createFixture(fixtureDef);
            
            circle.dispose();
            box.dispose();
            
            // The preview's velocity carries over, so the block keeps moving the way it was
            // dragged.
            body.setLinearVelocity(xSpd,ySpd);
        }

        void update(float delta){

        }
        
        /**
         * Drawn in world units at the body position; polygons turn about the corner that is the
         * body origin, other shapes about their center.
         */
        void draw(){
            b.setColor(color[shapeColor[shape]][0]/255f, color[shapeColor[shape]][1]/255f, color[shapeColor[shape]][2]/255f, 1f);
            // radiansToDegrees converts Box2D radians to the degrees SpriteBatch expects.
            if (polygonShape)
                drawPolyTexture(region, body.getPosition().x, 
                    body.getPosition().y,
                    width, height, body.getAngle() * MathUtils.radiansToDegrees);
            else
                drawTexture(region, body.getPosition().x, 
                        body.getPosition().y,
                        width, height, body.getAngle() * MathUtils.radiansToDegrees);
            b.setColor(1,1,1,1);
        }
        
        // Draw shape with semi-transparency for building a new block
        void drawPlacing(float x, float y){
            // Works in UI pixels, so half the height in world units is divided by SCL: a 6-unit
            // box is raised 30 pixels, matching the 3 units createBody adds.
            y = y + (height/2)/SCL;
            
            // Alpha 0.7 makes the preview translucent.
            b.setColor(color[shapeColor[shape]][0]/255f, color[shapeColor[shape]][1]/255f, color[shapeColor[shape]][2]/255f, 0.7f);
            if (polygonShape)
                drawPolyTexture(region, x - a.w(region)/2, 
                        y - a.h(region)/2,
                        a.w(region), a.h(region), 0);
            else
                drawTexture(region, x, 
                        y,
                        a.w(region), a.h(region), 0);
            b.setColor(1,1,1,1);
        }
        
        // Helper method to draw the needed texture
        void drawTexture(TextureRegion texture, float x, float y, float width, float height, float angle){
            // Centers the region on (x, y) and turns it about that center.
            b.draw(texture, x - width/2, y - height/2,width/2, height/2,width, height, 1.01f,1.01f,angle);
        }
        
        /**
         * Called from load after the atlas is recreated, so the region comes from the new atlas.
         */
        void setTexture(){
            // Chooses the texture set from this block's own color, as the constructor does.
            region = color==BROWN_CLRS?blockShapeWoodR[shape]:blockShapeR[shape];
        }
    }

	/**
	 * Pans only when the touch is right of the menu column and nothing is being placed or held.
	 * Deltas in screen pixels are scaled to the 800x480 layout by sclX and sclY, then to world
	 * units by SCL: on a 1600-pixel-wide screen a 20-pixel drag moves the camera 20 × 0.5 × 0.1 =
	 * 1 unit. X is subtracted and y added because screen y grows downward, so the view follows the
	 * finger.
	 */
	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if (Blocks.this.x > 100 && blockBeingPlaced == null && hitBody == null){
                sclY = 480f / Gdx.graphics.getHeight();
        		sclX = 800f / Gdx.graphics.getWidth();
                
                cam.position.x -= sclX * deltaX * SCL;
                cam.position.y += sclY * deltaY * SCL;
            }
            return false;
        }
	};

}

/*
 * Runs a cake-stacking arcade room in which blocks slide sideways and a tap trims each one to the
 * block beneath it. load() resets the stack and queues assets, and update() then polls the
 * AssetManager until loading ends before any game logic runs. After that, each frame reads the
 * touch state, handles the instructions overlay, exit and slicing, scrolls the view and spawns the
 * next block. A block cut entirely off the stack sets gameOverT, which counts down to reset().
 * Every drawn y is offset by displayHeight, so the stack scrolls as it grows.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.Tools;

import java.util.Random;

public class Stack extends RoomHandler{

    static final int MUSIC =7;

    int blockSpeed;
    int blockWidth;

    float x, y;
    float heightDelta;
    float height;
    float prevHeight;

    float delta;

    /**
     * Scroll offset subtracted from drawn y values; update moves it toward height-400.
     */
    float displayHeight;
    /**
     * Seconds left before reset after a miss; zero means play is running.
     */
    float gameOverT;

    /**
     * Instructions fade level from 0 to 1, also used as the overlay's scale.
     */
    float instrAlpha;

    TextureRegion instructionsR, backgroundR, counterR, benchR;

    boolean justTouched, isTouched;
    boolean instructions;

    Sound stackS;

    Random gen = new Random();
    TextureRegion[] stackR = new TextureRegion[6];

    /**
     * Touch targets, tested against the touch point that update copies each frame.
     */
    Circle playCirc = new Circle(156f*2f, 245f, 60f);
    Circle closeCirc = new Circle(84f*2f, 245f, 60f);
    Circle exitCirc = new Circle(443, 632, 34);

    OrthographicCamera cam;
    AssetManager manager = new AssetManager();
    Array<Block> blocks = new Array<Block>();

    /**
     * Only queues the loads; updateAssets finishes them, and loadingAssets routes update there
     * until it does.
     */
    private void loadAssets()
    {
        loadingAssets =true;

        Tools.setupMoyForLoadingScreen(g.moy);

        manager.load("arcade/cakeStack/items.atlas", TextureAtlas.class);
        manager.load("music/music7.mp3", Music.class);
        manager.load("arcade/cakeStack/stack1.mp3", Sound.class);
    }

    private void updateAssets()
    {
        loadingProgress = manager.getProgress();

        // manager.update() returns true once every queued asset has loaded, so regions and sounds
        // are fetched only then.
        if(manager.update())
        {
            TextureAtlas atlas = manager.get("arcade/cakeStack/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            counterR = atlas.findRegion("counter");
            benchR = atlas.findRegion("bench");
            Tools.loadArray(atlas, stackR, "stack");

            stackS = manager.get("arcade/cakeStack/stack1.mp3", Sound.class);

            a.setMusic(manager.get("music/music7.mp3", Music.class));

            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        manager.clear();
        a.music.dispose();
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);

        b.begin();

        // The two opaque background copies are drawn with blending off, and it is switched back on
        // before the layers that need it.
        b.disableBlending();
        b.draw(backgroundR, 0,-7-displayHeight);
        b.draw(backgroundR, 0,0);
        b.enableBlending();

        // The counter scrolls at an eighth of the bench's rate: at displayHeight 400 the counter
        // sits at -50 and the bench at -400.
        b.draw(counterR, 0,-displayHeight/8);
        b.draw(benchR, 0,-displayHeight);

        for(Block block: blocks) block.draw();

        g.renderFlyingCoins();

        drawDefaultUI();
        drawInstructions();

        b.end();
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions fade in.
        b.setColor(1,1,1,1-instrAlpha);

        b.draw(a.button_exitR,412,600);

        b.setColor(1,1,1,1);

        g.drawCoins(-2, 165, false);

    }

    void drawInstructions() {
        if(instrAlpha!=0)
        {
            b.setColor(1,1,1,instrAlpha);

            // Centred near x=245 and scaled by instrAlpha about its own centre, so the card grows
            // while it fades in.
            b.draw(instructionsR, 245-a.w(instructionsR)/2f, 200,
                    a.w(instructionsR)/2f, a.h(instructionsR)/2f,
                    a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0
            );
            b.setColor(1,1,1,1);
        }
    }

    void leave() {
        g.roomToLoad = g.arcade;
        g.roomTransition.start(Game.ROOM_TO_ROOM);
    }

    public Stack(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, 480, 800);
    }

    @Override
    public void load()
    {
        // Registers as the active room, shows the instructions at full strength, then resets and
        // queues assets.
        g.room = this;

        instrAlpha = 1; instructions = true;

        reset();

        loadAssets();
    }

    /**
     * Restores the starting game: a 300-wide block at y 167 moving at 170 pixels a second. Also
     * called when the game-over countdown ends.
     */
    void reset() {
        blocks.clear();

        blockWidth = 300;
        height = 167;
        prevHeight = 0;
        displayHeight = 0;
        blockSpeed = 170;

        currentBlock = null;
        prevBlock = null;

        gameOverT = 0;
    }

    Block currentBlock;
    Block prevBlock;
    @Override
    public void update(float delta) {
        // Kept in a field because Block and updateInstructions read it.
        this.delta = delta;

        x=g.main.x; y=g.main.y;
        justTouched = g.main.justTouched;
        isTouched =g.main.isTouched;

        if(loadingAssets) updateAssets();
        else
        {
            g.moy.eyesFollowPoint(x, y);

            if(justTouched)
            {
                // Exit works only once the instructions are dismissed; while they show, closeCirc
                // leaves instead.
                if(exitCirc.contains(x,y)&&!instructions) leave();
                else if(currentBlock!=null) {
                    // The first block is cut against a fixed span from 90 to 390, a 300-wide base
                    // centred in the 480-wide view. Later blocks use the previous block's span.
                    if(prevBlock==null) currentBlock.slice(90,90+300);
                    else currentBlock.slice(prevBlock.posX,prevBlock.posX+ prevBlock.width);
                }
            }

            // Scrolls up at 240 a second, clamped at height-400. After three spawns height is 407,
            // so the view settles at 7.
            if(displayHeight<height-400) if((displayHeight+=60f*4f*delta)>height-400) displayHeight=height-400;

            updateHeightDelta();

            // A new block spawns only when none is moving, play has started and no game over is
            // pending. height then rises by the 80-pixel block height.
            if(currentBlock==null&&!instructions&&gameOverT==0)
            {
                currentBlock = new Block(this, blockWidth, height);
                blocks.add(currentBlock);
                height+=80;
            }
            for(Block block: blocks) block.update();

            // Runs after the spawn check, so a tap on play spawns the first block on a later
            // frame, not on the tapping frame.
            updateInstructions();

            // Counts down one second after a miss, then starts a fresh game.
            if(gameOverT>0) if((gameOverT-=delta)<=0) reset();
        }
    }

    void updateHeightDelta() {
        heightDelta = displayHeight-prevHeight;
        prevHeight = displayHeight;
    }

    void updateInstructions() {
        // Both fades run at 2 per second, half a second end to end.
        if(instructions &&instrAlpha<1) if((instrAlpha+=delta*2)>1) instrAlpha=1;
        if(!instructions&&instrAlpha>0) if((instrAlpha-=delta*2)<0) instrAlpha=0;

        // Buttons respond only when the card is almost fully shown.
        if(justTouched&&instrAlpha>=0.95f)
        {
            if(playCirc.contains(x,y)) instructions=false;
            else if(closeCirc.contains(x,y)) leave();
        }
    }

    /**
     * One layer of the stack. While it is currentBlock it slides; once cut, it keeps the trimmed
     * texture, and the cut-off piece falls and fades.
     */
    class Block{

        int posX;
        float posY;
        int width;

        int type;
        int dir;

        float alpha = 0;
        float fallAlpha = 1;
        TextureRegion texture;

        TextureRegion fallingTexture;
        float fallAcc;
        float fallX, fallY;
        float fallRot;
        int fallDir;

        int slideWidth;
        float moveRest;

        Block(Stack stack, int width, float height)
        {
            this.width = width;
            this.posY = height;

            type = stack.gen.nextInt(6);

            // Starts at the right edge moving left, or at the left edge moving right.
            if(stack.gen.nextBoolean())
            {
                posX = 480-width;
                dir = -1;
            }
            else
            {
                posX = 0;
                dir = 1;
            }

            // Narrower blocks use the left blockWidth pixels of the region; at 260 that is x 0 to
            // 260.
            texture = stack.blockWidth==300?stack.stackR[type]:new TextureRegion(stack.stackR[type],0,0,stack.blockWidth,80);
        }

        void draw() {
            if(texture!=null) {
                b.setColor(1,1,1,alpha);
                b.draw(texture,posX,posY-displayHeight);
            }
            if(fallingTexture!=null) {
                b.setColor(1,1,1,fallAlpha);

                // A right piece (fallDir 1) pivots on its bottom-left corner and a left piece on
                // its bottom-right, so each tips away from the stack.
                if(fallDir == 1) b.draw(fallingTexture,fallX,posY+fallY-displayHeight, 0,0,a.w(fallingTexture),a.h(fallingTexture),1,1,fallRot);
                else if(fallDir == -1) b.draw(fallingTexture,fallX,posY+fallY-displayHeight, a.w(fallingTexture),0,a.w(fallingTexture),a.h(fallingTexture),1,1,fallRot);
                else b.draw(fallingTexture,fallX,posY+fallY-displayHeight);
            }
            b.setColor(1,1,1,1);
        }

        /**
         * Adds coins and raises FUN by coins/30, 0.1 for three coins. It spawns one flying Coin
         * per coin at the block's centre.
         */
        void rewardCoins(int coins) {
            g.addCoins(coins);
            g.stats.modifyStat(Stats.FUN,coins/30f);
            for(int i=0;i<coins;i++) g.coinArray.add(new Coin(g, posX+width/2,posY+40-displayHeight));
            g.playSound(a.coinS,0.3f);
            g.playSound(stackS,1);
        }

        /**
         * lX and rX bound the block below. Example: span 90..390 and a block at 100 with width 300
         * overhangs the right by 10, so it keeps width 290 and a 10-wide piece falls from x 390.
         */
        void slice(int lX, int rX) {
            int slideWidth = 0;
            if(posX==lX) rewardCoins(3);// perfect slice conserves entire block width
            else if(posX<lX&&posX+width>lX) {// left block gets sliced
                slideWidth = lX-posX;
                fallDir = -1;
                fallingTexture = new TextureRegion(stackR[type], 0,0,slideWidth,80);//used to create falling block
                fallX = posX;
                posX+=slideWidth;
                texture = new TextureRegion(stackR[type], slideWidth,0,width-slideWidth,80);
            }
            else if(posX+width>rX&&posX<rX) {// right block gets sliced
                slideWidth = (posX+width)-rX;
                fallDir = 1;
                fallingTexture = new TextureRegion(stackR[type], width-slideWidth,0,slideWidth,80);// grabs the right hand side of block and sets it to falling texture
                fallX = posX+width-slideWidth;
                texture = new TextureRegion(stackR[type],0,0,width-slideWidth,80);// removes right hand side from texture
            }
            else {// block missed the stack entirely, game over
                // The whole block drops straight down with fallDir 0, and gameOverT starts the
                // one-second countdown.
                fallingTexture = new TextureRegion(texture);// just copies whole current block and sets it to falling
                fallX = posX;
                texture=null;
                gameOverT = 1;
                slideWidth = 0;
                fallDir = 0;
            }

            width-=slideWidth;
            // blockWidth shrinks too, so the next block spawns at the trimmed width.
            blockWidth-=slideWidth;

            // A trim under 5 pixels pays 2 coins and speeds up by 5; larger trims pay 1 and speed
            // up by 10. An exact match already paid 3.
            if(slideWidth>0){
                if(slideWidth <5)
                {
                    rewardCoins(2);
                    blockSpeed+=5;
                }
                else
                {
                    blockSpeed+=10;
                    rewardCoins(1);
                }
            }

            // The next cut uses this block's span, and the null lets update spawn the next block.
            prevBlock = this;
            currentBlock = null;
        }

        void update() {
            updateMovingBlock();
            updateFallingTexture();
            updateAlpha();
        }

        void updateAlpha() {
            if(alpha<1) if((alpha+=delta*2)>1) alpha=1;
        }

        void updateFallingTexture() {
            if(fallingTexture!=null)
            {
                // fallAcc grows by 450 a second, so the drop accelerates. The piece drifts 40 a
                // second sideways and is removed after about a second as fallAlpha passes zero.
                fallY-=(fallAcc+=9*delta*50)*delta;
                fallX+=delta*fallDir*40;
                fallRot-=delta*fallDir*40;
                if((fallAlpha-=delta)<0) {
                    fallingTexture=null;
                    fallAlpha = 0;
                }
            }
        }

        void updateMovingBlock() {
            // Only the moving block advances, and it stops once a game over is pending.
            if(this==currentBlock &&gameOverT==0) {
                // posX is an int, so only the whole pixels of the step are added and the fraction
                // is kept in moveRest for the next frame. At speed 170 and delta 1/60, the step is
                // about 2.83, so a block moves 2 or 3 pixels a frame either way, 170 a second.
                moveRest+=dir* blockSpeed *delta;
                posX+=(int)moveRest;
                moveRest-=(int)moveRest;
                // At either edge the block is clamped inside the 480-wide view and reverses.
                if(posX>480-width) {
                    posX=480-width;
                    dir=-1;
                }
                else if(posX<0) {
                    posX=0;
                    dir=1;
                }
            }
        }
    }
}

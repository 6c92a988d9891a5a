/*
 * Runs a scripted first-play walkthrough as a numbered stage machine. update advances stage and
 * moves a spotlight point, highlight, while draw dims the screen everywhere except a circle around
 * that point and shows a hand animation. Most stages glide highlight to a target by lerping, then
 * wait for a tap within 50 px of it before calling into the shop, main room, menu, game.moy or
 * stats, and then move on. While the walkthrough runs, update also drives experience, the main
 * room, the room transition and the shop's ghost items, and Stats draws only as many bars as
 * getStatsToDraw allows. load sets active and loads the circle texture; the last stage calls
 * tutorialDone, which clears active.
 */
package com.briladex.mypet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.mypet.utils.BaseClass;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tweenable;

public class Tutorial extends BaseClass {

    /**
     * Current step, from 0 to 18. stoppedDraggingFood can also set it from outside update.
     */
    int stage;

    float x, y;
    boolean isTouched, justTouched;
    /**
     * highlight is the spotlight centre. origin is the centre for the circling moves in stages 0,
     * 11 and 15. target is where the lerping stages move the spotlight.
     */
    Vector2 highlight, origin, target;
    SpineObject hand;
    Texture circleT;
    TextureRegion circleR;
    Tweenable tutorialTween;

    public boolean drawHand;
    public boolean active;

    /**
     * Tap area of radius 50 around highlight, refreshed near the start of each update.
     */
    Circle bounds;
    /**
     * Sub-step of the stage 7 drag demonstration: 0 shows the hand pressing, 1 drags up, 2
     * returns.
     */
    int foodPhase;
    float delta;
    /**
     * deg turns at 450 degrees per second for the circling moves. timer is shared by several
     * stages and reset where each one begins.
     */
    float deg, timer;

    public Tutorial(Game game) {
        super(game);
        // The spotlight starts by circling this point in stage 0; target is the first button to be
        // tapped.
        highlight = new Vector2(129 + 55, 585 + 54);
        origin = highlight.cpy();
        target = new Vector2(42 + 17, 32 + 21);
        bounds = new Circle();
        hand = new SpineObject(game, assets.tutorialD);
        hand.setAnimation("push", true);
        tutorialTween = new Tweenable();
    }

    void draw() {
        spriteBatch.begin();
        // The hand is drawn before the overlay, so any part outside the spotlight is dimmed with
        // the rest of the screen.
        if(drawHand) {hand.draw(delta);}

        // Four dark rectangles surround a 200 px square centred on highlight, and the circle
        // texture fills that square, leaving a round spotlight. radius is half the
        // square's side.
        int x = (int) highlight.x, y = (int) highlight.y, radius = 100;

        // Black at 40% alpha over everything outside the spotlight.
        spriteBatch.setColor(1, 1, 1, .4f);
        // bottom
        spriteBatch.draw(assets.blackR, 0, 0, 480, y - radius);
        // top
        spriteBatch.draw(assets.blackR, 0, y + radius, 480, 800 - y - radius);
        // left
        spriteBatch.draw(assets.blackR, 0, y - radius, x - radius, 200);
        // right
        spriteBatch.draw(assets.blackR, x + radius, y - radius, 480 - x - radius, 200);

        // The 200 px circle region fills the square left open by the rectangles, giving the
        // spotlight its round edge.
        spriteBatch.draw(circleR, x - radius, y - radius, 200, 200);
        spriteBatch.setColor(Color.WHITE);

        spriteBatch.end();
    }

    /**
     * Bars appear in step with the walkthrough: stages 0 to 9 show hunger only, stages 10 to 13
     * add fun, and stage 14 onward adds sleep.
     */
    public int getStatsToDraw() {
        if(stage < 10) {
            return 1;
        } else if(stage < 14) {
            return 2;
        } else {
            return 3;
        }
    }

    public void load () {
        active = true;
        // The texture is loaded even in debug mode, where active is turned back off so the
        // walkthrough is skipped.
        circleT = new Texture(Gdx.files.internal("tutorial/tutorialCircle.png"));
        circleR = new TextureRegion(circleT, 0, 0, 200, 200);
        if(Game.debug) {
            active = false;
        }
    }

    /**
     * When onItem is true, the spotlight moves to the first stat position (185, 644) in stage 8.
     * Otherwise stage 6 returns it to (240, 223) and the drag demo repeats.
     */
    public void stoppedDraggingFood(boolean onItem) {
        if(active) {
            if(onItem) {
                target.set(185, 644);
                stage = 8;
            } else {
                target.set(240, 223);
                stage = 6;
            }
        }
    }

    void tutorialDone() {
        active = false;
        // 300 experience is awarded, and the flag saved to prefs marks the walkthrough as
        // completed.
        game.stats.addExperience(300);
        prefs.putBoolean("tutorialCompleted", true);
        game.setName(true);
    }

    public void update (float delta) {
        this.delta = delta;
        // Touch position and state are copied from main each frame and tested against bounds in
        // the same coordinates as highlight.
        x = main.x;
        y = main.y;
        justTouched = main.justTouched;
        isTouched = main.isTouched;
        // I update food, experience, room and what not otherwise we can't go to the shop
        game.stats.updateExperience(delta);
        game.mainRoom.update(delta);
        game.menu.delta = delta;
        game.updateCurrencyVisuals();
        // The room transition is not advanced while a room is still loading its assets.
        if(game.room == null || !game.room.loadingAssets) {
            game.roomTransition.update(delta);
        }
        game.shop.updateGhostItems(delta);
        // Set before the switch, so a tap is tested against highlight as it stood before this
        // frame's move.
        bounds.set(highlight.x, highlight.y, 50);
        deg += 450 * delta;
        hand.setPosition(highlight.x + 30, highlight.y);
        switch (stage) {
            case 0:
                timer += delta;

                if(timer <= 3.5f) {
                    // Spirals inward: the radius starts at 35 px (3.5 * 10) and shrinks linearly
                    // to 0 at 3.5 s.
                    highlight.x = origin.x + (MathUtils.cosDeg(deg)*(3.5f - timer)*10f);
                    highlight.y = origin.y + (MathUtils.sinDeg(deg)*(3.5f - timer)*10f);
                    return;
                }

                if(highlight.dst(target) > 5) {
                    // Each frame covers 3% of the remaining distance, so the speed depends on
                    // frame rate; about 135 frames close a 300 px gap to within 5 px.
                    highlight.lerp(target, .03f);
                    return;
                }


                // Every tap stage follows this shape: show the hand, return until a touch begins
                // inside bounds, then act once and advance.
                drawHand = true;
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                game.roomToLoad = game.shop;
                game.roomTransition.start(Game.GAME_TO_ROOM);
                // (-500, -500) parks the spotlight off screen. The top rectangle then spans y -400
                // to 800, covering the whole screen, and no tap can fall inside bounds.
                drawHand = false; highlight.set(-500, -500);

                stage++;

                break;

            case 1:
                // The room is updated here while its assets load; the stage then waits for both
                // the transition and the loading to finish.
                if(game.room != null && game.room.loadingAssets) {
                    game.room.update(delta);
                }
                if(game.roomTransition.active()) {return;}
                if(game.room.loadingAssets) {return;}

                highlight.set(391+ 9, 500 + 17);

                drawHand = true;
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                game.shop.transition.start(3);

                highlight.set(-500, -500); drawHand = false;
                hand.clearAnimations();

                stage++;
                break;

            case 2:
                // The shop's own transition is advanced here, and the stage waits until it ends
                // before placing the next spotlight.
                game.shop.transition.update(delta);
                if(game.shop.transition.active()) {return;}

                highlight.set(68 + 9, 500 + 18);

                drawHand = true; hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                game.shop.transition.start(30);
                highlight.set(-500, -500); drawHand = false;
                hand.clearAnimations();

                stage++;
                break;

            case 3:
                game.shop.transition.update(delta);
                if(game.shop.transition.active()) {return;}

                highlight.set(399 + 9, 497 + 18);

                drawHand = true; hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                // Selects shop item 2; the spotlight then glides to the new target in stage 4.
                game.shop.clickedOnItem(2);

                drawHand = false;
                hand.clearAnimations();
                stage++;

                target.set(442, 673);
                break;

            case 4:
                if(highlight.dst(target) > 5) {
                    highlight.lerp(target, .03f);
                    return;
                }

                drawHand = true; hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                // A tap counts only once game.room is the shop.
                if(game.room != game.shop) {return;}
                game.shop.leave();

                highlight.set(-500, -500); drawHand = false;
                hand.clearAnimations();

                stage++;
                break;

            case 5:
                // Waits for the room transition out of the shop to finish.
                if(game.roomTransition.active()) {return;}

                highlight.set(298 + 9, 41 + 18);

                drawHand = true;
                hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                // Opens food in the main room and the menu; stage 9 calls the same pair with false
                // to close it.
                game.mainRoom.toggleFood();
                game.menu.toggleFoodAnimation(true);

                drawHand = false;
                hand.clearAnimations();
                target.set(240, 223);
                stage++;
                break;
            case 6:
                if(highlight.dst(target) > 5) {
                    highlight.lerp(target, .03f);
                    return;
                }

                // Stage 6 only glides the spotlight back to (240, 223) before the drag demo in
                // stage 7.
                stage++;
                break;
            case 7:
                // While food is being dragged, the demo stops and the spotlight follows 30 px
                // above the touch. Resetting foodPhase to 0 restarts the demo after release unless
                // stoppedDraggingFood has moved the stage on.
                if(isTouched && game.mainRoom.dragableFood.draging()) {
                    foodPhase = 0;
                    drawHand = false;

                    highlight.set(x, y + 30);
                    return;
                }

                if(foodPhase == 0) {

                    if(!drawHand) {
                        drawHand = true;
                        // drawHand doubles as a flag so drag_down is queued only once per cycle.
                        hand.setAnimation("drag_down", false);
                        hand.addAnimation("drag_idle", true);
                    }

                    // Phase 0 ends once drag_down has finished and drag_idle is playing.
                    if(!hand.animationActive("drag_idle")) {return;}
                    foodPhase++;
                    // The spotlight rises 102 px, from y 223 to 325, during phase 1.
                    target.set(240, 325);
                } else if(foodPhase == 1) {

                    if(highlight.dst(target) > 5) {
                        highlight.lerp(target, .03f);
                        return;
                    }

                    hand.setAnimation("drag_up", false);

                    if(!hand.isComplete()) {return;}
                    foodPhase++;
                    target.set(240, 223);

                    drawHand = false;
                    hand.clearAnimations();
                } else if(foodPhase == 2) {
                    if(highlight.dst(target) > 5) {
                        // Returns at 5% per frame, faster than the 3% upward move, and then the
                        // cycle restarts at phase 0.
                        highlight.lerp(target, .05f);
                        return;
                    }
                    foodPhase = 0;
                    break;
                }
                break;

            case 8:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    // timer is held at 0 while moving, so the half-second pause counts only from
                    // arrival.
                    timer = 0;
                    return;
                }

                timer += delta;
                if(timer <= .5f) {
                    return;
                }

                stage ++;

                // The next target sits near the stage 5 food button at (307, 59), which is tapped
                // again to close the food.
                target.set(303, 57);
                break;

            case 9:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    return;
                }

                drawHand = true;
                hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                game.mainRoom.toggleFood();
                game.menu.toggleFoodAnimation(false);

                // (300, 644) is the second stat position in Stats (185 + 115), which
                // getStatsToDraw shows from stage 10.
                stage++; target.set(300, 644);

                drawHand = false;
                hand.clearAnimations();
                break;

            case 10:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    return;
                }

                stage++; timer = 0;
                // origin is set to the arrival point so that stage 11 circles around it.
                origin.set(highlight.cpy());
                break;

            case 11: // circle radius grows for 1.5 sec, then shrinks
                timer += delta;
                if(timer <= 3f) {
                    float radius;
                    if(timer < 1.5f) {
                        // The radius rises to 15 px at 1.5 s; then (3 - timer) * 11 starts at 16.5
                        // and reaches 0 at 3 s.
                        radius = timer*10;
                    } else {
                        radius = (3-timer)*11f;
                    }
                    highlight.x = origin.x + (MathUtils.cosDeg(deg)*radius);
                    highlight.y = origin.y + (MathUtils.sinDeg(deg)*radius);
                    return;
                }

                stage++; target.set(240, 352);
                break;

            case 12:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    return;
                }

                drawHand = true;
                hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                // Pokes game.moy; stage 13 keeps calling updatePoked every frame afterwards.
                game.moy.poke();

                stage++; target.set(300, 644);

                drawHand = false;
                hand.clearAnimations();

                timer = 0;
                break;

            case 13:
                game.moy.updatePoked();
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                } else {
                    timer += delta; // I wait until highlight gets to the point. If I start waiting before, it may skip the heart text.
                }


                if(timer <= 3) {
                    return;
                }

                // (415, 644) is the third stat position (185 + 230), shown from stage 14.
                stage++; target.set(415, 644);
                break;

            case 14:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    return;
                }

                stage++; timer = 0;
                origin.set(highlight.cpy());
                break;

            case 15: // circle radius grows for 1.5 sec, then shrinks
                timer += delta;
                if(timer <= 3f) {
                    float radius;
                    if(timer < 1.5f) {
                        radius = timer*10;
                    } else {
                        radius = (3-timer)*11f;
                    }
                    highlight.x = origin.x + (MathUtils.cosDeg(deg)*radius);
                    highlight.y = origin.y + (MathUtils.sinDeg(deg)*radius);
                    return;
                }

                stage++; target.set(420, 61);
                break;

            case 16:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    return;
                }

                drawHand = true;
                hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                // Puts the menu into sleep mode; stage 18 calls it with false.
                game.menu.setSleeping(true);

                drawHand = false;
                hand.clearAnimations();

                target.set(415, 644);

                stage++;
                break;

            case 17:
                // Unlike the other lerping stages, moving does not return early here, so sleep
                // progresses while the spotlight travels.
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                }

                game.updateSleep();

                // Adds 0.0008 per frame; starting from 0.6, that takes 500 frames, about 8 s at 60
                // fps. The exact comparison with 1 works because modifyStat clamps to exactly 1f,
                // and each call also feeds the experience accumulator.
                game.stats.modifyStat(Stats.SLEEP, 0.0008f);
                if(game.stats.stat[Stats.SLEEP] != 1) {return;}

                stage++;

                target.set(240, 352);
                break;

            case 18:
                if(highlight.dst(target) > 3) {
                    highlight.lerp(target, .04f);
                    return;
                }

                drawHand = true;
                hand.setAnimation("push", true);
                if(!justTouched) {return;}
                if(!bounds.contains(x, y)) {return;}

                game.menu.setSleeping(false);

                // Wakes with setSleeping(false) first, then finishes through tutorialDone without
                // advancing stage.
                tutorialDone();

                break;
        }
    }
}

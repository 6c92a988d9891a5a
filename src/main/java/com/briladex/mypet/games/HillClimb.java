/*
 * Runs a side-scrolling driving minigame on a Box2D world: a two-wheeled car drives over terrain
 * that is generated ahead of the camera and dropped behind it. load() resets the world and queues
 * assets, and update() polls the AssetManager until loading finishes. After that, each update
 * reads pedal input, drains fuel, steps the world and recycles terrain, and draw() renders the
 * sky, the textured hill meshes, the sprites and the screen-space HUD. buildHill and the Hill
 * constructor share counters (hillIndex, terrainWidth, nextHillX/Y and the coin and fuel slice
 * counters), so each slice created can also spawn coins and fuel tanks. beginContact marks pickups
 * as collected and ends the game when the sensor on the chassis hits a hill; the bodies of spent
 * pickups are destroyed later in update.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

/**
 * Registers itself as the world's contact listener in the constructor, so beginContact below runs
 * during every world.step in update.
 */
public class HillClimb extends RoomHandler implements ContactListener {

  final static String folder = "hillClimb";
  final static int MUSIC = 4;
  /**
   * Slice width in pixels; divided by worldScl (30) each slice is 1/3 m wide. Hill also divides
   * world coordinates by it to get dirt texture coordinates.
   */
  final static int SLICE_WIDTH = 10;
  /**
   * Pixels of terrain kept built; each buildHill loop runs until terrainWidth reaches 1800, and
   * removing a hill lowers terrainWidth so new hills get built ahead.
   */
  final static int TERRAIN_MIN_WIDTH = 2*900;

  /* Assets */
  TextureRegion instructionsR, wheelR, bodyR, dirtParticleR, fuelR, fuelBkR, gasR, gasActiveR, brakeR, brakeActiveR, fuelBarR;
  Texture dirtT, grassT, skyT;
  Sound engineS, fuelS;

  /**
   * Slices between coin groups, 250 slices being 2500 px of terrain.
   */
  final static int COIN_SECTION_GAP = 250;  // in slices
  int coinSectionGap = COIN_SECTION_GAP;    // in slices
  int coinSliceCounter, coinGapCounter, coinsToCreate;

  /**
   * Drains by 0.08 per second while gas or brake is held, so a full tank lasts 12.5 seconds of
   * pedal time.
   */
  float fuel;                       // 1 = full, 0 = no fuel
  /**
   * The first tank appears after 375 slices; createFuel then sets this to 500 for every later
   * tank, and reset restores 375.
   */
  int fuelGap = 375;                // in slices
  int fuelSliceCounter;

  float delta, x, y, particleCD, instrAlpha;
  boolean isTouched, justTouched, instructions, gameOver, leftOnGround, rightOnGround;
  boolean left, right, braking, accelerating;

  ShaderProgram shader;

  /**
   * Screen-space circles in the 800x480 landscape coordinates that update compares with x and y.
   */
  Circle playCirc = new Circle(456+22, 65, 60);
  Circle closeCirc = new Circle(332, 65, 60);
  Circle exitCirc = new Circle(760, 370, 34);

  Transition transition;
  TransitionListener listener = new TransitionListener() {
    public void transitionDone(int which) {
      reset();
    }
  };

  OrthographicCamera cam;

  ShapeRenderer debug;
  AssetManager manager;
  Box2DDebugRenderer debugRenderer;

  private Body chassi, leftWheel, rightWheel, leftWall;
  private WheelJoint leftAxis, rightAxis;
  /**
   * nextHillY is the pixel height where the next hill starts; buildHill returns the height its
   * hill ends at, which becomes the next start.
   */
  int terrainWidth, nextHillX, nextHillY = 200, hillIndex;
  /**
   * 30 pixels per Box2D metre; camMinX starts at half the view width (400/30, about 13.33 m) so
   * the camera never shows left of x = 0, and update only ever raises it.
   */
  float worldScl = 30f, camMinX = (800f/2f)/worldScl;

  /**
   * Sensor fixture on the chassis; beginContact ends the game when it touches a Hill body.
   */
  Fixture moyCrashFixture;
  Array<Hill> hills = new Array<Hill>();
  Array<Particle> particles = new Array<Particle>();
  Array<HillCoin> coins = new Array<HillCoin>();
  Array<FuelTank> fuelTanks = new Array<FuelTank>();

  /**
   * Scratch list that buildHill clears and refills for every slice.
   */
  Array<Vector2> hillVector = new Array<Vector2>();

  World world;

  boolean wheelParticleActive;
  /**
   * -1 means no engine loop is playing; playEngineSound starts one and later calls only change its
   * pitch.
   */
  long engineSound = -1;

  /**
   * Shared vector that findCentroid writes and returns, so its value must be used before the next
   * call.
   */
  Vector2 centroid = new Vector2();
  /**
   * Motor speed for the wheel joints; a negative speed drives the car forward, a positive one
   * backward.
   */
  private float motorSpeed = 35;

  /**
   * Sets up the camera in metres (800/30 by 480/30, about 26.67 by 16 m), the physics world, the
   * left wall and the car, then builds the first 1800 px of terrain; the transition listener calls
   * reset when a transition ends.
   */
  public HillClimb(Game g) {
    super(g);

    cam = new OrthographicCamera();
    cam.setToOrtho(false, 800f/worldScl, 480f/worldScl);

    debug = new ShapeRenderer();
    manager = new AssetManager();
    debugRenderer = new Box2DDebugRenderer();

    landscape = true;

    transition = new Transition(g);
    transition.setSpeed(0.7f);
    transition.setBlackoutDuration(0.6f);
    transition.addListener(listener);

    // Gravity of 10 m/s² downward; the second argument lets resting bodies sleep.
    world = new World(new Vector2(0, -10f), true);
    world.setContactListener(this);

    BodyDef bd = new BodyDef();
    // A 0.2 m wide, 16 m tall static box centred at x = -0.1, so its right face sits at x = 0 and
    // keeps the car from rolling off the start; update later moves it along behind the camera.
    bd.position.set(-.1f, 240f/worldScl);
    bd.type = BodyType.StaticBody;
    PolygonShape ps = new PolygonShape();
    ps.setAsBox(.1f, 240f/worldScl);
    FixtureDef wallFixt = new FixtureDef();
    wallFixt.shape = ps;
    leftWall = world.createBody(bd);
    leftWall.createFixture(wallFixt);
    ps.dispose();

    FixtureDef chassiFixt = new FixtureDef();
    FixtureDef wheelFixt = new FixtureDef();
    chassiFixt.density = 5;
    chassiFixt.friction = .4f;
    chassiFixt.restitution = 0.3f;
    // Wheels are 1.5 times as dense as the chassis: 7.5 against 5.
    wheelFixt.density = 1.5f*chassiFixt.density;
    wheelFixt.friction = 5f;
    wheelFixt.restitution = 0.4f;
    // Car 3.2 m wide and 0.75 m tall, centred at (80/30, 8) m.
    createCar(chassiFixt, wheelFixt, 80f/worldScl, 240f/worldScl, 3.2f, 0.75f);

    // The first call gets x == 0, so buildHill makes a flat 300 px starting hill.
    while(terrainWidth < TERRAIN_MIN_WIDTH)
      nextHillY = buildHill(nextHillX, nextHillY);
  }

  /**
   * Sets leftOnGround and rightOnGround by testing a point 0.7 m below each wheel centre, which is
   * 0.2 m under the 0.5 m wheel radius, against fixtures found in a 0.2 m wide box under that
   * wheel. update uses the flags to decide on air torque, and createParticles uses leftOnGround.
   */
  private void checkForGroundCollision() {
    leftOnGround = false;
    rightOnGround = false;
    for(int i=0; i<2; i++) {
      Body wheel = i == 0 ? leftWheel : rightWheel;
      world.QueryAABB(new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
          // Only Hill bodies count as ground; the car bodies carry no user data, and coins and
          // tanks carry their own types.
          if(fixture.getBody().getUserData() == null) return true;
          if(fixture.getBody().getUserData() instanceof Hill == false) return true;
          if(fixture.testPoint(wheel.getPosition().x, wheel.getPosition().y-0.7f)) {
            if(wheel == leftWheel)
              leftOnGround = true;
            else
              rightOnGround = true;
          }
          // Returning false ends the query once the point is on a hill; the slice beside it can be
          // reported first.
          return !(wheel == leftWheel ? leftOnGround : rightOnGround);
        }
      }, wheel.getPosition().x-0.1f, wheel.getPosition().y-0.5f-0.2f, wheel.getPosition().x+0.1f, wheel.getPosition().y-0.5f);
    }
  }

  /**
   * Builds the chassis polygon, the crash sensor and two wheels joined by wheel joints with
   * springs. With width 3.2 and height 0.75 the hull runs (-1.6,-0.375), (1.6,-0.375), (1.76,0),
   * (1.12,0.375), (-1.44,0.3), (-1.68,0) in chassis space. Both wheels are created at the chassis
   * position, and the joints hold them to their anchors once the world steps.
   */
  private void createCar(FixtureDef chassiFixt, FixtureDef wheelFixt, float x, float y, float width, float height) {
    BodyDef bd = new BodyDef();
    bd.type = BodyType.DynamicBody;
    bd.position.set(x, y);

    // create chassi
    PolygonShape ps = new PolygonShape();
    float[] vertices = {-width/2, -height/2, width/2, -height/2, 1.1f*width/2, 0, width/2*0.7f, height/2, -0.9f*width/2, height/2*0.8f, -1.05f*width/2, 0};
    ps.set(vertices);
    chassiFixt.shape = ps;
    chassi = world.createBody(bd);
    chassi.createFixture(chassiFixt);
    ps.dispose();

    // sensor box above the chassi, the game ends when it touches a hill
    ps = new PolygonShape();
    // A 1 by 1 m box offset 0.5 m up, so it spans 0 to 1 m above the chassis origin, above the
    // hull top at 0.375 m.
    ps.setAsBox(0.5f, 0.5f, new Vector2(0, 0.5f), 0);
    FixtureDef moySquare = new FixtureDef();
    moySquare.isSensor = true;
    moySquare.shape = ps;
    moyCrashFixture = chassi.createFixture(moySquare);
    ps.dispose();

    // create axis wheels
    CircleShape cs = new CircleShape();
    // Radius 0.5 m, which checkForGroundCollision's 0.7 m probe depth and the particle start
    // height depend on.
    cs.setRadius(0.5f);
    wheelFixt.shape = cs;
    leftWheel = world.createBody(bd);
    leftWheel.createFixture(wheelFixt);
    rightWheel = world.createBody(bd);
    rightWheel.createFixture(wheelFixt);

    WheelJointDef jd = new WheelJointDef();
    jd.bodyA = chassi;
    jd.bodyB = leftWheel;
    // Left anchor: 0.87 * -1.6 + 0.5 = -0.892 m across and 1.45 * -0.375 = -0.544 m down from the
    // chassis centre.
    jd.localAnchorA.set(0.87f*-width/2 + cs.getRadius(), 1.45f*-height/2);
    // Spring frequency 2.5 Hz and motor torque limit 50, both tied to the chassis density of 5;
    // the Y axis lets each wheel move along the chassis' own vertical.
    jd.frequencyHz = 0.5f*chassiFixt.density;
    jd.localAxisA.set(Vector2.Y);
    jd.maxMotorTorque = 10*chassiFixt.density;
    leftAxis = (WheelJoint) world.createJoint(jd);

    jd.bodyB = rightWheel;
    // Mirrors the anchor slightly inward: -0.89 * -0.892 = 0.794 m, at the same height.
    jd.localAnchorA.x = -0.89f*jd.localAnchorA.x;
    rightAxis = (WheelJoint) world.createJoint(jd);
    cs.dispose();
  }

  /**
   * Emits dirt only while the rear (left) wheel touches a hill; a random 0 to 0.04 s cooldown,
   * counted down by the frame delta, spaces the particles out. left gives their direction, not the
   * wheel.
   */
  private void createParticles(boolean left) {
    if(!leftOnGround) return;
    particleCD -= delta;
    if(particleCD<0) {
      particleCD = MathUtils.random(0f, 0.04f);
      particles.add(new Particle(left));
    }
  }

  private void drawDebug () {
    Gdx.gl.glEnable(GL20.GL_BLEND);

    debug.setProjectionMatrix(cam.combined);
    debug.updateMatrices();

    debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
    debug.begin(ShapeType.Filled);
    
    debug.end();

    Gdx.gl.glDisable(GL20.GL_BLEND);

  }

  /**
   * The transition is drawn every frame, and the text is centred across the 800 px width at height
   * 240.
   */
  private void drawGameOver() {
    transition.draw();

    if(gameOver) {
      b.begin();
      a.font.setColor(1, 1, 1, 1);
      a.font.getData().setScale(1f);
      a.font.draw(b, "Game Over", 0, 240, 800, Align.center, true);
      b.end();
    }
  }

  /** Adds the polygon's area-weighted centroid to the reused vector and divides it by the area. */
  private Vector2 findCentroid(Vector2[] poly, int N) {
    Vector2 c = centroid;
    float area = 0;

    for(int i=0; i<N; i++) {
      Vector2 p0 = poly[i];
      Vector2 p1 = i + 1 < N ? poly[i + 1] : poly[0];
      float dA = (p0.x * p1.y - p0.y * p1.x) * 0.5f;
      area += dA;
      float third = dA * (1f / 3f);
      c.x += (p0.x + p1.x) * third;
      c.y += third * (p0.y + p1.y);
    }

    double inverseArea = 1.0 / area;
    c.x = (float) (c.x * inverseArea);
    c.y = (float) (c.y * inverseArea);
    return c;
  }

  /**
   * The flag makes only the first call start the transition, whose listener calls reset once it
   * finishes; stopping the motors lets the car coast until then.
   */
  private void gameOver() {
    if(!gameOver) {
      gameOver = true;
      transition.start(0);
      stopEngineSound();
      leftAxis.enableMotor(false);
      rightAxis.enableMotor(false);
    }
  }

  /* Assets */
  private void loadAssets() {
    loadingAssets = true;
    Tools.setupMoyForLoadingScreen(g.moy);
    createMeshShader();
    manager.load("music/music" + MUSIC + ".mp3", Music.class);
    manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
    manager.load("arcade/" + folder + "/dirt.png", Texture.class);
    manager.load("arcade/" + folder + "/grass.png", Texture.class);
    manager.load("arcade/" + folder + "/sky.png", Texture.class);
    manager.load("arcade/" + folder + "/fuel.mp3", Sound.class);
    manager.load("arcade/cars/engine.wav", Sound.class);
  }

  /**
   * Pitch is |vx| * 0.18 clamped to 1.2..2: at 10 m/s it is 1.8, and at 5 m/s the 0.9 result is
   * raised to 1.2. With sound off engineSound stays -1.
   */
  private void playEngineSound() {
    if(!g.soundOn) return;

    if(engineSound == -1)
      engineSound = engineS.loop(0.25f);
    else {
      engineS.setPitch(engineSound, MathUtils.clamp(Math.abs(chassi.getLinearVelocity().x) * 0.18f, 1.2f, 2f));
    }
  }

  /**
   * Walks backwards so removeIndex never shifts an entry that is still to be visited. Every slice
   * stores the whole hill width and only the last slice is marked lastSlice, so the width is
   * subtracted once per hill. New hills are then built to restore 1800 px.
   */
  private void removeDestroyedHills() {
    int size = hills.size;

    for(int i = --size; i >= 0; i--) {
      Hill hill = hills.get(i);

      if(hill.destroyed) {
        if(hill.lastSlice) {
          terrainWidth -= hill.hillWidth;
        }
        world.destroyBody(hill.body);
        hill.mesh.dispose();
        hill.grassMesh.dispose();
        hills.removeIndex(i);
      }
    }

    while(terrainWidth < TERRAIN_MIN_WIDTH)
      nextHillY = buildHill(nextHillX, nextHillY);
  }

  private void stopEngineSound() {
    // engineS is still null when reset runs from load before the assets finish loading.
    if(engineS != null) {
      engineS.stop();
      engineSound = -1;
    }
  }

  /**
   * Polls the AssetManager once per update; when update() returns true everything is loaded, the
   * regions, textures and sounds are fetched, and loadingAssets is cleared.
   */
  private void updateAssets() {
    loadingProgress = manager.getProgress();

    if(manager.update()) {
      a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
      TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
      instructionsR = atlas.findRegion("instructions");
      wheelR = atlas.findRegion("wheel");
      bodyR = atlas.findRegion("body");
      dirtParticleR = atlas.findRegion("particle");
      fuelR = atlas.findRegion("fuel");
      fuelBkR = atlas.findRegion("fuelBk");
      gasR = atlas.findRegion("gas");
      gasActiveR = atlas.findRegion("gasActive");
      brakeR = atlas.findRegion("brake");
      brakeActiveR = atlas.findRegion("brakeActive");
      fuelBarR = atlas.findRegion("fuelBar");

      dirtT = manager.get("arcade/" + folder + "/dirt.png", Texture.class);
      // Dirt texture coordinates run past 1 (world position / 10), so the texture has to repeat.
      dirtT.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
      grassT = manager.get("arcade/" + folder + "/grass.png", Texture.class);
      grassT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
      skyT = manager.get("arcade/" + folder + "/sky.png", Texture.class);

      engineS = manager.get("arcade/cars/engine.wav", Sound.class);
      fuelS = manager.get("arcade/" + folder + "/fuel.mp3", Sound.class);
      
      loadingAssets = false;
    }
  }

  @Override
  public void beginContact(Contact contact) {
    Body bA = contact.getFixtureA().getBody();
    Body bB = contact.getFixtureB().getBody();
    if(bA.getUserData() instanceof HillCoin && bB == chassi) {
      HillCoin coin = (HillCoin) bA.getUserData();
      coin.collected();
    } else if(bB.getUserData() instanceof HillCoin && bA == chassi) {
      HillCoin coin = (HillCoin) bB.getUserData();
      coin.collected();
    }

    if(bA.getUserData() instanceof FuelTank && bB == chassi) {
      FuelTank tank = (FuelTank) bA.getUserData();
      tank.collected();
    } else if(bB.getUserData() instanceof FuelTank && bA == chassi) {
      FuelTank tank = (FuelTank) bB.getUserData();
      tank.collected();
    }

    if(!gameOver) {
      if(bA.getUserData() instanceof Hill && contact.getFixtureB() == moyCrashFixture) {
        gameOver();
        g.playSound(a.ouchS, 0.7f);
      } else if(bB.getUserData() instanceof Hill && contact.getFixtureA() == moyCrashFixture) {
        gameOver();
        g.playSound(a.ouchS, 0.7f);
      }
    }
  }

  protected void createMeshShader() {
    // With pedantic off, setting a uniform the shader lacks does not throw; a failed compile still
    // throws with the compile log.
    ShaderProgram.pedantic = false;
    shader = new ShaderProgram(
        Gdx.files.internal("arcade/" + folder + "/mesh.vsh"),
        Gdx.files.internal("arcade/" + folder + "/mesh.fsh")
    );
    String log = shader.getLog();
    if(!shader.isCompiled())
      throw new GdxRuntimeException(log);
    if(log != null)
      Gdx.app.log("shader log", log);
  }

  @Override
  public void dispose() {
    manager.clear();
    a.music.dispose();
    shader.dispose();
  }

  @Override
  public void draw() {
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    cam.zoom = 1;
    cam.position.x = chassi.getWorldCenter().x + 200/worldScl;
    cam.position.y = chassi.getWorldCenter().y;
    if(cam.position.y < 240/worldScl)
      cam.position.y = 240/worldScl;
    if(cam.position.y > 400/worldScl)
      cam.position.y = 400/worldScl;
    if(cam.position.x < camMinX)
      cam.position.x = camMinX;
    cam.update();

    b.setProjectionMatrix(cam.combined);

    // The sky is opaque, so blending is switched off for it; it covers 26.67 by 21.33 m from y =
    // 0.
    b.disableBlending();
    b.begin();
    b.draw(skyT, cam.position.x - 400f/worldScl, 0, 800f/worldScl, 640f/worldScl);
    b.end();
    b.enableBlending();

    // Both mesh passes sample texture unit 0 through u_texture; dirt is bound first, and grass is
    // bound afterwards under alpha blending so its strip can fade.
    Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
    dirtT.bind();
    shader.begin();
    shader.setUniformi("u_texture", 0);
    shader.setUniformMatrix("u_proj", cam.combined);
    for(Hill hill : hills) {
      hill.drawDirt(); // draw dirt
    }
    // draw grass
    Gdx.gl.glEnable(GL20.GL_BLEND);
    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    grassT.bind();
    for(Hill hill : hills) {
      hill.drawGrass();
    }
    Gdx.gl.glDisable(GL20.GL_BLEND);
    shader.end();

    b.begin();
    g.renderFlyingCoins();

    for(HillCoin coin : coins) {
      coin.draw(); // draw coins
    }

    for(FuelTank tank : fuelTanks) {
      tank.draw(); // draw fuel tanks
    }

    for(Particle particle : particles) {
      particle.draw(); // draw particles
    }

    g.moy.setSize(0.23f/worldScl);
    float moyAngle = chassi.getAngle() * MathUtils.radiansToDegrees;
    g.moy.eyesFollowPoint(chassi.getLinearVelocity().x > 0 ? chassi.getPosition().x+30 : chassi.getPosition().x-30, (240/worldScl));
    // Places g.moy 0.9 m from the chassis centre in the direction 115 degrees plus the chassis
    // angle, then 22.885/30 (about 0.76 m) lower, so it rides with the car as the car tilts.
    g.moy.draw(chassi.getPosition().x + MathUtils.cosDeg(115f+moyAngle)*0.9f, chassi.getPosition().y + MathUtils.sinDeg(115f+moyAngle)*0.9f - 22.885f/worldScl, delta);
    g.moy.spine.setRotation(moyAngle, "rotation");

    float bodyW = bodyR.getRegionWidth();
    float bodyH = bodyR.getRegionHeight();
    // Lifts the body sprite 0.15 m along the chassis' up direction (angle + 90 degrees).
    float lift = 0.15f;
    float liftX = lift*MathUtils.cosDeg(chassi.getAngle() * MathUtils.radiansToDegrees + 90);
    float liftY = lift*MathUtils.sinDeg(chassi.getAngle() * MathUtils.radiansToDegrees + 90);
    // Region pixel sizes are scaled by 1/worldScl to metres, with the origin at the region centre
    // so it rotates about the chassis position.
    b.draw(bodyR, chassi.getPosition().x - bodyW/2f + liftX, chassi.getPosition().y - bodyH/2 + liftY, bodyW/2, bodyH/2, bodyW,
        bodyH, 1/worldScl, 1/worldScl, chassi.getAngle() * MathUtils.radiansToDegrees);

    // draw left and right wheel
    float w = wheelR.getRegionWidth(), h = wheelR.getRegionHeight();
    b.draw(wheelR, leftWheel.getPosition().x - w/2f, leftWheel.getPosition().y - h/2f, w/2, h/2, w, h, 1/worldScl, 1/worldScl, leftWheel.getAngle() * MathUtils.radiansToDegrees);
    b.draw(wheelR, rightWheel.getPosition().x - w/2, rightWheel.getPosition().y - h/2f, w/2, h/2, w, h, 1/worldScl, 1/worldScl, rightWheel.getAngle() * MathUtils.radiansToDegrees);

    b.end();

    // Changes the batch's projection matrix in place; draw sets it back to cam.combined at the
    // start of the next frame.
    b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
    b.begin();
    b.draw(fuelBkR, 400-a.w(fuelBkR)/2, 10);

    // Bar width scales with fuel: at 0.5 half the region width is drawn.
    b.draw(fuelBarR, 312.6f, 29.7f, a.w(fuelBarR)*fuel, a.h(fuelBarR));

    b.draw(accelerating ? gasActiveR : gasR, 800-26-60, 10);
    b.draw(braking ? brakeActiveR : brakeR, 20, 10);
    drawDefaultUI();
    drawInstructions();
    
    b.end();
    drawGameOver();
  }
  
  /**
   * The exit button fades out as the instructions fade in (alpha 1 - instrAlpha).
   */
  void drawDefaultUI() {
    b.setColor(1, 1, 1, 1 - instrAlpha);
    
    m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
    b.setColor(1, 1, 1, 1);
    g.drawCoins(-2, -124, false);
  }

  /** Builds one hill out of slices and returns the height at which the next hill starts. */
  int buildHill(float x, int y) {
    int hillW = MathUtils.random(6, 20) * 20;
    // The starting hill is 300 px and flat, because newY stays 0 when x is 0.
    if(x == 0) hillW = 3 * 100;
    terrainWidth += hillW;
    nextHillX += hillW;
    final int hillSlices = hillW / SLICE_WIDTH;
    float[] vertices;

    float hillHeight = hillW / 6f;
    int newY = 0;
    // keep the lowest or highest point of the hill between 100 and 400
    if(x != 0) {
      // The sign is random, and the loop retries until the half's end height y - 2*newY lies in
      // 100..400.
      do newY = (int) (MathUtils.random(0.1f, 1f) * hillHeight * (MathUtils.randomBoolean() ? 1 : -1));
      while (y - newY * 2 > 400 || y - newY * 2 < 100);
    }
    int yy = y - newY;

    for(int i = 0; i < hillSlices / 2; i++) {
      hillVector.clear();
      // Slice corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right,
      // with the bottom always at y = 0.
      vertices = new float[8];
      vertices[0] = (x + i * SLICE_WIDTH) / worldScl;
      vertices[1] = 0;
      vertices[2] = (x + (i + 1) * SLICE_WIDTH) / worldScl;
      vertices[3] = 0;
      vertices[4] = (x + i * SLICE_WIDTH) / worldScl;
      vertices[5] = (yy + newY * MathUtils.cosDeg(i * (360f/hillSlices))) / worldScl;
      vertices[6] = (x + (i + 1) * SLICE_WIDTH) / worldScl;
      vertices[7] = (yy + newY * MathUtils.cosDeg((i + 1) * (360f/hillSlices))) / worldScl;

      // The polygon needs the corners in perimeter order, so they are added as bottom-left,
      // top-left, top-right, bottom-right.
      hillVector.add(new Vector2(vertices[0], vertices[1]));
      hillVector.add(new Vector2(vertices[4], vertices[5]));
      hillVector.add(new Vector2(vertices[6], vertices[7]));
      hillVector.add(new Vector2(vertices[2], vertices[3]));

      BodyDef bd = new BodyDef();
      Vector2 centroid = findCentroid(hillVector.toArray(Vector2.class), hillVector.size);
      // The body sits at the slice centroid and the shape vertices are shifted to be relative to
      // it; the default BodyDef type makes each slice a separate static body.
      bd.position.set(centroid.x, centroid.y);

      for(int c = 0; c < hillVector.size; c++)
        hillVector.get(c).sub(centroid);

      PolygonShape ps = new PolygonShape();
      ps.set(hillVector.toArray(Vector2.class));
      FixtureDef fd = new FixtureDef();
      fd.shape = ps;
      Body body = world.createBody(bd);
      body.createFixture(fd);
      ps.dispose();
      Hill hill = new Hill(body, vertices, hillW, false);
      hills.add(hill);

    }

    // yy becomes the first half's end height, which the second half's cosine must start from at
    // 180 degrees.
    yy -= newY;
    newY = 0;
    if(x != 0) {
      do newY = (int) (MathUtils.random(0.1f, 1f) * hillHeight * (MathUtils.randomBoolean() ? 1 : -1));
      while (newY * 2 + yy > 400 || newY * 2 + yy < 100);
    }
    yy += newY;

    for(int i = hillSlices / 2; i < hillSlices; i++) {
      hillVector.clear();
      vertices = new float[8];
      vertices[0] = (x + i * SLICE_WIDTH) / worldScl;
      vertices[1] = 0;
      vertices[2] = (x + (i + 1) * SLICE_WIDTH) / worldScl;
      vertices[3] = 0;
      vertices[4] = (x + i * SLICE_WIDTH) / worldScl;
      vertices[5] = (yy + newY * MathUtils.cosDeg(i * (360f/hillSlices))) / worldScl;
      vertices[6] = (x + (i + 1) * SLICE_WIDTH) / worldScl;
      vertices[7] = (yy + newY * MathUtils.cosDeg((i + 1) * (360f/hillSlices))) / worldScl;

      hillVector.add(new Vector2(vertices[0], vertices[1]));
      hillVector.add(new Vector2(vertices[4], vertices[5]));
      hillVector.add(new Vector2(vertices[6], vertices[7]));
      hillVector.add(new Vector2(vertices[2], vertices[3]));

      BodyDef bd = new BodyDef();
      Vector2 centroid = findCentroid(hillVector.toArray(Vector2.class), hillVector.size);
      bd.position.set(centroid.x, centroid.y);

      for(int c = 0; c < hillVector.size; c++)
        hillVector.get(c).sub(centroid);

      PolygonShape ps = new PolygonShape();
      ps.set(hillVector.toArray(Vector2.class));
      FixtureDef fd = new FixtureDef();
      fd.shape = ps;
      Body body = world.createBody(bd);
      body.createFixture(fd);
      ps.dispose();
      // Only the final slice of the hill is flagged as lastSlice.
      Hill hill = new Hill(body, vertices, hillW, i + 1 == hillSlices);
      hills.add(hill);

    }
    // After this, yy is the hill's right edge height, and the next buildHill call starts there.
    yy += newY;

    hillIndex++;
    return yy;
  }

  /**
   * Scales as well as fades the instructions by instrAlpha, so they grow in as they appear.
   */
  void drawInstructions() {
    if(instrAlpha == 0) return;
    b.setColor(1, 1, 1, instrAlpha);
    b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
    b.setColor(1, 1, 1, 1);
  }

  /**
   * Required by ContactListener; nothing happens when a contact ends.
   */
  @Override
  public void endContact(Contact contact) {
  }

  /**
   * Flags every slice that shares the hill index, so removeDestroyedHills drops the whole hill in
   * one pass.
   */
  void flagHillForRemoval(int index) {
    for(Hill hill : hills) {
      if(hill.index == index) {
        hill.destroyed = true;
      }
    }
  }

  /**
   * Hands control to the room transition and stops the engine loop so it does not keep playing
   * after leaving.
   */
  void leave() {
    g.roomToLoad = g.arcade;
    g.roomTransition.start(Game.ROOM_TO_ROOM);
    stopEngineSound();
  }

  @Override
  public void load() {
    g.room = this;
    g.main.setOrientation(false);
    instrAlpha = 1;
    instructions = true;
    reset();
    loadAssets();
  }

  @Override
  public void postSolve(Contact contact, ContactImpulse impulse) {
  }

  /**
   * Required by ContactListener; contacts are not altered before solving.
   */
  @Override
  public void preSolve(Contact contact, Manifold oldManifold) {
  }

  /**
   * Returns the car, wall, counters and camera to the start and destroys every coin, tank and hill
   * body, so the spacing of coins and fuel restarts from zero. Terrain is rebuilt last.
   */
  void reset() {
    gameOver = false;
    leftAxis.enableMotor(false);
    rightAxis.enableMotor(false);

    hillIndex = 0;
    fuel = 1;
    fuelSliceCounter = 0;
    fuelGap = 375;

    terrainWidth = 0;
    nextHillX = 0;
    nextHillY = 200;

    camMinX = (800f/2f)/worldScl;
    coinSliceCounter = 0;
    coinSectionGap = COIN_SECTION_GAP;
    coinGapCounter = 0;
    coinsToCreate = 0;
    stopEngineSound();

    leftWall.setTransform(-.1f, 240f/worldScl, 0);
    leftWheel.setTransform(80f/worldScl, 240f/worldScl, 0);
    rightWheel.setTransform(80f/worldScl, 240f/worldScl, 0);
    chassi.setTransform(80f/worldScl, 240f/worldScl, 0);
    leftAxis.setMotorSpeed(0);
    rightAxis.setMotorSpeed(0);
    chassi.setLinearVelocity(0, 0);
    leftWheel.setLinearVelocity(0, 0);
    rightWheel.setLinearVelocity(0, 0);
    chassi.setAngularVelocity(0);
    leftWheel.setAngularVelocity(0);
    rightWheel.setAngularVelocity(0);
    // Setting the camera here keeps the first update's wall check from using the previous run's
    // camera position.
    cam.position.x = chassi.getWorldCenter().x + 200/worldScl;
    // Coins and tanks are cleared before the hills are rebuilt, because building hills queues new
    // coins and tanks that must survive.
    int size = coins.size;
    for(int i = --size; i >= 0; i--) {
      HillCoin coin = coins.get(i);
      world.destroyBody(coin.body);
    }
    coins.clear();

    size = fuelTanks.size;
    for(int i = --size; i >= 0; i--) {
      FuelTank tank = fuelTanks.get(i);
      world.destroyBody(tank.body);
    }
    fuelTanks.clear();

    size = hills.size;
    for(int i = --size; i >= 0; i--) {
      Hill hill = hills.get(i);
      world.destroyBody(hill.body);
      hill.mesh.dispose();
      hill.grassMesh.dispose();
    }
    hills.clear();

    while(terrainWidth < TERRAIN_MIN_WIDTH)
      nextHillY = buildHill(nextHillX, nextHillY);

  }

  @Override
  public void update(float d) {
    delta = d;
    isTouched = g.main.isTouched;
    justTouched = g.main.justTouched;
    x = g.main.xLand;
    y = g.main.yLand;

    if(loadingAssets) {
      updateAssets();
      return;
    }

    transition.update(delta);

    checkForGroundCollision();
    for(int i = particles.size-1; i >= 0; i--) {
      Particle p = particles.get(i);
      p.update();
      if(p.alpha <= 0) {
        particles.removeIndex(i);
      }
    }

    // update all the coins, remove them if collected or missed
    for(int i = coins.size-1; i >= 0; i--) {
      HillCoin coin = coins.get(i);
      coin.update();
      if(coin.active == false) {
        world.destroyBody(coin.body);
        coins.removeIndex(i);
      }
    }

    for(int i = fuelTanks.size-1; i >= 0; i--) {
      FuelTank tank = fuelTanks.get(i);
      tank.update();
      if(tank.active == false) {
        world.destroyBody(tank.body);
        fuelTanks.removeIndex(i);
      }
    }

    float camX = cam.position.x;
    // Once the camera is more than 20 m past camMinX, the limit follows it and the wall moves to
    // 33.33 m behind the camera centre, the same distance at which hills are dropped. Example:
    // camX 40 gives camMinX 20 and the wall face at 6.67 m.
    if(camX - 600f/worldScl > camMinX) {
      camMinX = camX - 600f/worldScl;
      leftWall.setTransform(camX - 1000f/worldScl - .1f, 240f/worldScl, 0);
    }

    accelerating = false;
    braking = false;

    // Controls respond only after the instructions are closed, before game over and while fuel
    // remains.
    if(!instructions && !gameOver && fuel > 0) {
      // key control desktop
      if(Gdx.app.getType() == ApplicationType.Desktop) {
        if(Gdx.input.isKeyPressed(Keys.RIGHT)) {
          rightAxis.enableMotor(true);
          // Gas drives the rear (left) wheel at -35 and the front at -21; in the air a torque of
          // -2 turns the car clockwise, nose down.
          rightAxis.setMotorSpeed(-motorSpeed * 0.6f);
          leftAxis.enableMotor(true);
          leftAxis.setMotorSpeed(-motorSpeed);
          if(!leftOnGround && !rightOnGround) {
            chassi.applyTorque(-2f, true);
          }
          playEngineSound();
          createParticles(false);
          accelerating = true;
        } else if(Gdx.input.isKeyPressed(Keys.LEFT)) {
          // Only the rear wheel brakes; the front wheel's motor from the gas is let go.
          rightAxis.enableMotor(false);
          leftAxis.enableMotor(true);
          // Braking spins the rear wheel backward at +35, and in the air a torque of +2 turns the
          // car counter-clockwise.
          leftAxis.setMotorSpeed(motorSpeed);
          if(!leftOnGround && !rightOnGround) {
            chassi.applyTorque(2f, true);
          }
          playEngineSound();
          createParticles(true);
          braking = true;
        } else {
          leftAxis.enableMotor(false);
          rightAxis.enableMotor(false);
          stopEngineSound();
        }
      } else {
        // multi touch
        int right = -1;
        int left = -1;
        // Polls five pointers, scales x to the 800 px width and sorts touches by half: right half
        // is gas, left half is brake. If both halves are touched, neither pedal applies and the
        // motors are turned off.
        for(int i = 0; i < 5; i++) {
          float screenX = (Gdx.input.getX(i) * 800f) / Gdx.graphics.getWidth();

          if(Gdx.input.isTouched(i)) {
            if(screenX > 400)
              right = i;
            else
              left = i;
          }
        }

        if(right > -1 && left == -1) {
          rightAxis.enableMotor(true);
          rightAxis.setMotorSpeed(-motorSpeed * 0.6f);
          leftAxis.enableMotor(true);
          leftAxis.setMotorSpeed(-motorSpeed);
          if(!leftOnGround && !rightOnGround) {
            chassi.applyTorque(-2f, true);
          }
          playEngineSound();
          createParticles(false);
          accelerating = true;
        } else if(left > -1 && right == -1) {
          rightAxis.enableMotor(false);
          leftAxis.enableMotor(true);
          leftAxis.setMotorSpeed(motorSpeed);
          if(!leftOnGround && !rightOnGround) {
            chassi.applyTorque(2f, true);
          }
          createParticles(true);
          playEngineSound();
          braking = true;
        } else {
          leftAxis.enableMotor(false);
          rightAxis.enableMotor(false);
          stopEngineSound();
        }

      }
    }

    // if accelerating or braking, lower the fuel lvl
    if(accelerating || braking) {
      // Fuel is clamped at 0, and the motors and engine sound are stopped when it runs out.
      fuel -= delta * 0.08f;
      if(fuel < 0) {
        fuel = 0;
        stopEngineSound();
        leftAxis.enableMotor(false);
        rightAxis.enableMotor(false);
      }
    }

    // The game ends once the tank is empty and the rear wheel turns slower than 0.5 rad/s, which
    // lets the car coast to a stop first.
    if(fuel <= 0 && Math.abs(leftWheel.getAngularVelocity()) < 0.5f) {
      gameOver();
    }

    // One fixed 1/30 s step with 4 velocity and 6 position iterations.
    world.step(1 / 30f, 4, 6);

    int removalIndex = -1;
    // Finds the first hill whose last slice ends more than 1000 px (33.33 m) behind the camera
    // centre; at most one hill is removed per frame.
    for(Hill hill : hills) {
      if(hill.lastSlice && hill.posX < cam.position.x - 1000f/worldScl) {
        removalIndex = hill.index;
        break;
      }
    }

    if(removalIndex > -1) {
      flagHillForRemoval(removalIndex);
    }

    removeDestroyedHills();

    // check buttons
    if(justTouched && exitCirc.contains(x, y) && instructions == false) {
      leave();
    }
    updateInstructions();
  }

  /** Animate instructions showing and hiding. */
  void updateInstructions() {
    if(instructions && instrAlpha < 1) {
      instrAlpha += delta * 2;
      if(instrAlpha > 1)
        instrAlpha = 1;
    }
    if(instructions == false && instrAlpha > 0) {
      instrAlpha -= delta * 2;
      if(instrAlpha < 0)
        instrAlpha = 0;
    }
    // play or close
    if(justTouched && instrAlpha >= 0.95f) {
      if(playCirc.contains(x, y)) {
        instructions = false;
      } else if(closeCirc.contains(x, y)) {
        leave();
      }
    }

  }

  /**
   * A dirt speck thrown from the rear wheel, 0.43 m below its centre. Alpha starts at 1.5 and draw
   * clamps it, so the speck stays opaque for 0.25 s, fades over 0.5 s, and update removes it at
   * alpha 0.
   */
  class Particle {
    float alpha = 1.5f;
    float x  = leftWheel.getPosition().x;
    float y  = leftWheel.getPosition().y - 0.43f;
    float velY;
    float velX;
    float scale = MathUtils.random(0.6f, 1f);

    /**
     * Vertical speed is 2|vx| * 0.5..1, clamped to 10..15. Horizontal speed is |vx| with its sign
     * set by left, raised to at least 20, capped at 30, then scaled by 0.3..1. Example:
     * accelerating at 5 m/s gives velY 10 and velX from -6 to -20; a stationary chassis gives velX
     * 0.
     */
    public Particle(boolean left) {
      float vy = 2*chassi.getLinearVelocity().x;
      if(vy < 0) vy *= -1;
      velY = vy * MathUtils.random(0.5f, 1f);
      velY = MathUtils.clamp(velY, 10, 15);

      float vx = Math.abs(chassi.getLinearVelocity().x);
      if(!left) vx *= -1;
      if(vx > 0 && vx < 20) vx = 20;

      velX = (vx<0 && vx > -20) ? -20 : vx;
      velX = MathUtils.clamp(velX, -30, 30);
      velX *= MathUtils.random(0.3f, 1);
    }

    void draw() {
      b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
      float w = dirtParticleR.getRegionWidth();
      float h = dirtParticleR.getRegionHeight();
      b.draw(dirtParticleR, x - w/2f, y - h/2f, w/2f, h/2f, w, h, 1/worldScl*scale, 1/worldScl*scale, 0);
      b.setColor(Color.WHITE);
    }

    void update() {
      // Falls under 30 m/s² of its own gravity; horizontal drift is scaled by the particle's size.
      velY -= 30 * delta;
      y += velY * delta;
      x += velX * delta * scale;
      alpha -= delta * 2f;
    }
  }

  /**
   * One terrain slice: a static body, a dirt mesh and a grass strip. Its constructor also advances
   * the coin and fuel counters, so pickups are spread by slice count.
   */
  class Hill {
    int index;
    int hillWidth;
    float posX;
    boolean lastSlice, destroyed;
    Body body;
    /* assets */
    Mesh mesh, grassMesh;

    public Hill(Body body, float[] vertices, int hillW, boolean lastSlice) {
      // posX is the slice's right edge in world metres, used to decide when the hill is behind the
      // camera.
      posX = vertices[2];
      hillWidth = hillW;
      // Every slice from one buildHill call shares the current hillIndex. flagHillForRemoval can
      // therefore mark a whole hill at once.
      index = hillIndex;
      this.lastSlice = lastSlice;
      this.body = body;
      body.setUserData(this);
      // The slice's top-left corner anchors any coin or tank created for it.
      createCoins(vertices[4], vertices[5]);
      createFuel(vertices[4], vertices[5]);
      VertexAttribute[] attr = { new VertexAttribute(Usage.Position, 2, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord") };
      mesh = new Mesh(true, 4, 0, attr);

      VertexAttribute[] gattr = { new VertexAttribute(Usage.Position, 2, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord") };
      grassMesh = new Mesh(true, 4, 0, gattr);

      float[] mvertices = new float[16];
      mvertices[0] = vertices[0];
      mvertices[1] = vertices[1];
      // Texture coordinates are world position / 10, so the repeating dirt texture tiles every 10
      // m and lines up across slices.
      mvertices[2] = vertices[0] / SLICE_WIDTH;
      mvertices[3] = vertices[1] / SLICE_WIDTH;

      mvertices[4] = vertices[2];
      mvertices[5] = vertices[3];
      mvertices[6] = vertices[2] / SLICE_WIDTH;
      mvertices[7] = vertices[3] / SLICE_WIDTH;

      mvertices[8] = vertices[4];
      mvertices[9] = vertices[5];
      mvertices[10] = vertices[4] / SLICE_WIDTH;
      mvertices[11] = vertices[5] / SLICE_WIDTH;

      mvertices[12] = vertices[6];
      mvertices[13] = vertices[7];
      mvertices[14] = vertices[6] / SLICE_WIDTH;
      mvertices[15] = vertices[7] / SLICE_WIDTH;

      mesh.setVertices(mvertices);

      // create grass
      float grassDepth = 20/worldScl;
      float[] gvertices = new float[16];
      gvertices[0] = vertices[4];
      gvertices[1] = vertices[5]-grassDepth;
      gvertices[2] = 0;
      gvertices[3] = 1;

      gvertices[4] = vertices[6];
      gvertices[5] = vertices[7]-grassDepth;
      gvertices[6] = 1;
      gvertices[7] = 1;

      gvertices[8] = vertices[4];
      gvertices[9] = vertices[5];
      gvertices[10] = 0;
      gvertices[11] = 0;

      gvertices[12] = vertices[6];
      gvertices[13] = vertices[7];
      gvertices[14] = 1;
      gvertices[15] = 0;

      grassMesh.setVertices(gvertices);

    }

    /**
     * Every 250 slices queues 3 to 9 coins. The gap counter resets to 0, so its pre-decrement
     * places the first coin on the same slice and then one every 6 slices: 5 coins fall on slices
     * 0, 6, 12, 18 and 24 of the group, each 35 px (1.17 m) above the surface.
     */
    private void createCoins(float x, float y) {
      coinSliceCounter++;
      if(coinSliceCounter >= coinSectionGap) {
        coinSectionGap = COIN_SECTION_GAP;
        coinsToCreate = MathUtils.random(3, 9);
        coinSliceCounter = coinGapCounter = 0;
      }

      // create coins if there are any queued to created
      if(coinsToCreate > 0 && --coinGapCounter <= 0) {
        coins.add(new HillCoin(x, y + 35/worldScl));
        coinGapCounter = 6;
        coinsToCreate--;
      }
    }

    /**
     * Places a tank 1.17 m above the surface once the slice count reaches the current gap: 375 for
     * the first tank, 500 afterwards.
     */
    private void createFuel(float x, float y) {
      fuelSliceCounter++;
      if(fuelSliceCounter >= fuelGap) {
        fuelGap = 500;
        fuelSliceCounter = 0;
        fuelTanks.add(new FuelTank(x, y + 35/worldScl));
      }
    }

    public void drawDirt() {
      mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
    }

    public void drawGrass() {
      grassMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
    }
  }

  /**
   * A static sensor body at the world origin whose 0.5 m circle is offset to the coin position, so
   * beginContact sees the chassis pass through it.
   */
  class HillCoin {
    Body body;
    float posX, posY;
    float coinTime;
    int coinFrame;
    boolean active = true;

    HillCoin(float x, float y) {
      posX = x;
      posY = y;
      BodyDef bd = new BodyDef();
      bd.type = BodyType.StaticBody;
      body = world.createBody(bd);

      CircleShape shape = new CircleShape();
      shape.setPosition(new Vector2(x,  y));
      shape.setRadius(15/worldScl);
      FixtureDef fd = new FixtureDef();
      fd.shape = shape;
      fd.isSensor = true;

      body.createFixture(fd);
      body.setUserData(this);

      shape.dispose();
    }

    /**
     * Calls g.addCoins(2), plays a sound, raises FUN by 0.05 and adds three flying Coin objects;
     * update then destroys the body because active is false.
     */
    public void collected() {
      g.addCoins(2);
      g.playSound(a.coinS, 0.3f);
      g.stats.modifyStat(Stats.FUN, 0.05f);

      for(int i = 0; i < 3; i++) {
        g.coinArray.add(new Coin(g, posX, posY, 0.8f/worldScl, true));
      }

      active = false;
    }

    void draw() {
      m.drawTexture(a.coinR[coinFrame], posX, posY, false, false, 1/worldScl, 0);
    }

    /**
     * A coin goes inactive once it is 33.33 m behind the camera centre; the frame advances every
     * 0.04 s through 20 frames, a 0.8 s loop.
     */
    void update() {
      if(posX < cam.position.x - 1000f/worldScl)
        active = false;

      coinTime += delta;
      if(coinTime >= 0.04f) {
        coinTime = 0;
        if(++coinFrame > 19)
          coinFrame = 0;
      }
    }
  }

  /**
   * Built the same way as HillCoin: a sensor circle offset on a static body at the origin.
   */
  class FuelTank {
    Body body;
    float posX, posY;
    boolean active = true;

    FuelTank(float x, float y) {
      posX = x;
      posY = y;
      BodyDef bd = new BodyDef();
      bd.type = BodyType.StaticBody;
      body = world.createBody(bd);

      CircleShape shape = new CircleShape();
      shape.setPosition(new Vector2(x,  y));
      shape.setRadius(15/worldScl);
      FixtureDef fd = new FixtureDef();
      fd.shape = shape;
      fd.isSensor = true;

      body.createFixture(fd);
      body.setUserData(this);

      shape.dispose();
    }

    public void collected() {
      g.playSound(fuelS, 0.8f);
      // Refills to a full tank, whatever the level was.
      fuel = 1f;
      active = false;
    }

    void draw() {
      m.drawTexture(fuelR, posX, posY, false, false, 1/worldScl, 0);
    }

    /**
     * Goes inactive 33.33 m behind the camera centre, as coins do.
     */
    void update() {
      if(posX < cam.position.x - 1000f/worldScl)
        active = false;
    }
  }

}

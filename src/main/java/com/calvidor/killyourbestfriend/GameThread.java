/*
 * Runs the game loop of a shooting and throwing game on a SurfaceHolder. A wheel with a character
 * on it turns every frame, touches fire guns or throw objects at it, and each landed projectile is
 * scored against the character's hit codes and against the popups spawned on it. The caller sets
 * the screen and options, calls startRunning and then start, and later drives rounds with
 * prepareRound, startRound and startPlaying; startRound depends on the lists, bitmaps and target
 * sprite that run creates on its first pass. Each pass of run locks the canvas, updates wheel
 * motion, firing and the oldest projectile of each queue, then calls drawFrame, which also moves
 * the state to won, lost or exploded. Results reach a holding thread as key/value Bundles through
 * the Handler, the holder object serves as the lock that keeps snapshots and state changes out of
 * a frame in progress, and pauseGame and resumeGame park and wake the loop on pauseLock.
 */
package com.calvidor.killyourbestfriend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * One instance owns the drawing surface and does all per-frame work in run(); its public methods
 * are called from other threads, so the ones that must not land in the middle of a frame
 * (enterPreGame and the snapshot in onTouch) take the same holder lock that run holds while it
 * draws.
 */
final class GameThread extends Thread {
  /*
   * This is for the screen size information
   */
  static int screenWidth;
  /**
   * Static and shared with decodeScaled; set by setScreen. Most pixel sizes below scale a 480x800
   * layout by screenWidth / 480 and screenHeight / 800, so a 720x1280 screen gives factors of 1.5
   * and 1.6.
   */
  static int screenHeight;
  /**
   * Rebuilt on each playing touch that lands in the lower third of the screen, as the bounds of
   * the bottom icon; a touch inside it takes a snapshot instead of only aiming.
   */
  public static Rect touchRect;
  /**
   * Key into soundIds for the active weapon, chosen by startRound and played by fireWeapon and by
   * each throw in run; being static, it is shared by every instance of the class.
   */
  private static int fireSoundKey = 0;
  /**
   * Scratch rectangles that drawTimeDigits refills for each digit's source and destination, so
   * drawing the timer allocates no rectangles per frame.
   */
  static Rect srcRect = new Rect();
  static Rect dstRect = new Rect();
  /**
   * Equals 480 * 800, the layout size. On a larger screen run multiplies the speed and
   * acceleration fields once by screenArea / referenceArea, e.g. 720x1280 gives 921600 / 384000 =
   * 2.4.
   */
  private static int referenceArea = 384000;
  public static GameItem spareItemA = new GameItem();
  public static GameItem spareItemB = new GameItem();
  /*
   * These hold the sprite currently being processed
   */
  public static FadeSprite currentFade = new FadeSprite();
  /**
   * The draw, handle and prune loops store the element they are working on in these static fields
   * rather than in locals, so between frames each one holds whatever entry was processed last.
   */
  public static SpinningBitmap currentSpin = new SpinningBitmap();
  public static SpinningBitmap spinTempA = new SpinningBitmap();
  public static SpinningBitmap spinTempB = new SpinningBitmap();
  public static SpinFadeBitmap currentSpinFade = new SpinFadeBitmap();
  public static Explosion currentExplosion = new Explosion();
  /**
   * Holds the explosion most recently created by spawnExplosionShot or spawnExplosionThrow, just
   * before it is added to explosions.
   */
  public static Explosion explosionSpawn = new Explosion();
  public static FlagHolder flagHolder = new FlagHolder();
  public static Projectile currentShot = new Projectile();
  public static Projectile currentThrow = new Projectile();
  /**
   * Also used by handleShot and handleThrow to keep the popup a projectile struck while its local
   * coordinates and points are read.
   */
  public static SpinWheel currentWheel = new SpinWheel();
  /*
   * This handles the music playing
   */
  MediaPlayer bgMusic;
  /**
   * bgMusic is created with a random track in startPlaying, started and looped once by run, and
   * stopped by stopMusic. resultPlayer holds the victory or defeat clip started by drawFrame; the
   * previous one is released before a new one is created, so at most one result player is alive.
   */
  MediaPlayer resultPlayer;
  /*
   * This is for shots or throws lists
   */
  public ArrayList missMarks;
  /**
   * Raw lists created on run's first pass, so they are null before it. Element types: missMarks
   * FadeSprite, hitMarks SpinningBitmap, wheelShots and wheelThrows SpinFadeBitmap, shotQueue and
   * throwQueue Projectile, explosions Explosion, spinWheels SpinWheel.
   */
  public ArrayList hitMarks;
  public ArrayList wheelShots;
  public ArrayList wheelThrows;
  public ArrayList spareList;
  /**
   * Projectiles in firing order. handleShot looks only at index 0, so at most one shot is resolved
   * per frame and newer shots wait behind an unfinished older one.
   */
  public ArrayList shotQueue;
  public ArrayList throwQueue;
  public ArrayList explosions;
  /**
   * Popups placed by spawnPattern; once every entry is finished drawFrame sets wheelsDone, which
   * ends the round as a win when no explosion is running.
   */
  public ArrayList spinWheels;
  /*
   * This handles all the sound and audio features
   */
  SoundPool soundPool;
  /**
   * soundPool and audioManager are created in run only when soundEnabled is true on the first
   * pass; playSound uses the pool together with soundIds.
   */
  AudioManager audioManager;
  float maxVolume;
  float currentVolume;
  /**
   * currentVolume / maxVolume of the music stream, read once when sounds are loaded, e.g. 7 / 15
   * gives about 0.47; playSound passes it as both the left and right volume.
   */
  float volumeRatio;
  /**
   * Maps a game key such as soundRevolver (5) to the sample ID that SoundPool.load returned for
   * it.
   */
  private HashMap soundIds;
  /*
   * This is for the money handling system
   */
  int carryOverValue;
  /**
   * Top-left of the wheel bitmap, computed in run so the wheel's centre sits at (screenWidth / 2,
   * screenHeight / 2.4), the pivot that every rotating sprite uses.
   */
  int wheelX;
  int wheelY;
  /*
   * This is for the timer handling system
   */
  public int timeLimit;
  /*
   * This is to save the size of the digits in the score window
   */
  int digitWidth;
  /**
   * digitWidth is a tenth of the digit sheet's width, so digit n is cut from x = n * digitWidth;
   * digitHeight is the sheet's full height.
   */
  int digitHeight;
  int digitSrcX;
  int spareY;
  /*
   * This is the message that will send the state of gameplay to the holding thread
   */
  public Message outgoing;
  /**
   * Ring buffer of per-window frame counts, fpsSamples long, written and averaged by updateFps.
   */
  private double[] fpsHistory;
  /**
   * difficultyKind is the popup size passed to addPopup (1 largest, 4 smallest) and
   * difficultyValue the pattern number for spawnPattern; both are kept so a replayed round spawns
   * the same popups again.
   */
  private int difficultyKind;
  private int difficultyValue;
  /*
   * This is for the touch and wheel hit computation
   */
  int hitX;
  /**
   * Scratch values: the point a projectile landed on, and for throws the inside-the-wheel test
   * done in run (touch point, radius, wheel centre and the offsets between them).
   */
  int hitY;
  int hitRadius;
  int wheelCenterX;
  int wheelCenterY;
  int hitDx;
  int hitDy;
  /**
   * Selects the character bitmap, mask and overlay size in run and the popup spots in the
   * placeTier methods; codes 1 to 7 have branches.
   */
  int characterId;
  /**
   * backdropId picks one of four backdrops and wheelBackdropId one of four wheel images on run's
   * first pass.
   */
  int backdropId;
  int wheelBackdropId;
  /*
   * These are for all the numerous icons
   */
  private Bitmap bannerBitmap;
  private Bitmap panelBitmap;
  private Bitmap digitSheet;
  private Bitmap bottomBar;
  private Bitmap wheelBitmap;
  /**
   * Built in run from the character, mask and overlay; drawCharacter turns it with the wheel and
   * its scoreAt turns a landing point into a hit code.
   */
  private ScoreTarget targetSprite;
  /**
   * Rebuilt by startRound for each round around wheelBitmap; drawWheel rotates it.
   */
  private SpriteState wheelState;
  /**
   * Degrees added to every rotating sprite per frame; its sign is the turning direction.
   * wheelSpeedBase is the magnitude pattern 2 snaps back to, and wheelSpeedSaved is what a
   * replayed round restarts with.
   */
  private float wheelSpeed;
  private float wheelSpeedBase;
  private float wheelSpeedSaved;
  private Bitmap hitMarkA;
  private Bitmap hitMarkB;
  private Bitmap missMarkCenter;
  private Bitmap missMarkRight;
  private Bitmap missMarkLeft;
  private Bitmap wheelIcon;
  private Bitmap wheelIconAlt;
  private Bitmap scratchIcon;
  private Bitmap iconSmall;
  private Bitmap iconMedium;
  private Bitmap iconLarge;
  private Bitmap iconBig;
  private Bitmap weaponBitmap;
  private Bitmap characterBitmap;
  private Bitmap characterMask;
  private Bitmap overlayBitmap;
  private Bitmap popupLarge;
  private Bitmap popupMedium;
  private Bitmap popupSmall;
  private Bitmap popupTiny;
  private Bitmap bottomIcon;
  /**
   * Shots or throws left; each one fired decrements it, and drawFrame declares the round lost once
   * it is zero or less with no shot, throw or explosion left.
   */
  private int ammo;
  private Bitmap shellBitmap;
  private Bitmap throwAmmoIcon;
  /**
   * Animation frames of the active throwing weapon, built in startRound; each thrown Projectile
   * receives the array, and the last frame is left stuck in the wheel on a wheel hit.
   */
  private Bitmap[] throwFrames;
  /**
   * Set by enterPreGame to the current nanosecond time minus 5000.
   */
  private double lastNanos;
  /**
   * Guarded by pauseLock; while true the loop waits at the top of each iteration.
   */
  private boolean suspended;// Allow to put the game to sleep
  /**
   * For pattern 2, swingAccum sums wheelSpeed frame by frame and swingLimit is the angle at which
   * the swing reverses.
   */
  private float swingLimit;
  private float swingAccum;
  /**
   * screenWidth * screenHeight from setScreen, compared with referenceArea to scale speeds.
   */
  private float screenArea;
  private long spareLong;
  private Bitmap backdrop;
  /**
   * Gun frame chosen in drawFrame from the hit zone under the touch; it keeps its previous frame
   * when the touch lies in no zone.
   */
  private Bitmap gunOverlay;
  /*
   * This is the canvas of the main game loop
   */
  public Canvas canvas;
  /*
   * This is to count gameplay FPS
   */
  private int targetFps = 50;
  private int maxCatchUp = 5;
  private int frameTimeMs = 1000 / targetFps;
  private DecimalFormat fpsFormat = new DecimalFormat("0.##");
  /**
   * Frames are counted over 1000 ms windows and the last fpsSamples window counts are averaged
   * into fps.
   */
  private int fpsWindowMs = 1000;
  private int fpsSamples = 10;
  private long fpsWindowStart = 0L;
  private long fpsTimer = 0L;
  private long skippedTotal = 0L;
  private long skippedFrames = 0L;
  private int framesInWindow = 0;
  private long totalFrames = 0L;
  private long sampleIndex = 0L;
  private double fps = 0.0;
  private String fpsText = "";
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ColorMatrix colorMatrix = new ColorMatrix();
  /*
   * This is the different state of gameplay
   */
  int state = 0;
  /**
   * Game states.
   */
  public final int statePreGame = 4, statePlaying = 5, stateLost = 6, stateExploded = 8, stateWon = 9,
      stateExtraA = 10, stateExtraB = 11;
  /*
   * Handle the level numbers for preference saving system
   */
  String levelKey = "level";
  /*
   * This tells if the next round needs a new difficulty setup
   */
  private Boolean needsLoad = true;
  /*
   * These are the keys of the sounds in the sound pool
   */
  public int soundUnused = 1, soundRevolver = 5, soundColt = 6, soundThom = 7, soundMp40 = 8, soundPpsh = 11,
      soundAk47 = 12, soundFg42 = 13;
  /**
   * Game keys into soundIds, not SoundPool sample IDs; run loads a sample under most of them.
   */
  public int soundThrowing = 20, soundThrowLight = 21, soundThrowHeavy = 22, soundKnife = 23, soundButcher = 24,
      soundAxes = 25, soundShuri = 26;
  public int soundWheelThrow = 29, soundBalloon = 30, soundExplosion = 31, soundBlurp = 35, soundBlurpThrow = 40,
      soundBlurpShoot = 45;
  public int soundDeadShoot = 50, soundDeadShootBis = 51, soundDeadThrow = 52, soundDeadThrowBis = 53,
      soundHurtShoot = 54, soundHurtShootBis = 55, soundHurtThrow = 56, soundHurtThrowBis = 57;
  public int soundVictory = 100, soundDefeat = 110, soundCounter = 10, soundCamera = 120;
  public final int kindOne = 1, kindTwo = 2, kindThree = 3, kindFour = 4, kindFive = 5, kindSix = 6, kindSeven = 7;
  private String spareString = null;
  /**
   * Wheel motion chosen by startRound and applied by run on each playing frame: 2 swings back and
   * forth within swingLimit, 3 to 6 oscillate the speed through updateSwing with different rates
   * and bounds, 7 oscillates with bounds that grow over three stages, and other values keep a
   * steady speed.
   */
  private int patternKind = 0;
  /**
   * Stage 1, 2 or 3 of pattern 7.
   */
  private int swingPhase = 1;
  /**
   * True until run's first pass has loaded the session's bitmaps, lists and character.
   */
  private boolean firstInit = true;
  /*
   * This is for the money handling system
   */
  int spareA = 0;
  int spareB = 0;
  int startCarry = 0;
  /**
   * money is earned this round by body hits, wheelBonus by popups struck, and timeBonus is three
   * per second left on a win.
   */
  int money = 0;
  int timeBonus = 0;
  /**
   * Starts each round at startCarry, the carried-over amount. After a loss or explosion
   * carryOverValue becomes carryValue - 200 when carryValue exceeds 200 and carryValue otherwise,
   * so 350 becomes 150 and 150 stays 150.
   */
  int carryValue = 0;
  int wheelBonus = 0;
  /*
   * This is for the snapshot feature
   */
  private Bitmap snapshotBitmap = null;
  /*
   * This is for the wheel handling system
   */
  private float lastHitX = -100.0F;
  /**
   * Local coordinates of the last popup hit this round; -100 means none yet, and startRound resets
   * both.
   */
  private float lastHitY = -100.0F;
  /**
   * False when startRound negated the speed, so a replayed round restarts turning the same way.
   */
  private boolean directionRight = true;
  /**
   * Speed tiers in degrees per frame, scaled once by screen area in run; speedBase / 4 is the
   * slowest start, and speedMax and its multiples bound patterns 4 to 7.
   */
  private float speedBase = 0.55F, speedMid = 1.4F, speedFast = 2.25F, speedFaster = 3.5F, speedMax = 5.0F;
  /**
   * accel is the per-frame speed change for patterns 3 to 7 and flips sign at each bound; decel is
   * the per-frame slowdown of pattern 2.
   */
  private float accel = 0.1F, decel = 0.25F, accelLimit = 0.5F;
  /**
   * Swing angles in degrees offered to pattern 2.
   */
  private float angleA = 20.0F, angleB = 40.0F, angleC = 80.0F, angleD = 120.0F, angleE = 200.0F;
  private String spareText = "";
  private float spareFloat = 0.0F;
  /*
   * This is for the timer handling system
   */
  private long touchStartTime = 0L;
  /**
   * touchStartTime is set on the first playing touch and the countdown measures from it; until
   * then timerStarted is false and the timer shows the full limit. secondsLeft holds the seconds
   * last drawn.
   */
  public int secondsLeft = 0;
  private Boolean timerStarted = false;
  /**
   * Seconds left as computed by drawFrame; negative once the limit has passed.
   */
  private long remainingSecs = 0L;
  public int spareTicks = 0;
  int digitX = 0;
  /*
   * This is for the guns handling system and drawing
   */
  private Bitmap[] gunFrames = new Bitmap[9];
  /**
   * gunFrames holds nine frames of the active gun, one per hit zone, so the gun points toward the
   * zone being touched. Size A in 480x800 units is used for the revolver, p38, colt and luger,
   * size B for the longer guns.
   */
  private int gunWidthA = 100, gunHeightA = 256, gunWidthB = 300, gunHeightB = 548;
  /**
   * Three muzzle-flash frames. muzzleFrame is 100 when no flash is showing and 0 to 2 while one
   * plays, one frame per drawn frame.
   */
  private Bitmap[] muzzleFrames = new Bitmap[3];
  private int muzzleFrame = 100;
  /**
   * Per-zone muzzle offsets in 480x800 units, indexed like hitZones: Xs0/Ys0 for revolver, p38,
   * colt and luger, Xs3/Ys3 for ib38, thom, mp40 and ppsh, Xs2/Ys2 for mp44 and ak47, Xs1/Ys1 for
   * fg42.
   */
  private int[] muzzleXs1 = {
      30, 55, 90, 5, 60, 90, 30, 55, 90
  };
  private int[] muzzleYs1 = {
      10, 10, 10, 35, 40, 40, 75, 75, 75
  };
  private int[] muzzleXs2 = {
      40, 65, 95, 40, 65, 90, 40, 65, 90
  };
  private int[] muzzleYs2 = {
      35, 35, 35, 65, 60, 55, 90, 90, 90
  };
  private int[] muzzleXs3 = {
      25, 55, 100, 30, 60, 95, 25, 55, 90
  };
  private int[] muzzleYs3 = {
      15, 15, 15, 50, 40, 40, 75, 65, 55
  };
  private int[] muzzleXs0 = {
      -42, -28, -12, -52, -31, -15, -56, -39, -25
  };
  private int[] muzzleYs0 = {
      -10, -3, 0, 6, 10, 6, 25, 25, 35
  };
  /**
   * Set by startPlaying and cleared by startRound; onTouch arms firing only while it is true.
   */
  public boolean aimEnabled = false;
  /*
   * This is for the shake effect
   */
  public boolean shakeActive = false;
  /**
   * Drives the time limit, speed tiers, difficulty mode and motion pattern in startRound;
   * drawFrame increments it on a win.
   */
  public int levelNumber = 1;
  /**
   * Size of one throw frame and of the stuck object, in 480x800 units.
   */
  private int throwFrameW = 142, throwFrameH = 506;
  /*
   * This is to pick the gun frame according to the touch zone
   */
  private Rect[] hitZones = new Rect[9];
  /*
   * These are for touch handling
   */
  public float touchX = 0.0F, touchY = 0.0F;
  Matrix currentMove = new Matrix();
  /**
   * Null until drawFrame's flash branch creates it; the gun, ammo and exploded-screen drawing
   * reuse the same object.
   */
  Paint paint = null;
  public boolean spareH = false;
  /*
   * This stores the status of the last hit
   */
  public int hitKind = 0;
  public String lastHitLabel = "";
  /**
   * Set by setOptions; vibrationEnabled also decides in the constructor whether the vibrator
   * service is fetched.
   */
  public boolean soundEnabled = true, musicEnabled = true, vibrationEnabled = true, optionFour = true;
  private Random random = new Random();
  /*
   * This is for hit explosions
   */
  public int particleCount = 15;
  /**
   * Particle count and size passed to each new Explosion.
   */
  public int particleSize = 9;
  public String statusText = "";
  private double spareDouble = 0.0;
  /*
   * Let the touch system of the game work
   */
  public boolean isFiring = false;
  /**
   * isFiring asks run to fire this frame; onTouch sets it, and drawing a muzzle-flash frame or a
   * throw clears it. recoilActive starts a two-frame gun kick; touchHeld arms one throw per press.
   */
  public boolean recoilActive = false;
  public boolean touchHeld = false;
  public boolean menuShown = false;
  public boolean spareG = false;
  /**
   * Set by triggerDynamite; drawFrame then counts flashCounter down and switches to stateExploded
   * once it passes -flashSteps.
   */
  public boolean deathSequence = false;
  /*
   * Frame counter for death and such
   */
  public int flashSteps = 8;
  /**
   * flashCounter equals flashSteps when no flash runs; lower values drive the shake, the flash
   * colours and the fade in drawFrame.
   */
  public int flashCounter = flashSteps;
  /**
   * Time in ms of the last shot; fireWeapon compares it with the active weapon's cooldown.
   */
  public double lastShotTime = 0.0;
  public int spareL = 0;
  /**
   * Pixel offset for the gun kick and the shaken backdrop.
   */
  public int recoilOffset = 0;
  /*
   * This defines which render mode is active
   */
  public boolean throwMode = false, shootMode = false;
  /*
   * This defines which weapon is active
   */
  public boolean revolverActive = false, p38Active = false, lugerActive = false, ib38Active = false,
      coltActive = false;
  /**
   * Weapon flags read by startRound, fireWeapon and drawFrame; if several are true, later checks
   * in startRound overwrite the ammo and sound set by earlier ones.
   */
  public boolean thomActive = false, mp40Active = false, ak47Active = false, mp44Active = false, fg42Active = false;
  public boolean ppshActive = false, knifeActive = false, butcherActive = false, screwerActive = false,
      bananaActive = false;
  public boolean axesActive = false, shuriActive = false;
  /**
   * True until the loop's first pass has done its one-time loading.
   */
  private boolean needsInit = true;
  /**
   * Makes run send the pre-game STATE message once; prepareRound and startPlaying set it again.
   */
  public boolean statePending = true;
  private boolean flagN = true, flagO = true;
  boolean spareFlag = false;
  /**
   * Reset by startPlaying so the next playing frame starts the music once.
   */
  Boolean musicStarted = false;
  Boolean spareBoolean = false;
  private int spareInt = 15;
  /**
   * Loop condition of run; startRunning sets it and waitForExit clears it.
   */
  private boolean running = false;// Allow to stop the game
  /**
   * Single Bundle that accumulates every key sent by sendState.
   */
  public Bundle messageData = new Bundle();
  /**
   * Set by drawFrame once every popup has finished; prepareRound clears it.
   */
  public boolean wheelsDone = false;
  /**
   * Text of the number last drawn by drawTimeDigits; sendAllStates returns it.
   */
  public String scoreText = "";
  /*
   * This is to add multithreaded control
   */
  private Object pauseLock = new Object();
  /**
   * Row and column of the next ammo icon; rows hold ten icons.
   */
  int shellRow = 0;
  int shellCol = 0;
  public final int typeOne = 1, typeTwo = 2, typeThree = 3, typeFour = 4, typeFive = 5, typeSix = 6,
      typeSeven = 7;
  public final int subOne = 1, subTwo = 2, subThree = 3, subFour = 4;
  int spareCount = 0;
  /*
   * This is for when the screen is flashing
   */
  Boolean flashOn = false;
  /*
   * This is for when a snapshot is being taken
   */
  Boolean snapping = false;
  public int spareC = 0;
  /*
   * This is for everything surface related, canvas, etc.
   */
  private SurfaceHolder holder;
  public Context context;
  /**
   * Receives the key/value messages built in sendState.
   */
  private Handler handler;
  private Vibrator vibrator;

  /**
   * Only stores the surface, context and handler; nothing is loaded or drawn until run's first
   * pass.
   */
  public GameThread(SurfaceHolder _holder, Context _context, Handler _handler) {
    holder = _holder;
    context = _context;
    handler = _handler;
    // The field initializer has already made vibrationEnabled true here, so the vibrator is looked
    // up at construction; setOptions only decides later whether it is used.
    if (vibrationEnabled) {
      vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
    }
  }

  /*
   * This is a small function performing necessary computation for the screen density
   */
  private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    // Picks the largest power of two that keeps both halved sides above the request. For a
    // 2000-wide, 3000-high image and 480x800, halves 1000 and 1500 pass at 1, at 2 they are 500
    // and 750 and the height check fails, so it returns 2. An image already within the request
    // returns 1.
    final int width = options.outWidth;
    int inSampleSize = 1;
    if ((height > reqHeight) || (width > reqWidth)) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  /*
   * This decodes a bitmap sampled down to the screen size
   */
  private static Bitmap decodeScaled(Resources res, int resId) {
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Reads only the dimensions on the first decode, then decodes for real with a sample size
    // aimed at the static screen size, so setScreen must have run first; the result is reduced by
    // a power of two rather than scaled exactly, and callers rescale it.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    //Calculate inSampleSize
    options.inSampleSize = computeSampleSize(options, screenWidth, screenHeight);
    //Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }

  /*
   * This allow resizing while decoding (very necessary for memory saving)
   */
  private static Bitmap decodeSized(Resources res, int resId, int reqWidth, int reqHeight) {
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Same two-step decode as decodeScaled, but aimed at the given width and height.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    //Calculate inSampleSize
    options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
    //Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }

  /*
   * This function will create a popup on the character, according to the value in int
   */
  private void addPopup(double dx, double dy, int value) {
    //Sets up the screen information
    double rate = screenWidth / 480f;
    //Compute centered coordinates
    int x = (int) (screenWidth / 2 - characterBitmap.getWidth() / 2 + rate * dx);
    int y = (int) (screenHeight / 2.4 - characterBitmap.getHeight() / 2 + rate * dy);
    Bitmap popupNeeded = null;
    // Kinds 1 to 4 pick the popup bitmap and rescale the current bannerBitmap to 625x125, 500x100,
    // 375x75 or 250x50 in 480x800 units before it is handed to the popup.
    if (value == 1) {
      //Big
      popupNeeded = popupLarge;
      bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 625 * screenWidth / 480, 125 * screenHeight / 800, true);
    }
    if (value == 2) {
      //Medium
      popupNeeded = popupMedium;
      bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 500 * screenWidth / 480, 100 * screenHeight / 800, true);
    }
    if (value == 3) {
      //Small
      popupNeeded = popupSmall;
      bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 375 * screenWidth / 480, 75 * screenHeight / 800, true);
    }
    if (value == 4) {
      //Tiny
      popupNeeded = popupTiny;
      bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 250 * screenWidth / 480, 50 * screenHeight / 800, true);
    }
    // Each popup starts turning at the current wheelSpeed and also receives the panel bitmap and
    // the bottom icon's height.
    spinWheels.add(new SpinWheel(popupNeeded, bannerBitmap, panelBitmap, x, y, wheelSpeed, screenWidth, screenHeight,
        bottomIcon.getHeight()));
  }

  /*
   * This will update accumulation of the swing motion
   */
  private void updateSwing(int factor, float speedLimit) {
    // The speed changes by accel / factor each frame and the change reverses at ±speedLimit. With
    // the unscaled accel 0.1 and factor 4 it moves 0.025 per frame, so climbing from 0 to
    // speedFast 2.25 takes 90 frames, 1.8 s at 50 fps.
    swingAccum += wheelSpeed;
    wheelSpeed += accel / factor;
    if (wheelSpeed > speedLimit) {
      wheelSpeed = speedLimit;
      accel = -accel;
    }
    if (wheelSpeed < -speedLimit) {
      wheelSpeed = -speedLimit;
      accel = -accel;
    }
  }

  /*
   * This will dispatch a pattern number to the popup placing functions
   */
  private void spawnPattern(int pattern, int kind) {
    // Patterns 1 to 12 place one group, 20 to 30 two, 31 to 40 three, 41 to 50 four and 51 to 60
    // five (54 places six); startSpecific draws only from these ranges, and any other number
    // places nothing.
    switch (pattern) {
      case 1:
        placeTier1(kind);
        break;
      case 2:
        placeTier2(kind);
        break;
      case 3:
        placeTier3(kind);
        break;
      case 4:
        placeTier4(kind);
        break;
      case 5:
        placeTier5(kind);
        break;
      case 6:
        placeTier6(kind);
        break;
      case 7:
        // Group 7 has its own mirrored pair for each character instead of a placeTier method.
        if (characterId == 1) {
          addPopup(185, 133, kind);
          addPopup(331, 133, kind);
        }
        if (characterId == 2) {
          addPopup(203, 139, kind);
          addPopup(300, 139, kind);
        }
        if (characterId == 3) {
          addPopup(188, 177, kind);
          addPopup(305, 177, kind);
        }
        if (characterId == 4) {
          addPopup(185, 160, kind);
          addPopup(305, 160, kind);
        }
        if (characterId == 7) {
          addPopup(200, 147, kind);
          addPopup(315, 147, kind);
        }
        if (characterId == 5) {
          addPopup(210, 118, kind);
          addPopup(295, 118, kind);
        }
        if (characterId == 6) {
          addPopup(202, 127, kind);
          addPopup(300, 127, kind);
        }
        break;
      case 8:
        placeTier8(kind);
        break;
      case 9:
        placeTier9(kind);
        break;
      case 10:
        placeTier10(kind);
        break;
      case 11:
        placeTier11(kind);
        break;
      case 12:
        placeTier12(kind);
        break;
      case 20:
        placeTier1(kind);
        placeTier2(kind);
        break;
      case 21:
        placeTier1(kind);
        placeTier6(kind);
        break;
      case 22:
        placeTier4(kind);
        placeTier6(kind);
        break;
      case 23:
        placeTier10(kind);
        placeTier6(kind);
        break;
      case 24:
        placeTier8(kind);
        placeTier12(kind);
        break;
      case 25:
        placeTier9(kind);
        placeTier3(kind);
        break;
      case 26:
        placeTier5(kind);
        placeTier2(kind);
        break;
      case 27:
        placeTier1(kind);
        placeTier12(kind);
        break;
      case 28:
        placeTier11(kind);
        placeTier1(kind);
        break;
      case 29:
        placeTier12(kind);
        placeTier10(kind);
        break;
      case 30:
        placeTier3(kind);
        placeTier9(kind);
        break;
      case 31:
        placeTier1(kind);
        placeTier6(kind);
        placeTier10(kind);
        break;
      case 32:
        placeTier4(kind);
        placeTier6(kind);
        placeTier8(kind);
        break;
      case 33:
        placeTier10(kind);
        placeTier6(kind);
        placeTier1(kind);
        break;
      case 34:
        placeTier8(kind);
        placeTier12(kind);
        placeTier4(kind);
        break;
      case 35:
        placeTier9(kind);
        placeTier3(kind);
        placeTier1(kind);
        break;
      case 36:
        placeTier5(kind);
        placeTier2(kind);
        placeTier11(kind);
        break;
      case 37:
        placeTier1(kind);
        placeTier12(kind);
        placeTier6(kind);
        break;
      case 38:
        placeTier11(kind);
        placeTier1(kind);
        placeTier2(kind);
        break;
      case 39:
        placeTier12(kind);
        placeTier10(kind);
        placeTier8(kind);
        break;
      case 40:
        placeTier3(kind);
        placeTier9(kind);
        placeTier1(kind);
        break;
      case 41:
        placeTier1(kind);
        placeTier6(kind);
        placeTier10(kind);
        placeTier2(kind);
        break;
      case 42:
        placeTier4(kind);
        placeTier6(kind);
        placeTier8(kind);
        placeTier12(kind);
        break;
      case 43:
        placeTier10(kind);
        placeTier6(kind);
        placeTier1(kind);
        placeTier12(kind);
        break;
      case 44:
        placeTier8(kind);
        placeTier12(kind);
        placeTier4(kind);
        placeTier6(kind);
        break;
      case 45:
        placeTier9(kind);
        placeTier3(kind);
        placeTier1(kind);
        placeTier12(kind);
        break;
      case 46:
        placeTier5(kind);
        placeTier2(kind);
        placeTier11(kind);
        placeTier8(kind);
        break;
      case 47:
        placeTier1(kind);
        placeTier12(kind);
        placeTier6(kind);
        placeTier4(kind);
        break;
      case 48:
        placeTier11(kind);
        placeTier1(kind);
        placeTier2(kind);
        placeTier5(kind);
        break;
      case 49:
        placeTier12(kind);
        placeTier10(kind);
        placeTier8(kind);
        placeTier6(kind);
        break;
      case 50:
        placeTier3(kind);
        placeTier9(kind);
        placeTier1(kind);
        placeTier11(kind);
        break;
      case 51:
        placeTier1(kind);
        placeTier6(kind);
        placeTier10(kind);
        placeTier2(kind);
        placeTier8(kind);
        break;
      case 52:
        placeTier4(kind);
        placeTier6(kind);
        placeTier8(kind);
        placeTier12(kind);
        placeTier1(kind);
        break;
      case 53:
        placeTier10(kind);
        placeTier6(kind);
        placeTier1(kind);
        placeTier12(kind);
        placeTier4(kind);
        break;
      case 54:
        placeTier8(kind);
        placeTier12(kind);
        placeTier4(kind);
        placeTier6(kind);
        placeTier1(kind);
        placeTier2(kind);
        break;
      case 55:
        placeTier9(kind);
        placeTier3(kind);
        placeTier1(kind);
        placeTier12(kind);
        placeTier10(kind);
        break;
      case 56:
        placeTier5(kind);
        placeTier2(kind);
        placeTier11(kind);
        placeTier8(kind);
        placeTier6(kind);
        break;
      case 57:
        placeTier1(kind);
        placeTier12(kind);
        placeTier6(kind);
        placeTier4(kind);
        placeTier2(kind);
        break;
      case 58:
        placeTier11(kind);
        placeTier1(kind);
        placeTier2(kind);
        placeTier5(kind);
        placeTier6(kind);
        break;
      case 59:
        placeTier12(kind);
        placeTier10(kind);
        placeTier8(kind);
        placeTier6(kind);
        placeTier5(kind);
        break;
      case 60:
        placeTier3(kind);
        placeTier9(kind);
        placeTier1(kind);
        placeTier11(kind);
        placeTier12(kind);
        break;
      default:
        break;
    }
  }

  /*
   * This draws the gameplay frame by frame
   */
  private void drawFrame(Canvas canvas2) {
    // Draws one frame in layers (backdrop, timer, wheel, marks, character, popups, projectiles,
    // explosions, button, gun and ammo), then the flash overlay, then the end-of-round scene, and
    // finally moves the state to won, lost or exploded. run and the snapshot in onTouch both call
    // it while holding the holder lock.
    canvas2.save();
    // In the exploded state no backdrop is drawn; the white fill further down covers the whole
    // screen.
    if (state != stateExploded) {
      if (shakeActive && !deathSequence) {
        canvas2.drawBitmap(backdrop, (float) (recoilOffset / 2), recoilOffset, null);
      } else {
        // The pre-game state gets no backdrop from this block.
        if (state != statePreGame) {
          // flashCounter below flashSteps means a death countdown is running: each such frame
          // vibrates for 50 ms, and while the counter is still positive the backdrop jumps between
          // x -10 and +10 on odd and even counts; at zero or below this branch draws no backdrop.
          if (flashSteps > flashCounter) {
            /*
             * Check if the flash effect is required
             */
            flashOn = true;
            if (vibrationEnabled) {
              vibrator.vibrate(50);
            }
            if (flashCounter > 0) {
              /* while the flash does not disappear, make str vary in X to create a shake effect */
              int str = -10;
              if (flashCounter % 2 == 0) {
                str = 10;
              }
              canvas2.drawBitmap(backdrop, (float) str, (float) 0, null);
            }
          } else {
            canvas2.drawBitmap(backdrop, 0, 0, null);
          }
        }
      }
    }
    // The playing layers are drawn only while flashCounter is positive, so once a death countdown
    // reaches zero only the flash is left on screen.
    if (state == statePlaying) {
      /*
       * In PLAYING state only
       */
      if (flashCounter > 0) {
        if (timerStarted) {
          // Whole seconds left: with a 30 s limit and 12 400 ms elapsed, 12 400 / 1000 = 12 and 30
          // - 12 = 18. A negative result means the limit has passed and the round explodes.
          remainingSecs = timeLimit - ((System.currentTimeMillis() - touchStartTime) / 1000);
          remainingSecs = remainingSecs % 60;// if greater than 60 seconds, display only seconds
          if (remainingSecs < 0) {
            lastHitLabel = "Timeless -200$";
            triggerDynamite();
          } else {
            drawTimeDigits(canvas2, (int) remainingSecs);
            secondsLeft = (int) (remainingSecs % 60);
            // Compares milliseconds left with a seventh of the limit: for 30 s that is 30 000 / 7
            // = 4285 ms, and the counter sound plays on each frame inside that window.
            if ((((timeLimit * 1000) - (System.currentTimeMillis() - touchStartTime)) < ((timeLimit * 1000) / 7))) {
              /*
               * Once you are left under a 7th of the time, play a sound
               */
              playSound(soundCounter);
            }
          }
        } else {
          drawTimeDigits(canvas2, timeLimit);// draw time limit digits
        }
        /*
         * If recoil is active in shooting mode, shake the thing
         */
        if (!throwMode && recoilActive) {
          // The kick adds 3 px per 480 of width each frame and resets once past that: at 480 wide
          // the offset goes 0, then 3, then 6 > 3 resets it to 0, so a kick lasts two frames.
          recoilOffset += 3 * screenWidth / 480;
          if (recoilOffset > 3 * screenWidth / 480) {
            recoilOffset = -3 * screenWidth / 480;
            recoilActive = false;
            recoilOffset = 0;
          }
        }
        // Layer order matters: miss marks sit under the wheel, shooting-mode wheel marks under the
        // character, and in throwing mode the wheel marks and stuck objects are drawn after the
        // popups so they stay on top.
        drawMissMarks(canvas2);
        drawWheel(canvas2);// Draw the rotating wheel
        if (!throwMode) {
          drawWheelShots(canvas2);
        }
        drawCharacter(canvas2);// Draw the character
        drawHitMarks(canvas2);
        /*
         * The popup handling code
         */
        if (!spinWheels.isEmpty()) {
          // wheelsDone is set only when every entry is null or finished; an empty list skips the
          // check and leaves wheelsDone as it was.
          boolean allFinished = true;
          for (int i = 0; i < spinWheels.size(); i++) {
            currentWheel = (SpinWheel) spinWheels.get(i);
            if ((currentWheel != null && !currentWheel.finished)) {
              currentWheel.draw(canvas2, wheelSpeed);
              allFinished = false;
            }
          }
          if (allFinished == true) {
            wheelsDone = true;// All popups are done
          }
        }
        if (throwMode) {
          drawWheelShots(canvas2);
          drawWheelThrows(canvas2);
        }
        drawExplosions(canvas2);
        if (!snapping) {
          canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
              null);// draw the bottom center icon used for button
        } else {
          canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
              null);
          canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
              null);
          canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
              null);
        }
        /*
         * Draw the gun overlay if in shooting mode
         */
        if (shootMode == true) {
          // When several zones contain the touch the last one wins; with none, flagZone stays 0
          // and gunOverlay keeps its previous frame. Rect.contains excludes the right and bottom
          // edges, so at 480x800 a touch at (400, 100) picks zone 2 alone.
          int flagZone = 0;
          for (int i = 0; i < hitZones.length; i++) {
            if (hitZones[i].contains((int) touchX, (int) touchY)) {
              gunOverlay = gunFrames[i];// This will select the right frame bitmap according to the touch
              flagZone = i;
            }
          }
          // Pistol-group guns are anchored at their full width from the right edge and three
          // quarters of their height from the bottom; the flash uses the full height plus the
          // zone's offset, and both shift by twice recoilOffset.
          if (revolverActive || p38Active || coltActive) {
            // A flash shows frames 0, 1 and 2 on consecutive frames and then returns to 100; the
            // gun is drawn after the flash so it covers the flash's base.
            if (muzzleFrame != 100) {
              canvas2.drawBitmap(muzzleFrames[muzzleFrame], (float) (screenWidth - gunOverlay.getWidth() + recoilOffset * 2
                  + muzzleXs0[flagZone] * screenWidth / 480), screenHeight - gunOverlay.getHeight() + recoilOffset * 2
                      + muzzleYs0[flagZone] * screenHeight / 800, paint);
              muzzleFrame++;
              if (muzzleFrame >= 3) {
                muzzleFrame = 100;
              }
              /*
               * Draw the gun on top of the muzzle flash.
               */
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
              // Clearing isFiring on each flash frame means continuous fire depends on onTouch
              // setting it again from ACTION_MOVE or ACTION_DOWN.
              isFiring = false;
            } else {
              /*
               * If there is no muzzle flash, simply draw the gun
               */
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
            }
          }
          if (lugerActive) {
            if (muzzleFrame != 100) {
              canvas2.drawBitmap(muzzleFrames[muzzleFrame], (float) (screenWidth - gunOverlay.getWidth() + recoilOffset * 2
                  + muzzleXs0[flagZone] * screenWidth / 480), screenHeight - gunOverlay.getHeight() + recoilOffset * 2
                      + muzzleYs0[flagZone] * screenHeight / 800, paint);
              muzzleFrame++;
              if (muzzleFrame >= 3) {
                muzzleFrame = 100;
              }
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
              isFiring = false;
            } else {
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
            }
          }
          // These guns sit at three quarters of their width from the right and three fifths of
          // their height from the bottom, and their flash uses the same anchor plus its own offset
          // table.
          if (ib38Active || thomActive || mp40Active || ppshActive) {
            if (muzzleFrame != 100) {
              canvas2.drawBitmap(muzzleFrames[muzzleFrame], (float) (screenWidth - gunOverlay.getWidth() * 3 / 4
                  + recoilOffset * 2 + muzzleXs3[flagZone]
                      * screenWidth / 480), screenHeight - gunOverlay.getHeight() * 3 / 5 + recoilOffset * 2
                          + muzzleYs3[flagZone] * screenHeight / 800, paint);
              muzzleFrame++;
              if (muzzleFrame >= 3) {
                muzzleFrame = 100;
              }
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 5 + recoilOffset * 2, paint);
              isFiring = false;
            } else {
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 5 + recoilOffset * 2, paint);
            }
          }
          // mp44 and ak47 use three quarters of both width and height for the gun, with their own
          // flash offset table.
          if (mp44Active || ak47Active) {
            if (muzzleFrame != 100) {
              canvas2.drawBitmap(muzzleFrames[muzzleFrame],
                  (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2 + muzzleXs2[flagZone] * screenWidth
                      / 480),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2 + muzzleYs2[flagZone] * screenHeight / 800,
                  paint);
              muzzleFrame++;
              if (muzzleFrame >= 3) {
                muzzleFrame = 100;
              }
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
              isFiring = false;
            } else {
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
            }
          }
          // fg42 uses the same placement as the mp44 group with its own flash offsets.
          if (fg42Active) {
            if (muzzleFrame != 100) {
              canvas2.drawBitmap(muzzleFrames[muzzleFrame],
                  screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2 + muzzleXs1[flagZone]
                      * screenWidth / 480,
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2 + muzzleYs1[flagZone] * screenHeight / 800,
                  paint);
              muzzleFrame++;
              if (muzzleFrame >= 3) {
                muzzleFrame = 100;
              }
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
              isFiring = false;
            } else {
              canvas2.drawBitmap(gunOverlay, (float) (screenWidth - gunOverlay.getWidth() * 3 / 4 + recoilOffset * 2),
                  screenHeight - gunOverlay.getHeight() * 3 / 4 + recoilOffset * 2, paint);
            }
          }
          shellRow = 0;
          shellCol = 0;
          // Shows ammo - 1 icons from the bottom-left, ten per row going upward; with 24 rounds
          // left, 23 icons fill two rows of 10 and 3 on a third.
          for (int e = 0; e < ammo - 1; e++) {// Draw each bullet in the magazine
            canvas2.drawBitmap(shellBitmap, shellBitmap.getWidth() * shellCol,
                screenHeight - shellBitmap.getHeight() * (shellRow + 1), paint);
            shellCol++;
            if (shellCol % 10 == 0) {
              shellCol = 0;
              shellRow++;
            }
          }
        }
        /*
         * Draw the thrown objects if in throwing mode
         */
        if (throwMode) {
          // Unfinished throws draw themselves and finished ones are dropped here. With none in
          // flight and ammo left, the first throw frame is drawn centred on the bottom-right
          // corner as the object ready to throw.
          if (!throwQueue.isEmpty()) {
            for (int i = 0; i < throwQueue.size(); i++) {
              currentThrow = (Projectile) throwQueue.get(i);
              if (currentThrow != null && !currentThrow.finished) {
                currentThrow.draw(canvas2);
              } else {
                throwQueue.remove(currentThrow);
              }
            }
          } else {
            if (ammo > 0) {
              canvas2.drawBitmap(throwFrames[0], (float) screenWidth - throwFrames[0].getWidth() / 2,
                  (float) screenHeight - throwFrames[0].getHeight() / 2, paint);
            }
          }
          // Banana, axes and shuriken icons overlap at width / 1.75 spacing, seven per row; the
          // other throwing weapons sit side by side, five per row.
          int dx = 0, dy = 0;
          for (int i = 0; i < ammo - 1; i++) {// Draw each object left
            if (bananaActive || axesActive || shuriActive) {
              canvas2.drawBitmap(throwAmmoIcon, (float) (throwAmmoIcon.getWidth() / 1.75 * dx),
                  screenHeight - throwAmmoIcon.getHeight() * (dy + 1), paint);
            } else {
              canvas2.drawBitmap(throwAmmoIcon, throwAmmoIcon.getWidth() * dx, screenHeight - throwAmmoIcon.getHeight() * (dy + 1),
                  paint);
            }
            dx++;
            if (bananaActive || axesActive || shuriActive) {
              if (dx % 7 == 0) {
                dx = 0;
                dy++;
              }
            } else {
              if (dx % 5 == 0) {
                dx = 0;
                dy++;
              }
            }
          }
        }
        // While firing, hidden and finished entries are pruned every frame to keep the lists
        // short.
        if (isFiring) {
          pruneLists();
        }
      }
    }
    /*
     * FLASH ENABLED BRANCH
     */
    if (flashOn == true) {
      // A new Paint on each flash frame. While the counter is positive, odd counts fill white,
      // even counts that are not multiples of 3 fill red and others draw nothing, e.g. 7 white, 6
      // nothing, 4 red, 3 white. At zero or below the white fill uses alpha 255 - counter * 31,
      // opaque at 0.
      paint = new Paint();
      paint.setARGB(255, 255, 255, 255);
      if (flashCounter > 0) {
        if (flashCounter % 2 != 0) {
          canvas2.drawRect(0, 0, screenWidth, screenHeight, paint);// Draw a white rectangle to make the screen flash
        } else {
          if (flashCounter % 3 != 0) {
            paint.setARGB(255, 255, 0, 0);
            canvas2.drawRect(0, 0, screenWidth, screenHeight, paint);
          }
        }
      } else {
        paint.setARGB(255 - (flashCounter * (255 / flashSteps)), 255, 255, 255);
        canvas2.drawRect(0, 0, screenWidth, screenHeight, paint);
      }
    }
    // After a win or loss the scene stays on screen without timer, gun or ammo, and finished
    // sprites are pruned each frame.
    if (state == stateWon || state == stateLost) {
      drawMissMarks(canvas2);
      drawWheel(canvas2);
      drawWheelShots(canvas2);
      drawCharacter(canvas2);
      drawHitMarks(canvas2);
      drawWheelThrows(canvas2);
      drawExplosions(canvas2);
      if (!snapping) {
        canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
            null);
      } else {
        canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
            null);
        canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
            null);
        canvas2.drawBitmap(bottomIcon, screenWidth / 2 - bottomIcon.getWidth() / 2, screenHeight - bottomIcon.getHeight(),
            null);
      }
      pruneLists();// Remove all finished sprites
    }
    // Each exploded frame fills white, sends "exploded" and then clears every key, and applies the
    // same 200 carry-over penalty as a loss.
    if (state == stateExploded) {
      paint.setARGB(255, 255, 255, 255);
      canvas2.drawRect(0, 0, screenWidth, screenHeight, paint);
      // Coming from the death countdown the counter is below -flashSteps; it climbs back one per
      // frame until it reaches -1, then resets to flashSteps.
      if (flashCounter < -1) {
        flashCounter++;
        paint.setARGB(flashCounter * 255 / flashSteps, 255, 255, 255);
      } else {
        flashCounter = flashSteps;
        paint.setARGB(255, 255, 255, 255);
      }
      sendState("exploded", "true");
      pruneLists();
      sendAllStates();
      if (carryValue > 200) {
        carryOverValue = carryValue - 200;
      } else {
        carryOverValue = carryValue;
      }
    }
    // The countdown falls one per frame from flashSteps; from 8 it passes -8 after 17 frames,
    // about 0.34 s at 50 fps, and the state becomes exploded.
    if (deathSequence) {
      flashCounter--;
      if (flashCounter < -flashSteps) {
        deathSequence = false;
        state = stateExploded;
      }
    } else if (state != stateWon && wheelsDone && explosions.isEmpty() && state == statePlaying) {
      /* All popups are done: the round is won */
      if (soundEnabled) {
        if (resultPlayer != null) {
          resultPlayer.release();
        }
        resultPlayer = MediaPlayer.create(context, R.raw.victory);
        resultPlayer.start();
      }
      // A win needs every popup finished and no explosion running. This branch comes before the
      // loss check, so a last shot that clears the final popup wins even with no ammo left.
      state = stateWon;
      // The time bonus is three per whole second left: 18 s left gives 54.
      if (timerStarted == true) {
        remainingSecs = timeLimit - ((System.currentTimeMillis() - touchStartTime) / 1000);
        remainingSecs = remainingSecs % 60;
        timeBonus = (int) (remainingSecs * 3);
      }
      sendAllStates();
      // Incremented on the frame the round is won, so the next startRound that loads a new round
      // uses the next level's settings.
      levelNumber++;// Increment the level number
    } else {
      // A loss waits until no shot, throw or explosion is left, so projectiles already in flight
      // can still finish the popups.
      if (state != stateLost && ammo <= 0 && shotQueue.isEmpty() && throwQueue.isEmpty() && explosions.isEmpty()
          && state == statePlaying) {
        /* No ammo left: the round is lost */
        if (soundEnabled) {
          if (resultPlayer != null) {
            resultPlayer.release();
          }
          resultPlayer = MediaPlayer.create(context, R.raw.defeat);
          resultPlayer.start();
        }
        state = stateLost;
        sendAllStates();
        // Stops every rotating sprite for the end-of-round scene.
        wheelSpeed = 0;
        if (carryValue > 200) {
          carryOverValue = carryValue - 200;
        } else {
          carryOverValue = carryValue;
        }
      } else {
        canvas2.restore();
      }
    }
  }

  /*
   * This function draws the given number with the digit sprite sheet under the wheel
   */
  private void drawTimeDigits(Canvas canvas, int number) {
    // Draws the decimal digits left-aligned from x 0, one digit height below the wheel's top; 27
    // takes source columns 2 and 7 and lands at x 0 and x digitWidth. Callers pass values of zero
    // or more.
    scoreText = String.valueOf(number);
    char[] charStamp = scoreText.toCharArray();
    digitSrcX = 0;
    // spareY is zero, so each source rectangle covers the full sheet height.
    spareY = 0;
    digitX = 0;
    /*
     * To do once per digit
     */
    for (int i = 0; i < scoreText.length(); i++) {
      if (charStamp[i] == '0') {
        digitSrcX = 0;
      }
      if (charStamp[i] == '1') {
        digitSrcX = digitWidth * 1;
      }
      if (charStamp[i] == '2') {
        digitSrcX = digitWidth * 2;
      }
      if (charStamp[i] == '3') {
        digitSrcX = digitWidth * 3;
      }
      if (charStamp[i] == '4') {
        digitSrcX = digitWidth * 4;
      }
      if (charStamp[i] == '5') {
        digitSrcX = digitWidth * 5;
      }
      if (charStamp[i] == '6') {
        digitSrcX = digitWidth * 6;
      }
      if (charStamp[i] == '7') {
        digitSrcX = digitWidth * 7;
      }
      if (charStamp[i] == '8') {
        digitSrcX = digitWidth * 8;
      }
      if (charStamp[i] == '9') {
        digitSrcX = digitWidth * 9;
      }
      srcRect.left = digitSrcX;
      srcRect.top = 0;
      srcRect.right = digitSrcX + digitWidth;
      srcRect.bottom = digitHeight + spareY;
      digitX = digitWidth * i;
      dstRect.left = digitX;
      dstRect.top = wheelState.y + digitHeight;
      dstRect.right = digitX + digitWidth;
      dstRect.bottom = wheelState.y + digitHeight * 2;
      canvas.drawBitmap(digitSheet, srcRect, dstRect, null);
    }
  }

  /*
   * This function is called at the start of each level to determine the difficulty
   * then it tells the spawner what to spawn.
   */
  private void startSpecific(String mode) {
    // Maps the level's mode to a popup size (difficultyKind) and a pattern number; harder modes
    // use smaller popups and patterns that place more groups. Where a mode picks the size at
    // random, it reads the current millisecond count.
    if (mode.equals("facile")) {
      difficultyKind = 1;// a kind of popup
      difficultyValue = randomRange(1, 12);// a pattern to draw from
    }
    if (mode.equals("facile+")) {
      difficultyKind = 2;
      difficultyValue = randomRange(1, 12);
    }
    if (mode.equals("moyen")) {
      difficultyKind = 2;
      difficultyValue = randomRange(20, 30);
    }
    if (mode.equals("moyen+")) {
      // Even millisecond count gives size 3, odd gives size 2.
      int randMod = (int) (System.currentTimeMillis() % 2);
      if (randMod == 0) {
        difficultyKind = 3;
      } else {
        difficultyKind = 2;
      }
      difficultyValue = randomRange(20, 30);
    }
    if (mode.equals("difficile")) {
      difficultyKind = 3;
      difficultyValue = randomRange(31, 40);
    }
    if (mode.equals("difficile+")) {
      // A third of millisecond values give size 3 and the rest size 4.
      int randMod = (int) (System.currentTimeMillis() % 3);
      if (randMod == 0) {
        difficultyKind = 3;
      } else {
        difficultyKind = 4;
      }
      difficultyValue = randomRange(31, 40);
    }
    if (mode.equals("complexe")) {
      // One in five millisecond values gives size 3, the rest size 4.
      int randMod = (int) (System.currentTimeMillis() % 5);
      if (randMod == 0) {
        difficultyKind = 3;
      } else {
        difficultyKind = 4;
      }
      difficultyValue = randomRange(41, 50);
    }
    if (mode.equals("eternel")) {
      // One in five gives size 2; otherwise a second reading picks size 3 for a third of values
      // and size 4 for the rest.
      int randMod = (int) (System.currentTimeMillis() % 5);
      if (randMod == 0) {
        difficultyKind = 2;
      } else {
        randMod = (int) (System.currentTimeMillis() % 3);
        if (randMod == 0) {
          difficultyKind = 3;
        } else {
          difficultyKind = 4;
        }
      }
      difficultyValue = randomRange(20, 60);
    }
    // A mode matching no branch keeps the previous kind and value and spawns them again.
    spawnPattern(difficultyValue, difficultyKind);
  }

  /*
   * This sends a key/value pair to the holding thread
   */
  private void sendState(String key, String value) {
    // obtainMessage returns a Message already targeted at handler, which delivers it on the
    // handler's own thread.
    outgoing = handler.obtainMessage();
    // A key stays in messageData until overwritten, so each later message also carries every key
    // set before. sendAllStates puts null into each key to clear them. Each message gets its own
    // copy, so a key changed right after sending does not change what the holding thread reads.
    messageData.putString(key, value);
    outgoing.setData(new Bundle(messageData));
    handler.sendMessage(outgoing);
  }

  /*
   * This generate a random number between the given values
   */
  private static int randomRange(int min, int max) {
    // Inclusive at both ends when min is zero or more: for (1, 4), Math.random() * 4 lies in [0,
    // 4), and truncation yields 1 to 4.
    return (int) (min + (Math.random() * ((max - min) + 1)));
  }

  /*
   * This is to draw the rotating wheel
   */
  private void drawWheel(Canvas canvas) {
    // Rotation turns around (screenWidth / 2, screenHeight / 2.4), the same pivot used for the
    // character and hit marks, so they move as one. The angle wraps to 0 only above 360; with a
    // negative speed it keeps falling below 0.
    if (!wheelState.dead) {
      wheelState.spare++;
      wheelState.phase++;
      wheelState.matrix.reset();
      wheelState.rotation = wheelSpeed + wheelState.rotation;
      if (wheelState.rotation > 360) {
        wheelState.rotation = 0;
      }
      wheelState.matrix.setRotate(wheelState.rotation, wheelState.screenWidth / 2, (float) (wheelState.screenHeight / 2.4));
      canvas.setMatrix(wheelState.matrix);
      canvas.drawBitmap(wheelState.bitmap, wheelState.x, wheelState.y, wheelState.paint);
      // Resetting the matrix keeps the later layers unrotated.
      canvas.setMatrix(null);
    }
  }

  /*
   * Each placeTier function puts popups on fixed spots of the current character
   */
  private void placeTier1(int kind) {
    // Spots are in 480-wide units from the character's top-left and are converted by addPopup;
    // each character code has its own mirrored pair, characters 5 and 6 share one, and codes with
    // no branch get no popup.
    if (characterId == 1) {
      addPopup(50, 120, kind);
      addPopup(436, 126, kind);
    }
    if (characterId == 2) {
      addPopup(65, 83, kind);
      addPopup(440, 80, kind);
    }
    if (characterId == 3) {
      addPopup(72, 178, kind);
      addPopup(418, 178, kind);
    }
    if (characterId == 4) {
      addPopup(67, 148, kind);
      addPopup(410, 148, kind);
    }
    if (characterId == 7) {
      addPopup(72, 93, kind);
      addPopup(430, 93, kind);
    }
    if (characterId == 5 || characterId == 6) {
      addPopup(77, 82, kind);
      addPopup(425, 77, kind);
    }
  }

  /*
   * This draws the character turning with the wheel
   */
  private void drawCharacter(Canvas canvas) {
    // The overlay picture is drawn first at its offset and the character on top of it, both
    // through the wheel's rotation, so the two turn together.
    if (!targetSprite.hit) {
      targetSprite.level++;
      targetSprite.index++;
      targetSprite.matrix.reset();
      targetSprite.rotation = wheelSpeed + targetSprite.rotation;
      if (targetSprite.rotation > 360) {
        targetSprite.rotation = 0;
      }
      targetSprite.matrix.setRotate(targetSprite.rotation, targetSprite.width / 2, (float) (targetSprite.height / 2.4));
      canvas.setMatrix(targetSprite.matrix);
      canvas.drawBitmap(targetSprite.overlay, targetSprite.originX + targetSprite.overlayX,
          targetSprite.originY + targetSprite.overlayY, targetSprite.paint);
      canvas.drawBitmap(targetSprite.sprite, targetSprite.originX, targetSprite.originY, targetSprite.paint);
      canvas.setMatrix(null);
    }
  }

  /**
   * A second mirrored pair per character, lower on the image than placeTier1's.
   */
  private void placeTier2(int kind) {
    if (characterId == 1) {
      addPopup(136, 370, kind);
      addPopup(362, 373, kind);
    }
    if (characterId == 2) {
      addPopup(93, 465, kind);
      addPopup(424, 465, kind);
    }
    if (characterId == 3) {
      addPopup(137, 401, kind);
      addPopup(358, 401, kind);
    }
    if (characterId == 4) {
      addPopup(79, 457, kind);
      addPopup(412, 457, kind);
    }
    if (characterId == 7) {
      addPopup(80, 458, kind);
      addPopup(422, 458, kind);
    }
    if (characterId == 5) {
      addPopup(93, 451, kind);
      addPopup(400, 451, kind);
    }
    if (characterId == 6) {
      addPopup(77, 452, kind);
      addPopup(418, 452, kind);
    }
  }

  /*
   * This draws the miss marks
   */
  private void drawMissMarks(Canvas canvas) {
    // Entries that are null or finished are removed during the loop; the rest fade themselves.
    if (!missMarks.isEmpty()) {
      for (int i = 0; i < missMarks.size(); i++) {
        currentFade = (FadeSprite) missMarks.get(i);
        if (currentFade != null && currentFade.finished == false) {
          currentFade.draw(canvas);
        } else {
          missMarks.remove(currentFade);// Then delete that entry from list
        }
      }
    }
  }

  /**
   * Single spot near the horizontal centre of each character, high on the image.
   */
  private void placeTier3(int kind) {
    if (characterId == 1) {
      addPopup(253, 72, kind);
    }
    if (characterId == 2) {
      addPopup(250, 65, kind);
    }
    if (characterId == 3) {
      addPopup(248, 108, kind);
    }
    if (characterId == 4) {
      addPopup(247, 93, kind);
    }
    if (characterId == 7) {
      addPopup(251, 78, kind);
    }
    if (characterId == 5) {
      addPopup(250, 60, kind);
    }
    if (characterId == 6) {
      addPopup(250, 55, kind);
    }
  }

  /*
   * This makes the hit sprites turn with the wheel
   */
  private void drawHitMarks(Canvas canvas) {
    // Hit marks turn with the wheel around the shared pivot. A paused mark draws a circle in
    // fadeColor whose alpha drops by one per frame, so it is marked finished after 255 frames,
    // about 5.1 s at 50 fps; an unpaused mark draws its bitmap centred on its position.
    if (!hitMarks.isEmpty()) {
      for (int i = 0; i < hitMarks.size(); i++) {
        currentSpin = (SpinningBitmap) hitMarks.get(i);
        if (!currentSpin.finished) {
          currentSpin.matrix.reset();
          currentSpin.rotation = wheelSpeed + currentSpin.rotation;
          currentSpin.matrix.setRotate(currentSpin.rotation, currentSpin.widthPx / 2, (float) (currentSpin.heightPx / 2.4));
          canvas.setMatrix(currentSpin.matrix);
          if (currentSpin.paused && !currentSpin.finished) {
            currentSpin.frameCount++;
            currentSpin.paint.setColor(currentSpin.fadeColor);
            currentSpin.paint.setAlpha(255 - currentSpin.frameCount);
            canvas.drawCircle(currentSpin.posX, currentSpin.posY, currentSpin.fadeRadius, currentSpin.paint);
            if ((255 - currentSpin.frameCount) <= 0) {
              /*
               * Mark the sprite as finished once fully faded
               */
              currentSpin.finished = true;
            }
          }
          if (!currentSpin.paused) {
            canvas.drawBitmap(currentSpin.bitmap, currentSpin.posX - currentSpin.bitmap.getWidth() / 2,
                currentSpin.posY - currentSpin.bitmap.getHeight() / 2, currentSpin.bitmapPaint);
          }
          canvas.setMatrix(null);
        }
      }
    }
  }

  /**
   * Single centred spot slightly higher than placeTier3's.
   */
  private void placeTier4(int kind) {
    if (characterId == 1) {
      addPopup(253, 42, kind);
    }
    if (characterId == 2) {
      addPopup(250, 38, kind);
    }
    if (characterId == 3) {
      addPopup(248, 68, kind);
    }
    if (characterId == 4) {
      addPopup(247, 63, kind);
    }
    if (characterId == 7) {
      addPopup(250, 50, kind);
    }
    if (characterId == 5) {
      addPopup(250, 34, kind);
    }
    if (characterId == 6) {
      addPopup(250, 30, kind);
    }
  }

  /*
   * This draws the wheel hits of shooting mode
   */
  private void drawWheelShots(Canvas canvas) {
    // Finished entries are skipped here but stay in the list until pruneLists removes them.
    if (!wheelShots.isEmpty()) {
      for (int i = 0; i < wheelShots.size(); i++) {
        currentSpinFade = (SpinFadeBitmap) wheelShots.get(i);
        if (currentSpinFade != null && currentSpinFade.finished == false) {
          currentSpinFade.draw(canvas, wheelSpeed);
        }
      }
    }
  }

  /**
   * Single centred spot just below placeTier3's.
   */
  private void placeTier5(int kind) {
    if (characterId == 1) {
      addPopup(253, 92, kind);
    }
    if (characterId == 2) {
      addPopup(250, 110, kind);
    }
    if (characterId == 3) {
      addPopup(248, 160, kind);
    }
    if (characterId == 4) {
      addPopup(247, 130, kind);
    }
    if (characterId == 7) {
      addPopup(252, 120, kind);
    }
    if (characterId == 5) {
      addPopup(250, 95, kind);
    }
    if (characterId == 6) {
      addPopup(250, 97, kind);
    }
  }

  /*
   * This draws the wheel hits of throwing mode
   */
  private void drawWheelThrows(Canvas canvas) {
    // Same as drawWheelShots, for the objects stuck in the wheel in throwing mode.
    if (!wheelThrows.isEmpty()) {
      for (int i = 0; i < wheelThrows.size(); i++) {
        currentSpinFade = (SpinFadeBitmap) wheelThrows.get(i);
        if (currentSpinFade != null && currentSpinFade.finished == false) {
          currentSpinFade.draw(canvas, wheelSpeed);
        }
      }
    }
  }

  /**
   * Single spot lower on the body; character 4's sits off-centre at x 205.
   */
  private void placeTier6(int kind) {
    if (characterId == 1) {
      addPopup(252, 328, kind);
    }
    if (characterId == 2) {
      addPopup(250, 308, kind);
    }
    if (characterId == 3) {
      addPopup(248, 295, kind);
    }
    if (characterId == 4) {
      addPopup(205, 305, kind);
    }
    if (characterId == 7) {
      addPopup(250, 307, kind);
    }
    if (characterId == 5) {
      addPopup(250, 290, kind);
    }
    if (characterId == 6) {
      addPopup(250, 290, kind);
    }
  }

  /*
   * Draw every running explosion and drop the finished ones
   */
  private void drawExplosions(Canvas canvas) {
    // An entry is drawn while running and removed once isDone reports true.
    if (!explosions.isEmpty()) {
      for (int i = 0; i < explosions.size(); i++) {
        currentExplosion = (Explosion) explosions.get(i);
        if (currentExplosion != null && currentExplosion.isDone() == false) {
          currentExplosion.draw(canvas);
        }
        if (currentExplosion.isDone() == true) {
          explosions.remove(currentExplosion);// Then delete that entry from list to free memory
        }
      }
    }
  }

  /**
   * Mirrored pair at mid-height for most characters; character 2's pair sits much lower.
   */
  private void placeTier8(int kind) {
    if (characterId == 1) {
      addPopup(131, 142, kind);
      addPopup(340, 142, kind);
    }
    if (characterId == 2) {
      addPopup(145, 377, kind);
      addPopup(355, 377, kind);
    }
    if (characterId == 3) {
      addPopup(150, 178, kind);
      addPopup(308, 178, kind);
    }
    if (characterId == 4) {
      addPopup(150, 160, kind);
      addPopup(340, 160, kind);
    }
    if (characterId == 7) {
      addPopup(140, 125, kind);
      addPopup(360, 125, kind);
    }
    if (characterId == 5) {
      addPopup(160, 118, kind);
      addPopup(342, 125, kind);
    }
    if (characterId == 6) {
      addPopup(145, 110, kind);
      addPopup(355, 110, kind);
    }
  }

  /**
   * Single spot near the centre, just below mid-height of the image.
   */
  private void placeTier9(int kind) {
    if (characterId == 1) {
      addPopup(250, 275, kind);
    }
    if (characterId == 2) {
      addPopup(254, 260, kind);
    }
    if (characterId == 3) {
      addPopup(250, 260, kind);
    }
    if (characterId == 4) {
      addPopup(245, 260, kind);
    }
    if (characterId == 7) {
      addPopup(245, 265, kind);
    }
    if (characterId == 5) {
      addPopup(246, 287, kind);
    }
    if (characterId == 6) {
      addPopup(255, 250, kind);
    }
  }

  /**
   * Single spot right of centre; placeTier11 places its counterpart left of centre at about the
   * same height.
   */
  private void placeTier10(int kind) {
    if (characterId == 1) {
      addPopup(275, 180, kind);
    }
    if (characterId == 2) {
      addPopup(274, 179, kind);
    }
    if (characterId == 3) {
      addPopup(270, 217, kind);
    }
    if (characterId == 4) {
      addPopup(268, 194, kind);
    }
    if (characterId == 7) {
      addPopup(270, 185, kind);
    }
    if (characterId == 5) {
      addPopup(270, 140, kind);
    }
    if (characterId == 6) {
      addPopup(270, 155, kind);
    }
  }

  /**
   * Single spot left of centre, matching placeTier10's height.
   */
  private void placeTier11(int kind) {
    if (characterId == 1) {
      addPopup(215, 183, kind);
    }
    if (characterId == 2) {
      addPopup(224, 179, kind);
    }
    if (characterId == 3) {
      addPopup(225, 215, kind);
    }
    if (characterId == 4) {
      addPopup(220, 193, kind);
    }
    if (characterId == 7) {
      addPopup(230, 185, kind);
    }
    if (characterId == 5) {
      addPopup(236, 140, kind);
    }
    if (characterId == 6) {
      addPopup(230, 160, kind);
    }
  }

  /**
   * Mirrored pair low on each character.
   */
  private void placeTier12(int kind) {
    if (characterId == 1) {
      addPopup(161, 341, kind);
      addPopup(338, 341, kind);
    }
    if (characterId == 2) {
      addPopup(145, 379, kind);
      addPopup(360, 379, kind);
    }
    if (characterId == 3) {
      addPopup(182, 343, kind);
      addPopup(308, 343, kind);
    }
    if (characterId == 4) {
      addPopup(162, 371, kind);
      addPopup(336, 371, kind);
    }
    if (characterId == 7) {
      addPopup(150, 365, kind);
      addPopup(350, 365, kind);
    }
    if (characterId == 5) {
      addPopup(161, 357, kind);
      addPopup(345, 370, kind);
    }
    if (characterId == 6) {
      addPopup(160, 355, kind);
      addPopup(350, 355, kind);
    }
  }

  /*
   * This function sets the time limit according to the level
   */
  private void updateTimeLimit() {
    // Levels up to 20 get 30 s, 21 to 60 get 25 s, 61 to 100 get 20 s, and beyond 100 a random 10
    // to 20 s drawn anew at each round start, replays included.
    if (levelNumber <= 20) {
      timeLimit = 30;// 30 seconds
    }
    if (levelNumber > 20 && levelNumber <= 60) {
      timeLimit = 25;// 25 seconds
    }
    if (levelNumber > 60 && levelNumber <= 100) {
      timeLimit = 20;// 20 seconds
    }
    if (levelNumber > 100) {
      timeLimit = randomRange(10, 20);// between 10 and 20 seconds
    }
  }

  /*
   * This plays a sound of the pool by its key
   */
  private void playSound(int id) {
    if (soundEnabled) {
      // Plays once at priority 1 and normal rate, at volumeRatio on both channels; soundIds must
      // have been filled by run's first pass.
      soundPool.play((Integer) soundIds.get(id), volumeRatio, volumeRatio, 1, 0, 1f);
    }
  }

  /*
   * This is used in loop to keep track of the fps
   */
  private void updateFps() {
    framesInWindow++;
    totalFrames++;
    // Adding now - fpsTimer simply sets fpsTimer to the current time.
    fpsTimer += System.currentTimeMillis() - fpsTimer;
    if (fpsTimer >= fpsWindowStart + fpsWindowMs) {
      // Calculate the last sample period's frame rate
      double lastSample = framesInWindow / (fpsWindowMs / 1000);
      // fpsWindowMs / 1000 is the integer 1, so lastSample is the window's frame count; it goes
      // into ring slot sampleIndex mod fpsSamples.
      fpsHistory[(int) sampleIndex % fpsSamples] = lastSample;
      // Increment the frame rate sample index
      sampleIndex++;
      // Calculate the average frame rate across samples
      double totalFps = 0;
      for (int f = 0; f < fpsSamples; f++) {
        totalFps += fpsHistory[f];
      }
      // Until the ring is full the average divides by the samples taken: 48, 50 and 49 give 147 /
      // 3 = 49.
      if (sampleIndex < fpsSamples) {
        fps = totalFps / sampleIndex;
      } else {
        fps = totalFps / fpsSamples;
      }
      skippedTotal += skippedFrames;
      skippedFrames = 0;
      // Reset the window timer
      fpsTimer = 0;
      framesInWindow = 0;
      fpsTimer = System.currentTimeMillis();
      fpsWindowStart = fpsTimer;
      // Update the fps string
      fpsText = "FPS: " + fpsFormat.format(fps);
    }
  }

  /*
   * Let every idle explosion check whether it has finished
   */
  private void updateExplosions() {
    // Lets idle explosions check whether they have finished; drawExplosions removes them
    // afterwards.
    for (int i = 0; i < explosions.size(); i++) {
      currentExplosion = (Explosion) explosions.get(i);
      if (currentExplosion != null && currentExplosion.isIdle() == true) {
        currentExplosion.checkFinished();
      }
    }
  }

  /*
   * This checks where the first shot of the queue landed, scores it and shows the feedback
   */
  private void handleShot() {
    // Resolves the oldest shot. Until it has finished it is only moved on. Once finished, at most
    // one unfinished popup under the landing point is flipped and scored, and then the character
    // is scored separately, so one shot can score both.
    if (shotQueue.size() > 0) {
      currentShot = (Projectile) shotQueue.get(0);
      if (currentShot.finished) {
        hitX = (int) currentShot.posX;
        hitY = (int) currentShot.posY;
        for (int i = 0; i < spinWheels.size(); i++) {
          currentWheel = (SpinWheel) spinWheels.get(i);
          if (currentWheel != null && currentWheel.finished == false && currentWheel.hitTest(hitX, hitY)) {
            currentWheel.flipped = true;
            currentShot.hidden = true;// Signal the deletion of the shot
            lastHitX = currentWheel.localX;
            lastHitY = currentWheel.localY;
            wheelBonus += currentWheel.points;
            playSound(soundBalloon);
            break;// Only affect one popup
          }
        }
        hitKind = targetSprite.scoreAt(hitX, hitY);// Get the kind of target touch
        // hitKind codes from scoreAt: 0 and 300 are misses, 200 the wheel, 100 dynamite, 50 a
        // scratch, and 1 to 6, 7 to 12 and 13 to 24 the head, torso and limb groups that set
        // lastHitLabel and add money.
        if (hitKind != 300 && hitKind != 0) {
          // A wheel hit leaves a mark turning with the wheel and returns early, so no localisation
          // message is sent for it.
          if (hitKind == 200) {
            lastHitLabel = "Wheel";
            currentSpinFade = new SpinFadeBitmap(wheelIcon, (int) currentShot.posX - wheelIcon.getWidth() / 2,
                (int) currentShot.posY - wheelIcon.getHeight() / 2, wheelSpeed, screenWidth, screenHeight);
            currentShot.hidden = true;
            wheelShots.add(currentSpinFade);
            shotQueue.remove(currentShot);// Then delete that entry from list
            return;
          }
          // Dynamite starts the death sequence, and the shot leaves the queue at once.
          if (hitKind == 100) {
            lastHitLabel = "Dynamite -200$";
            triggerDynamite();
            currentShot.hidden = true;
            shotQueue.remove(currentShot);
          }
          // Head hits get the big icon; each body group plays the hit sounds, adds a turning mark
          // at the shot's end point and usually a blood burst.
          if (hitKind < 7) {
            if (hitKind == 1) {
              lastHitLabel = "HeadShot +10$";
              money += 10;
            }
            if (hitKind == 2) {
              lastHitLabel = "Eye +25$";
              money += 25;
            }
            if (hitKind == 3) {
              lastHitLabel = "Nose +25$";
              money += 25;
            }
            if (hitKind == 5) {
              lastHitLabel = "Mouth +25$";
              money += 25;
            }
            if (hitKind == 6) {
              lastHitLabel = "Brain +50$";
              money += 50;
            }
            currentSpin = new SpinningBitmap(iconBig, (int) currentShot.endX, (int) currentShot.endY, wheelSpeed, screenWidth,
                screenHeight);
            playHitSounds();
            spawnExplosionShot();
            hitMarks.add(currentSpin);
            currentShot.hidden = true;
          }
          if (hitKind >= 7 && hitKind < 13) {
            if (hitKind == 7) {
              lastHitLabel = "Body +1$";
              money += 1;
            }
            if (hitKind == 9) {
              lastHitLabel = "Heart +15$";
              money += 15;
            }
            if (hitKind == 10) {
              lastHitLabel = "Lungs +10$";
              money += 10;
            }
            if (hitKind == 11) {
              lastHitLabel = "Stomach +10$";
              money += 10;
            }
            if (hitKind == 12) {
              lastHitLabel = "Penis +15$";
              money += 15;
            }
            // Even millisecond count shows the medium icon, odd the small one.
            int whichIcon = (int) (System.currentTimeMillis() % 2);
            if (whichIcon == 0) {
              currentSpin = new SpinningBitmap(iconMedium, (int) currentShot.endX, (int) currentShot.endY, wheelSpeed,
                  screenWidth, screenHeight);
            } else {
              currentSpin = new SpinningBitmap(iconSmall, (int) currentShot.endX, (int) currentShot.endY, wheelSpeed,
                  screenWidth, screenHeight);
            }
            playHitSounds();
            spawnExplosionShot();
            hitMarks.add(currentSpin);
            currentShot.hidden = true;
          }
          if (hitKind >= 13 && hitKind < 25) {
            if (hitKind == 13) {
              lastHitLabel = "Arm +5$";
              money += 5;
            }
            if (hitKind == 15) {
              lastHitLabel = "Leg +5$";
              money += 5;
            }
            if (hitKind == 17) {
              lastHitLabel = "Hand +5$";
              money += 5;
            }
            if (hitKind == 19) {
              lastHitLabel = "Elbow +10$";
              money += 10;
            }
            if (hitKind == 21) {
              lastHitLabel = "Knee +10$";
              money += 10;
            }
            if (hitKind == 23) {
              lastHitLabel = "Foot +10$";
              money += 10;
            }
            int whichIcon = (int) (System.currentTimeMillis() % 2);
            if (whichIcon == 0) {
              currentSpin = new SpinningBitmap(iconMedium, (int) currentShot.endX, (int) currentShot.endY, wheelSpeed,
                  screenWidth, screenHeight);
            } else {
              currentSpin = new SpinningBitmap(iconSmall, (int) currentShot.endX, (int) currentShot.endY, wheelSpeed,
                  screenWidth, screenHeight);
            }
            playHitSounds();
            // Codes 17, 18, 23 and 24 (the hand and foot labels) get no blood burst.
            if (hitKind != 17 && hitKind != 18 && hitKind != 23 && hitKind != 24) {
              spawnExplosionShot();
            }
            hitMarks.add(currentSpin);
            currentShot.hidden = true;
          }
          if (hitKind == 50) {
            lastHitLabel = "Scratch +0$";
            currentSpin = new SpinningBitmap(scratchIcon, (int) currentShot.endX, (int) currentShot.endY, wheelSpeed,
                screenWidth, screenHeight);
            playHitSounds();
            hitMarks.add(currentSpin);
            currentShot.hidden = true;
          }
          // The "localisation" key stays true in messageData until sendAllStates clears it.
          sendState("localisation", "true");// Localisation signal
          shotQueue.remove(currentShot);// Then delete that entry from list
        } else {
          lastHitLabel = "";
          // Misses high on the screen get one of two random marks. On an 800 px screen this is
          // above y 540; from y 576 down the mark shows which side was missed; a miss between the
          // two gets no mark. Every miss leaves the queue.
          if ((int) currentShot.posY < 540 * screenHeight / 800) {
            int chooseIcon = randomRange(1, 2);
            switch (chooseIcon) {
              case 1:
                currentFade = new FadeSprite(hitMarkA, (int) currentShot.posX - hitMarkA.getWidth() / 2,
                    (int) currentShot.posY - hitMarkA.getHeight() / 2);
                break;
              case 2:
                currentFade = new FadeSprite(hitMarkB, (int) currentShot.posX - hitMarkB.getWidth() / 2,
                    (int) currentShot.posY - hitMarkB.getHeight() / 2);
                break;
              default:
                break;
            }
            currentShot.hidden = true;
            missMarks.add(currentFade);// Show the miss mark
          }
          if ((int) currentShot.posY >= 576 * screenHeight / 800) {
            if ((int) currentShot.posX > screenWidth / 2) {
              currentFade = new FadeSprite(missMarkRight, (int) currentShot.posX - missMarkRight.getWidth() / 2,
                  (int) currentShot.posY - missMarkRight.getHeight() / 2);
            } else {
              currentFade = new FadeSprite(missMarkLeft, (int) currentShot.posX - missMarkLeft.getWidth() / 2,
                  (int) currentShot.posY - missMarkLeft.getHeight() / 2);
            }
            currentShot.hidden = true;
            missMarks.add(currentFade);// Show the miss mark
          }
          shotQueue.remove(currentShot);// Then delete that entry from list
        }
      } else {
        currentShot.update(); // Move the shot on
      }
    }
  }

  /*
   * This checks where the first thrown object landed, scores it and shows the feedback
   */
  private void handleThrow() {
    // Resolves the oldest throw the way handleShot resolves a shot. Body hits leave the weapon
    // bitmap stuck and turning, a wheel hit leaves the last throw frame stuck with its own sound,
    // and a miss leaves a centred mark; unfinished throws are advanced.
    if (throwQueue.size() > 0) {
      currentThrow = (Projectile) throwQueue.get(0);
      if (currentThrow.finished) {
        hitX = (int) currentThrow.posX;
        hitY = (int) currentThrow.posY;
        for (int i = 0; i < spinWheels.size(); i++) {
          currentWheel = (SpinWheel) spinWheels.get(i);
          if (currentWheel != null && currentWheel.finished == false && currentWheel.hitTest(hitX, hitY)) {
            currentWheel.flipped = true;
            currentThrow.hidden = true;
            lastHitX = currentWheel.localX;
            lastHitY = currentWheel.localY;
            playSound(soundBalloon);
            wheelBonus += currentWheel.points;
            break;// Only affect one popup
          }
        }
        hitKind = targetSprite.scoreAt(hitX, hitY);
        if (hitKind != 300 && hitKind != 0) {
          if (hitKind == 200) {
            lastHitLabel = "Wheel";
            currentSpinFade = new SpinFadeBitmap(throwFrames[throwFrames.length - 1], (int) currentThrow.endX,
                (int) currentThrow.endY, wheelSpeed, screenWidth, screenHeight); // The object stays stuck in the wheel
            wheelThrows.add(currentSpinFade);
            throwQueue.remove(currentThrow);
            playSound(soundWheelThrow);
            return;
          }
          if (hitKind == 100) {// Handle the dynamite case
            // Dynamite by a throw clears the message keys first, and triggerDynamite clears them
            // again.
            sendAllStates();
            triggerDynamite();
            currentThrow.hidden = true;
            throwQueue.remove(currentThrow);
          }
          if (hitKind < 7) {
            if (hitKind == 1) {
              lastHitLabel = "HeadShot +10$";
              money += 10;
            }
            if (hitKind == 2) {
              lastHitLabel = "Eye +25$";
              money += 25;
            }
            if (hitKind == 3) {
              lastHitLabel = "Nose +25$";
              money += 25;
            }
            if (hitKind == 5) {
              lastHitLabel = "Mouth +25$";
              money += 25;
            }
            if (hitKind == 6) {
              lastHitLabel = "Brain +50$";
              money += 50;
            }
            currentSpin = new SpinningBitmap(weaponBitmap, (int) currentThrow.endX, (int) currentThrow.endY, wheelSpeed,
                screenWidth, screenHeight);
            hitMarks.add(currentSpin);// Now draw the thrown object stuck
            currentThrow.hidden = true;
            spawnExplosionThrow();
            throwQueue.remove(currentThrow);
            playBlurpSounds();
          }
          if (hitKind >= 7 && hitKind < 13) {
            if (hitKind == 7) {
              lastHitLabel = "Body +1$";
              money += 1;
            }
            if (hitKind == 9) {
              lastHitLabel = "Heart +15$";
              money += 15;
            }
            if (hitKind == 10) {
              lastHitLabel = "Lungs +10$";
              money += 10;
            }
            if (hitKind == 11) {
              lastHitLabel = "Stomach +10$";
              money += 10;
            }
            if (hitKind == 12) {
              lastHitLabel = "Penis +15$";
              money += 15;
            }
            currentSpin = new SpinningBitmap(weaponBitmap, (int) currentThrow.endX, (int) currentThrow.endY, wheelSpeed,
                screenWidth, screenHeight);
            hitMarks.add(currentSpin);
            currentThrow.hidden = true;
            spawnExplosionThrow();
            throwQueue.remove(currentThrow);
            playBlurpSounds();
          }
          if (hitKind >= 13 && hitKind < 25) {
            if (hitKind == 13) {
              lastHitLabel = "Arm +5$";
              money += 5;
            }
            if (hitKind == 15) {
              lastHitLabel = "Leg +5$";
              money += 5;
            }
            if (hitKind == 17) {
              lastHitLabel = "Hand +5$";
              money += 5;
            }
            if (hitKind == 19) {
              lastHitLabel = "Elbow +10$";
              money += 10;
            }
            if (hitKind == 21) {
              lastHitLabel = "Knee +10$";
              money += 10;
            }
            if (hitKind == 23) {
              lastHitLabel = "Foot +10$";
              money += 10;
            }
            currentSpin = new SpinningBitmap(weaponBitmap, (int) currentThrow.endX, (int) currentThrow.endY, wheelSpeed,
                screenWidth, screenHeight);
            hitMarks.add(currentSpin);
            currentThrow.hidden = true;
            playBlurpSounds();
            spawnExplosionThrow();
            throwQueue.remove(currentThrow);
          }
          if (hitKind == 50) {
            lastHitLabel = "Scratch +0$";
            currentSpin = new SpinningBitmap(weaponBitmap, (int) currentThrow.endX, (int) currentThrow.endY, wheelSpeed,
                screenWidth, screenHeight);
            hitMarks.add(currentSpin);
            currentThrow.hidden = true;
            spawnExplosionThrow();
            throwQueue.remove(currentThrow);
          }
          // Sent after any scored throw except a wheel hit, which returned early.
          sendState("localisation", "true");// Localisation signal
        } else {
          lastHitLabel = "";
          currentFade = new FadeSprite(missMarkCenter, (int) currentThrow.posX - missMarkCenter.getWidth() / 2,
              (int) currentThrow.posY - missMarkCenter.getHeight() / 2);
          currentThrow.hidden = true;
          missMarks.add(currentFade);// Show the miss mark
          throwQueue.remove(currentThrow);
        }
      } else {
        currentThrow.advance(); // Move the object on
      }
    }
  }

  /*
   * This function is called when a shot hits the character
   */
  private void playHitSounds() {
    // Both blurps play, then one of four cries chosen with equal odds.
    playSound(soundBlurpShoot);
    playSound(soundBlurpThrow);
    int rand = randomRange(1, 4);
    if (rand == 1) {
      playSound(soundDeadShootBis);
    }
    if (rand == 2) {
      playSound(soundHurtShoot);
    }
    if (rand == 3) {
      playSound(soundHurtShootBis);
    }
    if (rand == 4) {
      playSound(soundDeadShoot);
    }
  }

  /*
   * This function is called when a thrown object hits the character
   */
  private void playBlurpSounds() {
    // One blurp, then one of four throw cries chosen with equal odds.
    playSound(soundBlurpThrow);
    int rand = randomRange(1, 4);
    if (rand == 1) {
      playSound(soundHurtThrowBis);
    }
    if (rand == 2) {
      playSound(soundHurtThrow);
    }
    if (rand == 3) {
      playSound(soundDeadThrow);
    }
    if (rand == 4) {
      playSound(soundDeadThrowBis);
    }
  }

  /*
   * This function is called when you hit DYNAMITE
   * But it is also called when you run out of time in timer levels
   */
  private void triggerDynamite() {
    // Reached from a dynamite hit and from drawFrame when the timer runs out. It clears the
    // message keys, starts the death countdown and stops the wheel so the end scene holds still.
    sendAllStates();
    deathSequence = true;
    wheelSpeed = 0;
    playSound(soundExplosion);
    int getRand = (int) (System.currentTimeMillis() % 2);
    if (getRand == 0) {
      playSound(soundDeadShoot);
    } else {
      playSound(soundDeadShootBis);
    }
  }

  /*
   * This function is responsible for the explosion when a shot hits the character
   */
  private void spawnExplosionShot() {
    // The blood burst starts at the shot's end point with the set particle count and size.
    explosionSpawn = new Explosion(particleCount, (int) currentShot.endX, (int) currentShot.endY, Color.argb(255, 150, 0, 0),
        particleSize, screenWidth, screenHeight);
    explosions.add(explosionSpawn);
  }

  /*
   * This function is responsible for the explosion when a thrown object hits the character
   */
  private void spawnExplosionThrow() {
    explosionSpawn = new Explosion(particleCount, (int) currentThrow.endX, (int) currentThrow.endY,
        Color.argb(255, 155, 0, 0), particleSize, screenWidth, screenHeight);
    explosions.add(explosionSpawn);
  }

  /*
   * This function handles firing (dispatch to the right weapon)
   */
  private void fireWeapon() {
    // Called once per playing frame while isFiring. Each weapon fires only when its cooldown has
    // passed since lastShotTime, with its own spread: the revolver waits 500 ms with ±3 px, the
    // fg42 25 ms, which at 20 ms frames fires on every second frame, 25 shots a second.
    if (shootMode) {
      if (revolverActive && System.currentTimeMillis() > lastShotTime + 500) {
        /*
         * Limitation of the rate of fire
         */
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX + randomRange(-3, 3),
            (int) touchY + randomRange(-3, 3), null, screenWidth, screenHeight, 7);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;// Decrease the ammo amount
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        // A flash starts only when none is playing, so rapid fire does not restart one
        // mid-animation.
        if (muzzleFrame == 100) {
          if (isFiring) {
            /*
             * Every bullet shot, put the muzzle fire frame to 0
             */
            muzzleFrame = 0;
          }
        }
      }
      if (p38Active && System.currentTimeMillis() > lastShotTime + 350) {
        currentShot =
            new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY, null, screenWidth, screenHeight, 5);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (coltActive && System.currentTimeMillis() > lastShotTime + 300) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX + randomRange(-2, 2),
            (int) touchY + randomRange(-2, 2), null, screenWidth, screenHeight, 5);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (lugerActive && System.currentTimeMillis() > lastShotTime + 50) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY + randomRange(-2, 2), null,
            screenWidth, screenHeight, 3);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (ib38Active && System.currentTimeMillis() > lastShotTime + 120) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX + randomRange(-1, 1),
            (int) touchY + randomRange(-1, 1), null, screenWidth, screenHeight, 5);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (mp40Active && System.currentTimeMillis() > lastShotTime + 100) {
        currentShot =
            new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY, null, screenWidth, screenHeight, 4);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (thomActive && System.currentTimeMillis() > lastShotTime + 80) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX + randomRange(-1, 1),
            (int) touchY + randomRange(-1, 1), null, screenWidth, screenHeight, 4);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (mp44Active && System.currentTimeMillis() > lastShotTime + 50) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY + randomRange(-1, 1), null,
            screenWidth, screenHeight, 3);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (ppshActive && System.currentTimeMillis() > lastShotTime + 50) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX + randomRange(-1, 1),
            (int) touchY + randomRange(-1, 1), null, screenWidth, screenHeight, 3);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(25);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (ak47Active && System.currentTimeMillis() > lastShotTime + 50) {
        currentShot = new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY, null, screenWidth, screenHeight,
            3);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(30);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
      if (fg42Active && System.currentTimeMillis() > lastShotTime + 25) {
        currentShot =
            new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY, null, screenWidth, screenHeight, 2);
        shotQueue.add(currentShot);
        playSound(fireSoundKey);
        ammo--;
        if (vibrationEnabled) {
          vibrator.vibrate(30);
        }
        lastShotTime = System.currentTimeMillis();
        if (muzzleFrame == 100) {
          if (isFiring) {
            muzzleFrame = 0;
          }
        }
      }
    }
  }

  /*
   * Clear and empty all the sprite lists
   */
  private void clearLists() {
    // Needs the lists created on run's first pass.
    missMarks.clear();
    hitMarks.clear();
    wheelShots.clear();
    wheelThrows.clear();
    shotQueue.clear();
    throwQueue.clear();
    explosions.clear();
    spinWheels.clear();
  }

  /*
   * Remove all finished sprites from the lists
   */
  private void pruneLists() {
    // Projectiles are removed when hidden, other sprites when finished or done.
    if (!hitMarks.isEmpty()) {
      for (int i = 0; i < hitMarks.size(); i++) {
        if (hitMarks.get(i) != null && (currentSpin = (SpinningBitmap) hitMarks.get(i)).finished) {
          hitMarks.remove(i);
        }
      }
    }
    if (!missMarks.isEmpty()) {
      for (int i = 0; i < missMarks.size(); i++) {
        if (missMarks.get(i) != null && (currentFade = (FadeSprite) missMarks.get(i)).finished) {
          missMarks.remove(i);
        }
      }
    }
    if (!shotQueue.isEmpty()) {
      for (int i = 0; i < shotQueue.size(); i++) {
        if (shotQueue.get(i) != null && (currentShot = (Projectile) shotQueue.get(i)).hidden) {
          shotQueue.remove(i);
        }
      }
    }
    if (!throwQueue.isEmpty()) {
      for (int i = 0; i < throwQueue.size(); i++) {
        if (throwQueue.get(i) != null && (currentThrow = (Projectile) throwQueue.get(i)).hidden) {
          throwQueue.remove(i);
        }
      }
    }
    if (!explosions.isEmpty()) {
      for (int i = 0; i < explosions.size(); i++) {
        if (explosions.get(i) != null && (currentExplosion = (Explosion) explosions.get(i)).isDone()) {
          explosions.remove(i);
        }
      }
    }
    if (!wheelShots.isEmpty()) {
      for (int i = 0; i < wheelShots.size(); i++) {
        if (wheelShots.get(i) != null && (currentSpinFade = (SpinFadeBitmap) wheelShots.get(i)).finished) {
          wheelShots.remove(i);
        }
      }
    }
    if (!wheelThrows.isEmpty()) {
      for (int i = 0; i < wheelThrows.size(); i++) {
        if (wheelThrows.get(i) != null && (currentSpinFade = (SpinFadeBitmap) wheelThrows.get(i)).finished) {
          wheelThrows.remove(i);
        }
      }
    }
  }

  /*
   * This stops the background music
   */
  public final void stopMusic() {
    // Stops only when music is on and the player is currently playing.
    if (musicEnabled && bgMusic != null && bgMusic.isPlaying()) {
      bgMusic.stop();
    }
  }

  public final void setLevelNumber(int levelNumber) {
    this.levelNumber = levelNumber;
  }

  /*
   * This sets up the screen size and the chosen character, backdrop and wheel
   */
  public final void setScreen(int width, int height, int characterId, int backdropId, int wheelBackdropId) {
    // Must run before the thread's first pass and before any decode, since run and decodeScaled
    // read these sizes.
    screenWidth = width;
    screenHeight = height;
    screenArea = width * height;
    this.characterId = characterId;
    this.backdropId = backdropId;
    this.wheelBackdropId = wheelBackdropId;
  }

  /*
   * This loads the active weapon and sets up a new round
   */
  public final void startRound(Resources resources) {
    // Sets ammo and fire sound from the weapon flags, cuts the gun or throw bitmaps, then either
    // rolls a new round or replays the stored one. It needs run's first pass to be done, as it
    // uses its lists, bitmaps and targetSprite.
    clearLists();
    if (bananaActive) {
      // Ammo and fire sound per weapon; a later true flag overrides an earlier one.
      ammo = 20;
      fireSoundKey = soundThrowing;
    }
    if (screwerActive) {
      ammo = 12;
      fireSoundKey = soundThrowLight;
    }
    if (knifeActive) {
      ammo = 14;
      fireSoundKey = soundKnife;
    }
    if (butcherActive) {
      ammo = 16;
      fireSoundKey = soundButcher;
    }
    if (axesActive) {
      ammo = 18;
      fireSoundKey = soundAxes;
    }
    if (shuriActive) {
      ammo = 20;
      fireSoundKey = soundShuri;
    }
    if (revolverActive) {
      ammo = 6;
      fireSoundKey = soundRevolver;
    }
    if (p38Active) {
      ammo = 9;
      fireSoundKey = soundColt;
    }
    if (coltActive) {
      ammo = 12;
      fireSoundKey = soundColt;
    }
    if (ib38Active) {
      ammo = 20;
      fireSoundKey = soundThom;
    }
    if (thomActive) {
      ammo = 24;
      fireSoundKey = soundThom;
    }
    if (mp40Active) {
      ammo = 26;
      fireSoundKey = soundMp40;
    }
    if (lugerActive) {
      ammo = 26;
      fireSoundKey = soundColt;
    }
    if (ppshActive) {
      ammo = 30;
      fireSoundKey = soundPpsh;
    }
    if (mp44Active) {
      ammo = 32;
      fireSoundKey = soundMp40;
    }
    if (ak47Active) {
      ammo = 34;
      fireSoundKey = soundAk47;
    }
    if (fg42Active) {
      ammo = 40;
      fireSoundKey = soundFg42;
    }
    /*
     * Muzzle flash frames
     */
    if (ak47Active || ppshActive || mp40Active || thomActive || coltActive || revolverActive || p38Active || ib38Active
        || mp44Active || fg42Active || lugerActive) {
      // Muzzle frames are cut from the sheet and scaled square by the width ratio: 100 px becomes
      // 150 on a 720-wide screen. fg42 then replaces them with its own three.
      muzzleFrames[0] = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 520, 36, 100, 100);
      muzzleFrames[0] = Bitmap.createScaledBitmap(muzzleFrames[0], screenWidth * 100 / 480, screenWidth * 100 / 480, true);
      muzzleFrames[1] = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 620, 36, 100, 100);
      muzzleFrames[1] = Bitmap.createScaledBitmap(muzzleFrames[1], screenWidth * 100 / 480, screenWidth * 100 / 480, true);
      muzzleFrames[2] = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 719, 36, 100, 100);
      muzzleFrames[2] = Bitmap.createScaledBitmap(muzzleFrames[2], screenWidth * 100 / 480, screenWidth * 100 / 480, true);
    }
    if (fg42Active) {
      muzzleFrames[0] = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 600, 900, 100, 100);
      muzzleFrames[0] = Bitmap.createScaledBitmap(muzzleFrames[0], screenWidth * 100 / 480, screenWidth * 100 / 480, true);
      muzzleFrames[1] = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 700, 900, 100, 100);
      muzzleFrames[1] = Bitmap.createScaledBitmap(muzzleFrames[1], screenWidth * 100 / 480, screenWidth * 100 / 480, true);
      muzzleFrames[2] = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 800, 900, 100, 100);
      muzzleFrames[2] = Bitmap.createScaledBitmap(muzzleFrames[2], screenWidth * 100 / 480, screenWidth * 100 / 480, true);
    }
    /*
     * Gun frames and the bullet icon
     */
    Bitmap bitmap = null;
    if (revolverActive) {
      bitmap = decodeScaled(resources, R.drawable.revolver);
      // Each gun strip is split into nine equal frames, one per hit zone; frame 4, the middle
      // zone, is the starting overlay.
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthA * screenWidth / 480, gunHeightA * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      // The ammo icon comes from the sheet at a size that depends on the weapon.
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 508, 35, 11, 37);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 37 / 800, true);
    }
    if (p38Active) {
      bitmap = decodeScaled(resources, R.drawable.p38);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthA * screenWidth / 480, gunHeightA * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 508, 35, 11, 37);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 37 / 800, true);
    }
    if (coltActive) {
      bitmap = decodeScaled(resources, R.drawable.colt);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthA * screenWidth / 480, gunHeightA * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 486, 35, 12, 34);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 12 / 480, screenHeight * 34 / 800, true);
    }
    if (ib38Active) {
      bitmap = decodeScaled(resources, R.drawable.ib38);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 498, 35, 11, 28);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 28 / 800, true);
    }
    if (thomActive) {
      bitmap = decodeScaled(resources, R.drawable.thom);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 498, 35, 11, 28);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 28 / 800, true);
    }
    if (mp40Active) {
      bitmap = decodeScaled(resources, R.drawable.mp40);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 498, 35, 11, 28);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 28 / 800, true);
    }
    if (lugerActive) {
      bitmap = decodeScaled(resources, R.drawable.luger);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthA * screenWidth / 480, gunHeightA * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 498, 35, 11, 28);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 28 / 800, true);
    }
    if (ppshActive) {
      bitmap = decodeScaled(resources, R.drawable.ppsh);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 498, 35, 11, 28);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 28 / 800, true);
    }
    if (mp44Active) {
      bitmap = decodeScaled(resources, R.drawable.mp44);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 474, 35, 11, 60);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 60 / 800, true);
    }
    if (ak47Active) {
      bitmap = decodeScaled(resources, R.drawable.ak47);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 474, 35, 11, 60);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 60 / 800, true);
    }
    if (fg42Active) {
      bitmap = decodeScaled(resources, R.drawable.fg42);
      for (int i = 0; i < 9; i++) {
        gunFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 9 * i, 0, bitmap.getWidth() / 9, bitmap.getHeight());
        gunFrames[i] = Bitmap.createScaledBitmap(gunFrames[i], gunWidthB * screenWidth / 480, gunHeightB * screenHeight / 800,
            true);
      }
      gunOverlay = gunFrames[4];
      shellBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 474, 35, 11, 60);
      shellBitmap = Bitmap.createScaledBitmap(shellBitmap, screenWidth * 11 / 480, screenHeight * 60 / 800, true);
    }
    /*
     * Throw frames, the ammo icon and the object stuck in the character
     */
    if (bananaActive) {
      bitmap = decodeScaled(resources, R.drawable.banana);
      // Each throwing weapon's strip has its own frame count (14, 12, 11, 10, 7 or 6), split into
      // equal widths and scaled to the throw frame size.
      throwFrames = new Bitmap[14];
      for (int i = 0; i < 14; i++) {
        throwFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 14 * i, 0, bitmap.getWidth() / 14,
            bitmap.getHeight());
        throwFrames[i] = Bitmap.createScaledBitmap(throwFrames[i], throwFrameW * screenWidth / 480,
            throwFrameH * screenHeight / 800, true);
      }
      throwAmmoIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 340, 50, 30, 68);
      throwAmmoIcon = Bitmap.createScaledBitmap(throwAmmoIcon, screenWidth * 30 / 480, screenHeight * 68 / 800, true);
      // weaponBitmap is the object left stuck in the character after a hit.
      weaponBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 284, 429, 142, 506);
      weaponBitmap = Bitmap.createScaledBitmap(weaponBitmap, throwFrameW * screenWidth / 480, throwFrameH * screenHeight / 800,
          true);
    }
    if (screwerActive) {
      bitmap = decodeScaled(resources, R.drawable.screwer);
      throwFrames = new Bitmap[12];
      for (int i = 0; i < 12; i++) {
        throwFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 12 * i, 0, bitmap.getWidth() / 12,
            bitmap.getHeight());
        throwFrames[i] = Bitmap.createScaledBitmap(throwFrames[i], throwFrameW * screenWidth / 480,
            throwFrameH * screenHeight / 800, true);
      }
      throwAmmoIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 417, 36, 17, 72);
      throwAmmoIcon = Bitmap.createScaledBitmap(throwAmmoIcon, screenWidth * 17 / 480, screenHeight * 72 / 800, true);
      weaponBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 710, 276, 142, 506);
      weaponBitmap = Bitmap.createScaledBitmap(weaponBitmap, throwFrameW * screenWidth / 480, throwFrameH * screenHeight / 800,
          true);
    }
    if (knifeActive) {
      bitmap = decodeScaled(resources, R.drawable.knife);
      throwFrames = new Bitmap[11];
      for (int i = 0; i < 11; i++) {
        throwFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 11 * i, 0, bitmap.getWidth() / 11,
            bitmap.getHeight());
        throwFrames[i] = Bitmap.createScaledBitmap(throwFrames[i], throwFrameW * screenWidth / 480,
            throwFrameH * screenHeight / 800, true);
      }
      throwAmmoIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 393, 36, 25, 72);
      throwAmmoIcon = Bitmap.createScaledBitmap(throwAmmoIcon, screenWidth * 25 / 480, screenHeight * 72 / 800, true);
      weaponBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 568, 276, 142, 506);
      weaponBitmap = Bitmap.createScaledBitmap(weaponBitmap, throwFrameW * screenWidth / 480, throwFrameH * screenHeight / 800,
          true);
    }
    if (butcherActive) {
      bitmap = decodeScaled(resources, R.drawable.butcher);
      throwFrames = new Bitmap[10];
      for (int i = 0; i < 10; i++) {
        throwFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 10 * i, 0, bitmap.getWidth() / 10,
            bitmap.getHeight());
        throwFrames[i] = Bitmap.createScaledBitmap(throwFrames[i], throwFrameW * screenWidth / 480,
            throwFrameH * screenHeight / 800, true);
      }
      throwAmmoIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 369, 36, 25, 72);
      throwAmmoIcon = Bitmap.createScaledBitmap(throwAmmoIcon, screenWidth * 25 / 480, screenHeight * 72 / 800, true);
      weaponBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 426, 276, 142, 506);
      weaponBitmap = Bitmap.createScaledBitmap(weaponBitmap, throwFrameW * screenWidth / 480, throwFrameH * screenHeight / 800,
          true);
    }
    if (axesActive) {
      bitmap = decodeScaled(resources, R.drawable.axes);
      throwFrames = new Bitmap[7];
      for (int i = 0; i < 7; i++) {
        throwFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 7 * i, 0, bitmap.getWidth() / 7,
            bitmap.getHeight());
        throwFrames[i] = Bitmap.createScaledBitmap(throwFrames[i], throwFrameW * screenWidth / 480,
            throwFrameH * screenHeight / 800, true);
      }
      throwAmmoIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 299, 50, 40, 72);
      throwAmmoIcon = Bitmap.createScaledBitmap(throwAmmoIcon, screenWidth * 40 / 480, screenHeight * 72 / 800, true);
      weaponBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 0, 428, 142, 506);
      weaponBitmap = Bitmap.createScaledBitmap(weaponBitmap, throwFrameW * screenWidth / 480, throwFrameH * screenHeight / 800,
          true);
    }
    if (shuriActive) {
      bitmap = decodeScaled(resources, R.drawable.shuri);
      throwFrames = new Bitmap[6];
      for (int i = 0; i < 6; i++) {
        throwFrames[i] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 6 * i, 0, bitmap.getWidth() / 6,
            bitmap.getHeight());
        throwFrames[i] = Bitmap.createScaledBitmap(throwFrames[i], throwFrameW * screenWidth / 480,
            throwFrameH * screenHeight / 800, true);
      }
      throwAmmoIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 434, 36, 40, 45);
      throwAmmoIcon = Bitmap.createScaledBitmap(throwAmmoIcon, screenWidth * 40 / 480, screenHeight * 45 / 800, true);
      weaponBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 142, 428, 142, 506);
      weaponBitmap = Bitmap.createScaledBitmap(weaponBitmap, throwFrameW * screenWidth / 480, throwFrameH * screenHeight / 800,
          true);
    }
    // The decoded strip is released once its frames have been cut and scaled.
    bitmap.recycle();
    // New round: resets money, timer and flash state, rolls the speed, popups and motion pattern
    // from levelNumber, and picks a random direction.
    if (needsLoad) {
      /*
       * New difficulty setup for the round
       */
      wheelState = new SpriteState(wheelBitmap, wheelSpeed, wheelX, wheelY, screenHeight, screenWidth);
      startCarry = carryOverValue;
      wheelBonus = 0;
      money = 0;
      timeBonus = 0;
      carryValue = startCarry;
      spareG = false;
      deathSequence = false;
      swingAccum = 0.0F;
      aimEnabled = false;
      needsLoad = false;
      targetSprite.rotation = 0.0F;
      timerStarted = false;
      flashOn = false;
      touchStartTime = 0L;
      secondsLeft = 0;
      spareLong = 0L;
      spareTicks = 0;
      // randomRange(1, 100) chooses the tier; at levels up to 10, 1-59 give speedBase / 4, 60-89
      // speedBase / 2 and 90-100 speedBase. Unscaled, speedBase / 4 is 0.1375 degrees per frame,
      // about 6.9 degrees a second at 50 fps.
      int speedRoll = randomRange(1, 100);
      if (levelNumber <= 10) {
        if (speedRoll < 60) {
          wheelSpeed = speedBase / 4.0F;
          wheelSpeedBase = speedBase / 4.0F;
        } else if (speedRoll >= 60 && speedRoll < 90) {
          wheelSpeed = speedBase / 2.0F;
          wheelSpeedBase = speedBase / 2.0F;
        } else {
          wheelSpeed = speedBase;
          wheelSpeedBase = speedBase;
        }
      }
      if (levelNumber > 10 && levelNumber <= 30) {
        if (speedRoll < 60) {
          wheelSpeed = speedBase;
          wheelSpeedBase = speedBase;
        } else {
          wheelSpeed = speedMid;
          wheelSpeedBase = speedMid;
        }
      }
      if (levelNumber > 30 && levelNumber <= 50) {
        if (speedRoll < 60) {
          wheelSpeed = speedMid;
          wheelSpeedBase = speedMid;
        } else {
          wheelSpeed = (float) (speedMid * 1.5);
          wheelSpeedBase = (float) (speedMid * 1.5);
        }
      }
      if (levelNumber > 50 && levelNumber <= 70) {
        if (speedRoll < 40) {
          wheelSpeed = speedMid;
          wheelSpeedBase = speedMid;
        } else if (speedRoll >= 40 && speedRoll < 90) {
          wheelSpeed = (float) (speedMid * 1.5);
          wheelSpeedBase = (float) (speedMid * 1.5);
        } else {
          wheelSpeed = speedFast;
          wheelSpeedBase = speedFast;
        }
      }
      if (levelNumber > 70 && levelNumber <= 100) {
        if (speedRoll < 20) {
          wheelSpeed = speedMid;
          wheelSpeedBase = speedMid;
        } else if (speedRoll >= 20 && speedRoll < 50) {
          wheelSpeed = (float) (speedMid * 1.5);
          wheelSpeedBase = (float) (speedMid * 1.5);
        } else if (speedRoll >= 50 && speedRoll < 90) {
          wheelSpeed = speedFast;
          wheelSpeedBase = speedFast;
        } else {
          wheelSpeed = speedFaster;
          wheelSpeedBase = speedFaster;
        }
      }
      if (levelNumber > 100) {
        if (speedRoll < 20) {
          wheelSpeed = speedMid;
          wheelSpeedBase = speedMid;
        } else if (speedRoll >= 20 && speedRoll < 50) {
          wheelSpeed = (float) (speedMid * 1.5);
          wheelSpeedBase = (float) (speedMid * 1.5);
        } else if (speedRoll >= 50 && speedRoll < 75) {
          wheelSpeed = speedFast;
          wheelSpeedBase = speedFast;
        } else {
          wheelSpeed = speedFaster;
          wheelSpeedBase = speedFaster;
        }
      }
      // Saved here and again after the pattern roll, since the pattern branches may reset the
      // speed.
      wheelSpeedSaved = wheelSpeedBase;
      // Level bands map to difficulty modes; startSpecific also spawns the popups.
      if (levelNumber <= 10) {
        startSpecific("facile");
      } else if (levelNumber > 10 && levelNumber <= 20) {
        startSpecific("facile+");
      } else if (levelNumber > 20 && levelNumber <= 40) {
        startSpecific("moyen");
      } else if (levelNumber > 40 && levelNumber <= 50) {
        startSpecific("moyen+");
      } else if (levelNumber > 50 && levelNumber <= 70) {
        startSpecific("difficile");
      } else if (levelNumber > 70 && levelNumber <= 80) {
        startSpecific("difficile+");
      } else if (levelNumber > 80 && levelNumber <= 100) {
        startSpecific("complexe");
      } else if (levelNumber > 100) {
        startSpecific("eternel");
      }
      /*
       * Pick the wheel motion pattern
       */
      int patternRoll = randomRange(1, 100);
      // Levels up to 10 match no band here and keep patternKind as it is. Levels 11 to 20: rolls
      // 1-60 steady, 61-85 a swing of angleA or angleB by millisecond parity, 86-100 pattern 3 at
      // half the base speed.
      if (levelNumber > 10 && levelNumber <= 20) {
        if (patternRoll <= 60) {
          patternKind = 1;
        } else if (patternRoll > 60 && patternRoll <= 85) {
          patternKind = 2;
          if (System.currentTimeMillis() % 2L == 0L) {
            swingLimit = angleA;
          } else {
            swingLimit = angleB;
          }
        } else {
          patternKind = 3;
          wheelSpeed = speedBase / 2.0F;
          wheelSpeedBase = speedBase / 2.0F;
        }
      }
      if (levelNumber > 20 && levelNumber <= 60) {
        if (patternRoll <= 33) {
          patternKind = 1;
        } else if (patternRoll > 33 && patternRoll <= 66) {
          patternKind = 2;
          int pick = randomRange(1, 5);
          if (pick == 1) {
            swingLimit = angleA;
          }
          if (pick == 2) {
            swingLimit = angleB;
          }
          if (pick == 3) {
            swingLimit = angleC;
          }
          if (pick == 4) {
            swingLimit = angleD;
          }
          if (pick == 5) {
            swingLimit = angleE;
          }
        } else if (patternRoll > 66) {
          int pick = randomRange(1, 3);
          if (pick == 1) {
            patternKind = 3;
          }
          if (pick == 2) {
            patternKind = 4;
          }
          if (pick == 3) {
            swingLimit = 5.0F;
          }
          wheelSpeed = speedBase / 2.0F;
          wheelSpeedBase = speedBase / 2.0F;
        }
      }
      if (levelNumber > 60 && levelNumber <= 80) {
        if (patternRoll <= 33) {
          patternKind = 1;
        } else if (patternRoll > 33 && patternRoll <= 66) {
          patternKind = 2;
          int pick = randomRange(1, 5);
          if (pick == 1) {
            swingLimit = angleA;
          }
          if (pick == 2) {
            swingLimit = angleB;
          }
          if (pick == 3) {
            swingLimit = angleC;
          }
          if (pick == 4) {
            swingLimit = angleD;
          }
          if (pick == 5) {
            swingLimit = angleE;
          }
        } else if (patternRoll > 66) {
          int pick = randomRange(1, 3);
          if (pick == 1) {
            patternKind = 3;
          }
          if (pick == 2) {
            patternKind = 4;
          }
          if (pick == 3) {
            swingLimit = 5.0F;
          }
          // Pick 2 ends as pattern 6, since this later check overwrites the 4 set just above.
          if (pick == 2) {
            patternKind = 6;
          }
          wheelSpeed = speedBase;
          wheelSpeedBase = speedBase;
        }
      }
      // Above level 80: rolls 1-20 steady, 21-50 a swing with one of five angles, 51-75 pattern 3,
      // 4 or 6 at base speed, and 76-100 the three-stage pattern 7.
      if (levelNumber > 80) {
        if (patternRoll <= 20) {
          patternKind = 1;
        } else if (patternRoll > 20 && patternRoll <= 50) {
          patternKind = 2;
          int pick = randomRange(1, 5);
          if (pick == 1) {
            swingLimit = angleA;
          }
          if (pick == 2) {
            swingLimit = angleB;
          }
          if (pick == 3) {
            swingLimit = angleC;
          }
          if (pick == 4) {
            swingLimit = angleD;
          }
          if (pick == 5) {
            swingLimit = angleE;
          }
        } else if (patternRoll > 50 && patternRoll <= 75) {
          int pick = randomRange(1, 3);
          if (pick == 1) {
            patternKind = 3;
          }
          if (pick == 2) {
            patternKind = 4;
          }
          if (pick == 3) {
            patternKind = 6;
          }
          wheelSpeed = speedBase;
          wheelSpeedBase = speedBase;
        } else {
          patternKind = 7;
          wheelSpeed = speedBase;
          wheelSpeedBase = speedBase;
        }
      }
      wheelSpeedSaved = wheelSpeedBase;
      directionRight = true;
      // An even millisecond count reverses the direction; directionRight records it for replays.
      if (System.currentTimeMillis() % 2L == 0L) {
        wheelSpeed = -wheelSpeed;
        directionRight = false;
      }
      lastHitX = -100.0F;
      lastHitY = -100.0F;
      // The time limit follows the level, which drawFrame may have just increased.
      updateTimeLimit();
    } else {
      /*
       * Replay the same round setup
       */
      wheelState = new SpriteState(wheelBitmap, wheelSpeed, wheelX, wheelY, screenHeight, screenWidth);
      // Replay: the same popups, starting speed and direction as the last new round; the motion
      // pattern and swing limit are left as they were.
      startCarry = carryOverValue;
      money = 0;
      wheelBonus = 0;
      timeBonus = 0;
      carryValue = startCarry;
      spareG = false;
      deathSequence = false;
      swingAccum = 0.0F;
      aimEnabled = false;
      timerStarted = false;
      touchStartTime = 0L;
      secondsLeft = 0;
      spareLong = 0L;
      spareTicks = 0;
      wheelSpeed = wheelSpeedSaved;
      spawnPattern(difficultyValue, difficultyKind);
      if (!directionRight) {
        wheelSpeed = -wheelSpeed;
      }
      targetSprite.rotation = 0.0F;
      lastHitX = -100.0F;
      lastHitY = -100.0F;
      flashOn = false;
      updateTimeLimit();
    }
  }

  /*
   * This prepares the thread for a new round in pre game state
   */
  public final void prepareRound(Boolean needsLoad) {
    // Sets up the pre-game state; run sends STATE_PRE_GAMING once because statePending is true,
    // and the next startRound rolls a new round when needsLoad is true and replays the last one
    // otherwise.
    this.needsLoad = needsLoad;
    startCarry = carryOverValue;
    statePending = true;
    menuShown = false;
    timerStarted = false;
    remainingSecs = 0L;
    spareTicks = 0;
    wheelsDone = false;
    state = statePreGame;
  }

  /*
   * This sets sound, music, vibration and the fourth option
   */
  public final void setOptions(boolean[] options) {
    // Expects at least four entries in the order sound, music, vibration, fourth option.
    if (options[0]) {
      soundEnabled = true;
    } else {
      soundEnabled = false;
    }
    if (options[1]) {
      musicEnabled = true;
    } else {
      musicEnabled = false;
    }
    if (options[2]) {
      vibrationEnabled = true;
    } else {
      vibrationEnabled = false;
    }
    if (options[3]) {
      optionFour = true;
    } else {
      optionFour = false;
    }
  }

  /*
   * This handles the touches while playing, including the snapshot button
   */
  public final boolean onTouch(MotionEvent event) {
    // Only the playing state reacts. The first touch starts the countdown, a touch on the bottom
    // icon takes a snapshot, and other touches aim and arm firing or throwing.
    synchronized (event) {
      switch (state) {
        case statePlaying:
          touchX = event.getX();
          touchY = event.getY();
          // The countdown therefore starts at the player's first touch, not when the round begins.
          if (!timerStarted) {
            timerStarted = true;
            touchStartTime = System.currentTimeMillis();
          }
          // The icon's bounds are rebuilt for each touch in the lower third, so they follow its
          // current size.
          if (touchY > screenHeight - screenHeight / 3 && (touchRect = new Rect(screenWidth / 2 - bottomIcon.getWidth() / 2,
              screenHeight - bottomIcon.getHeight(), screenWidth / 2 - bottomIcon.getWidth() / 2 + bottomIcon.getWidth(),
              screenHeight - bottomIcon.getHeight() + bottomIcon.getHeight())).contains((int) event.getX(),
                  (int) event.getY())) {
            /*
             * Take a snapshot of the current frame and save it in the pictures folder
             */
            snapping = true;
            // The frame is redrawn into an off-screen bitmap under the holder lock so it cannot
            // interleave with the loop's drawing; the bottom bar goes over the top, the result is
            // scaled to three quarters and written as PNG to a fixed file in the public pictures
            // folder, replacing the previous snapshot.
            snapshotBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            Canvas snapshotCanvas = new Canvas(snapshotBitmap);
            synchronized (holder) {
              drawFrame(snapshotCanvas);
            }
            snapshotCanvas.drawBitmap(bottomBar, 0.0F, 0.0F, new Paint());
            snapshotBitmap = Bitmap.createScaledBitmap(snapshotBitmap, screenWidth * 3 / 4, screenHeight * 3 / 4, true);
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ExampleStudio");
            folder.mkdirs();
            File file = new File(folder, "KillYourBestFriend_snapshot.png");
            if (file.exists()) {
              file.delete();
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
              // PNG is lossless, so the quality value 90 has no effect.
              snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
              stream.flush();
              Toast.makeText(context, "Snapshot taken, go to Share.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
              e.printStackTrace();
            }
            snapshotBitmap.recycle();
            snapshotBitmap = null;
            if (soundEnabled) {
              playSound(soundCamera);
            }
            snapping = false;
          }
          // Firing needs aimEnabled, set by startPlaying, and ammo left; touches that fail this
          // still move the aim point.
          if (aimEnabled && ammo > 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              // Touches in the bottom tenth (below y 720 on an 800-high screen) do not fire.
              if (touchY <= screenHeight * 9 / 10) {
                isFiring = true;
                recoilActive = true;
                // Only ACTION_DOWN arms a throw, and run clears touchHeld after each throw, so one
                // press throws once.
                if (!touchHeld) {
                  touchHeld = true;
                }
              }
              break;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
              if (touchY <= screenHeight * 9 / 10) {
                isFiring = true;
                recoilActive = true;
              }
              break;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
              touchHeld = false;
            }
          }
          break;
        default:
          break;
      }
    }
    // The event is consumed in every case.
    return true;
  }

  /*
   * This clears all the states of the holding thread
   */
  public final String sendAllStates() {
    // Puts null under each of eight keys, clearing them in messageData and sending eight messages;
    // returns the last drawn timer text.
    sendState("hurt", null);
    sendState("killed", null);
    sendState("saved", null);
    sendState("missed", null);
    sendState("ready", null);
    sendState("exploded", null);
    sendState("STATE", null);
    sendState("localisation", null);
    return scoreText;
  }

  public final void setCarryOverValue(int carryOverValue) {
    this.carryOverValue = carryOverValue;
  }

  public final int getLevelNumber() {
    return levelNumber;
  }

  public final int getCarryOverValue() {
    return carryOverValue;
  }

  public final void enterPreGame() {
    // Taken under the holder lock so the state does not change in the middle of a frame.
    synchronized (holder) {
      lastNanos = System.nanoTime() - 5000L;
      state = statePreGame;
    }
  }

  /*
   * This starts the playing state and picks a random music
   */
  public final void startPlaying() {
    // Switches to playing, releases any old track and creates one of sixteen at random at 0.69
    // volume; run starts it on the next playing frame since musicStarted is reset. Clearing STATE
    // and enabling aim come last.
    state = statePlaying;
    statePending = true;
    if (musicEnabled) {
      if (bgMusic != null) {
        bgMusic.release();
      }
      try {
        switch (randomRange(1, 16)) {
          case 1:
            bgMusic = MediaPlayer.create(context, R.raw.one);
            break;
          case 2:
            bgMusic = MediaPlayer.create(context, R.raw.two);
            break;
          case 3:
            bgMusic = MediaPlayer.create(context, R.raw.three);
            break;
          case 4:
            bgMusic = MediaPlayer.create(context, R.raw.four);
            break;
          case 5:
            bgMusic = MediaPlayer.create(context, R.raw.five);
            break;
          case 6:
            bgMusic = MediaPlayer.create(context, R.raw.six);
            break;
          case 7:
            bgMusic = MediaPlayer.create(context, R.raw.seven);
            break;
          case 8:
            bgMusic = MediaPlayer.create(context, R.raw.eight);
            break;
          case 9:
            bgMusic = MediaPlayer.create(context, R.raw.nine);
            break;
          case 10:
            bgMusic = MediaPlayer.create(context, R.raw.ten);
            break;
          case 11:
            bgMusic = MediaPlayer.create(context, R.raw.eleven);
            break;
          case 12:
            bgMusic = MediaPlayer.create(context, R.raw.twelve);
            break;
          case 13:
            bgMusic = MediaPlayer.create(context, R.raw.thirteen);
            break;
          case 14:
            bgMusic = MediaPlayer.create(context, R.raw.fourteen);
            break;
          case 15:
            bgMusic = MediaPlayer.create(context, R.raw.fifteen);
            break;
          case 16:
            bgMusic = MediaPlayer.create(context, R.raw.sixteen);
            break;
          default:
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      bgMusic.setVolume(0.69F, 0.69F);
    }
    musicStarted = false;
    sendState("STATE", null);
    aimEnabled = true;
  }

  /*
   * Main pause used for pause mechanism
   */
  public final void pauseGame() {
    // The loop sees this at the top of its next iteration and waits on pauseLock.
    synchronized (pauseLock) {
      suspended = true;
    }
  }

  /*
   * Resume the game after pause
   */
  public final void resumeGame() {
    // notifyAll wakes the loop waiting in run.
    synchronized (pauseLock) {
      suspended = false;
      pauseLock.notifyAll();
    }
  }

  /*
   * This lets the main loop run
   */
  public final void startRunning() {
    // Must be called before start(); otherwise run can find running false and return at once.
    running = true;
  }

  /*
   * This stops the main loop and waits until the thread has ended
   */
  public final void waitForExit() {
    // Clears running and joins the thread, retrying after an interrupt; the loop ends after its
    // current iteration.
    boolean retry = true;
    while (retry) {
      try {
        running = false;
        join();
        retry = false;
      } catch (InterruptedException e) {}
    }
  }

  public final void recycleLevelBitmaps() {
    // Clears every sprite list and frees the weapon bitmaps of the active mode; gun bitmaps are
    // also set to null, while throw bitmaps are only recycled.
    clearLists();// Clear and empty all the lists with targets to be processed
    /*
     * Recycling the gun overlay + related
     */
    if (shootMode) {
      if (gunFrames != null) {
        for (int i = 0; i < gunFrames.length; i++) {
          if (gunFrames[i] != null) {
            gunFrames[i].recycle();
            gunFrames[i] = null;
          }
        }
      }
      if (gunOverlay != null) {
        gunOverlay.recycle();
        gunOverlay = null;
      }
      if (shellBitmap != null) {
        shellBitmap.recycle();
        shellBitmap = null;
      }
    }
    /*
     * Recycling the throw frames + objects
     */
    if (throwMode) {
      if (throwFrames != null) {
        for (int i = 0; i < throwFrames.length; i++) {
          if (throwFrames[i] != null) {
            throwFrames[i].recycle();
          }
        }
      }
      if (throwAmmoIcon != null) {
        throwAmmoIcon.recycle();
      }
      if (weaponBitmap != null) {
        weaponBitmap.recycle();
      }
    }
  }

  /*
   * This function hides all the weapons
   */
  public final void resetWeapons() {
    // Clears both modes and every weapon flag, leaving no weapon active.
    throwMode = false;
    shootMode = false;
    coltActive = false;
    ak47Active = false;
    ppshActive = false;
    mp40Active = false;
    thomActive = false;
    revolverActive = false;
    screwerActive = false;
    bananaActive = false;
    knifeActive = false;
    butcherActive = false;
    axesActive = false;
    shuriActive = false;
    ib38Active = false;
    p38Active = false;
    mp44Active = false;
    fg42Active = false;
    lugerActive = false;
  }

  public final void recycleAll() {
    // Frees the session bitmaps loaded on run's first pass, then the weapon ones; an exception is
    // printed and skips the remaining frees.
    try {
      if (hitMarkA != null) {
        hitMarkA.recycle();
        hitMarkA = null;
      }
      if (hitMarkB != null) {
        hitMarkB.recycle();
        hitMarkB = null;
      }
      if (missMarkCenter != null) {
        missMarkCenter.recycle();
        missMarkCenter = null;
      }
      if (missMarkRight != null) {
        missMarkRight.recycle();
        missMarkRight = null;
      }
      if (missMarkLeft != null) {
        missMarkLeft.recycle();
        missMarkLeft = null;
      }
      if (wheelIcon != null) {
        wheelIcon.recycle();
        wheelIcon = null;
      }
      if (wheelIconAlt != null) {
        wheelIconAlt.recycle();
        wheelIconAlt = null;
      }
      if (scratchIcon != null) {
        scratchIcon.recycle();
        scratchIcon = null;
      }
      if (iconSmall != null) {
        iconSmall.recycle();
        iconSmall = null;
      }
      if (iconMedium != null) {
        iconMedium.recycle();
        iconMedium = null;
      }
      if (iconLarge != null) {
        iconLarge.recycle();
        iconLarge = null;
      }
      if (iconBig != null) {
        iconBig.recycle();
        iconBig = null;
      }
      if (weaponBitmap != null) {
        weaponBitmap.recycle();
        weaponBitmap = null;
      }
      if (wheelBitmap != null) {
        wheelBitmap.recycle();
        wheelBitmap = null;
      }
      if (backdrop != null) {
        backdrop.recycle();
        backdrop = null;
      }
      if (characterBitmap != null) {
        characterBitmap.recycle();
        characterBitmap = null;
      }
      if (characterMask != null) {
        characterMask.recycle();
        characterMask = null;
      }
      if (overlayBitmap != null) {
        overlayBitmap.recycle();
        overlayBitmap = null;
      }
      if (popupMedium != null) {
        popupMedium.recycle();
        popupMedium = null;
      }
      if (popupTiny != null) {
        popupTiny.recycle();
        popupTiny = null;
      }
      if (popupSmall != null) {
        popupSmall.recycle();
        popupSmall = null;
      }
      if (bottomIcon != null) {
        bottomIcon.recycle();
        bottomIcon = null;
      }
      if (bannerBitmap != null) {
        bannerBitmap.recycle();
        bannerBitmap = null;
      }
      recycleLevelBitmaps();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*
   * This is the main game loop
   */
  @Override
  public final void run() {
    // Clears the fps ring, then loops: waits while paused, locks the canvas, and under the holder
    // lock loads resources once, reports state, updates wheel motion, firing and the projectile
    // queues when playing, draws the frame, sleeps out the frame budget and updates the fps.
    fpsHistory = new double[fpsSamples];
    for (int i = 0; i < fpsSamples; i++) {
      fpsHistory[i] = 0.0;
    }
    /*
     * MAIN DRAW LOOP
     */
    while (running) {
      // While the surface is away (pauseGame) the loop waits here until resumeGame wakes it.
      synchronized (pauseLock) {
        while (suspended) {
          try {
            pauseLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }
      canvas = null;
      try {
        // lockCanvas returns null when the surface is not ready; the finally block posts only a
        // canvas that was locked.
        canvas = holder.lockCanvas();
        synchronized (holder) {
          long startTime = System.currentTimeMillis();
          if (needsInit) {
            touchX = 0.0F;
            touchY = 0.0F;
            Resources resources = context.getResources();
            /*
             * This will only run once per session
             */
            if (firstInit) {
              // Backdrop for ids 1 to 4, then stretched to exactly the screen size.
              if (backdropId == 1) {
                backdrop = decodeSized(context.getResources(), R.drawable.level1beach, screenWidth, screenHeight);
              }
              if (backdropId == 2) {
                backdrop = decodeSized(context.getResources(), R.drawable.level1jail, screenWidth, screenHeight);
              }
              if (backdropId == 3) {
                backdrop = decodeSized(context.getResources(), R.drawable.level1under, screenWidth, screenHeight);
              }
              if (backdropId == 4) {
                backdrop = decodeSized(context.getResources(), R.drawable.level1baroque, screenWidth, screenHeight);
              }
              backdrop = Bitmap.createScaledBitmap(backdrop, screenWidth, screenHeight, true);
              // Touch zones that pick the gun frame
              hitZones[0] = new Rect(0, 0, 0 + screenWidth / 3, 0 + screenHeight * 170 / 800);
              // hitZones is a 3x3 grid: at 480x800 the columns are 0-160, 160-320 and 320-480 and
              // the rows 0-170, 170-460 and 460-800, so each zone selects the matching gun frame.
              hitZones[1] = new Rect(screenWidth / 3, 0, screenWidth / 3 + screenWidth / 3, 0 + screenHeight * 170 / 800);
              hitZones[2] = new Rect(screenWidth * 2 / 3, 0, screenWidth * 2 / 3 + screenWidth / 3, 0 + screenHeight * 170 / 800);
              hitZones[3] = new Rect(0, screenHeight * 170 / 800, 0 + screenWidth / 3,
                  screenHeight * 170 / 800 + screenHeight * 290 / 800);
              hitZones[4] = new Rect(screenWidth / 3, screenHeight * 170 / 800, screenWidth / 3 + screenWidth / 3,
                  screenHeight * 170 / 800 + screenHeight * 290 / 800);
              hitZones[5] = new Rect(screenWidth * 2 / 3, screenHeight * 170 / 800, screenWidth * 2 / 3 + screenWidth / 3,
                  screenHeight * 170 / 800 + screenHeight * 290 / 800);
              hitZones[6] = new Rect(0, screenHeight * 460 / 800, 0 + screenWidth / 3,
                  screenHeight * 460 / 800 + screenHeight * 340 / 800);
              hitZones[7] = new Rect(screenWidth / 3, screenHeight * 460 / 800, screenWidth / 3 + screenWidth / 3,
                  screenHeight * 460 / 800 + screenHeight * 340 / 800);
              hitZones[8] = new Rect(screenWidth * 2 / 3, screenHeight * 460 / 800, screenWidth / 3 + screenWidth * 2 / 3,
                  screenHeight * 460 / 800 + screenHeight * 340 / 800);
              /*
               * Marks and icons cut from the sprite sheet
               */
              hitMarkA = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 0, 0, 28, 26);
              // Marks and icons are fixed rectangles cut from the shared sheet and scaled by the
              // 480x800 ratios; most icons scale by height alone so they stay square.
              hitMarkA = Bitmap.createScaledBitmap(hitMarkA, 28 * screenWidth / 480, 26 * screenHeight / 800, true);
              hitMarkB = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 28, 0, 28, 26);
              hitMarkB = Bitmap.createScaledBitmap(hitMarkB, 28 * screenWidth / 480, 26 * screenHeight / 800, true);
              missMarkCenter = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 56, 0, 28, 26);
              missMarkCenter =
                  Bitmap.createScaledBitmap(missMarkCenter, 28 * screenWidth / 480, 26 * screenHeight / 800, true);
              missMarkRight = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 83, 0, 16, 10);
              missMarkRight = Bitmap.createScaledBitmap(missMarkRight, 28 * screenWidth / 480, 26 * screenHeight / 800, true);
              missMarkLeft = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 99, 0, 16, 10);
              missMarkLeft = Bitmap.createScaledBitmap(missMarkLeft, 16 * screenWidth / 480, 10 * screenHeight / 800, true);
              wheelIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 115, 0, 18, 18);
              wheelIcon = Bitmap.createScaledBitmap(wheelIcon, 18 * screenHeight / 800, 18 * screenHeight / 800, true);
              wheelIconAlt = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 125, 18, 18, 18);
              wheelIconAlt = Bitmap.createScaledBitmap(wheelIconAlt, 18 * screenHeight / 800, 18 * screenHeight / 800, true);
              scratchIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 133, 0, 10, 10);
              scratchIcon = Bitmap.createScaledBitmap(scratchIcon, 20 * screenHeight / 800, 20 * screenHeight / 800, true);
              iconSmall = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 143, 0, 30, 30);
              iconSmall = Bitmap.createScaledBitmap(iconSmall, 30 * screenHeight / 800, 30 * screenHeight / 800, true);
              iconMedium = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 173, 0, 30, 30);
              iconMedium = Bitmap.createScaledBitmap(iconMedium, 48 * screenHeight / 800, 48 * screenHeight / 800, true);
              iconLarge = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 203, 0, 48, 48);
              iconLarge = Bitmap.createScaledBitmap(iconLarge, 48 * screenHeight / 800, 48 * screenHeight / 800, true);
              iconBig = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 251, 0, 48, 48);
              iconBig = Bitmap.createScaledBitmap(iconBig, 48 * screenHeight / 800, 48 * screenHeight / 800, true);
              if (wheelBackdropId == 1) {
                // Decoded near 500/480 of the width, then scaled to 550/480: 550 px on a 480
                // screen, so wheelX is 240 - 275 = -35 and wheelY 333 - 275 = 58, and the wheel
                // spills past both sides.
                wheelBitmap = decodeSized(resources, R.drawable.wheelbeach, 500 * screenWidth / 480, 500 * screenWidth / 480);
              }
              if (wheelBackdropId == 2) {
                wheelBitmap = decodeSized(resources, R.drawable.wheeljail, 500 * screenWidth / 480, 500 * screenWidth / 480);
              }
              if (wheelBackdropId == 3) {
                wheelBitmap = decodeSized(resources, R.drawable.wheelunder, 500 * screenWidth / 480, 500 * screenWidth / 480);
              }
              if (wheelBackdropId == 4) {
                wheelBitmap = decodeSized(resources, R.drawable.wheelbaroque, 500 * screenWidth / 480, 500 * screenWidth / 480);
              }
              wheelBitmap = Bitmap.createScaledBitmap(wheelBitmap, 550 * screenWidth / 480, 550 * screenWidth / 480, true);
              wheelX = screenWidth / 2 - wheelBitmap.getWidth() / 2;
              wheelY = (int) (screenHeight / 2.4) - wheelBitmap.getWidth() / 2;
              popupLarge = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 0, 26, 125, 125);
              popupLarge = Bitmap.createScaledBitmap(popupLarge, 125 * screenWidth / 480, 125 * screenWidth / 480, true);
              popupMedium = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 125, 48, 100, 100);
              popupMedium = Bitmap.createScaledBitmap(popupMedium, 100 * screenWidth / 480, 100 * screenWidth / 480, true);
              popupSmall = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 225, 48, 75, 75);
              popupSmall = Bitmap.createScaledBitmap(popupSmall, 75 * screenWidth / 480, 75 * screenWidth / 480, true);
              popupTiny = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 300, 0, 50, 50);
              popupTiny = Bitmap.createScaledBitmap(popupTiny, 50 * screenWidth / 480, 50 * screenWidth / 480, true);
              bottomIcon = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 625, 150, 125, 125);
              bottomIcon = Bitmap.createScaledBitmap(bottomIcon, 125 * screenWidth / 480, 125 * screenWidth / 480, true);
              bannerBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 0, 150, 625, 125);
              bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 625 * screenWidth / 480, 125 * screenHeight / 800, true);
              bottomBar = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 419, 781, 480, 70);
              bottomBar = Bitmap.createScaledBitmap(bottomBar, 480 * screenWidth / 480, 70 * screenHeight / 800, true);
              panelBitmap = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 0, 276, 407, 153);
              panelBitmap = Bitmap.createScaledBitmap(panelBitmap, 407 * screenWidth / 480, 153 * screenHeight / 800, true);
              digitSheet = Bitmap.createBitmap(decodeScaled(resources, R.drawable.persoresources), 350, 0, 260, 36);
              digitSheet = Bitmap.createScaledBitmap(digitSheet, 260 * screenWidth / 480, 36 * screenHeight / 800, true);
              // The sheet holds ten digits side by side.
              digitWidth = digitSheet.getWidth() / 10;
              digitHeight = digitSheet.getHeight();
              // Every list is created here, which startRound and clearLists depend on.
              missMarks = new ArrayList();
              hitMarks = new ArrayList();
              wheelShots = new ArrayList();
              wheelThrows = new ArrayList();
              spareList = new ArrayList();
              shotQueue = new ArrayList();
              throwQueue = new ArrayList();
              explosions = new ArrayList();
              spinWheels = new ArrayList();
              explosionSpawn = new Explosion(particleCount, 0, 0, Color.argb(255, 150, 0, 0), particleSize, screenWidth,
                  screenHeight);
              // The masks decode at their stored pixel size in ARGB_8888, without density scaling.
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inPreferredConfig = Bitmap.Config.ARGB_8888;
              options.inDither = false;
              options.inScaled = false;
              options.inJustDecodeBounds = false;
              // The overlay picture is read from a file through MainActivity.picture and scaled
              // per character as a fraction of the character over 750: character 1 at 500 px gives
              // 500 * 124 / 750 = 82 by 500 * 174 / 750 = 116.
              overlayBitmap = BitmapFactory.decodeFile(MainActivity.picture("KILLYOURBESTFRIEND.png").getPath(), null);
              if (characterId == 1) {
                characterBitmap = decodeScaled(resources, R.drawable.chara1);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.charayetimask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 124 / 750,
                    characterBitmap.getHeight() * 174 / 750, true);
              }
              if (characterId == 2) {
                characterBitmap = decodeScaled(resources, R.drawable.chara2);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.charagermanmask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 112 / 750,
                    characterBitmap.getHeight() * 156 / 750, true);
              }
              if (characterId == 3) {
                characterBitmap = decodeScaled(resources, R.drawable.chara3);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.charanutmask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 140 / 750,
                    characterBitmap.getHeight() * 206 / 750, true);
              }
              if (characterId == 4) {
                characterBitmap = decodeScaled(resources, R.drawable.chara4);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.characlownmask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 93 / 750,
                    characterBitmap.getHeight() * 133 / 750, true);
              }
              if (characterId == 7) {
                characterBitmap = decodeScaled(resources, R.drawable.chara5);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.charapanzermask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 112 / 750,
                    characterBitmap.getHeight() * 155 / 750, true);
              }
              if (characterId == 5) {
                characterBitmap = decodeScaled(resources, R.drawable.chara6);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.charaskirtmask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 83 / 750,
                    characterBitmap.getHeight() * 124 / 750, true);
              }
              if (characterId == 6) {
                characterBitmap = decodeScaled(resources, R.drawable.chara7);
                characterBitmap = Bitmap.createScaledBitmap(characterBitmap, 500 * screenWidth / 480, 500 * screenWidth / 480, true);
                characterMask = BitmapFactory.decodeResource(resources, R.drawable.charakinimask, options);
                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, characterBitmap.getWidth() * 101 / 750,
                    characterBitmap.getHeight() * 151 / 750, true);
              }
              // The character's top-left is placed so its centre sits on the wheel pivot.
              targetSprite = new ScoreTarget(characterBitmap, characterMask, overlayBitmap, wheelSpeed,
                  screenWidth / 2 - characterBitmap.getWidth() / 2, (int) (screenHeight / 2.4 - characterBitmap.getHeight() / 2),
                  characterId, screenWidth, screenHeight);
              /*
               * Normalize all speed values to the screen resolution
               */
              if (screenArea > referenceArea) {
                speedBase *= screenArea / referenceArea;
                speedMid *= screenArea / referenceArea;
                speedFast *= screenArea / referenceArea;
                speedFaster *= screenArea / referenceArea;
                speedMax *= screenArea / referenceArea;
                accel *= screenArea / referenceArea;
                decel *= screenArea / referenceArea;
                accelLimit *= screenArea / referenceArea;
              }
              firstInit = false;
            }
            /*
             * If one can hear the sounds
             */
            if (soundEnabled) {
              // The volume is read once here; later volume changes are not picked up by
              // volumeRatio.
              audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
              currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
              maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
              // Determine the volume ratio
              volumeRatio = currentVolume / maxVolume;
              // Up to 50 streams at once on the music stream; each sample is stored under its game
              // key.
              soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 100);// This is the running pool, 50 streams
              soundIds = new HashMap();
              soundIds.put(soundRevolver, soundPool.load(context, R.raw.revolver, 0));
              soundIds.put(soundColt, soundPool.load(context, R.raw.colt45, 0));
              soundIds.put(soundThom, soundPool.load(context, R.raw.thom, 1));
              soundIds.put(soundMp40, soundPool.load(context, R.raw.mp40, 2));
              soundIds.put(soundPpsh, soundPool.load(context, R.raw.ppsh, 3));
              soundIds.put(soundAk47, soundPool.load(context, R.raw.ak47, 4));
              soundIds.put(soundFg42, soundPool.load(context, R.raw.fg42, 5));
              soundIds.put(soundThrowing, soundPool.load(context, R.raw.throwing, 6));
              soundIds.put(soundThrowLight, soundPool.load(context, R.raw.throwlight, 7));
              soundIds.put(soundThrowHeavy, soundPool.load(context, R.raw.throwheavy, 8));
              soundIds.put(soundKnife, soundPool.load(context, R.raw.knife, 9));
              soundIds.put(soundButcher, soundPool.load(context, R.raw.butcher, 10));
              soundIds.put(soundAxes, soundPool.load(context, R.raw.axes, 11));
              soundIds.put(soundShuri, soundPool.load(context, R.raw.shuri, 12));
              soundIds.put(soundWheelThrow, soundPool.load(context, R.raw.wheelthrow, 13));
              soundIds.put(soundBlurp, soundPool.load(context, R.raw.blurp, 14));
              soundIds.put(soundBlurpThrow, soundPool.load(context, R.raw.blurpthrow, 15));
              soundIds.put(soundBlurpShoot, soundPool.load(context, R.raw.blurpshoot, 16));
              soundIds.put(soundVictory, soundPool.load(context, R.raw.victory, 17));
              soundIds.put(soundDefeat, soundPool.load(context, R.raw.defeat, 18));
              soundIds.put(soundDeadShoot, soundPool.load(context, R.raw.deadshoot, 19));
              soundIds.put(soundDeadShootBis, soundPool.load(context, R.raw.deadshootbis, 20));
              soundIds.put(soundDeadThrow, soundPool.load(context, R.raw.deadthrow, 21));
              soundIds.put(soundDeadThrowBis, soundPool.load(context, R.raw.deadthrowbis, 22));
              soundIds.put(soundHurtShoot, soundPool.load(context, R.raw.hurtshoot, 23));
              soundIds.put(soundHurtShootBis, soundPool.load(context, R.raw.hurtshootbis, 24));
              soundIds.put(soundHurtThrow, soundPool.load(context, R.raw.hurtthrow, 25));
              soundIds.put(soundHurtThrowBis, soundPool.load(context, R.raw.hurtthrowbis, 26));
              soundIds.put(soundCamera, soundPool.load(context, R.raw.camera, 27));
              soundIds.put(soundBalloon, soundPool.load(context, R.raw.balloon, 28));
              soundIds.put(soundExplosion, soundPool.load(context, R.raw.explosion, 29));
              soundIds.put(soundCounter, soundPool.load(context, R.raw.counter, 30));
            }
            needsInit = false;
          }
          /*
           * Tell the holding thread that the game is in pre game state
           */
          if (state == statePreGame && statePending == true) {
            // Sent once per prepareRound or startPlaying, since statePending is cleared right
            // after.
            sendState("STATE", "STATE_PRE_GAMING");
            statePending = false;
          }
          if (state == statePlaying) {
            if (musicStarted == false) {
              if (musicEnabled && bgMusic != null) {
                // Started and set to loop once per startPlaying.
                bgMusic.start();
                bgMusic.setLooping(true);// play it in loop
              }
              musicStarted = true;// flag the music to start only once
            }
            /*
             * Wheel motion pattern
             */
            switch (patternKind) {
              // Pattern 2 swings: once the summed angle passes +swingLimit the speed drops by
              // decel each frame and, when it turns negative, snaps to -wheelSpeedBase; the
              // negative side mirrors this. With base 0.55 and decel 0.25 the speed goes 0.55,
              // 0.30, 0.05, -0.20, then -0.55.
              case 2: {
                swingAccum += wheelSpeed;
                if (swingAccum > swingLimit) {
                  wheelSpeed -= decel;
                  if (wheelSpeed < 0) {
                    wheelSpeed = -wheelSpeedBase;
                  }
                }
                if (swingAccum < -swingLimit) {
                  wheelSpeed += decel;
                  if (wheelSpeed > 0) {
                    wheelSpeed = wheelSpeedBase;
                  }
                }
                break;
              }
              case 3:
                updateSwing(4, speedFast);
                break;
              case 4:
                updateSwing(2, speedMax);
                break;
              case 5:
                updateSwing(3, speedMax * 2.0F);
                break;
              case 6:
                updateSwing(1, (float) (speedMax * 2.5));
                break;
              case 7: {
                // Pattern 7 bounds the speed by speedMax, 1.5 times it and twice it in turn;
                // reaching the negative bound moves to the next stage, and stage 3 returns to
                // stage 1 at either bound.
                float min = speedMax, mid = (float) (speedMax * 1.5), max = speedMax * 2.0F;
                swingAccum += wheelSpeed;
                wheelSpeed += accel / 4.0F;
                if (swingPhase == 1) {
                  if (wheelSpeed > min) {
                    wheelSpeed = min;
                    accel = -accel;
                  }
                  if (wheelSpeed < -min) {
                    wheelSpeed = -min;
                    accel = -accel;
                    swingPhase++;
                  }
                }
                if (swingPhase == 2) {
                  if (wheelSpeed > mid) {
                    wheelSpeed = mid;
                    accel = -accel;
                  }
                  if (wheelSpeed < -mid) {
                    wheelSpeed = -mid;
                    accel = -accel;
                    swingPhase++;
                  }
                }
                if (swingPhase == 3) {
                  if (wheelSpeed > max) {
                    wheelSpeed = max;
                    accel = -accel;
                    swingPhase = 1;
                  }
                  if (wheelSpeed < -max) {
                    wheelSpeed = -max;
                    accel = -accel;
                    swingPhase = 1;
                  }
                }
                break;
              }
              default:
                break;
            }
            /*
             * The fire button handling
             */
            if (shootMode == true && isFiring == true) {
              // Called on each frame while firing; the cooldown inside fireWeapon sets the actual
              // rate.
              fireWeapon();
            }
            // Throws are launched here, on the first frame after a press whose point lies inside
            // the wheel circle.
            if (throwMode && touchHeld) {
              hitX = (int) touchX;
              hitY = (int) touchY;
              // The radius is half of 1.3 times the wheel width, rescaled by screenWidth / 480. At
              // 480x800 the wheel is 550 px, giving (550 + 165) / 2 = 357 around (240, 333); a
              // touch at (240, 700) is 367 px away and throws nothing.
              hitRadius = ((wheelBitmap.getWidth() + wheelBitmap.getWidth() * 3 / 10) / 2) * screenWidth / 480;
              wheelCenterX = screenWidth / 2;
              wheelCenterY = (int) (screenHeight / 2.4);
              hitDx = wheelCenterX - hitX;
              hitDy = wheelCenterY - hitY;
              /*
               * Only throw when the touch is inside the wheel
               */
              if ((hitDx * hitDx + hitDy * hitDy) < (hitRadius * hitRadius)) {
                // The projectile gets the frames and the index of the last one.
                currentThrow = new Projectile(screenWidth, screenHeight, (int) touchX, (int) touchY, throwFrames, screenWidth,
                    screenHeight, throwFrames.length - 1);
                throwQueue.add(currentThrow);
                if (vibrationEnabled) {
                  vibrator.vibrate(25);
                }
                // One throw per press; isFiring is cleared as well.
                touchHeld = false;
                isFiring = false;
                ammo--;// Decrease the ammo amount
                playSound(fireSoundKey);
              }
            }
            /* This is to handle the shot processing queue */
            if (shootMode == true && shotQueue.isEmpty() == false) {
              // Each frame resolves or moves on only the oldest shot and the oldest throw.
              handleShot();
            }
            /* This is to handle the throw processing queue */
            if (throwMode == true && throwQueue.isEmpty() == false) {
              handleThrow();
            }
            /* This is to process existing explosions */
            if (explosions.isEmpty() == false) {
              updateExplosions();
            }
          }
          /*
           * FAIL mechanism
           */
          if (state == stateLost) {
            // Sent on every frame while the round stays lost; the holding thread shows it once.
            // Sending true then null leaves the key cleared in the shared Bundle.
            sendState("missed", "true");
            sendState("missed", null);
          }
          /*
           * WIN mechanism
           */
          if (state == stateWon) {
            sendState("saved", "true");
            sendState("saved", null);
          }
          drawFrame(canvas);// Draw the next frame
          /*
           * Frame time
           */
          long elapsed = System.currentTimeMillis() - startTime;
          // With a 20 ms budget a frame taking 8 ms sleeps 12 ms. One taking 47 ms gives -27,
          // which counts two skipped cycles (-7, then 13); at most maxCatchUp are counted, and no
          // update is actually skipped.
          int sleepTime = (int) (frameTimeMs - elapsed);
          int skippedCycles = 0;
          if (sleepTime > 0) {
            try {
              Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
          }
          while (sleepTime < 0 && skippedCycles < maxCatchUp) {
            sleepTime += frameTimeMs;
            skippedCycles++;
          }
          // Accumulated for updateFps, which moves it into skippedTotal at the end of each window.
          skippedFrames += skippedCycles;
          updateFps();
        }
      } finally {
        // Posts the frame even when drawing threw an exception.
        if (canvas != null) {
          holder.unlockCanvasAndPost(canvas);
        }
      }
    }
  }
}

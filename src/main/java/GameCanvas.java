/*
 * Runs a whole MIDP game on one full-screen 240 × 320 canvas. A thread started in startGame()
 * calls repaint() about every 100 ms, and each paint() both advances and draws the active screen.
 * The screen is chosen by state and then by one of introPhase, menuState, subState or endState.
 * Loaders do one step per paint so a loading bar can grow between steps, filling the image, sprite
 * and static fields that the battle, menus and minimap then share. Key callbacks set bit masks;
 * pollKeys() turns them into press, hold and double-press flags at the start of each paint, and
 * clearKeys() applies deferred releases at the end. The highest unlocked stage and the chosen ship
 * are kept in a record store, read at startup and by "continue" and written after a qualifying
 * win.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas callbacks such as paint(), keyPressed(), keyReleased(), showNotify() and hideNotify()
 * come in on the UI thread, while run() loops on the thread made in startGame(). The key masks are
 * static so the static helpers can read them.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * false keeps run() looping, and setting it true ends the loop and destroys the MIDlet.
	 */
	public boolean exitRequested;
	/**
	 * Top-level screen: 10 intro, 20 main menu, 30 battle, 40 pause menu, 50 end of battle. It is
	 * 0 until startGame() finishes, and paint() draws nothing for 0.
	 */
	public int state;
	/**
	 * The ship the battle updates, draws and tests for loss. loadCarImages() and loadShip() both
	 * replace it, so whichever ran last decides which ship it is.
	 */
	public static PlayerShip playerShip;
	/**
	 * playerShip1 and playerShip2 are built by loadCarImages() and drawn only as ship-select
	 * previews for carIndex 1 and 2.
	 */
	public static PlayerShip playerShip1;
	public static PlayerShip playerShip2;
	/**
	 * Images and sprites of the ship built last by loadShip() or loadCarImages().
	 * loadLevelSprites() hands blastAnim to every enemy as well.
	 */
	public Image[] shellImages;
	public Image[] shipImages;
	public Image[] blastImages;
	/**
	 * Created once in the first battle-load step and then reused. loadMap() replaces its contents
	 * for each stage.
	 */
	public TileMap map;
	public AnimatedSprite shellAnim;
	public HiddenSprite blastAnim;
	/**
	 * Ten enemies rebuilt on each battle load. setupUnits() indexes its spawn tables with the same
	 * array index.
	 */
	public static Enemy[] units;
	/**
	 * The HUD shows goal - progress. resetBattle() sets progress to 0 and picks goal per stage,
	 * and for stages 0 and 2 reaching 0 ends the battle as a win.
	 */
	public static int progress;
	public static int goal;
	/**
	 * Set by the intro soft keys and the menu left and right keys. Most player.start() and
	 * player.stop() calls are made only while it is true.
	 */
	public boolean musicOn;
	/**
	 * Highest stage index that stage select lets start (currentStage <= level). resetSave() gives
	 * 4, and winning stage level raises it by one, up to 19. syncRecord(true) stores this value.
	 */
	public byte level;
	/**
	 * Stage index 0–19 that the battle loaders switch on. Stage select sets it to rowIndex × 4 +
	 * colIndex, so each row holds four stages.
	 */
	public static byte currentStage;
	/**
	 * Checked once per battle frame. When true, the battle ends as a win and the flag is cleared
	 * again.
	 */
	public static boolean won;

	/**
	 * The only font used. It is shared by the farewell strings and the about text.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Width of one CJK character. It centres fixed strings; for example, a six-character line
	 * starts at (240 - 6 × charWidth) >> 1.
	 */
	public static final int charWidth = smallFont.charWidth('字');
	public static final int fontHeight = smallFont.getHeight();

	/**
	 * Wrapped once into contactLines by loadMenuImages() and shown scrolling in the about screen.
	 */
	private String contactText = "\n示例游戏工作室\n客服电话：000-00000000\n客服邮箱：support@studio.example";
	/**
	 * Lines of contactText, each at most 120 px wide in smallFont.
	 */
	private String[] contactLines;
	/**
	 * Vertical offset passed to drawScrollingText(). It is -20 when the about screen opens and
	 * follows scrollOffset - 20 while scrolling down.
	 */
	private int textScroll = -20;

	// 菜单公共图片资源
	public Image loadingLogo;
	public Image loadingBar;
	public Image splashCenter;
	public Image splashTop;
	public Image splashBackground;
	public Image storyImage;
	public Image skipLabel;

	private Image gameLogo;
	private Image soundAsk;
	private Image background;
	private Image lastScreen;
	/**
	 * logo0.png to logo7.png. The intro animation combines them three at a time in the slots
	 * below.
	 */
	private Image[] logoFrames = new Image[8];
	/**
	 * Left edges of the three intro logo slots, 71 px apart, all at y = logoY.
	 */
	private int logoX0 = 24;
	private int logoX1 = 95;
	private int logoX2 = 166;
	private int logoY = 130;

	public Image hudRight;
	public Image healthFaces;
	public Image hudLeft;
	public Image hudMiddle;
	public Image pickupImage;
	public Image ammoIcon;
	public Image ammoPip;
	public Image healthBar;
	public Image healthBarFrame;
	public Image cornerIcon;
	public Image resultPanel;
	public Image winBanner;
	public Image lossBanner;
	public Image bombDigits;
	public Image goalDigits;
	public Image shieldFrames;
	public Image[] enemyShotImages;
	public AnimatedSprite enemyShotAnim;
	public Enemy unitSetA;
	public Enemy unitSetB;
	public Enemy unitSetC;
	public Image[] enemyImages;

	// 菜单图片资源
	public Image titleImage;
	public Image helpPanel;
	public Image softKeyLabels;
	public Image buttonImage;
	public Image selectorImage;
	public Image arrowImage;
	public Image helpTitle;
	public Image pickImage;
	public Image confirmPrompts;
	public Image helpText;
	public Image pauseLabels;
	public Image pauseTitle;
	public Image scrollTrack;
	public Image scrollThumb;
	public Image infoImage3;
	public Image menuTitle;
	public Image menuLabels;
	public Image aboutTitle;
	public Image me4Image;
	public Image z1Image;
	public Image menuImage;
	public Image shipPanel;
	public Image shipPanel1;
	public Image shipPanel2;
	public Image selectPanel;
	public Image carImage1;
	public Image carImage2;
	public Image carImage3;
	public Image shipStrip;
	public Image faceImage;
	public Image faceImage2;

	public Image[] shellImages1;
	public Image[] blastImages1;
	public Image[] shipImages1;
	public AnimatedSprite shellAnim1;
	public HiddenSprite blastAnim1;
	public Image[] shellImages2;
	public Image[] blastImages2;
	public Image[] shipImages2;
	public AnimatedSprite shellAnim2;
	public HiddenSprite blastAnim2;

	/**
	 * Cycles 0–2 every third tick in ship select and picks a 19 px column of faceImage or
	 * faceImage2.
	 */
	public int faceFrame;
	public Image rImage;
	public Image r1Image;
	public Image stageSlot;
	public Image stageSlotHighlight;
	public Image rowMarker;
	public Image ren1Image;
	public Image ren2Image;
	public Image ren3Image;
	public Image ren4Image;
	public Image ren5Image;
	public Image rowLock;
	public Image slotLock;
	/**
	 * One image per stage-select row. Each holds four 52 × 13 px name strips, stacked in source
	 * and drawn 20 px apart.
	 */
	public Image[] stageNames;
	/**
	 * The current MIDI player. playMusic() replaces it, and every screen starts and stops this one
	 * object.
	 */
	public Player player;

	/**
	 * Result sub-screen of state 50. It is set when a battle ends and changed by key presses on
	 * the result screens.
	 */
	public int endState;
	/**
	 * Shared frame counter. It runs 0–9 for the ship-select strip and 0–8 for the result banner's
	 * 30 px rows.
	 */
	public int animFrame;
	/**
	 * Step counter for the two loaders and the story scroll offset. Every user resets it to 0
	 * before starting.
	 */
	public int frame;
	/**
	 * Pause-menu row 0–3. It wraps at both ends and also selects the highlighted pauseLabels row.
	 */
	public int cursor;
	/**
	 * Vertical text offset: 0 to -370 in the help screens and 0 to -120 in about. It is reset to 0
	 * when those screens open.
	 */
	public int scrollOffset;
	/**
	 * Pause sub-screen: 0 menu, 1 help, 2 confirm return to main menu, 3 confirm exit, 4 loading
	 * the main menu, 5 farewell.
	 */
	public int subState;
	/**
	 * Main-menu sub-screen: 0 menu, 1 exit confirm, 2 help, 3 about, 4 ship select, 5 stage
	 * select, 6 battle loading, 7 farewell.
	 */
	public int menuState;
	/**
	 * Main-menu row 0–5, wrapping. Fire acts on the row that is highlighted.
	 */
	public int menuIndex;
	public int offsetY = 20; // 默认Y轴偏移为20
	/**
	 * rowIndex 0–4 and colIndex 0–3 are the stage-select cursor. currentStage = rowIndex × 4 +
	 * colIndex.
	 */
	public int rowIndex;
	public int colIndex;
	/**
	 * Chosen ship 0–2. It is static because loadShip() reads it, and loadState() restores it from
	 * the store.
	 */
	public static int carIndex;
	/**
	 * Number of unlocked slots in the shown stage-select row, 0–4. Slots from ownedCount to 3 get
	 * a lock image.
	 */
	public int ownedCount = 4;
	/**
	 * Intro sequence: 0 logo and sound prompt, 1 logo animation, 2 splash, 3 story scroll, 4 menu
	 * loading.
	 */
	public int introPhase;
	/**
	 * Shield overlay cell 0–4, advanced once per battle frame while the shield shows.
	 */
	public int pulse;
	/**
	 * Frame counter for intro phases 0 and 1. It is reset when phase 0 ends so phase 1 starts its
	 * timeline at 0.
	 */
	public int introTimer;

	/**
	 * Incremented once per run() loop. The ship-select animations use tick % 3 to run at a third
	 * of the loop rate.
	 */
	public static int tick;
	/**
	 * keysPrev holds the keys held at the last poll, and keysPressed the keys that went down since
	 * then. keysDoublePressed is set for one poll when the same key is pressed twice within 4
	 * polls. keysHeld holds the keys currently down. keysReleased holds releases deferred until a
	 * poll has seen the press.
	 */
	public static int keysPrev;
	public static int keysPressed;
	public static int keysDoublePressed;
	public static int keysPending;
	public static int pollsSincePress;
	public static int keysHeld;
	public static int keysReleased;

	/**
	 * SOFT_LEFT and SOFT_RIGHT are the single bits keyToMask() gives codes -6 and -7.
	 */
	private static final int SOFT_LEFT = 65536;
	private static final int SOFT_RIGHT = 131072;
	/**
	 * Each direction mask ORs a bit from keyToMask() for a negative code with a digit-key bit: 65
	 * = 1 + 64 (code -1 or KEY_NUM2), 4098 = 2 + 4096, 260 = 4 + 256, 1032 = 8 + 1024.
	 */
	static final int GAME_UP = 65; // 上键或2键
	static final int GAME_DOWN = 4098; // 下键或8键
	static final int GAME_LEFT = 260; // 左键或4键
	static final int GAME_RIGHT = 1032; // 右键或6键
	/**
	 * 328192 = 262144 (code -5) + 65536 (SOFT_LEFT) + 512 (KEY_NUM5). So on screens that test
	 * GAME_FIRE, the left soft key also confirms.
	 */
	private static final int GAME_FIRE = 328192; // 中键、5键或左软键

	/**
	 * Called once to begin. The loop thread starts before any image loads, and state stays 0 until
	 * the last line; per the field's rule paint() draws nothing for 0, which keeps it off the null
	 * images meanwhile.
	 */
	public final void startGame() {
		setFullScreenMode(true);
		exitRequested = false;
		new Thread(this).start();

		// 游戏音乐
		playMusic("bbx/sound1");

		// gameLogo and soundAsk must exist before state becomes 10, because intro phase 0 draws
		// them on its first paint.
		loadLogo();
		loadMenuImages();
		// 读取存档
		syncRecord(false);
		// After syncRecord(false), currentStage holds the stored highest stage, and it becomes
		// level here. 0 (nothing loaded) falls back to 4. currentStage is then cleared so stage
		// selection starts at stage 0.
		level = currentStage;
		if (level == 0)
			level = 4;
		currentStage = 0;

		state = 10;
	}

	/**
	 * Loads images that outlive a single screen: the loading logo and bar, the splash and story
	 * images (set to null once their intro phases end) and the menu backdrop.
	 */
	private void loadMenuImages() {
		me4Image = loadImage("ME4");

		// 菜单公共图片
		loadingLogo = loadImage("L1");
		loadingBar = loadImage("L2");

		splashCenter = loadImage("L3");
		splashTop = loadImage("L4");
		splashBackground = loadImage("L5");
		storyImage = loadImage("L6");
		skipLabel = loadImage("L7");

		menuImage = loadImage("menu");
		contactLines = Painter.wrapText(contactText, smallFont, 120);
	}

	/**
	 * One try covers every load, so a failing image skips all later loads in the block. The
	 * exception is only printed.
	 */
	private void loadLogo() {
		try {
			gameLogo = Image.createImage("/bbx/gamelogo.png");
			soundAsk = Image.createImage("/bbx/soundask.png");
			for (int i = 0; i < logoFrames.length; i++) {
				logoFrames[i] = Image.createImage("/bbx/logo" + i + ".png");
			}
			background = Image.createImage("/bbx/bg.png");
			lastScreen = Image.createImage("/bbx/last.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a battle one step per frame so the loading bar (frame * 4 px wide) can grow between
	 * steps. Callers must set frame to 0 first. The order matters. The map must exist before
	 * loadMap(). loadShip() creates blastAnim and loadHudImages() creates pickupImage, and
	 * loadLevelSprites() needs both. loadMap() sets the camera that resetBattle() adds to the
	 * spawn point. setupUnits() needs the units from loadLevelSprites().
	 */
	private void updateBattleLoad() {
		// Each call does one step and returns so paint() redraws the bar in between. Steps 7–17
		// only advance frame. Step 18 sets state without incrementing frame, so the bar stops at
		// 18 × 4 = 72 px.
		switch (frame) {
		case 0:
			// Only its contents are replaced later, in step 4.
			if (map == null)
				map = new TileMap();
			frame++;
			return;
		case 1:
			loadShip();
			frame++;
			return;
		case 2:

			loadHudImages();
			frame++;
			return;
		case 3:
			loadLevelSprites();
			frame++;
			return;
		case 4:
			loadMap();
			frame++;
			return;
		case 5:
			resetBattle();
			frame++;
			return;
		case 6:
			setupUnits();
			frame++;
			return;
		case 7:
			frame++;
			return;
		case 8:
			frame++;
			return;
		case 9:
			frame++;
			return;
		case 10:
			frame++;
			return;
		case 11:
			frame++;
			return;
		case 12:
			frame++;
			return;
		case 13:
			frame++;
			return;
		case 14:
			frame++;
			return;
		case 15:
			frame++;
			return;
		case 16:
			frame++;
			return;
		case 17:
			frame++;
			return;
		case 18:
			// The battle starts on the next paint. The track restarts only if music is on.
			state = 30;
			if (musicOn) {
				try {
					player.setLoopCount(-1);
					player.start();
				} catch (IllegalStateException | MediaException e) {
					e.printStackTrace();
				}
			}

		default:
			return;
		}
	}

	/**
	 * Battle HUD and result images. pickupImage must exist here, before loadLevelSprites() gives
	 * it to each enemy set.
	 */
	private void loadHudImages() {
		hudRight = loadImage("G1");
		healthFaces = loadImage("G2");
		hudLeft = loadImage("G3");
		hudMiddle = loadImage("G4");
		pickupImage = loadImage("G5");
		ammoIcon = loadImage("G6");
		ammoPip = loadImage("G7");
		healthBar = loadImage("G8");
		healthBarFrame = loadImage("G9");
		cornerIcon = loadImage("G10");
		resultPanel = loadImage("win0");
		winBanner = loadImage("win1");
		lossBanner = loadImage("win2");
		bombDigits = loadImage("G11");
		goalDigits = loadImage("G12");
		shieldFrames = loadImage("G13");
	}

	/**
	 * Builds the ten enemies for currentStage. Stages 0–7 share data files M1–M3, and each later
	 * group of four has its own three. All enemies share one enemyShotAnim and the player's
	 * blastAnim, so loadShip() must run first.
	 */
	private void loadLevelSprites() {
		// A single shared sheet serves all three enemy sets, which differ only in their data
		// files.
		enemyImages = new Image[1];
		enemyImages[0] = loadImage("M");
		
		switch (currentStage) {
		// 第一大关
		case 0:// 1关
		case 1:
		case 2:
		case 3:
			unitSetA = new Enemy(enemyImages, "/M1.data", pickupImage);
			unitSetB = new Enemy(enemyImages, "/M2.data", pickupImage);
			unitSetC = new Enemy(enemyImages, "/M3.data", pickupImage);
			break;
		// 第二大关
		case 4:
		case 5:
		case 6:
		case 7:
			unitSetA = new Enemy(enemyImages, "/M1.data", pickupImage);
			unitSetB = new Enemy(enemyImages, "/M2.data", pickupImage);
			unitSetC = new Enemy(enemyImages, "/M3.data", pickupImage);
			break;
		// 第三大关
		case 8:
		case 9:
		case 10:
		case 11:
			unitSetA = new Enemy(enemyImages, "/M4.data", pickupImage);
			unitSetB = new Enemy(enemyImages, "/M5.data", pickupImage);
			unitSetC = new Enemy(enemyImages, "/M6.data", pickupImage);
			break;
		// 第四大关
		case 12:
		case 13:
		case 14:
		case 15:
			unitSetA = new Enemy(enemyImages, "/M7.data", pickupImage);
			unitSetB = new Enemy(enemyImages, "/M8.data", pickupImage);
			unitSetC = new Enemy(enemyImages, "/M9.data", pickupImage);
			break;
		// 第五大关
		case 16:
		case 17:
		case 18:
		case 19:
			unitSetA = new Enemy(enemyImages, "/M10.data", pickupImage);
			unitSetB = new Enemy(enemyImages, "/M11.data", pickupImage);
			unitSetC = new Enemy(enemyImages, "/M12.data", pickupImage);
			break;
		}
		// 创建敌人对象
		units = new Enemy[10];
		enemyShotImages = new Image[1];
		enemyShotImages[0] = loadImage("Mb");
		// One shot animation object is shared by all ten enemies.
		enemyShotAnim = new AnimatedSprite(enemyShotImages, "/Mb3.data");

		// Enemies 0–2 take unitSetA, 3–5 unitSetB and 6–9 unitSetC. If units were lengthened,
		// indices above 9 would stay null.
		for (int i = 0; i < units.length; i++) {
			if (i == 0 || i == 1 || i == 2) {
				units[i] = new Enemy(unitSetA, enemyShotAnim, blastAnim, i);
			} else if (i == 3 || i == 4 || i == 5) {
				units[i] = new Enemy(unitSetB, enemyShotAnim, blastAnim, i);
			} else if (i == 6 || i == 7 || i == 8 || i == 9) {
				units[i] = new Enemy(unitSetC, enemyShotAnim, blastAnim, i);
			}
		}
	}

	/**
	 * Rebuilds playerShip as the ship chosen by carIndex (0–2). The battle always uses playerShip,
	 * whichever ship was picked. Any other carIndex leaves the previous playerShip in place.
	 */
	private void loadShip() {
		// Each case loads its own shell and ship images. All three share the baozha blast images
		// and /sbao.data.
		switch (carIndex) {
		case 0:
			shellImages = new Image[1];
			shellImages[0] = loadImage("b");
			blastImages = new Image[1];
			blastImages[0] = loadImage("baozha");
			shipImages = new Image[1];
			shipImages[0] = loadImage("p");
			shellAnim = new AnimatedSprite(shellImages, "/sb.data");
			blastAnim = new HiddenSprite(blastImages, "/sbao.data");
			// This playerShip is the ship the battle updates and draws.
			playerShip = new PlayerShip(shipImages, "/sp.data", shellAnim,
					blastAnim);
			break;
		case 1:
			shellImages = new Image[1];
			shellImages[0] = loadImage("b1");
			blastImages = new Image[1];// 爆炸
			blastImages[0] = loadImage("baozha");
			shipImages = new Image[1];
			shipImages[0] = loadImage("p1");
			shellAnim = new AnimatedSprite(shellImages, "/sb1.data");
			blastAnim = new HiddenSprite(blastImages, "/sbao.data");
			playerShip = new PlayerShip(shipImages, "/sp1.data", shellAnim,
					blastAnim);
			break;
		case 2:
			shellImages = new Image[1];
			shellImages[0] = loadImage("b2");
			blastImages = new Image[1];// 爆炸
			blastImages[0] = loadImage("baozha");
			shipImages = new Image[1];
			shipImages[0] = loadImage("p2");
			shellAnim = new AnimatedSprite(shellImages, "/sb2.data");
			blastAnim = new HiddenSprite(blastImages, "/sbao.data");
			playerShip = new PlayerShip(shipImages2, "/sp2.data", shellAnim,
					blastAnim);
			break;

		}
	}

	/**
	 * Loads the stage map and the starting camera in pixels. Stages 0–3 share one map with
	 * different camera positions. A currentStage outside 0–19 keeps the previous map and camera.
	 */
	private void loadMap() {
		// Camera values are in world pixels. resetBattle() adds spawn tile coordinates × 20 to
		// them; for example, stage 1 starts the camera at (360, 440).
		switch (currentStage) {
		case 0:
			// 设置地图「第一关」
			map.loadMap("/MM.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 1:
			map.loadMap("/MM.map");
			TileMap.cameraX = 360;
			TileMap.cameraY = 440;
			break;
		case 2:
			map.loadMap("/MM.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 110;
			break;
		case 3:
			map.loadMap("/MM.map");
			TileMap.cameraX = 360;
			TileMap.cameraY = 100;
			break;
		case 4:
			map.loadMap("/MM1.map");// 第二关
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 5:
			map.loadMap("/MM2.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 6:
			map.loadMap("/MM3.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 7:
			map.loadMap("/MM4.map");
			TileMap.cameraX = 480;
			TileMap.cameraY = 440;
			break;
		case 8:
			map.loadMap("/MM5.map");
			TileMap.cameraX = 480;
			TileMap.cameraY = 440;
			break;
		case 9:
			map.loadMap("/MM6.map");
			TileMap.cameraX = 480;
			TileMap.cameraY = 440;
			break;
		case 10:
			map.loadMap("/MM7.map");
			TileMap.cameraX = 480;
			TileMap.cameraY = 440;
			break;
		case 11:
			map.loadMap("/MM8.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 12:
			map.loadMap("/MM9.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 13:
			map.loadMap("/MM10.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 420;
			break;
		case 14:
			map.loadMap("/MM11.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 420;
			break;
		case 15:
			map.loadMap("/MM12.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 16:
			map.loadMap("/MM13.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		case 17:
			map.loadMap("/MM14.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 420;
			break;
		case 18:
			map.loadMap("/MM15.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 420;
			break;
		case 19:
			map.loadMap("/MM16.map");
			TileMap.cameraX = 0;
			TileMap.cameraY = 440;
			break;
		}

	}

	/**
	 * Puts the ship back in play for currentStage and clears its shots. Needs the camera set by
	 * loadMap().
	 */
	private static void resetBattle() {
		// Undoes what the last battle left: the ship is shown again, its explosion is hidden and
		// rewound, and column 0 of every shot row is zeroed.
		playerShip.visible = true;
		playerShip.reset();
		playerShip.explosionSprite.visible = false;
		playerShip.explosionSprite.setAnimation(0);
		for (int i = 0; i < playerShip.shots.length; i++) {
			playerShip.shots[i][0] = 0;
		}

		// The spawn point is the camera plus a table entry × 20. Stages use pointsA–pointsE in
		// groups of four, one row per stage; for example, stage 5 reads pointsB[1]. goal is 2 or 3
		// for stages 0–3 and 30 from stage 4 on.
		switch (currentStage) {
		case 0:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsA[0][0] * 20,
					TileMap.cameraY + SpawnTables.pointsA[0][1] * 20);
			// hitPoints is the value the HUD bar shows out of 3, and the battle is lost when it
			// reaches 0. ammo is drawn as that many pips.
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 2;
			break;
		case 1:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsA[1][0] * 20,
					TileMap.cameraY + SpawnTables.pointsA[1][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 3;
			break;
		case 2:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsA[2][0] * 20,
					TileMap.cameraY + SpawnTables.pointsA[2][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 2;
			break;
		case 3:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsA[3][0] * 20,
					TileMap.cameraY + SpawnTables.pointsA[3][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 2;
			break;
		case 4:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsB[0][0] * 20,
					TileMap.cameraY + SpawnTables.pointsB[0][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 5:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsB[1][0] * 20,
					TileMap.cameraY + SpawnTables.pointsB[1][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 6:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsB[2][0] * 20,
					TileMap.cameraY + SpawnTables.pointsB[2][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 7:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsB[3][0] * 20,
					TileMap.cameraY + SpawnTables.pointsB[3][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 8:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsC[0][0] * 20,
					TileMap.cameraY + SpawnTables.pointsC[0][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 9:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsC[1][0] * 20,
					TileMap.cameraY + SpawnTables.pointsC[1][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 10:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsC[2][0] * 20,
					TileMap.cameraY + SpawnTables.pointsC[2][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 11:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsC[3][0] * 20,
					TileMap.cameraY + SpawnTables.pointsC[3][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 12:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsD[0][0] * 20,
					TileMap.cameraY + SpawnTables.pointsD[0][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 13:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsD[1][0] * 20,
					TileMap.cameraY + SpawnTables.pointsD[1][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 14:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsD[2][0] * 20,
					TileMap.cameraY + SpawnTables.pointsD[2][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 15:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsD[3][0] * 20,
					TileMap.cameraY + SpawnTables.pointsD[3][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 16:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsE[0][0] * 20,
					TileMap.cameraY + SpawnTables.pointsE[0][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 17:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsE[1][0] * 20,
					TileMap.cameraY + SpawnTables.pointsE[1][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 18:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsE[2][0] * 20,
					TileMap.cameraY + SpawnTables.pointsE[2][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		case 19:
			playerShip.setPosition(
					TileMap.cameraX + SpawnTables.pointsE[3][0] * 20,
					TileMap.cameraY + SpawnTables.pointsE[3][1] * 20);
			playerShip.hitPoints = 3;
			playerShip.ammo = 15;
			progress = 0;
			goal = 30;
			break;
		}

	}

	/**
	 * Resets all ten enemies for currentStage; units must already be filled by loadLevelSprites().
	 * Each spawn table is indexed by enemy number, so it needs at least ten rows.
	 */
	private static void setupUnits() {
		for (int i = 0; i < units.length; i++) {
			// The common reset comes first so the per-stage switch only sets position and stats.
			units[i].setMode(20);
			units[i].visible = true;
			units[i].pickupKind = 0;
			units[i].active = true;
			units[i].explosion.visible = false;
			units[i].explosion.setAnimation(0);
			// Positions are table entries × 20. Stages 0–3 share pointsF; later stages add 10 px,
			// so a row (3, 5) gives (70, 110). spawnLimit is 1 for stages 0–3 and 2 afterwards.
			switch (currentStage) {
			case 0:
				units[i].setPosition(SpawnTables.pointsF[i][0] * 20,
						SpawnTables.pointsF[i][1] * 20);
				units[i].spawnLimit = 1;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				// Enemies 4–9 start hidden on stage 0, so only enemies 0–3 are in play there.
				if (i > 3) {
					units[i].visible = false;
				}
				break;
			case 1:
				units[i].setPosition(SpawnTables.pointsF[i][0] * 20,
						SpawnTables.pointsF[i][1] * 20);
				units[i].spawnLimit = 1;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 2:
				units[i].setPosition(SpawnTables.pointsF[i][0] * 20,
						SpawnTables.pointsF[i][1] * 20);
				units[i].spawnLimit = 1;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 3:
				units[i].setPosition(SpawnTables.pointsF[i][0] * 20,
						SpawnTables.pointsF[i][1] * 20);
				units[i].spawnLimit = 1;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 4:
				units[i].setPosition(SpawnTables.pointsG[i][0] * 20 + 10,
						SpawnTables.pointsG[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 5:
				units[i].setPosition(SpawnTables.pointsH[i][0] * 20 + 10,
						SpawnTables.pointsH[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 6:
				units[i].setPosition(SpawnTables.pointsI[i][0] * 20 + 10,
						SpawnTables.pointsI[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 7:
				units[i].setPosition(SpawnTables.pointsJ[i][0] * 20 + 10,
						SpawnTables.pointsJ[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 8:
				units[i].setPosition(SpawnTables.pointsK[i][0] * 20 + 10,
						SpawnTables.pointsK[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 9:
				units[i].setPosition(SpawnTables.pointsL[i][0] * 20 + 10,
						SpawnTables.pointsL[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 10:
				units[i].setPosition(SpawnTables.pointsM[i][0] * 20 + 10,
						SpawnTables.pointsM[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 11:
				units[i].setPosition(SpawnTables.pointsN[i][0] * 20 + 10,
						SpawnTables.pointsN[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 12:
				units[i].setPosition(SpawnTables.pointsO[i][0] * 20 + 10,
						SpawnTables.pointsO[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 13:
				units[i].setPosition(SpawnTables.pointsP[i][0] * 20 + 10,
						SpawnTables.pointsP[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 14:
				units[i].setPosition(SpawnTables.pointsQ[i][0] * 20 + 10,
						SpawnTables.pointsQ[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 15:
				units[i].setPosition(SpawnTables.pointsR[i][0] * 20 + 10,
						SpawnTables.pointsR[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 16:
				units[i].setPosition(SpawnTables.pointsS[i][0] * 20 + 10,
						SpawnTables.pointsS[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 17:
				units[i].setPosition(SpawnTables.pointsT[i][0] * 20 + 10,
						SpawnTables.pointsT[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 18:
				units[i].setPosition(SpawnTables.pointsU[i][0] * 20 + 10,
						SpawnTables.pointsU[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;
			case 19:
				units[i].setPosition(SpawnTables.pointsV[i][0] * 20 + 10,
						SpawnTables.pointsV[i][1] * 20 + 10);
				units[i].spawnLimit = 2;
				units[i].spawnCount = 0;
				units[i].health = 2;
				units[i].speed = 5;
				break;

			}

			// Column 0 of every enemy shot row is zeroed, as resetBattle() does for the ship.
			for (int j = 0; j < units[i].shots.length; j++) {
				units[i].shots[j][0] = 0;
			}
		}
	}

	// 加载标题相关图片
	private void loadTitleImages() {
		// Loads everything at once when pausing, with no loading bar. It also loads pauseLabels,
		// pauseTitle and infoImage3, which only the pause screens draw and updateMenuLoad() never
		// loads.
		titleImage = loadImage("M1");
		helpPanel = loadImage("M2");
		softKeyLabels = loadImage("M3");
		buttonImage = loadImage("M4");
		selectorImage = loadImage("M5");
		arrowImage = loadImage("M6");
		helpTitle = loadImage("M7");
		pickImage = loadImage("M8");
		confirmPrompts = loadImage("M9");
		helpText = loadImage("M10");
		pauseLabels = loadImage("I1");
		pauseTitle = loadImage("I2");
		scrollTrack = loadImage("I3");
		scrollThumb = loadImage("I4");
		infoImage3 = loadImage("Z2");
	}

	// 游戏加载首页
	private void updateMenuLoad() {
		// Same one-step-per-paint scheme as updateBattleLoad(). The caller draws a frame × 13 px
		// bar, which reaches 234 px at step 18, where frame stops.
		switch (frame) {
		case 0:
			// The camera goes back to the origin because the menu places its preview ships at
			// fixed positions, away from battle coordinates.
			TileMap.cameraX = 0;
			TileMap.cameraY = 0;
			titleImage = loadImage("M1");
			frame++;
			return;
		case 1:
			helpPanel = loadImage("M2");
			frame++;
			return;
		case 2:
			softKeyLabels = loadImage("M3");
			frame++;
			return;
		case 3:
			buttonImage = loadImage("M4");
			frame++;
			return;
		case 4:
			selectorImage = loadImage("M5");
			frame++;
			return;
		case 5:
			arrowImage = loadImage("M6");
			frame++;
			return;
		case 6:
			helpTitle = loadImage("M7");
			frame++;
			return;
		case 7:
			pickImage = loadImage("M8");
			frame++;
			return;
		case 8:
			confirmPrompts = loadImage("M9");
			frame++;
			return;
		case 9:
			helpText = loadImage("M10");
			frame++;
			return;

		case 10:
			scrollTrack = loadImage("I3");
			frame++;
			return;
		case 11:
			// The stage-select images are loaded in this step along with scrollThumb.
			loadStageSelectImages();
			scrollThumb = loadImage("I4");
			frame++;
			return;
		case 12:
			z1Image = loadImage("Z1");
			frame++;
			return;
		case 13:
			// menuImage and me4Image come from startGame() and are never released, so they are only
			// reloaded if missing.
			if (menuImage == null)
				menuImage = loadImage("menu");
			frame++;
			return;
		case 14:
			menuTitle = loadImage("ME1");
			frame++;
			return;
		case 15:
			// loadCarImages() replaces playerShip with the preview ship. loadShip() builds the
			// battle ship again before each battle.
			loadCarImages();
			menuLabels = loadImage("ME2");
			frame++;
			return;
		case 16:
			aboutTitle = loadImage("ME3");
			frame++;
			return;
		case 17:
			if (me4Image == null)
				me4Image = loadImage("ME4");
			frame++;
			return;
		case 18:
			// Shows the menu with whatever menuState the caller left. Pause and loss both reset it
			// to 0 first.
			state = 20;
			if (musicOn) {
				try {
					player.setLoopCount(-1);
					player.start();
				} catch (IllegalStateException | MediaException e) {
					e.printStackTrace();
				}
			}

		default:
			return;
		}

	}

	/**
	 * Loads the ship-select panels and builds all three preview ships at (170, 240). The first one
	 * overwrites playerShip and the shared shellAnim, blastAnim and image-array fields.
	 */
	private void loadCarImages() {
		shipPanel = loadImage("C");
		shipPanel1 = loadImage("C1");
		shipPanel2 = loadImage("C2");
		selectPanel = loadImage("C3");
		shipStrip = loadImage("C4");
		faceImage = loadImage("C5");
		faceImage2 = loadImage("C6");

		shellImages = new Image[1];
		shellImages[0] = loadImage("b");
		blastImages = new Image[1];// 爆炸
		blastImages[0] = loadImage("baozha");
		shipImages = new Image[1];
		shipImages[0] = loadImage("p");
		shellAnim = new AnimatedSprite(shellImages, "/sb.data");
		blastAnim = new HiddenSprite(blastImages, "/sbao.data");
		playerShip = new PlayerShip(shipImages, "/sp.data", shellAnim, blastAnim);
		playerShip.setPosition(170, 240);
		playerShip.visible = true;

		shellImages1 = new Image[1];
		shellImages1[0] = loadImage("b1");
		blastImages1 = new Image[1];// 爆炸
		blastImages1[0] = loadImage("baozha");
		shipImages1 = new Image[1];
		shipImages1[0] = loadImage("p1");
		shellAnim1 = new AnimatedSprite(shellImages1, "/sb1.data");
		blastAnim1 = new HiddenSprite(blastImages1, "/sbao.data");
		playerShip1 = new PlayerShip(shipImages1, "/sp1.data", shellAnim1, blastAnim1);
		playerShip1.setPosition(170, 240);
		playerShip1.visible = true;

		shellImages2 = new Image[1];
		shellImages2[0] = loadImage("b2");
		blastImages2 = new Image[1];// 爆炸
		blastImages2[0] = loadImage("baozha");
		shipImages2 = new Image[1];
		shipImages2[0] = loadImage("p2");
		shellAnim2 = new AnimatedSprite(shellImages2, "/sb2.data");
		blastAnim2 = new HiddenSprite(blastImages2, "/sbao.data");
		playerShip2 = new PlayerShip(shipImages2, "/sp2.data", shellAnim2, blastAnim2);
		playerShip2.setPosition(170, 240);
		playerShip2.visible = true;

		// 加载车图片
		carImage1 = loadImage("car1");
		carImage2 = loadImage("car2");
		carImage3 = loadImage("car3");
	}

	private void loadStageSelectImages() {
		rImage = loadImage("R");
		r1Image = loadImage("R1");
		loadImage("R2");
		stageSlot = loadImage("R3");
		stageSlotHighlight = loadImage("R4");
		rowMarker = loadImage("R5");
		ren1Image = loadImage("ren1");
		ren2Image = loadImage("ren2");
		ren3Image = loadImage("ren3");
		ren4Image = loadImage("ren4");
		ren5Image = loadImage("ren5");
		// Five rows in stage select, so five name images, indexed by rowIndex.
		stageNames = new Image[5];
		stageNames[0] = loadImage("RW");
		stageNames[1] = loadImage("RW1");
		stageNames[2] = loadImage("RW2");
		stageNames[3] = loadImage("RW3");
		stageNames[4] = loadImage("RW4");
		rowLock = loadImage("U1");
		slotLock = loadImage("U2");
	}

	/**
	 * Reads the MIDI resource from the JAR root through the String class loader. If creation
	 * throws, the trace is printed and player keeps its previous object.
	 */
	private void playMusic(String name) {
		try {
			player = Manager.createPlayer("".getClass().getResourceAsStream(
					"/" + name + ".mid"), "audio/midi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resources are "/" + name + ".png" at the JAR root. On IOException the trace is printed and
	 * null is returned, so the caller's field ends up null.
	 */
	public static Image loadImage(String fileName) {
		try {
			return Image.createImage("/" + fileName + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Record layout: byte 0 is level and byte 1 is carIndex cast to a byte.
	 */
	private final void saveState(byte[] data) {
		data[0] = level;
		data[1] = ((byte) carIndex);
	}

	/**
	 * Byte 0 goes into currentStage, not level. startGame() copies it into level, and the menu's
	 * continue option starts the battle at that stage.
	 */
	private static void loadState(byte[] data) {
		currentStage = data[0];
		carIndex = data[1];
	}

	/**
	 * With write false, record 1 is read into currentStage and carIndex; an empty store is first
	 * filled from defaults. With write true, level and carIndex are written to record 1, which is
	 * added if needed. Any exception is swallowed.
	 */
	private void syncRecord(boolean write) {
		// The data is kept in record 1, the ID that the first addRecord() gets in a new store.
		RecordStore store = null;
		byte[] data = new byte[2];
		try {
			store = RecordStore.openRecordStore("_save", true);
			// An empty store means first use. With write false the defaults (level 4, car 0) are
			// written. loadState() is not called, so currentStage keeps its value.
			if (store.getNumRecords() <= 0) {
				if (!write)
					resetSave();
				saveState(data);
				store.addRecord(data, 0, data.length);
			} else if (write) {
				saveState(data);
				store.setRecord(1, data, 0, data.length);
			} else {
				store.getRecord(1, data, 0);
				loadState(data);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * First-run values: stages 0–4 can be started, with ship 0.
	 */
	private void resetSave() {
		level = 4;
		carIndex = 0;
	}

	/**
	 * Frees the title and pause images. loadTitleImages() or updateMenuLoad() must reload them
	 * before anything draws them again.
	 */
	private void releaseImages() {

		titleImage = null;
		helpPanel = null;
		softKeyLabels = null;
		buttonImage = null;
		selectorImage = null;
		arrowImage = null;
		helpTitle = null;
		pickImage = null;
		confirmPrompts = null;
		helpText = null;
		pauseLabels = null;
		pauseTitle = null;
		scrollTrack = null;
		scrollThumb = null;
		infoImage3 = null;

		// Asks for collection of the dropped images before the next screen loads more.
		System.gc();
	}

	/**
	 * Runs once per repaint. Keys are polled first and deferred releases cleared last, so every
	 * press test within one paint sees the same keysPressed.
	 */
	public final void paint(Graphics displayG) {
		pollKeys();
		switch (state) {
		case 10:// 游戏LOGO动画业务

			switch (introPhase) {
			case 0:// 游戏LOGO与声音选择
			{
				// Black screen with gameLogo centred.
				displayG.setColor(0);
				displayG.fillRect(0, 0, 240, 320);
				int gW = gameLogo.getWidth();
				int gH = gameLogo.getHeight();
				displayG.drawImage(gameLogo, (240 - gW) >> 1,
						(320 - gH) >> 1, 0);
				// introTimer counts frames, so the sound prompt appears after 10 frames, about one
				// second.
				if (introTimer >= 10) {
					displayG.drawImage(soundAsk,
							(240 - soundAsk.getWidth()) >> 1,
							(320 - soundAsk.getHeight()), 0);
					// Keeps the counter bounded: resetting to 100 still leaves it above 10, so the
					// prompt stays visible.
					if (introTimer > 10000)
						introTimer = 100;
				}
				introTimer++;
			}

				// Left soft key turns sound on and right leaves it off. Both reset introTimer for
				// the logo animation.
				if (isPressedOnce(SOFT_LEFT)) {
					// 选择声音
					if (!musicOn) {
						// Sound is turned on and the intro track started only once. A press while
						// sound is already on just moves on.
						musicOn = true;
						// 游戏音乐
						try {
							player.setLoopCount(-1);
							player.start();
						} catch (IllegalStateException | MediaException e) {
							e.printStackTrace();
						}
					}
					introPhase++;
					introTimer = 0;
				} else if (isPressedOnce(SOFT_RIGHT)) {
					introTimer = 0;
					introPhase++;
				}
				break;
			case 1:// LOGO动画
				// Timeline, one introTimer step per paint. Below 10: frames 2, 0, 1. From 10 to 14
				// all slots flicker between 6 and 7. Then the left slot settles on 4 (15–19), the
				// middle on 2 (20–24) and the right on 3 (25–29). At 30 the phase ends.
				displayG.drawImage(background, 0, 0, 0);
				if (introTimer < 10) {
					displayG.drawImage(logoFrames[2], logoX0, logoY, 0);
					displayG.drawImage(logoFrames[0], logoX1, logoY, 0);
					displayG.drawImage(logoFrames[1], logoX2, logoY, 0);
				} else if (introTimer < 15) {
					// At exactly 10, frame 5 is drawn in all three slots and then covered by the
					// flicker frames in the same paint.
					if (introTimer == 10) {
						displayG.drawImage(logoFrames[5], logoX0, logoY, 0);
						displayG.drawImage(logoFrames[5], logoX1, logoY, 0);
						displayG.drawImage(logoFrames[5], logoX2, logoY, 0);
					}
					// (introTimer + 2) % 2 equals introTimer % 2, so the outer slots flicker
					// together and the middle is opposite. At 11 they show frames 7, 6, 7.
					displayG.drawImage(logoFrames[6 + (introTimer % 2)], logoX0,
							logoY, 0);
					displayG.drawImage(logoFrames[6 + ((introTimer + 1) % 2)],
							logoX1, logoY, 0);
					displayG.drawImage(logoFrames[6 + ((introTimer + 2) % 2)],
							logoX2, logoY, 0);
				}

				else if (introTimer < 20) {
					displayG.drawImage(logoFrames[4], logoX0, logoY, 0);
					displayG.drawImage(logoFrames[6 + ((introTimer + 1) % 2)],
							logoX1, logoY, 0);
					displayG.drawImage(logoFrames[6 + ((introTimer + 2) % 2)],
							logoX2, logoY, 0);
				}

				else if (introTimer < 25) {
					displayG.drawImage(logoFrames[4], logoX0, logoY, 0);
					displayG.drawImage(logoFrames[2], logoX1, logoY, 0);
					displayG.drawImage(logoFrames[6 + ((introTimer + 2) % 2)],
							logoX2, logoY, 0);
				}

				else if (introTimer < 30) {
					displayG.drawImage(logoFrames[4], logoX0, logoY, 0);
					displayG.drawImage(logoFrames[2], logoX1, logoY, 0);
					displayG.drawImage(logoFrames[3], logoX2, logoY, 0);
				}

				else {
					displayG.drawImage(logoFrames[4], logoX0, logoY, 0);
					displayG.drawImage(logoFrames[2], logoX1, logoY, 0);
					displayG.drawImage(logoFrames[3], logoX2, logoY, 0);
					introPhase++;
					// The intro player is closed and replaced by the bo track, which starts only
					// if sound was chosen.
					player.close();
					// 游戏音乐
					playMusic("bo");
					if (musicOn) {
						try {
							player.setLoopCount(-1);
							player.start();
						} catch (IllegalStateException | MediaException e) {
							e.printStackTrace();
						}
					}
				}
				introTimer++;
				break;
			case 2:
				// The splash waits for any key. Its three images are then dropped because nothing
				// draws them again.
				displayG.drawImage(splashBackground, 0, 0, 0);
				displayG.drawImage(me4Image, (240 - me4Image.getWidth()) >> 1,
						40, 0);
				displayG.drawImage(splashTop, 0, 0, 0);
				displayG.drawImage(splashCenter, 0,
						(320 - splashCenter.getHeight()) >> 1, 0);

				// 处理按键事件
				if (isAnyKeyPressed()) {
					introPhase = 3;
					splashBackground = null;
					splashCenter = null;
					splashTop = null;
				}
				break;
			case 3:
				displayG.drawImage(menuImage, 0, 0, 0);
				// A 30 × 13 px piece from source x 30 of skipLabel, drawn at the bottom right
				// above the right soft key that skips.
				Painter.drawClipped(displayG, 210, 305, 30, 13, skipLabel, 30,
						0);
				// The story scrolls inside a clip from y 20 to 300. It is drawn at y = frame + 300
				// while frame falls by 2 per paint, so after 169 paints frame is -338 < -336 and
				// the phase ends.
				displayG.setClip(0, 20, 240, 320 - 40);
				displayG.drawImage(storyImage, 0, 0 + frame + 320 - 20, 0);
				frame -= 2;
				if (frame < -340 + 4) {
					frame = 0;
					introPhase = 4;
					storyImage = null;
					if (musicOn) {
						try {
							player.stop();
						} catch (IllegalStateException | MediaException e) {
							e.printStackTrace();
						}
					}
				}

				// 处理按键事件
				if (isPressedOnce(SOFT_RIGHT)) {
					// The right soft key ends the story early, with the same reset as reaching the
					// end.
					frame = 0;
					introPhase = 4;
					storyImage = null;
					if (musicOn) {
						try {
							player.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 4:// 加载过场
				displayG.setColor(0);// 黑色
				displayG.fillRect(0, 0, 240, 320);
				// frame was reset to 0 when the story ended, so the menu loader starts at step 0.
				displayG.drawImage(loadingLogo,
						(240 - loadingLogo.getWidth()) >> 1, 100, 0);
				Painter.drawClipped(displayG, 0, 200, 240, 19, loadingBar, 0, 0);
				// Loading bar: the lower 19 px strip of loadingBar is drawn frame * 13 px wide
				// over the upper one. loadingLogo and loadingBar are never released because every
				// loading screen uses them.
				Painter.drawClipped(displayG, 0, 200, frame * 13, 19,
						loadingBar, 0, 19);
				updateMenuLoad();
				break;

			}
			break;
		case 20:

			// 判断菜单状态
			if (menuState != 6) {
				// Backdrop, title and soft-key labels for every main-menu screen except battle
				// loading (menuState 6), which paints the screen black itself.
				displayG.drawImage(menuImage, 0, 0, 0);
				displayG.drawImage(me4Image, (240 - me4Image.getWidth()) >> 1,
						10, 0);

				displayG.drawImage(titleImage,
						(240 - titleImage.getWidth()) >> 1,
						((320 - titleImage.getHeight()) >> 1) + offsetY, 0);
				// softKeyLabels holds two labels side by side. The left half is drawn at x 36 and
				// the right half at x 180.
				Painter.drawClipped(displayG, 36, 238 + offsetY,
						softKeyLabels.getWidth() >> 1, softKeyLabels.getHeight(),
						softKeyLabels, (0), 0);
				Painter.drawClipped(displayG, 180, 238 + offsetY,
						softKeyLabels.getWidth() >> 1, softKeyLabels.getHeight(),
						softKeyLabels, (softKeyLabels.getWidth() >> 1), 0);
			}

			switch (menuState) {
			case 0:

				// 绘制按钮和文本图像
				displayG.drawImage(buttonImage, 112, 75 + offsetY, 0);
				// The label column is drawn plain first, then the highlighted row is copied over
				// it.
				displayG.drawImage(z1Image, 112, 45 + 78 + offsetY, 0);
				Painter.drawClipped(displayG, 40, 110 + offsetY,
						menuLabels.getWidth() >> 1, menuLabels.getHeight(),
						menuLabels, (0), 0);
				// menuLabels has plain labels in its left half and highlighted ones in the right,
				// in 21 px rows. menuIndex 2 copies the highlighted row at source y 42 to y 152 +
				// offsetY.
				Painter.drawClipped(displayG, 40, 110 + offsetY
						+ 21 * menuIndex,
						menuLabels.getWidth() >> 1, 21,
						menuLabels, ((menuLabels.getWidth()) >> 1),
						0 + menuIndex * 21);
				displayG.drawImage(menuTitle, 40, 67 + offsetY, 0);
				// The arrow shows the music setting: x 121 when on, 165 when off.
				displayG.drawImage(selectorImage, 99, 200 + offsetY, 0);
				displayG.drawImage(pickImage, 103, 203 + offsetY, 0);
				if (musicOn)
					displayG.drawImage(arrowImage, 121, 220 + offsetY, 0);
				else
					displayG.drawImage(arrowImage, 165, 220 + offsetY, 0);
				// 按键事件处理
				if (isPressedOnce(GAME_UP)) {
					// Up and down wrap between rows 0 and 5.
					menuIndex = (menuIndex > 0) ? menuIndex - 1 : 5;

				} else if (isPressedOnce(GAME_DOWN)) {
					menuIndex = (menuIndex < 5) ? menuIndex + 1 : 0;

				} else if (isPressedOnce(GAME_LEFT)) {
					// Left turns music on and starts the current player only if it was off.
					if (!musicOn) {
						musicOn = true;
						try {
							player.setLoopCount(-1);
							player.start();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (MediaException e1) {
							e1.printStackTrace();
						}
					}
				} else if (isPressedOnce(GAME_RIGHT)) {
					// Right turns music off, and player.stop() is called even if music was already
					// off.
					if (musicOn) {
						musicOn = false;
					}
					try {
						player.stop();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (MediaException e1) {
						e1.printStackTrace();
					}
				} else if (isPressedOnce(GAME_FIRE)) {

					switch (menuIndex) {
					// New game: ship select always opens on ship 0.
					case 0:
						// 进入选车场景
						menuState = 4;
						carIndex = 0;
						break;
					// syncRecord(false) loads currentStage and carIndex from the store, so the
					// battle starts at the stored highest stage with the stored ship.
					case 1:
						// 加载游戏战斗场景
						syncRecord(false);
						// The battle loader takes over on the next paint, with currentStage and
						// carIndex as the store had them.
						menuState = 6;
						frame = 0;
						break;

					case 2:
						// Opens the link through the MIDlet, then sets exitRequested so the loop
						// ends and the MIDlet is destroyed.
						exitRequested = true;
						try {
							// exitRequested is set before the request, so the MIDlet still closes
							// if the request throws.
							cMidlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
						break;
					case 3:
						// 进入游戏玩法场景
						scrollOffset = 0;
						// Help always reopens at the top.
						menuState = 2;
						break;
					case 4:
						// 进入关于场景
						scrollOffset = 0;
						// About reopens at the top, with the text 20 px above the offset as the
						// scrolling keeps it.
						textScroll = -20;
						menuState = 3;
						break;
					case 5:
						// 进入退出确认
						menuState = 1;
						break;
					}

				}

				break;
			// Exit confirm: fire goes to the farewell screen and the right soft key returns to the
			// menu.
			case 1:
				// 绘制按钮和文本图像
				displayG.drawImage(buttonImage, 112, 75 + offsetY, 0);
				displayG.drawImage(z1Image, 112, 45 + 78 + offsetY, 0);
				Painter.drawClipped(displayG, 40, 110 + offsetY,
						menuLabels.getWidth() >> 1, menuLabels.getHeight(),
						menuLabels, (0), 0);
				Painter.drawClipped(displayG, 40, 110 + offsetY
						+ 21 * menuIndex,
						menuLabels.getWidth() >> 1, 21,
						menuLabels, ((menuLabels.getWidth()) >> 1),
						0 + menuIndex * 21);
				displayG.drawImage(menuTitle, 40, 67 + offsetY, 0);
				displayG.drawImage(selectorImage, 99, 200 + offsetY, 0);
				// The upper half of confirmPrompts is the prompt used for exiting; the pause
				// menu's return-to-menu prompt takes the lower half.
				Painter.drawClipped(displayG, 109, 205 + offsetY,
						confirmPrompts.getWidth(), confirmPrompts.getHeight() >> 1,
						confirmPrompts, 0, 0);
				if (isPressedOnce(GAME_FIRE)) {
					menuState = 7;
				}
				if (isPressedOnce(SOFT_RIGHT)) {
					menuState = 0;
				}
				break;

			case 2:
				// 绘制帮助场景元素
				displayG.drawImage(helpPanel,
						(240 - helpPanel.getWidth()) >> 1,
						((320 - helpPanel.getHeight()) >> 1) + 10 + offsetY,
						0);
				displayG.drawImage(buttonImage, 112, 71 + offsetY, 0);
				displayG.drawImage(helpTitle, 44, 67 + offsetY, 0);

				displayG.drawImage(scrollTrack, 180, 112 + offsetY, 0);
				// The thumb moves 93 px over the 370 px text range: offset -185 gives y 118 + 46 =
				// 164 before offsetY.
				displayG.drawImage(scrollThumb, 180, 118
						+ 93 * -scrollOffset / 370
						+ offsetY, 0);
				// The clip limits the help text to a 149 × 106 window. It is left set for the rest
				// of this paint.
				displayG.setClip(46, 111 + offsetY, 149, 106);
				displayG.drawImage(helpText, 50, 110 + scrollOffset
						+ offsetY, 0);
				// 按键事件处理
				if (isPressedOnce(SOFT_RIGHT)) {
					menuState = 0;
				} else if (isPressedOnce(GAME_UP)
						|| isHeld(GAME_UP)) {
					// Holding a key scrolls 5 px per paint because isHeld() stays true between
					// presses; the offset is clamped to 0..-370.
					scrollOffset = (scrollOffset < 0) ? scrollOffset + 5 : 0;

				} else if (isPressedOnce(GAME_DOWN)
						|| isHeld(GAME_DOWN)) {
					scrollOffset = (scrollOffset > -370) ? scrollOffset - 5
							: -370;

				}

				break;
			case 3:
				// 绘制关于场景元素
				displayG.drawImage(helpPanel,
						(240 - helpPanel.getWidth()) >> 1,
						((320 - helpPanel.getHeight()) >> 1) + 10 + offsetY,
						0);
				displayG.drawImage(buttonImage, 112, 71 + offsetY, 0);
				displayG.drawImage(aboutTitle, 44, 67 + offsetY, 0);

				displayG.drawImage(scrollTrack, 180, 112 + offsetY, 0);
				displayG.drawImage(scrollThumb, 180, 118
						+ 93 * -scrollOffset / 120 + offsetY, 0);
				displayG.setClip(46, 111 + offsetY, 149, 106);

				// 按键事件处理
				if (isPressedOnce(SOFT_RIGHT)) {
					menuState = 0;
				} else if (isPressedOnce(GAME_UP)
						|| isHeld(GAME_UP)) {
					// Up moves the text back until the offset reaches 0. textScroll stops at -20.
					scrollOffset = (scrollOffset < 0) ? scrollOffset + 5 : 0;
					// scrollOffset is clamped to 0..-120, and textScroll stays 20 below it.
					if (textScroll < -20) {
						textScroll += 5;
					}
				} else if (isPressedOnce(GAME_DOWN)
						|| isHeld(GAME_DOWN)) {
					scrollOffset = (scrollOffset > -120) ? scrollOffset - 5
							: -120;
					// Down keeps textScroll exactly 20 px above scrollOffset.
					textScroll = scrollOffset - 20;

				}

				// 添加卷轴
				Painter.drawScrollingText(displayG, contactLines, smallFont, 44,
						134, fontHeight + 2, 244, textScroll, 0xFFFFFF,
						0xFFFFFF, 0xFFFFFF, 0xFFFFFF);

				break;
			case 4:

				// Ship select draws its own full backdrop and title over the shared one drawn
				// above.
				displayG.drawImage(menuImage, 0, 0, 0);
				displayG.drawImage(me4Image, (240 - me4Image.getWidth()) >> 1,
						10, 0);
				displayG.drawImage(titleImage,
						(240 - titleImage.getWidth()) >> 1,
						((320 - titleImage.getHeight()) >> 1) + offsetY, 0);
				displayG.drawImage(buttonImage,
						(240 - buttonImage.getWidth()) >> 1, 90 + 7 + offsetY,
						0);
				Painter.drawClipped(displayG, 36, 238 + offsetY,
						softKeyLabels.getWidth() >> 1, softKeyLabels.getHeight(),
						softKeyLabels, (0), 0);
				Painter.drawClipped(displayG, 180, 238 + offsetY,
						softKeyLabels.getWidth() >> 1, softKeyLabels.getHeight(),
						softKeyLabels, (softKeyLabels.getWidth() >> 1), 0);

				// 绘制车的图像和背景
				displayG.drawImage(shipPanel,
						(240 - shipPanel.getWidth()) >> 1, 70 + offsetY, 0);
				displayG.drawImage(shipPanel1, 67, 120 + offsetY, 0);
				displayG.drawImage(shipPanel2, 140, 113 + offsetY, 0);
				displayG.drawImage(selectPanel, 38, 120 + 40 + offsetY, 0);
				// The strip and faces advance on every third tick only.
				if (tick % 3 == 0) {
					animFrame = ((animFrame < 9) ? animFrame + 1 : 0);
					faceFrame = (faceFrame < 2) ? faceFrame + 1 : 0;
				}
				// shipStrip holds 36 px wide columns; animFrame 9 reads source x 324.
				Painter.drawClipped(displayG, 152, 135, 36, 119, shipStrip, 36
						* animFrame, 0);

				// Only the previewed ship is drawn and gets updateShots(), so switching ships
				// shows a different object each time.
				switch (carIndex) {
				case 0:
					playerShip.draw(displayG);
					playerShip.updateShots();
					playerShip.drawParts(displayG, 0, 84, 162);
					displayG.drawImage(carImage1, 43, 186, 0);
					Painter.drawClipped(displayG, 108, 156, 19, 14, faceImage,
							19 * faceFrame, 0);
					break;
				case 1:
					playerShip1.draw(displayG);
					playerShip1.updateShots();
					playerShip1.drawParts(displayG, 0, 84, 162);
					displayG.drawImage(carImage2, 43, 186, 0);
					Painter.drawClipped(displayG, 108, 156, 19, 14, faceImage,
							19 * faceFrame, 0);
					Painter.drawClipped(displayG, 47, 156, 19, 14, faceImage2,
							19 * faceFrame, 0);
					break;
				case 2:
					playerShip2.draw(displayG);
					playerShip2.updateShots();
					playerShip2.drawParts(displayG, 0, 84, 160);
					displayG.drawImage(carImage3, 43, 186, 0);
					Painter.drawClipped(displayG, 47, 156, 19, 14, faceImage2,
							19 * faceFrame, 0);
					break;
				}

				// 按键事件处理
				if (isPressedOnce(GAME_LEFT)) {
					// Left and right clamp at ships 0 and 2 instead of wrapping.
					carIndex = (carIndex > 0) ? carIndex - 1 : 0;
				} else if (isPressedOnce(GAME_RIGHT)) {
					carIndex = (carIndex < 2) ? carIndex + 1 : 2;
				} else if (isPressedOnce(SOFT_RIGHT)) {
					menuState = 0;
				} else if (isPressedOnce(GAME_FIRE)) {
					// Stage select opens on row 0, stage 0, with all four first-row slots
					// unlocked.
					menuState = 5;// 选择章节
					rowIndex = 0;
					colIndex = 0;
					currentStage = 0;
					ownedCount = 4;
				}

				break;
			case 5:

				displayG.drawImage(buttonImage, 112, 75 + offsetY - 4, 0);
				displayG.drawImage(rImage, 44, 67 + offsetY, 0);
				displayG.drawImage(r1Image, 44, 107 + offsetY, 0);
				displayG.drawImage(selectPanel, 42, 147 + offsetY, 0);
				// The row marker moves 30 px per row. Row locks at x 107, 137 and 167 sit over
				// rows 2, 3 and 4.
				displayG.drawImage(rowMarker, 42 + rowIndex * 30, 105 + offsetY,
						0);
				// Four empty slots, each one slot-image height apart. The highlighted slot then
				// covers the column at colIndex.
				for (int i = 0; i < 4; i++) {
					displayG.drawImage(stageSlot, 143, 147 + offsetY + i
							* stageSlot.getHeight(), 0);
				}
				displayG.drawImage(stageSlotHighlight, 143, 147 + offsetY + colIndex
						* stageSlotHighlight.getHeight(), 0);
				// 遍历所有行，绘制每行的图像
				for (int i = 0; i < 4; i++) {
					// Name strip i of the row's image is 13 px tall at source y 13 × i and is
					// drawn 20 px apart on screen.
					Painter.drawClipped(displayG, 147, 150 + offsetY + i * 20,
							0x34, 0xD, stageNames[rowIndex], 0, 0 + i * (0xD));
				}
				// 未解锁的关卡上叠加U2图像
				for (int i = 3; i >= ownedCount; i--) {
					// Slots from 3 down to ownedCount are locked; with ownedCount 2, slots 3 and 2
					// get slotLock.
					displayG.drawImage(slotLock, 145, 147 + offsetY
							+ i * 20 + 2, 0);
				}
				// Rows 2, 3 and 4 unlock when level reaches 8, 12 and 16. Row 1 has no lock
				// because level starts at 4.
				if (level < 16) {
					displayG.drawImage(rowLock, 167, 105 + offsetY + 5, 0);
				}
				if (level < 12) {
					displayG.drawImage(rowLock, 137, 105 + offsetY + 5, 0);
				}
				if (level < 8) {
					displayG.drawImage(rowLock, 107, 105 + offsetY + 5, 0);
				}

				// 根据当前行索引绘制不同的图像
				switch (rowIndex) {
				// Each row shows its own figure image. Row 0 sits 2 px further left than the
				// others.
				case 0:
					displayG.drawImage(ren1Image, 45, 156 + offsetY, 0);
					break;
				case 1:
					displayG.drawImage(ren2Image, 47, 156 + offsetY, 0);
					break;
				case 2:
					displayG.drawImage(ren3Image, 47, 156 + offsetY, 0);
					break;
				case 3:
					displayG.drawImage(ren4Image, 47, 156 + offsetY, 0);
					break;
				case 4:
					displayG.drawImage(ren5Image, 47, 156 + offsetY, 0);
					break;

				}

				// 处理按键按下事件
				if (isPressedOnce(GAME_UP)) {
					// 上键按下事件处理
					colIndex = (colIndex > 0) ? colIndex - 1 : 3;
					// Up and down move within the row and wrap. The nested switches give
					// currentStage = rowIndex × 4 + colIndex, so row 2, column 3 is 11. ownedCount
					// does not change.
					switch (rowIndex) {
					case 0:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 0;
							break;
						case 1:
							currentStage = 1;
							break;
						case 2:
							currentStage = 2;
							break;
						case 3:
							currentStage = 3;
							break;
						}
						break;
						
					case 1:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 4;
							break;
						case 1:
							currentStage = 5;
							break;
						case 2:
							currentStage = 6;
							break;
						case 3:
							currentStage = 7;
							break;
						}
						break;
					case 2:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 8;
							break;
						case 1:
							currentStage = 9;
							break;
						case 2:
							currentStage = 10;
							break;
						case 3:
							currentStage = 11;
							break;
						}
						break;
					case 3:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 12;
							break;
						case 1:
							currentStage = 13;
							break;
						case 2:
							currentStage = 14;
							break;
						case 3:
							currentStage = 15;
							break;
						}
						break;
					case 4:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 16;
							break;
						case 1:
							currentStage = 17;
							break;
						case 2:
							currentStage = 18;
							break;
						case 3:
							currentStage = 19;
							break;
						}
						break;

					}
				}
				// 处理下键按下事件
				else if (isPressedOnce(GAME_DOWN)) {
					// 下键按下事件处理
					colIndex = (colIndex < 3) ? colIndex + 1 : 0;
					// Same mapping as the up branch, moving the other way.
					switch (rowIndex) {
					case 0:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 0;
							break;
						case 1:
							currentStage = 1;
							break;
						case 2:
							currentStage = 2;
							break;
						case 3:
							currentStage = 3;
							break;
						}
						break;
					case 1:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 4;
							break;
						case 1:
							currentStage = 5;
							break;
						case 2:
							currentStage = 6;
							break;
						case 3:
							currentStage = 7;
							break;
						}
						break;

					case 2:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 8;
							break;
						case 1:
							currentStage = 9;
							break;
						case 2:
							currentStage = 10;
							break;
						case 3:
							currentStage = 11;
							break;
						}
						break;
					case 3:
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 12;
							break;
						case 1:
							currentStage = 13;
							break;
						case 2:
							currentStage = 14;
							break;
						case 3:
							currentStage = 15;
							break;
						}
						break;
					case 4:
						
						// 根据当前列索引选择不同的级别
						switch (colIndex) {
						case 0:
							currentStage = 16;
							break;
						case 1:
							currentStage = 17;
							break;
						case 2:
							currentStage = 18;
							break;
						case 3:
							currentStage = 19;
							break;
						}
						break;
					}
				} else if (isPressedOnce(GAME_LEFT)) {
					// Changing row jumps to its first stage and recomputes ownedCount from level.
					// A level inside the row unlocks level - first + 1 slots, a later one all
					// four, an earlier one none. For example, level 9 on row 2 (stages 8–11) gives
					// 2.
					rowIndex = (rowIndex > 0) ? rowIndex - 1 : 4;
					switch (rowIndex) {
					case 0:
						currentStage = 0;
						ownedCount = 4;
						break;
					
					case 1:
						currentStage = 4;

						if (level == 4) {
							ownedCount = 1;
						} else if (level == 5) {
							ownedCount = 2;
						} else if (level == 6) {
							ownedCount = 3;
						} else if (level == 7) {
							ownedCount = 4;
						} else if (level > 7) {
							ownedCount = 4;
						}
						break;
					case 2:
						currentStage = 8;
						if (level == 8) {
							ownedCount = 1;
						} else if (level == 9) {
							ownedCount = 2;
						} else if (level == 10) {
							ownedCount = 3;
						} else if (level == 11) {
							ownedCount = 4;
						} else if (level > 11) {
							ownedCount = 4;
						} else {
							ownedCount = 0;
						}
						break;
					case 3:
						currentStage = 12;

						if (level == 12) {
							ownedCount = 1;
						} else if (level == 13) {
							ownedCount = 2;
						} else if (level == 14) {
							ownedCount = 3;
						} else if (level == 15) {
							ownedCount = 4;
						} else if (level > 15) {
							ownedCount = 4;
						} else {
							ownedCount = 0;
						}
						break;
					case 4:
						currentStage = 16;

						if (level == 16) {
							ownedCount = 1;
						} else if (level == 17) {
							ownedCount = 2;
						} else if (level == 18) {
							ownedCount = 3;
						} else if (level == 19) {
							ownedCount = 4;
						} else if (level > 19) {
							ownedCount = 4;
						} else {
							ownedCount = 0;
						}
						break;

					}
					// The slot cursor returns to the row's first stage to match currentStage.
					colIndex = 0;
				} else if (isPressedOnce(GAME_RIGHT)) {
					colIndex = 0;
					// Right wraps from row 4 to row 0 and uses the same unlock rule as left.
					rowIndex = (rowIndex < 4) ? rowIndex + 1 : 0;
					switch (rowIndex) {
					case 0:
						currentStage = 0;
						ownedCount = 4;
						break;
					case 1:
						currentStage = 4;

						if (level == 4) {
							ownedCount = 1;
						} else if (level == 5) {
							ownedCount = 2;
						} else if (level == 6) {
							ownedCount = 3;
						} else if (level == 7) {
							ownedCount = 4;
						} else if (level > 7) {
							ownedCount = 4;
						}
						break;
					case 2:
						currentStage = 8;
						if (level == 8) {
							ownedCount = 1;
						} else if (level == 9) {
							ownedCount = 2;
						} else if (level == 10) {
							ownedCount = 3;
						} else if (level == 11) {
							ownedCount = 4;
						} else if (level > 11) {
							ownedCount = 4;
						} else {
							ownedCount = 0;
						}
						break;
					case 3:
						currentStage = 12;

						if (level == 12) {
							ownedCount = 1;
						} else if (level == 13) {
							ownedCount = 2;
						} else if (level == 14) {
							ownedCount = 3;
						} else if (level == 15) {
							ownedCount = 4;
						} else if (level > 15) {
							ownedCount = 4;
						} else {
							ownedCount = 0;
						}
						break;
					case 4:
						currentStage = 16;

						if (level == 16) {
							ownedCount = 1;
						} else if (level == 17) {
							ownedCount = 2;
						} else if (level == 18) {
							ownedCount = 3;
						} else if (level == 19) {
							ownedCount = 4;
						} else if (level > 19) {
							ownedCount = 4;
						} else {
							ownedCount = 0;
						}
						break;

					}
				}

				// 处理返回键按下事件
				if (isPressedOnce(SOFT_RIGHT)) {
					// 返回上一级菜单
					menuState = 4;
				}

				if (isPressedOnce(GAME_FIRE)
						&& currentStage <= level) {
					// Fire starts only an unlocked stage; with level 9, stage 10 is refused. The
					// right soft key above returns to ship select.
					menuState = 6;
					frame = 0;

					if (musicOn) {
						try {
							player.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}
				}

				break;

			case 6:

				// Battle loading screen, reached from stage select or from continue.
				displayG.setColor(0);// 黑色
				displayG.fillRect(0, 0, 240, 320);
				displayG.drawImage(loadingLogo,
						(240 - loadingLogo.getWidth()) >> 1, 100, 0);
				// The full 240 × 19 px upper strip of loadingBar is drawn first as the empty bar.
				Painter.drawClipped(displayG, 0, 200, 240, 19, loadingBar, 0, 0);
				// Battle loading bar, frame * 4 px wide, grown by updateBattleLoad().
				Painter.drawClipped(displayG, 0, 200, frame * 4, 19,
						loadingBar, 0, 19);
				updateBattleLoad();
				break;

			case 7:
				// Farewell screen. The two six-character lines are centred; the third line is
				// placed as about seven character widths plus 3 px.
				displayG.drawImage(lastScreen, 0, 0, 0);
				displayG.setFont(smallFont);
				displayG.setColor(0xffffff);// 白色
				displayG.drawString("更多精彩游戏", (240 - charWidth * 6) >> 1,
						(320 - fontHeight) >> 1, 0);
				displayG.drawString("尽在游戏频道", (240 - charWidth * 6) >> 1,
						((320 - fontHeight) >> 1) + fontHeight + 2, 0);
				displayG.drawString("wap.portal.example",
						((240 - charWidth * 7) >> 1) + 3, ((320 - fontHeight) >> 1)
								+ fontHeight * 2 + 2, 0);
				// Soft-key captions sit at the bottom corners, fontHeight + 2 px up from the edge.
				displayG.drawString("确定", 0, 320 - fontHeight - 2, 0);
				displayG.drawString("退出", 240 - charWidth * 2, 320 - fontHeight
						- 2, 0);

				// 判断是否触发退出游戏的条件
				if (isPressedOnce(SOFT_LEFT)) {
					// exitRequested is set first, so run() ends and destroys the MIDlet even if
					// the request throws.
					try {
						exitRequested = true;
						cMidlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				} else if (isPressedOnce(SOFT_RIGHT)) {
					exitRequested = true;

				}
				break;

			}
			break;

		case 30:

			// The fill colour shows wherever the map draws nothing.
			displayG.setColor(0x857758);
			displayG.fillRect(0, 0, 240, 320);
			// The ship moves before the map draws, so the camera the map uses already reflects
			// this frame's move.
			playerShip.update();
			map.draw(displayG);

			// Enemies update and their pickups are drawn before the ship, so pickups appear
			// beneath it. The explosion drawn after the enemies stays on top.
			for (int i = 0; i < units.length; i++) {
				units[i].update();
				units[i].drawPickup(displayG);
			}

			// 主战船绘制
			playerShip.draw(displayG);

			// 敌人绘制
			for (int i = 0; i < units.length; i++) {
				units[i].draw(displayG);
			}
			playerShip.drawExplosion(displayG);

			// The shield lasts 100 frames, about 10 s.
			if (playerShip.shieldActive && playerShip.shieldTimer <= 100) {
				// Ship position minus camera gives screen coordinates, and -16, -17 centre a 33 ×
				// 34 cell. pulse 0–4 selects source x 33 to 165.
				Painter.drawClipped(displayG, playerShip.posX - TileMap.cameraX
						- 16, playerShip.posY - TileMap.cameraY - 17, 33, 34,
						shieldFrames, 33 + pulse * 33, 0);
				if (pulse < 4)
					pulse++;
				else
					pulse = 0;
				playerShip.shieldTimer++;
				if (playerShip.shieldTimer == 100) {
					playerShip.shieldActive = false;
					playerShip.shieldTimer = 0;
				}
			}

			// The speed boost lasts 100 frames; at the end moveStep goes back to 10.
			if (playerShip.boostActive && playerShip.boostTimer <= 100) {
				// The boost timer counts in battle frames only, so it does not run while paused.
				playerShip.boostTimer++;
				if (playerShip.boostTimer == 100) {
					playerShip.boostActive = false;
					playerShip.boostTimer = 0;
					playerShip.moveStep = 10;

				}

			}

			// 炸弹生效期间显示倒计时
			if (playerShip.bombActive && playerShip.bombTimer <= 60) {
				// The countdown shows 60 - bombTimer; after 15 frames it shows 45.
				playerShip.bombTimer++;
				Painter.drawClipped(displayG, 5, 10, 18, 19, bombDigits, 180,
						0);
				Painter.drawNumber(displayG, bombDigits, 60 - playerShip.bombTimer,
						20, 10, 18, 19, 0, false);

				// 计时结束后取消炸弹状态，恢复所有可见敌人的行动
				if (playerShip.bombTimer == 60) {
					playerShip.bombActive = false;
					playerShip.bombTimer = 0;
					for (int i = 0; i < units.length; i++) {
						// Only visible enemies become active again; hidden ones stay as they are.
						if (units[i].visible) {
							units[i].active = true;
						}
					}
				}
			}
			// The loss check comes first. A win set in the same frame below overrides it with
			// endState 0.
			if (playerShip.hitPoints == 0) {
				// A loss goes to the result screen on the next paint, where endState 1 shows
				// lossBanner.
				state = 50;
				endState = 1;
			}
			if (currentStage == 0 && !won && goal - progress == 0) {
				won = true;
			}
			if (currentStage == 2 && !won && goal - progress == 0) {
				won = true;
			}
			// For any stage, won set true by anything in this frame ends the battle as a win.
			if (won) {
				endState = 0;
				state = 50;
				// Cleared at once so the next battle does not end on its first frame.
				won = false;
			}

			// 绘制游戏状态栏
			displayG.drawImage(hudLeft, 0, 320 - hudRight.getHeight() + 1,
					0);// 左边
			// Every HUD piece is placed from the top of hudRight at 320 - height + 1, so
			// hudRight's height sets where the whole bar sits.
			displayG.drawImage(hudRight, 240 - hudRight.getWidth(), 320
					- hudRight.getHeight() + 1, 0);
			displayG.drawImage(hudMiddle, 40, 320 - hudRight.getHeight() + 1,
					0);

			// 血量动画更新
			Painter.drawClipped(displayG, 106, 320 - hudRight.getHeight() + 5, 24, 29, healthFaces,
					24*(3 - playerShip.hitPoints) , 0);

			// The top-left 20 × 20 px of pickupImage serves as a HUD icon.
			Painter.drawClipped(displayG, 140, 320 - hudRight.getHeight() + 13,
					20, 20, pickupImage, 0, 0);
			displayG.drawImage(ammoIcon, 165, 320 - hudRight.getHeight() + 8,
					0);

			// One pip per shot left, in columns of three, 7 px apart. k = 7 is column 2, row
			// 1, at x = 183 + 14 - 5 = 192.
			for (int k = 0; k < playerShip.ammo; k++) {
				// 根据编号计算图像位置
				int xPos = 183 + (k / 3) * 7 - 5;
				int yPos = 320 - hudRight.getHeight() + 13 + (k % 3) * 7;
				displayG.drawImage(ammoPip, xPos, yPos, 0);
			}
			// 绘制血条
			displayG.drawImage(healthBarFrame, 97, 320 - hudRight.getHeight() + 6, 0);
			// 动态裁剪绘制血条图像
			displayG.setClip(98, 320 - hudRight.getHeight() + 6 + healthBar.getHeight()
					- ((healthBar.getHeight() * playerShip.hitPoints) / 3),
					healthBar.getWidth(), healthBar.getHeight());
			// The clip above shows only the bottom hitPoints/3 of the bar; a 30 px bar with
			// hitPoints 2 shows 20 px starting 10 px down. The frame drawn before it uses source
			// x 24 * (3 - hitPoints): 0 when full, 72 when empty.
			displayG.drawImage(healthBar, 98, 320 - hudRight.getHeight() + 6, 0);
			// The clip goes back to full screen so the digits and minimap after it are not cut to
			// the bar.
			displayG.setClip(0, 0, 240, 320);
			displayG.drawImage(cornerIcon, 240 - cornerIcon.getWidth() - 5,
					320 - hudRight.getHeight() + 10, 0);
			// Remaining goal count in 11 × 11 px digits at (50, 302).
			Painter.drawNumber(displayG, goalDigits, goal - progress, 50, 302, 11,
					11, 0, false);
			// The minimap is drawn last, over the HUD's lower left.
			drawMiniMap(displayG, 0, 280);

			// 判断按键事件
			if (isPressedOnce(SOFT_RIGHT)) {

				// Pausing opens on the first row with help scrolled to the top.
				cursor = 0;
				scrollOffset = 0;
				subState = 0;
				// The title and pause images are loaded before state changes because the pause
				// menu draws them on its next paint.
				loadTitleImages();
				if (musicOn) {
					try {
						player.stop();
					} catch (IllegalStateException | MediaException e) {
						e.printStackTrace();
					}
				}
				state = 40;

			}
			break;

		case 40:
			// 绘制背景和标题图像
			if (subState != 4) {
				// Skipped during menu loading because releaseImages() has already cleared
				// titleImage and softKeyLabels.
				displayG.drawImage(titleImage,
						(240 - titleImage.getWidth()) >> 1,
						320 - titleImage.getHeight() >> 1, 0);
				Painter.drawClipped(displayG, 36, 238,
						softKeyLabels.getWidth() >> 1, softKeyLabels.getHeight(),
						softKeyLabels, (0), 0);
				Painter.drawClipped(displayG, 180, 238,
						softKeyLabels.getWidth() >> 1, softKeyLabels.getHeight(),
						softKeyLabels, (softKeyLabels.getWidth() >> 1), 0);
			}
			// 子状态机 (subState) 来控制不同的界面
			switch (subState) {
			case 0:
				// The pause menu reuses the main menu's layout without offsetY.
				displayG.drawImage(buttonImage, 112, 81, 0);
				displayG.drawImage(infoImage3, 112, 45 + 78, 0);
				Painter.drawClipped(displayG, 40, 115, pauseLabels.getWidth() >> 1,
						pauseLabels.getHeight(), pauseLabels, (0), 0);
				// pauseLabels has four rows, each a quarter of its height. With height 80, cursor 2
				// highlights y 155.
				Painter.drawClipped(displayG, 40, 115 + (pauseLabels.getHeight() >> 2)
						* cursor, pauseLabels.getWidth() >> 1, pauseLabels
						.getHeight() >> 2, pauseLabels,
						((pauseLabels.getWidth()) >> 1),
						0 + cursor * (pauseLabels.getHeight() >> 2));
				displayG.drawImage(pauseTitle, 40, 77, 0);
				displayG.drawImage(selectorImage, 99, 200, 0);
				displayG.drawImage(pickImage, 103, 203, 0);
				// The arrow mirrors musicOn, as in the main menu.
				if (musicOn)
					displayG.drawImage(arrowImage, 121, 220, 0);
				else
					displayG.drawImage(arrowImage, 165, 220, 0);

				// 按钮操作
				if (isPressedOnce(SOFT_RIGHT)) {
					// The right soft key resumes the battle, freeing the pause images and
					// restarting music if it is on.
					releaseImages();
					state = 30;
					if (musicOn) {
						try {
							player.setLoopCount(-1);
							player.start();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (MediaException e1) {
							e1.printStackTrace();
						}
					}
				} else if (isPressedOnce(GAME_UP)) {
					cursor = (cursor > 0) ? cursor - 1 : 3;
				} else if (isPressedOnce(GAME_DOWN)) {
					cursor = (cursor < 3) ? cursor + 1 : 0;
				} else if (isPressedOnce(GAME_LEFT)) {
					// Left and right only flip musicOn here; the player is started on resume if it
					// is true.
					musicOn = true;
				} else if (isPressedOnce(GAME_RIGHT)) {
					musicOn = false;
				} else if (isPressedOnce(GAME_FIRE)) {
					// Rows: 0 resume, 1 help, 2 return to main menu, 3 exit.
					switch (cursor) {
					case 0:
						releaseImages();
						state = 30;
						if (musicOn) {
							try {
								player.setLoopCount(-1);
								player.start();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						}
						break;
					case 1:
						// Help opens at the top, as in the main menu.
						subState = 1;
						scrollOffset = 0;
						break;
					case 2:
						subState = 2;
						break;
					case 3:
						subState = 3;
						break;
					}
				}
				break;
			case 1:
				displayG.drawImage(helpPanel,
						(240 - helpPanel.getWidth()) >> 1,
						((320 - helpPanel.getHeight()) >> 1) + 10, 0);
				displayG.drawImage(buttonImage, 112, 71, 0);
				displayG.drawImage(helpTitle, 44, 67, 0);
				displayG.drawImage(scrollTrack, 180, 112, 0);
				// Same 93 px thumb travel over 370 px as the main-menu help.
				displayG.drawImage(scrollThumb, 180,
						118 + 93 * -scrollOffset / 370,
						0);
				displayG.setClip(46, 111, 149, 106);
				displayG.drawImage(helpText, 50, 110 + scrollOffset, 0);

				// 按键操作
				if (isPressedOnce(SOFT_RIGHT)) {
					subState = 0;
				} else if (isPressedOnce(GAME_UP)
						|| isHeld(GAME_UP)) {
					scrollOffset = (scrollOffset < 0) ? scrollOffset + 5 : 0;
				} else if (isPressedOnce(GAME_DOWN)
						|| isHeld(GAME_DOWN)) {
					scrollOffset = (scrollOffset > -370) ? scrollOffset - 5
							: -370;
				}
				break;
			case 2:
				displayG.drawImage(buttonImage, 112, 81, 0);
				displayG.drawImage(infoImage3, 112, 45 + 78, 0);
				Painter.drawClipped(displayG, 40, 115, pauseLabels.getWidth() >> 1,
						pauseLabels.getHeight(), pauseLabels, (0), 0);
				Painter.drawClipped(displayG, 40, 115 + (pauseLabels.getHeight() >> 2)
						* cursor, pauseLabels.getWidth() >> 1, pauseLabels
						.getHeight() >> 2, pauseLabels,
						((pauseLabels.getWidth()) >> 1),
						0 + cursor * (pauseLabels.getHeight() >> 2));
				displayG.drawImage(pauseTitle, 40, 77, 0);
				displayG.drawImage(selectorImage, 99, 200, 0);
				// The lower half of confirmPrompts is the return-to-menu prompt.
				Painter.drawClipped(displayG, 109, 205, confirmPrompts.getWidth(),
						confirmPrompts.getHeight() >> 1, confirmPrompts, 0,
						confirmPrompts.getHeight() >> 1);
				if (isPressedOnce(GAME_FIRE)) {
					// Returning to the main menu: images are released and menu navigation is reset
					// before updateMenuLoad() starts.
					releaseImages();
					// subState stays 4 after updateMenuLoad() switches to state 20. The next pause
					// sets it back to 0.
					subState = 4;
					frame = 0;
					menuIndex = 0;
					menuState = 0;
					rowIndex = 0;
					colIndex = 0;
					ownedCount = 4;
				}
				if (isPressedOnce(SOFT_RIGHT)) {
					subState = 0;
				}
				break;
			case 3:
				displayG.drawImage(buttonImage, 112, 81, 0);
				displayG.drawImage(infoImage3, 112, 45 + 78, 0);
				Painter.drawClipped(displayG, 40, 115, pauseLabels.getWidth() >> 1,
						pauseLabels.getHeight(), pauseLabels, (0), 0);
				Painter.drawClipped(displayG, 40, 115 + (pauseLabels.getHeight() >> 2)
						* cursor, pauseLabels.getWidth() >> 1, pauseLabels
						.getHeight() >> 2, pauseLabels,
						((pauseLabels.getWidth()) >> 1),
						0 + cursor * (pauseLabels.getHeight() >> 2));
				displayG.drawImage(pauseTitle, 40, 77, 0);
				displayG.drawImage(selectorImage, 99, 200, 0);
				// The upper half of confirmPrompts is the exit prompt.
				Painter.drawClipped(displayG, 109, 205, confirmPrompts.getWidth(),
						confirmPrompts.getHeight() >> 1, confirmPrompts, 0, 0);
				if (isPressedOnce(GAME_FIRE)) {
					// Exit goes through the farewell screen rather than ending at once.
					subState = 5;
				}
				if (isPressedOnce(SOFT_RIGHT)) {
					subState = 0;
				}
				break;
			case 4:
				// Same loading screen as intro phase 4, with a bar growing 13 px per step.
				displayG.setColor(0);// 黑色
				displayG.fillRect(0, 0, 240, 320);
				displayG.drawImage(loadingLogo,
						(240 - loadingLogo.getWidth()) >> 1, 100, 0);
				Painter.drawClipped(displayG, 0, 200, 240, 19, loadingBar, 0, 0);
				Painter.drawClipped(displayG, 0, 200, frame * 13, 19,
						loadingBar, 0, 19);
				updateMenuLoad();
				break;
			case 5:
				// Same farewell screen as menuState 7.
				displayG.drawImage(lastScreen, 0, 0, 0);
				displayG.setFont(smallFont);
				displayG.setColor(0xffffff);// 白色
				displayG.drawString("更多精彩游戏", (240 - charWidth * 6) >> 1,
						(320 - fontHeight) >> 1, 0);
				displayG.drawString("尽在游戏频道", (240 - charWidth * 6) >> 1,
						((320 - fontHeight) >> 1) + fontHeight + 2, 0);
				displayG.drawString("wap.portal.example",
						((240 - charWidth * 7) >> 1) + 3, ((320 - fontHeight) >> 1)
								+ fontHeight * 2 + 2, 0);
				displayG.drawString("确定", 0, 320 - fontHeight - 2, 0);
				displayG.drawString("退出", 240 - charWidth * 2, 320 - fontHeight
						- 2, 0);

				// 判断是否触发退出游戏的条件
				if (isPressedOnce(SOFT_LEFT)) {
					try {
						exitRequested = true;
						cMidlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				} else if (isPressedOnce(SOFT_RIGHT)) {
					exitRequested = true;

				}
				break;
			}
			break;
		case 50:

			// endState values: 0 win screen, 1 loss screen, 2 loading the main menu, 3 loading the
			// next battle.
			switch (endState) {
			case 0:
				if (tick % 1 == 0) {
					// tick % 1 is 0 for every tick, so the banner advances one 30 px row per paint
					// and cycles rows 0–8.
					animFrame = (animFrame < 8) ? animFrame + 1 : 0;
				}
				displayG.drawImage(resultPanel, (240 - resultPanel.getWidth()) >> 1, (320 - resultPanel.getHeight()) >> 1, 0);
				Painter.drawClipped(displayG, (240 - winBanner.getWidth() ) >> 1, 145, 115, 30, winBanner, 0, 30 * animFrame);

				if (isAnyKeyPressed()) {
					// Any key starts loading the next battle from step 0.
					endState = 3;
					frame = 0;
					// Only winning the highest unlocked stage unlocks another. level rises to at
					// most 19 and is written back with the ship in play.
					if (currentStage == level) {
						if (level <= 18) {
							level++;
						}
						syncRecord(true);
						System.out.println(level + "保存");
					}
					// Moves on to the next stage, capped at 19, so stage 19 is replayed. E.g. with
					// level 7 and stage 7 won, level and currentStage both become 8.
					if (currentStage <= 18)
							currentStage++;
				}
				break;
			case 1:
				if (tick % 1 == 0) {
					animFrame = (animFrame < 8) ? animFrame + 1 : 0;
				}
				displayG.drawImage(resultPanel, (240 - resultPanel.getWidth()) >> 1, (320 - resultPanel.getHeight()) >> 1, 0);
				Painter.drawClipped(displayG, (240 - lossBanner.getWidth() ) >> 1, 145, 115, 30, lossBanner, 0, 30 * animFrame);
				if (isAnyKeyPressed()) {
					// A loss returns to the main menu, with its navigation reset before
					// updateMenuLoad() runs.
					endState = 2;
					frame = 0;
					menuIndex = 0;
					menuState = 0;
					rowIndex = 0;
					colIndex = 0;
					ownedCount = 4;
				}
				break;
			case 2:
				// Loading screen for the return to the main menu.
				displayG.setColor(0);// 黑色
				displayG.fillRect(0, 0, 240, 320);
				displayG.drawImage(loadingLogo,
						(240 - loadingLogo.getWidth()) >> 1, 100, 0);
				Painter.drawClipped(displayG, 0, 200, 240, 19, loadingBar, 0, 0);
				Painter.drawClipped(displayG, 0, 200, frame * 13, 19,
						loadingBar, 0, 19);
				updateMenuLoad();
				break;
			case 3:
				displayG.setColor(0);// 黑色
				displayG.fillRect(0, 0, 240, 320);
				displayG.drawImage(loadingLogo,
						(240 - loadingLogo.getWidth()) >> 1, 100, 0);
				Painter.drawClipped(displayG, 0, 200, 240, 19, loadingBar, 0, 0);
				// Loading screen for the next battle, with the same 4 px per step bar as menuState
				// 6.
				Painter.drawClipped(displayG, 0, 200, frame * 4, 19,
						loadingBar, 0, 19);
				updateBattleLoad();
				break;
			}

			break;

		}
		// Deferred releases are applied only after every key test in this paint has run.
		clearKeys();

	}

	// 绘制迷你地图
	private static void drawMiniMap(Graphics g, int x, int y) {
		// 绘制迷你地图背景
		g.setColor(0);
		// One pixel per tile: the black background is as wide as row 0 and as tall as the number
		// of rows.
		g.fillRect(x, y, TileMap.tiles[0].length, TileMap.tiles.length);

		// 绘制地图格子
		for (int i = 0; i < TileMap.tiles.length; i++) {
			for (int j = 0; j < TileMap.tiles[i].length; j++) {
				// Tiles 36 and 45 get a 1 px mark in 0xbcad58, and tile 72 a 2 × 2 red mark.
				if (TileMap.tiles[i][j] == 36 || TileMap.tiles[i][j] == 45) {
					g.setColor(0xbcad58);
					g.fillRect(j + x, i + y, 1, 1);
				}
				if (TileMap.tiles[i][j] == 72) {
					g.setColor(255, 0, 0);
					g.fillRect(j + x, i + y, 2, 2);
				}
			}
		}

		// 绘制玩家
		g.setColor(0x54e100);
		// posX / 20 converts world pixels to tile columns, matching the × 20 in the spawn code;
		// posX 410 gives column 20.
		g.fillRect(playerShip.posX / 20 + x, playerShip.posY / 20 + y, 2, 2);

		// 绘制敌人
		for (int i = 0; i < units.length; i++) {
			// Hidden enemies are left off the minimap.
			if (units[i].visible) {
				g.setColor(255, 0, 0);
				g.fillRect(units[i].posX / 20 + x, units[i].posY / 20 + y, 2, 2);
			}
		}
	}

	public final void hideNotify() {
		// Stops music when the canvas is hidden during the intro, the menu or a battle. In states
		// 40 and 50 the player is left as it is.
		switch (state) {
		case 10:
			if (musicOn) {
				try {
					player.stop();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (MediaException e1) {
					e1.printStackTrace();
				}
			}
			break;
		case 30:
			if (musicOn) {
				try {
					player.stop();
				} catch (IllegalStateException | MediaException e2) {
					e2.printStackTrace();
				}
			}
			break;
		case 20:
			if (musicOn) {
				try {
					player.stop();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (MediaException e1) {
					e1.printStackTrace();
				}
			}
			break;
		}
	}

	public final void showNotify() {
		// Restarts music for the intro and the menu. A battle is not resumed but moved into the
		// pause menu, which restarts music when play resumes.
		switch (state) {
		case 10:
			if (musicOn) {
				try {
					player.setLoopCount(-1);
					player.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			break;
		case 20:
			if (musicOn) {
				try {
					player.setLoopCount(-1);
					player.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			break;
		case 30:
			// Same setup as pausing with the right soft key, except that the player is not stopped
			// here.
			cursor = 0;
			scrollOffset = 0;
			subState = 0;
			loadTitleImages();
			state = 40;
			break;
		}
	}

	public final void run() {
		// Each loop targets 100 ms. repaint() requests a paint rather than waiting for it, so the
		// elapsed time mostly covers that call.
		long startTime = 0;
		long currentTime = 0;
		long sleepTime = 0;
		while (!exitRequested) {
			startTime = System.currentTimeMillis();
			repaint();
			currentTime = System.currentTimeMillis();
			// Sleeps the rest of 100 ms, never under 8 ms. If the clock went backwards, it sleeps
			// 8 ms; 30 ms elapsed gives 70 ms.
			sleepTime = (currentTime >= startTime) ? 100 - (currentTime - startTime)
					: 8;
			if (sleepTime < 8) {
				sleepTime = 8;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
			}
			// tick counts loops, not paints, so it advances even if a paint is skipped.
			tick++;
		}
		// Reached only after exitRequested is set true.
		exit();

	}
	private static void exit() {
		// Tells the platform the MIDlet is finished.
		cMidlet.instance.notifyDestroyed();
	}

	private static void pollKeys() {
		// Bits in keysHeld but not in keysPrev are new presses; with keysPrev 64 and keysHeld 65,
		// keysPressed is 1.
		keysPressed = (keysPrev ^ keysHeld) & keysHeld;
		keysPrev = keysHeld;
		// Counts polls since the last new key, for the double-press window.
		pollsSincePress++;
		if(keysPressed != 0) {
			// The same new key pressed again within 4 polls sets keysDoublePressed for one poll
			// and clears the pending key. Any other new key becomes pending and restarts the count.
			if (keysPending != 0 && pollsSincePress < 4 && keysPending == keysPressed) {
				keysDoublePressed = keysPressed;
				keysPending = 0;
			} else {
				pollsSincePress = 0;
				keysDoublePressed = 0;
				keysPending = keysPressed;
			}
			return;
		}
		// A double press lasts one poll; any poll with no new key clears it.
		if (keysDoublePressed != 0) {
			keysDoublePressed = 0;
		}
	}

	public static boolean isHeld(int i) {
		// Reads keysPrev, which pollKeys() has just set to the keys down at the start of this
		// paint. That is why held keys repeat every frame.
		return (keysPrev & i) != 0;
	}

	private static void clearKeys() {
		// Releases deferred by keyReleased() take effect here, after this paint has seen the
		// press.
		if (keysReleased != 0) {
			keysHeld &= ~keysReleased;
		}
		keysReleased = 0;
	}

	private static boolean isAnyKeyPressed() {
		// Any mapped key counts, including keys that no named mask uses.
		return keysPressed != 0;
	}

	public static boolean isPressedOnce(int i) {
		// True only in the paint in which a key in mask i went down. A mask with several bits
		// accepts any of its keys.
		return (keysPressed & i) != 0;
	}

	public final void keyPressed(int i) {
		// Unmapped codes give 0 and leave keysHeld unchanged.
		int k = keyToMask(i);
		keysHeld |= k;
	}

	public final void keyReleased(int i) {
		int k = keyToMask(i);
		// If the last poll saw the key, it is cleared now. Otherwise the release waits in
		// keysReleased, so a tap between two paints still counts: the next poll sees the press,
		// and clearKeys() then removes it.
		if ((keysPrev & k) != 0) {
			keysHeld &= ~k;
		} else {
			keysReleased |= k;
		}
	}

	// 将按键码转换为按键位掩码
	private static int keyToMask(int key) {
		// Each key gets one bit. -1 to -4 feed the direction masks, -5 the fire mask, -6 SOFT_LEFT
		// and -7 SOFT_RIGHT. Other codes give 0 and are ignored.
		switch (key) {
		case -7:
			return SOFT_RIGHT;
		case -6:
			return SOFT_LEFT;
		case -5:
			return 262144;
		case -4:
			return 8;
		case -3:
			return 4;
		case -2:
			return 2;
		case -1:
			return 1;
		// Star, pound and the digits have their own bits. Of those, only 2, 4, 5, 6 and 8 appear
		// in the named game masks; the rest register only through isAnyKeyPressed().
		case KEY_POUND:
			return 32768;
		case KEY_STAR:
			return 16384;
		case KEY_NUM0:
			return 16;
		case KEY_NUM1:
			return 32;
		case KEY_NUM2:
			return 64;
		case KEY_NUM3:
			return 128;
		case KEY_NUM4:
			return 256;
		case KEY_NUM5:
			return 512;
		case KEY_NUM6:
			return 1024;
		case KEY_NUM7:
			return 2048;
		case KEY_NUM8:
			return 4096;
		case KEY_NUM9:
			return 8192;
		default:
			return 0;
		}

	}

}

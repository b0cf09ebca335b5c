/*
 * Player-controlled ship on a map of 20-pixel tiles. update reads the keys, moves the single shot,
 * then runs a mode machine (idle, four move directions, firing) that moves the ship one pixel at a
 * time, undoing any step into a solid tile or visible unit and scrolling TileMap's camera to
 * follow. Shots also advance pixel by pixel, damaging units in GameCanvas.units, rewriting some
 * tile ids and triggering an explosion sprite. Units defeated by a shot leave pickups, which the
 * ship collects by walking over them. State is shared through static fields of GameCanvas and
 * TileMap, and draw and drawExplosion render what update left behind.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerShip extends AnimatedSprite2 {

	// modes: 10 idle, 20 up, 30 down, 40 left, 50 right, 60 firing
	public int mode, prevMode;
	public boolean moveLeft, moveRight, moveUp, moveDown, firePressed;
	public HiddenSprite explosionSprite;
	/**
	 * One slot. [0] is 0 when free, or 1 up, 2 down, 3 left, 4 right; [1] and [2] are the shot's x
	 * and y. hitEnemy and hitWall read only slot 0.
	 */
	public int[][] shots = new int[1][3];
	public AnimatedSprite shotSprite;
	public int aimDir;// 1-up,2-down,3-left,4-right
	public Random random;
	public int ammo;
	/**
	 * Set only by pickup kind 1, to 3.
	 */
	public int hitPoints;
	public boolean boostActive;
	/**
	 * boostTimer, shieldTimer and bombTimer are only reset to 0 in this class; nothing here
	 * advances them.
	 */
	public int boostTimer;
	/**
	 * Pixels moved per update while a direction key is held; pickup kind 2 raises it from 10 to
	 * 20.
	 */
	public int moveStep = 10;
	public int shieldTimer;
	public boolean shieldActive;
	public int bombTimer;
	public boolean bombActive;

	public PlayerShip(Image[] images, String animData, AnimatedSprite shotSpr, HiddenSprite explosionSpr) {
		super(images, animData);

		// New sprite objects are built from the ones passed in, and this ship only touches these
		// new objects.
		explosionSprite = new HiddenSprite(explosionSpr);
		shotSprite = new AnimatedSprite(shotSpr);

		System.gc();
		random = new Random();
	}

	/**
	 * prevMode 20 makes the first shot after a reset go up, because fireShot takes its direction
	 * from prevMode.
	 */
	public final void reset() {
		prevMode = 20;
		mode = 10;
		setAnimation(0);
	}

	/**
	 * Records the old mode, picks an animation, then makes an immediate move for the four move
	 * modes. Animations follow one scheme: up 0, right 1, down 2, left 3, plus 4 while moving and
	 * plus 8 while firing. Idle keeps the facing of the mode it left, e.g. leaving 40 gives 3, and
	 * leaving 60 with aimDir 4 gives 1.
	 */
	private void setMode(int mode) {
		this.prevMode = this.mode;
		this.mode = mode;

		switch (this.mode) {
		case 10:
			switch (this.prevMode) {
			case 20: {
				setAnimation(0);
				break;
			}
			case 30: {
				setAnimation(2);
				break;
			}
			case 40: {
				setAnimation(3);
				break;
			}
			case 50: {
				setAnimation(1);
				break;
			}
			case 60: {
				switch (aimDir) {
				case 1:
					setAnimation(0);
					break;
				case 2:
					setAnimation(2);
					break;
				case 3:
					setAnimation(3);
					break;
				case 4:
					setAnimation(1);
					break;
				}
				break;
			}
			}

			break;
		case 20:
			setAnimation(4);

			break;
		case 30:
			setAnimation(6);
			break;
		case 40:
			setAnimation(7);
			break;
		case 50:
			setAnimation(5);
			break;
		case 60:
			switch (aimDir) {
			case 1:
				setAnimation(8);
				break;
			case 2:
				setAnimation(10);
				break;
			case 3:
				setAnimation(11);
				break;
			case 4:
				setAnimation(9);
				break;
			}

			break;
		}

		// Entering a move mode moves the ship up to 20 pixels at once, before any moveAndCollide
		// call. Modes 10 and 60 do not move.
		switch (this.mode) {
		case 40: // LEFT
			// Each step is one pixel. A step into a solid tile or visible unit is undone, so the
			// ship stops flush while the loop runs on. The camera scrolls one pixel per step while
			// the ship is under 80 pixels from the view's left edge and cameraX is above 0.
			if (posX >= 20) {
				for (int i = 0; i < 20; i++) {
					posX--;
					if (blockedByWall() || enemyAt(posX, posY))
						posX++;
					collectPowerUp(posX, posY);

					if (posX - TileMap.cameraX < 80 && TileMap.cameraX > 0) {
						TileMap.cameraX--;
					}
				}
				return;
			}
			break;

		case 50: // RIGHT
			if (posX < TileMap.mapWidth - 20) {
				for (int i = 0; i < 20; i++) {
					posX++;
					if (blockedByWall() || enemyAt(posX, posY))
						posX--;
					collectPowerUp(posX, posY);
					// cameraX stops at mapWidth - 240, e.g. mapWidth 800 caps it at 560.
					if (posX - TileMap.cameraX > 80 && TileMap.cameraX < TileMap.mapWidth - 240) {
						TileMap.cameraX++;
					}
				}
				return;
			}
			break;

		case 20: // TOP
			if (posY >= 20) {
				for (int i = 0; i < 20; i++) {
					posY--;
					if (blockedByWall() || enemyAt(posX, posY))
						posY++;
					collectPowerUp(posX, posY);
					// Upward, the camera follows once the ship is under 106 pixels from the view
					// top.
					if (posY - TileMap.cameraY < 106 && TileMap.cameraY > 0) {
						TileMap.cameraY--;
					}
				}
				return;
			}
			break;

		case 30: // BOTTOM
			if (posY < TileMap.mapHeight - 25) {
				for (int i = 0; i < 20; i++) {
					posY++;
					if (blockedByWall() || enemyAt(posX, posY))
						posY--;
					collectPowerUp(posX, posY);

					// Downward scrolling stops at mapHeight - 320 + 40, which is mapHeight - 280;
					// e.g. mapHeight 600 caps cameraY at 320.
					if (posY - TileMap.cameraY > 80 && TileMap.cameraY < TileMap.mapHeight - 320 + 320 / 8) {
						TileMap.cameraY++;
					}
				}
			}
			break;
		}
	}

	/**
	 * Movement flags accept either isPressedOnce or isHeld, while fire uses only isPressedOnce,
	 * with a key mask of its own.
	 */
	private void readKeys() {
		moveLeft = GameCanvas.isPressedOnce(GameCanvas.GAME_LEFT) || GameCanvas.isHeld(GameCanvas.GAME_LEFT);
		moveRight = GameCanvas.isPressedOnce(GameCanvas.GAME_RIGHT) || GameCanvas.isHeld(GameCanvas.GAME_RIGHT);
		moveUp = GameCanvas.isPressedOnce(GameCanvas.GAME_UP) || GameCanvas.isHeld(GameCanvas.GAME_UP);
		moveDown = GameCanvas.isPressedOnce(GameCanvas.GAME_DOWN) || GameCanvas.isHeld(GameCanvas.GAME_DOWN);
		firePressed = GameCanvas.isPressedOnce(262656);
	}

	/**
	 * Same stepping as setMode, but dx or dy pixels per call. Touching an exit tile here also
	 * sets GameCanvas.won.
	 */
	private void moveAndCollide(int dx, int dy) {
		// Left and up here need posX or posY above 20, where setMode accepts exactly 20. Only dx
		// is used for horizontal modes and only dy for vertical ones: moveStep 10 gives ten
		// one-pixel steps, and 20 after a boost.
		switch (mode) {

		case 50: // RIGHT
			if (posX < TileMap.mapWidth - 20) {
				for (int i = 0; i < dx; i++) {
					posX++;
					if (blockedByWall() || enemyAt(posX, posY))
						posX--;
					// Tested at every pixel, so crossing an exit partway through a move still
					// counts.
					if (touchesExit() && !GameCanvas.won)
						GameCanvas.won = true;
					collectPowerUp(posX, posY);
					if (posX - TileMap.cameraX > 80 && TileMap.cameraX < TileMap.mapWidth - 240) {
						TileMap.cameraX++;
					}
				}
				return;
			}
			break;

		case 40: // LEFT
			if (posX > 20) {
				for (int i = 0; i < dx; i++) {
					posX--;
					if (blockedByWall() || enemyAt(posX, posY))
						posX++;
					if (touchesExit() && !GameCanvas.won)
						GameCanvas.won = true;
					collectPowerUp(posX, posY);
					if (posX - TileMap.cameraX < 80 && TileMap.cameraX > 0) {
						TileMap.cameraX--;
					}
				}
				return;
			}
			break;

		case 20: // TOP
			if (posY > 20) {
				for (int i = 0; i < dy; i++) {
					posY--;
					if (blockedByWall() || enemyAt(posX, posY))
						posY++;
					if (touchesExit() && !GameCanvas.won)
						GameCanvas.won = true;
					collectPowerUp(posX, posY);
					if (posY - TileMap.cameraY < 106 && TileMap.cameraY > 0) {
						TileMap.cameraY--;
					}
				}
				return;
			}
			break;

		case 30: // BOTTOM
			if (posY < TileMap.mapHeight - 25) {
				for (int i = 0; i < dy; i++) {
					posY++;
					if (blockedByWall() || enemyAt(posX, posY))
						posY--;
					if (touchesExit() && !GameCanvas.won)
						GameCanvas.won = true;
					collectPowerUp(posX, posY);
					if (posY - TileMap.cameraY > 80 && TileMap.cameraY < TileMap.mapHeight - 320 + 320 / 8) {
						TileMap.cameraY++;
					}
				}
			}
			break;
		}
	}

	/**
	 * Scans a 4-by-4 block of tiles around the ship, clipped to the map, for the nine listed ids,
	 * and tests each match against the ship's box. E.g. posY 30 gives row 1, so r0 -1 clips to 0
	 * and r1 is 3 (rows 0 to 2); posX 65 gives columns 1 to 4.
	 */
	private boolean touchesExit() {
		int r0 = posY / 20 - 2;
		if (r0 < 0)
			r0 = 0;

		int r1 = posY / 20 + 2;
		// Upper bounds are exclusive, so clamping to the length keeps each index in range;
		// tiles[0].length serves as the width of every row.
		if (r1 > TileMap.tiles.length)
			r1 = TileMap.tiles.length;

		int c0 = posX / 20 - 2;
		if (c0 < 0)
			c0 = 0;
		int c1 = posX / 20 + 2;
		if (c1 > TileMap.tiles[0].length)
			c1 = TileMap.tiles[0].length;
		for (int tileRow = r0; tileRow < r1; tileRow++) {
			for (int tileCol = c0; tileCol < c1; tileCol++) {
				boolean exitTile = TileMap.tiles[tileRow][tileCol] == 7 || TileMap.tiles[tileRow][tileCol] == 8
						|| TileMap.tiles[tileRow][tileCol] == 9 || TileMap.tiles[tileRow][tileCol] == 16
						|| TileMap.tiles[tileRow][tileCol] == 17 || TileMap.tiles[tileRow][tileCol] == 18
						|| TileMap.tiles[tileRow][tileCol] == 25 || TileMap.tiles[tileRow][tileCol] == 26
						|| TileMap.tiles[tileRow][tileCol] == 27;
				if (exitTile && overlapsRect(20 * tileCol, 20 * tileRow, 20, 20))
					return true;
			}

		}

		return false;
	}

	/**
	 * Same window as touchesExit, testing the solid tile ids.
	 */
	private boolean blockedByWall() {
		int r0 = posY / 20 - 2;
		if (r0 < 0)
			r0 = 0;

		int r1 = posY / 20 + 2;
		if (r1 > TileMap.tiles.length)
			r1 = TileMap.tiles.length;

		int c0 = posX / 20 - 2;
		if (c0 < 0)
			c0 = 0;

		int c1 = posX / 20 + 2;
		if (c1 > TileMap.tiles[0].length)
			c1 = TileMap.tiles[0].length;
		for (int tileRow = r0; tileRow < r1; tileRow++) {
			for (int tileCol = c0; tileCol < c1; tileCol++) {
				boolean solid = TileMap.tiles[tileRow][tileCol] == 28 || TileMap.tiles[tileRow][tileCol] == 29
						|| TileMap.tiles[tileRow][tileCol] == 30 || TileMap.tiles[tileRow][tileCol] == 31
						|| TileMap.tiles[tileRow][tileCol] == 32 || TileMap.tiles[tileRow][tileCol] == 33
						|| TileMap.tiles[tileRow][tileCol] == 34 || TileMap.tiles[tileRow][tileCol] == 35
						|| TileMap.tiles[tileRow][tileCol] == 36 || TileMap.tiles[tileRow][tileCol] == 37
						|| TileMap.tiles[tileRow][tileCol] == 38 || TileMap.tiles[tileRow][tileCol] == 39
						|| TileMap.tiles[tileRow][tileCol] == 40 || TileMap.tiles[tileRow][tileCol] == 41
						|| TileMap.tiles[tileRow][tileCol] == 42 || TileMap.tiles[tileRow][tileCol] == 43
						|| TileMap.tiles[tileRow][tileCol] == 44 || TileMap.tiles[tileRow][tileCol] == 45
						|| TileMap.tiles[tileRow][tileCol] == 46 || TileMap.tiles[tileRow][tileCol] == 47
						|| TileMap.tiles[tileRow][tileCol] == 48 || TileMap.tiles[tileRow][tileCol] == 49
						|| TileMap.tiles[tileRow][tileCol] == 50 || TileMap.tiles[tileRow][tileCol] == 51
						|| TileMap.tiles[tileRow][tileCol] == 52 || TileMap.tiles[tileRow][tileCol] == 53
						|| TileMap.tiles[tileRow][tileCol] == 54 || TileMap.tiles[tileRow][tileCol] == 55
						|| TileMap.tiles[tileRow][tileCol] == 56 || TileMap.tiles[tileRow][tileCol] == 64
						|| TileMap.tiles[tileRow][tileCol] == 65 || TileMap.tiles[tileRow][tileCol] == 68
						|| TileMap.tiles[tileRow][tileCol] == 69 || TileMap.tiles[tileRow][tileCol] == 70
						|| TileMap.tiles[tileRow][tileCol] == 71 || TileMap.tiles[tileRow][tileCol] == 72
						|| TileMap.tiles[tileRow][tileCol] == 81 || TileMap.tiles[tileRow][tileCol] == 82
						|| TileMap.tiles[tileRow][tileCol] == 83 || TileMap.tiles[tileRow][tileCol] == 84
						|| TileMap.tiles[tileRow][tileCol] == 91 || TileMap.tiles[tileRow][tileCol] == 92
						|| TileMap.tiles[tileRow][tileCol] == 93 || TileMap.tiles[tileRow][tileCol] == 100
						|| TileMap.tiles[tileRow][tileCol] == 101 || TileMap.tiles[tileRow][tileCol] == 102
						|| TileMap.tiles[tileRow][tileCol] == 109 || TileMap.tiles[tileRow][tileCol] == 110
						|| TileMap.tiles[tileRow][tileCol] == 111 || TileMap.tiles[tileRow][tileCol] == 112
						|| TileMap.tiles[tileRow][tileCol] == 118 || TileMap.tiles[tileRow][tileCol] == 119
						|| TileMap.tiles[tileRow][tileCol] == 120 || TileMap.tiles[tileRow][tileCol] == 121
						|| TileMap.tiles[tileRow][tileCol] == 129 || TileMap.tiles[tileRow][tileCol] == 130
						|| TileMap.tiles[tileRow][tileCol] == 131 || TileMap.tiles[tileRow][tileCol] == 132;

				// A solid id alone does not block. The tile's 20-pixel square must also overlap
				// the ship's box.
				if (solid && overlapsRect(20 * tileCol, 20 * tileRow, 20, 20))
					return true;
			}

		}

		return false;
	}

	/**
	 * The ship is a 20-by-20 box centred on posX, posY. The tests are strict, so touching edges do
	 * not overlap: posX 30 against a tile at rx 40 gives 40 > 40, false, and the ship can sit
	 * flush beside a wall.
	 */
	private boolean overlapsRect(int rx, int ry, int rw, int rh) {

		if (posX + 10 > rx && posX - 10 < rx + rw && posY + 10 > ry && posY - 10 < ry + rh)
			return true;
		return false;
	}

	/**
	 * Tests the shot point as a 20-by-20 box against each visible unit's box centred on its
	 * position, and acts on the first overlap. It counts only while slot 0 is active, and
	 * moveShots frees that slot on a hit, so the shot's remaining steps cannot hit again. With
	 * carIndex 1 a hit kills outright; otherwise it removes one health.
	 */
	private boolean hitEnemy(int x, int y) {
		for (int i = 0; i < GameCanvas.units.length; i++) {
			if (!GameCanvas.units[i].visible)
				continue;
			if (overlapsTile(x, y, GameCanvas.units[i].posX - 10, GameCanvas.units[i].posY - 10, 20, 20)) {
				if (shots[0][0] != 0) {
					if (GameCanvas.carIndex == 1) {
						GameCanvas.units[i].health = 0;
					} else {
						GameCanvas.units[i].health -= 1;
					}
					GameCanvas.units[i].showHealth = true;

					// Only an exact 0 is a kill. Hiding the unit also removes it from enemyAt and
					// from further hits.
					if (GameCanvas.units[i].health == 0) {
						GameCanvas.units[i].visible = false;
						// The pickup spot is stored in pickupX/pickupY, and pickupKind holds the
						// pickup type.
						GameCanvas.units[i].pickupX = GameCanvas.units[i].posX - 10;
						GameCanvas.units[i].pickupY = GameCanvas.units[i].posY - 10;
						// the defeated unit may leave a random pickup, depending on the level
						if (GameCanvas.currentStage == 0 || GameCanvas.currentStage == 1 || GameCanvas.currentStage == 3) {
							// Kind 0 leaves nothing, because collectPowerUp ignores it.
							GameCanvas.units[i].pickupKind = 0;
						} else if (GameCanvas.currentStage == 2) {
							// The >>> 1 makes the value non-negative, so % 7 gives 0 to 6 and
							// pickupKind 1 to 7.
							GameCanvas.units[i].pickupKind = (byte) (((random.nextInt() >>> 1) % 7) + 1);
						} else {
							// Kinds 8 to 10 are never collected, because collectPowerUp accepts
							// only 1 to 7.
							GameCanvas.units[i].pickupKind = (byte) (((random.nextInt() >>> 1) % 10) + 1);
						}

						// hitWall compares this count with GameCanvas.goal.
						GameCanvas.progress += 1;
					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The same box test as hitEnemy, with no side effects. The move loops use it to undo a step
	 * into a visible unit.
	 */
	private boolean enemyAt(int x, int y) {
		for (int i = 0; i < GameCanvas.units.length; i++) {
			if (!GameCanvas.units[i].visible)
				continue;
			if (overlapsTile(x, y, GameCanvas.units[i].posX - 10, GameCanvas.units[i].posY - 10, 20, 20))
				return true;
		}
		return false;
	}

	/**
	 * Takes at most one pickup per call. Kinds 3 and 6 are used up with no effect. Setting
	 * pickupKind to 0 stops the same pickup from being taken twice.
	 */
	private boolean collectPowerUp(int x, int y) {
		// The pickup is a 10-by-10 square at pickupX, pickupY, tested against the 20-by-20 box
		// around x, y. Unit visibility is not checked here.
		for (int i = 0; i < GameCanvas.units.length; i++) {
			if (overlapsTile(x, y, GameCanvas.units[i].pickupX, GameCanvas.units[i].pickupY, 10, 10)
					&& GameCanvas.units[i].pickupKind > 0 && GameCanvas.units[i].pickupKind < 8) {
				switch (GameCanvas.units[i].pickupKind) {
				case 1:
					hitPoints = 3;
					break;
				case 2:
					// Only the base step of 10 is doubled, so a second boost leaves moveStep at 20
					// and just resets boostTimer.
					if (moveStep == 10) {
						moveStep = 20;
					}
					boostActive = true;
					boostTimer = 0;
					break;
				case 4:
					bombActive = true;
					// Sets active to false on every visible unit; nothing in this class sets it
					// back.
					for (int k = 0; k < GameCanvas.units.length; k++) {
						if (GameCanvas.units[k].visible) {
							GameCanvas.units[k].active = false;
						}
					}
					bombTimer = 0;
					break;
				case 5:
					shieldActive = true;
					shieldTimer = 0;
					break;
				case 7:
					// ammo counts shots left. Once it reaches 0, the next idle update refills
					// it to 15, so firing pauses for one update.
					ammo = 15;
					break;
				}

				GameCanvas.units[i].pickupKind = 0;

				return true;
			}
		}
		return false;
	}

	/**
	 * Like blockedByWall, but for a shot point, and only while slot 0 is active. On the first
	 * solid tile it touches, it may rewrite the tile id, then returns true so the shot stops even
	 * if the tile is unchanged. 63 is not a solid id, so tiles turned into 63 stop blocking, while
	 * 45 and 46 are solid.
	 */
	private boolean hitWall(int x, int y) {
		int centerRow = y / 20;
		int r0 = centerRow - 2;
		if (r0 < 0)
			r0 = 0;

		int r1 = centerRow + 2;
		if (r1 > TileMap.tiles.length)
			r1 = TileMap.tiles.length;

		int centerCol = x / 20;
		int c0 = centerCol - 2;
		if (c0 < 0)
			c0 = 0;

		int c1 = centerCol + 2;
		if (c1 > TileMap.tiles[0].length)
			c1 = TileMap.tiles[0].length;
		for (int tileRow = r0; tileRow < r1; tileRow++) {
			for (int tileCol = c0; tileCol < c1; tileCol++) {
				boolean solid = TileMap.tiles[tileRow][tileCol] == 28 || TileMap.tiles[tileRow][tileCol] == 29
						|| TileMap.tiles[tileRow][tileCol] == 30 || TileMap.tiles[tileRow][tileCol] == 31
						|| TileMap.tiles[tileRow][tileCol] == 32 || TileMap.tiles[tileRow][tileCol] == 33
						|| TileMap.tiles[tileRow][tileCol] == 34 || TileMap.tiles[tileRow][tileCol] == 35
						|| TileMap.tiles[tileRow][tileCol] == 36 || TileMap.tiles[tileRow][tileCol] == 37
						|| TileMap.tiles[tileRow][tileCol] == 38 || TileMap.tiles[tileRow][tileCol] == 39
						|| TileMap.tiles[tileRow][tileCol] == 40 || TileMap.tiles[tileRow][tileCol] == 41
						|| TileMap.tiles[tileRow][tileCol] == 42 || TileMap.tiles[tileRow][tileCol] == 43
						|| TileMap.tiles[tileRow][tileCol] == 44 || TileMap.tiles[tileRow][tileCol] == 45
						|| TileMap.tiles[tileRow][tileCol] == 46 || TileMap.tiles[tileRow][tileCol] == 47
						|| TileMap.tiles[tileRow][tileCol] == 48 || TileMap.tiles[tileRow][tileCol] == 49
						|| TileMap.tiles[tileRow][tileCol] == 50 || TileMap.tiles[tileRow][tileCol] == 51
						|| TileMap.tiles[tileRow][tileCol] == 52 || TileMap.tiles[tileRow][tileCol] == 53
						|| TileMap.tiles[tileRow][tileCol] == 54 || TileMap.tiles[tileRow][tileCol] == 55
						|| TileMap.tiles[tileRow][tileCol] == 56 || TileMap.tiles[tileRow][tileCol] == 64
						|| TileMap.tiles[tileRow][tileCol] == 65 || TileMap.tiles[tileRow][tileCol] == 68
						|| TileMap.tiles[tileRow][tileCol] == 69 || TileMap.tiles[tileRow][tileCol] == 70
						|| TileMap.tiles[tileRow][tileCol] == 71 || TileMap.tiles[tileRow][tileCol] == 72
						|| TileMap.tiles[tileRow][tileCol] == 81 || TileMap.tiles[tileRow][tileCol] == 82
						|| TileMap.tiles[tileRow][tileCol] == 83 || TileMap.tiles[tileRow][tileCol] == 84
						|| TileMap.tiles[tileRow][tileCol] == 91 || TileMap.tiles[tileRow][tileCol] == 92
						|| TileMap.tiles[tileRow][tileCol] == 93 || TileMap.tiles[tileRow][tileCol] == 100
						|| TileMap.tiles[tileRow][tileCol] == 101 || TileMap.tiles[tileRow][tileCol] == 102
						|| TileMap.tiles[tileRow][tileCol] == 109 || TileMap.tiles[tileRow][tileCol] == 110
						|| TileMap.tiles[tileRow][tileCol] == 111 || TileMap.tiles[tileRow][tileCol] == 112
						|| TileMap.tiles[tileRow][tileCol] == 118 || TileMap.tiles[tileRow][tileCol] == 119
						|| TileMap.tiles[tileRow][tileCol] == 120 || TileMap.tiles[tileRow][tileCol] == 121
						|| TileMap.tiles[tileRow][tileCol] == 129 || TileMap.tiles[tileRow][tileCol] == 130
						|| TileMap.tiles[tileRow][tileCol] == 131 || TileMap.tiles[tileRow][tileCol] == 132;
				if (solid && overlapsTile(x, y, 20 * tileCol, 20 * tileRow, 20, 20)
						&& shots[0][0] != 0) {
					// The 54 test sees any value rewritten just above. Because 45 is not 54, one
					// hit changes a tile at most once.
					if (GameCanvas.carIndex == 1) {
						if (TileMap.tiles[tileRow][tileCol] == 36) {
							TileMap.tiles[tileRow][tileCol] = 63;
						}
					} else {
						if (TileMap.tiles[tileRow][tileCol] == 36) {
							TileMap.tiles[tileRow][tileCol] = 45;
						}
						if (TileMap.tiles[tileRow][tileCol] == 54) {
							TileMap.tiles[tileRow][tileCol] = 63;
						}
					}
					// Only once progress equals goal can a hit open 72 or 48; breaking a 48 also
					// sets TileMap.mode to 1.
					if (GameCanvas.progress == GameCanvas.goal) {
						if (TileMap.tiles[tileRow][tileCol] == 72) {
							TileMap.tiles[tileRow][tileCol] = 46;
						}
						if (TileMap.tiles[tileRow][tileCol] == 48) {
							TileMap.tiles[tileRow][tileCol] = 63;
							if (TileMap.mode != 1) {
								TileMap.mode = 1;
							}
						}
					}
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Static form of overlapsRect for any point, with the same strict edge rule.
	 */
	private static boolean overlapsTile(int px, int py, int rx, int ry, int rw, int rh) {
		if (px + 10 > rx && px - 10 < rx + rw && py + 10 > ry && py - 10 < ry + rh)
			return true;
		return false;
	}

	/**
	 * The direction comes from prevMode, which in idle is the mode last left. E.g. move left and
	 * release: setMode(10) leaves prevMode 40, so the shot goes left. After a shot, setMode(60)
	 * and the return to idle leave prevMode 60, so the next shot reuses aimDir.
	 */
	private void fireShot() {
		for (int s = 0; s < shots.length; s++) {
			// With one slot, nothing fires while a shot is in flight, and ammo is not spent.
			if (shots[s][0] == 0) {
				// Vertical shots start 10 pixels from the centre and horizontal ones 5; shot
				// animations use the ship's order, up 0, right 1, down 2, left 3.
				switch (prevMode) {
				case 20: // up
					shots[s][1] = posX;
					shots[s][2] = posY - 10;
					shots[s][0] = 1;
					aimDir = 1;
					shotSprite.setAnimation(0);
					break;
				case 30: // down
					shots[s][1] = posX;
					shots[s][2] = posY + 10;
					shots[s][0] = 2;
					aimDir = 2;
					shotSprite.setAnimation(2);
					break;
				case 40: // left
					shots[s][1] = posX - 5;
					shots[s][2] = posY;
					shots[s][0] = 3;
					aimDir = 3;
					shotSprite.setAnimation(3);
					break;
				case 50: // right
					shots[s][1] = posX + 5;
					shots[s][2] = posY;
					shots[s][0] = 4;
					aimDir = 4;
					shotSprite.setAnimation(1);
					break;
				case 60: // firing: keep the last aim direction
					switch (aimDir) {
					case 1: // top
						shots[s][1] = posX;
						shots[s][2] = posY - 10;
						shots[s][0] = 1;
						shotSprite.setAnimation(0);
						break;
					case 2: // bottom
						shots[s][1] = posX;
						shots[s][2] = posY + 10;
						shots[s][0] = 2;
						shotSprite.setAnimation(2);
						break;
					case 3: // left
						shots[s][1] = posX - 5;
						shots[s][2] = posY;
						shots[s][0] = 3;
						shotSprite.setAnimation(3);
						break;
					case 4: // right
						shots[s][1] = posX + 5;
						shots[s][2] = posY;
						shots[s][0] = 4;
						shotSprite.setAnimation(1);
						break;
					default:
						return;
					}
					break;
				default:
					// Any other prevMode fires nothing and spends no ammo. This includes 10, which
					// occurs when a direction key started a move in the same update.
					return;
				}
				// prevMode becomes 10 here, and update returns to idle on the firing animation's
				// last frame.
				setMode(60);

				ammo--;
				return;
			}
		}
	}

	/**
	 * Each call first spawns an upward shot in a free slot, then moves upward shots 20 pixels,
	 * freeing any above y 152, with no wall, unit or camera checks. E.g. posY 190: the first call
	 * spawns the shot at 180 and moves it to 160, the second moves it to 140, the third frees it,
	 * and the fourth spawns again.
	 */
	public final void updateShots() {
		for (int i = 0; i < shots.length; i++) {
			if (shots[i][0] == 0) {
				shots[i][1] = posX;
				shots[i][2] = posY - 10;
				shots[i][0] = 1;
				aimDir = 1;
				shotSprite.setAnimation(0);
				break;
			}
		}

		for (int j = 0; j < shots.length; j++) {
			if (shots[j][0] == 1) {
				if (shots[j][2] < 152)
					shots[j][0] = 0;
				else
					shots[j][2] -= 20;
			}
		}
	}

	/**
	 * An active shot is first freed if it is under 20 pixels from the view's top or left, or
	 * beyond 280 down or 240 right of the camera. Otherwise it takes 20 one-pixel steps. hitWall
	 * runs first, so a wall hit skips the unit test for that step.
	 */
	private void moveShots() {
		for (int m = 0; m < shots.length; m++) {
			if (shots[m][0] == 1) {
				if (shots[m][2] - TileMap.cameraY < 20) {
					shots[m][0] = 0;
					continue;
				}
				for (int i = 0; i < 20; i++) {
					shots[m][2]--;
					if (hitWall(shots[m][1], shots[m][2]) || hitEnemy(shots[m][1], shots[m][2])) {
						shots[m][0] = 0;
						if (!explosionSprite.visible) {
							// The explosion appears 20 pixels past the hit, in the direction of
							// travel, unless it is already showing.
							explosionSprite.setPosition(shots[m][1], shots[m][2] - 20);
							explosionSprite.visible = true;
							explosionSprite.setAnimation(0);
						}
					}
				}
			} else if (shots[m][0] == 2) {
				if (shots[m][2] - TileMap.cameraY > 280) {
					shots[m][0] = 0;
					continue;
				}
				for (int i = 0; i < 20; i++) {
					shots[m][2]++;
					if (hitWall(shots[m][1], shots[m][2]) || hitEnemy(shots[m][1], shots[m][2])) {
						shots[m][0] = 0;
						if (!explosionSprite.visible) {
							explosionSprite.setPosition(shots[m][1], shots[m][2] + 20);
							explosionSprite.visible = true;
							explosionSprite.setAnimation(0);
						}
					}
				}
			} else if (shots[m][0] == 3) {
				if (shots[m][1] - TileMap.cameraX < 20) {
					shots[m][0] = 0;
					continue;
				}
				for (int i = 0; i < 20; i++) {
					shots[m][1]--;
					if (hitWall(shots[m][1], shots[m][2]) || hitEnemy(shots[m][1], shots[m][2])) {
						shots[m][0] = 0;
						if (!explosionSprite.visible) {
							explosionSprite.setPosition(shots[m][1] - 20, shots[m][2]);
							explosionSprite.visible = true;
							explosionSprite.setAnimation(0);
						}
					}
				}
			} else if (shots[m][0] == 4) {
				if (shots[m][1] - TileMap.cameraX > 240) {
					shots[m][0] = 0;
					continue;
				}
				for (int i = 0; i < 20; i++) {
					shots[m][1]++;
					if (hitWall(shots[m][1], shots[m][2]) || hitEnemy(shots[m][1], shots[m][2])) {
						shots[m][0] = 0;
						if (!explosionSprite.visible) {
							explosionSprite.setPosition(shots[m][1] + 20, shots[m][2]);
							explosionSprite.visible = true;
							explosionSprite.setAnimation(0);
						}
					}
				}
			} else {
				// A free slot clears every unit's showHealth. A health bar set by a hit therefore
				// lasts until the next update, when the slot is found free.
				for (int i = 0; i < GameCanvas.units.length; i++) {
					if (GameCanvas.units[i].showHealth) {
						GameCanvas.units[i].showHealth = false;
					}
				}
			}
		}

	}

	public final void draw(Graphics graphics) {
		for (int j = 0; j < shots.length; j++) {
			// Only the first active slot is drawn.
			if (shots[j][0] != 0) {
				// The shot sprite is drawn before the ship, so the ship is painted on top.
				shotSprite.drawAt(graphics, shots[j][1], shots[j][2]);
				break;
			}
		}
		super.draw(graphics);
	}

	public final void drawExplosion(Graphics g) {
		if (explosionSprite.visible) {
			explosionSprite.draw(g);
		}
	}

	public final void update() {

		// Keys are read first, so every later step sees this update's input.
		readKeys();

		// Shots move before the ship, and the explosion hides after its last frame.
		moveShots();

		if (explosionSprite.visible && explosionSprite.isLastFrame()) {
			explosionSprite.visible = false;
		}

		switch (mode) {

		case 10: // IDLE
		{
			// Only one direction starts per update, in the order left, right, up, down, and the
			// chosen setMode already moves the ship.
			if (moveLeft) {
				setMode(40); // LEFT
			} else if (moveRight) {
				setMode(50); // RIGHT
			} else if (moveUp) {
				setMode(20); // TOP
			} else if (moveDown) {
				setMode(30); // BOTTOM
			}
			// Firing happens only from idle. With ammo at 0, this update refills it instead of
			// firing.
			if (firePressed && ammo > 0) {
				fireShot();
			} else {
				if (ammo == 0) {
					ammo = 15;
				}
			}
		}
			break;

		case 40: // LEFT
			// While the key stays down, each update moves moveStep pixels. Releasing it returns to
			// idle with the matching facing.
			if (moveLeft) {
				moveAndCollide(moveStep, 0);
			} else {
				setMode(10);
			}
			break;

		case 50: // RIGHT
			if (moveRight) {
				moveAndCollide(moveStep, 0);
			} else {
				setMode(10);
			}
			break;

		case 20: // TOP
			if (moveUp) {
				moveAndCollide(0, moveStep);
			} else {
				setMode(10);
			}
			break;

		case 30: // BOTTOM
			if (moveDown) {
				moveAndCollide(0, moveStep);
			} else {
				setMode(10);
			}
			break;
		// All four aimDir branches wait for the last frame, then return to idle; any other aimDir
		// stays in mode 60.
		case 60:
			switch (aimDir) {
			case 1: // top
				if (isLastFrame()) {
					setMode(10);
				}
				break;
			case 2: // bottom
				if (isLastFrame()) {
					setMode(10);
				}
				break;
			case 3: // left
				if (isLastFrame()) {
					setMode(10);
				}
				break;
			case 4: // right
				if (isLastFrame()) {
					setMode(10);
				}
				break;
			}

			break;
		}
	}

}

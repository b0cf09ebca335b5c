/*
 * Loads battles through the Game harness and drives them with key presses and reflective field
 * writes, then waits on the game's own state (tick, tiles, state, HUD pixels) to check movement,
 * collisions, the camera, shots, enemy fire, damage, pickups, the HUD, and losing and winning.
 * Every test shares the one game that toMenu starts, so each begins by loading its own battle with
 * Game.battle. The private helpers place units, move the ship with its camera, and fire one shot
 * at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The battle jobs, each on a battle loaded by the game's own loader. */
public class BattleTest {
	/**
	 * Runs once for the class. Game.battle writes state and menuState itself, so each test can
	 * load its battle from wherever the previous test left the game.
	 */
	@BeforeClass
	public static void toMenu() {
		Game.startToMenu(false);
	}

	@Test
	public void theShipMovesStopsFlushAtWallsAndEnemiesAndTheCameraFollows() {
		Game.battle(0, 0, true);
		Object ship = Game.ship();
		// Holding RIGHT for five paints moves the ship at least 80 px, far enough that the camera
		// has begun to scroll.
		Game.hold(Game.RIGHT, 5);
		assertTrue("moved right", Game.num(ship, "posX") >= 80);
		// While the camera scrolls it trails the ship by exactly 80 px.
		assertEquals("the camera follows", Game.num(ship, "posX") - 80, Game.num(Game.type("TileMap"), "cameraX"));
		// With 20-px tiles, row 17 ends at y 360, so the ship stopping at 370 leaves exactly 10 px
		// between that edge and posY.
		Game.set(ship, "posX", 340);
		Game.set(ship, "posY", 440);
		Game.hold(Game.UP, 8);
		assertEquals("flush under the target's wall (row 17)", 370, Game.num(ship, "posY"));
		Object unit = Game.unit(0);
		// Enemy 0 goes on the ship's row, 80 px to the right; the ship halts with posX 400, 20 px
		// short of the enemy's posX.
		Game.set(unit, "posX", 420);
		Game.set(unit, "posY", 370);
		Game.hold(Game.RIGHT, 8);
		assertEquals("flush against the enemy", 400, Game.num(ship, "posX"));
		// Hiding the enemy clears the way, so the ship then runs on to the map's border.
		Game.set(unit, "visible", false);
		Game.hold(Game.RIGHT, 40);
		assertEquals("flush against the border", 690, Game.num(ship, "posX"));
		// 36 columns of 20 px make a 720-px map and the device is 240 px wide, so the camera's
		// largest x is 720 - 240 = 480.
		assertEquals("the camera stops at the map's edge", 480, Game.num(Game.type("TileMap"), "cameraX"));
		Game.hold(Game.DOWN, 40);
		assertEquals(770, Game.num(ship, "posY"));
		// 800 is 40 rows of 20 px, as the tile scan in the last test covers.
		assertTrue(Game.num(Game.type("TileMap"), "cameraY") <= 800 - 280);
	}

	@Test
	public void shotsFlyTheWayTheShipFacesOneAtATimeAndBreakWalls() {
		Game.battle(0, 0, true);
		Object ship = Game.ship();
		Object blast = Game.get(ship, "explosionSprite");
		// The ship has not moved yet, so its first shot flies up (direction 1) and uses one of the
		// 15 shots.
		Game.press(Game.FIRE);
		assertEquals("up, as the ship starts", 1, ((int[]) Game.at(ship, "shots", 0))[0]);
		assertEquals(14, Game.num(ship, "ammo"));
		// The first hit only changes the wall's tile from 36 to 54. A second shot then turns it
		// into 63.
		Game.waitFor("the wall above to be hit", () -> Game.tile(1, 28) != 36);
		Game.waitFor("the explosion", () -> Game.num(blast, "visible") == 1);
		assertEquals(40, Game.num(blast, "posX"));
		Game.waitFor("the explosion to hide after its last frame", () -> Game.num(blast, "visible") == 0);
		assertEquals(54, Game.tile(1, 28));
		Game.press(Game.FIRE);
		Game.waitFor("the damaged wall to break", () -> Game.tile(1, 28) == 63);
		// Switching carIndex during the battle changes the shot's strength: ship 1 turns a fresh
		// wall into 63 with one hit.
		Game.set("carIndex", 1);
		Game.press(Game.FIRE);
		Game.waitFor("ship 1 to hit the next wall", () -> Game.tile(2, 28) != 36);
		assertEquals("ship 1 breaks it at once", 63, Game.tile(2, 28));
		assertEquals(12, Game.num(ship, "ammo"));
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		// The same int[] slot is read again later, so later checks see the game's live values in
		// it.
		int[] shot = (int[]) Game.at(ship, "shots", 0);
		assertEquals("right, as the ship last moved", 4, shot[0]);
		// This second FIRE comes while the first shot is still flying, so it is refused and ammo
		// stays at 11.
		Game.press(Game.FIRE);
		assertEquals("one shot in flight", 11, Game.num(ship, "ammo"));
		Game.waitFor("the shot to end", () -> shot[0] == 0);
		// Firing the last shot leaves the ship empty, and the shots then refill to 15 on their
		// own.
		Game.set(ship, "ammo", 1);
		Game.press(Game.FIRE);
		assertEquals("right, as the ship last fired", 4, shot[0]);
		Game.waitFor("the shots to refill", () -> Game.num(ship, "ammo") == 15);
	}

	/**
	 * Deactivates the unit first, so that its own movement cannot shift the position written next.
	 */
	private static void place(Object unit, int x, int y) {
		Game.set(unit, "active", false);
		Game.set(unit, "posX", x);
		Game.set(unit, "posY", y);
	}

	@Test
	public void enemiesMoveTurnFireHurtTheShipAndTakeHits() {
		// Stage 4 uses spawn table pointsG, which is read below for the respawn check.
		Game.battle(0, 4, true);
		Object ship = Game.ship();
		Object unit = Game.unit(0);
		place(unit, 30, 30);
		Game.set(unit, "mode", 10);
		// The lambda pulls tick back to 1 whenever it passes 3, and it returns once tick is within
		// 1..3. This puts the count near its start, so the tick of the first enemy shot can be
		// measured.
		Game.waitFor("the tick count to restart", () -> {
			if (Game.num("tick") > 3)
				Game.set("tick", 1);
			return Game.num("tick") <= 3;
		});
		Game.set(unit, "active", true);
		// Mode 10 sends the enemy up into the wall above. The mode changes while posY stays at 30,
		// which counts as a turn.
		Game.waitFor("a turn at the wall above", () -> Game.num(unit, "mode") != 10);
		assertEquals(30, Game.num(unit, "posY"));
		Game.waitFor("a move", () -> Game.num(unit, "posX") != 30 || Game.num(unit, "posY") != 30);
		int[] shot = (int[]) Game.at(unit, "shots", 0);
		Game.waitFor("a shot", () -> shot[0] != 0);
		int tick = Game.num("tick");
		assertTrue("enemy 0 fires every 10 ticks: " + tick, tick >= 10 && tick < 20);
		// Stopping the enemy keeps it from firing again while its shot is aimed by hand below.
		Game.set(unit, "active", false);
		Game.waitFor("the shot to end", () -> shot[0] == 0);
		int x = Game.num(ship, "posX"), y = Game.num(ship, "posY");
		int[] ended = (int[]) Game.at(ship, "shots", 0);
		assertEquals(0, ended[0]);
		ended[1] = x - 5;
		ended[2] = y - 30;
		shot[1] = x;
		shot[2] = y - 40;
		// The kind is written last, so the game only starts moving the shot once its position is
		// in place. Direction 2 carries the shot from 40 px above the ship down onto it, taking
		// hitPoints from 3 to 2.
		shot[0] = 2;
		Game.waitFor("the shot to hit the ship", () -> shot[0] == 0);
		assertEquals(2, Game.num(ship, "hitPoints"));
		// With the shield on, the same shot ends without costing health.
		Game.set(ship, "shieldActive", true);
		shot[2] = y - 40;
		shot[0] = 2;
		Game.waitFor("the shot to hit the shield", () -> shot[0] == 0);
		assertEquals(2, Game.num(ship, "hitPoints"));

		Object target = Game.unit(1);
		int[] spawn = Game.table("pointsG")[1];
		// The ship still faces up, as it started, so its shot hits the target 60 px above it.
		place(target, x, y - 60);
		Game.press(Game.FIRE);
		// With car 0 one hit takes health from 2 to 1, and the second hit destroys the unit.
		Game.waitFor("a hit", () -> Game.num(target, "health") == 1);
		Game.waitFor("the shot to end", () -> ((int[]) Game.at(ship, "shots", 0))[0] == 0);
		Game.press(Game.FIRE);
		Game.waitFor("the enemy to come back at its spawn point", () -> Game.num(target, "spawnCount") == 1);
		assertEquals(1, Game.num("progress"));
		// A respawn puts the unit at the centre of its spawn cell: spawn cell (3, 5) gives (70,
		// 110).
		assertEquals(spawn[0] * 20 + 10, Game.num(target, "posX"));
		assertEquals(spawn[1] * 20 + 10, Game.num(target, "posY"));
		assertEquals(2, Game.num(target, "health"));
		Game.set("carIndex", 1);
		for (int kill = 2; kill <= 3; kill++) {
			place(target, x, y - 60);
			Game.press(Game.FIRE);
			// Copied into a local so the lambda can capture it. Ship 1 destroys the unit at each
			// hit, so progress reaches 2, then 3.
			int progress = kill;
			Game.waitFor("ship 1 to destroy it at one hit", () -> Game.num("progress") == progress);
		}
		Game.frames(2);
		// After the third kill the unit stays hidden and spawnCount stays at 2, so it does not
		// come back a third time.
		assertEquals("its spawnLimit is spent", 0, Game.num(target, "visible"));
		assertEquals(2, Game.num(target, "spawnCount"));
	}

	/** Leaves a pickup of the given kind just right of the ship, then drives the ship over it. */
	private static void pickUp(int kind) {
		// Unit 9 holds the pickup fields. The pickup goes 12 px right and 5 px up from the ship,
		// so one RIGHT press drives the ship onto it, and a kind of 0 means it has been taken.
		Object ship = Game.ship(), holder = Game.unit(9);
		Game.set(holder, "pickupX", Game.num(ship, "posX") + 12);
		Game.set(holder, "pickupY", Game.num(ship, "posY") - 5);
		Game.set(holder, "pickupKind", kind);
		Game.press(Game.RIGHT);
		assertEquals("taken", 0, Game.num(holder, "pickupKind"));
	}

	@Test
	public void defeatedEnemiesLeavePickupsThatTakeEffect() {
		Game.battle(1, 2, true);
		Object ship = Game.ship();
		Object unit = Game.unit(0);
		// Car 1 destroys the unit with one hit, so a single FIRE is enough.
		place(unit, Game.num(ship, "posX"), Game.num(ship, "posY") - 60);
		Game.press(Game.FIRE);
		Game.waitFor("the enemy to be destroyed", () -> Game.num(unit, "visible") == 0);
		int kind = Game.num(unit, "pickupKind");
		assertTrue("stage 2 leaves a pickup: " + kind, kind >= 1 && kind <= 7);
		// Clears the dropped pickup so that only the pickups placed by pickUp act below.
		Game.set(unit, "pickupKind", 0);

		Game.set(ship, "hitPoints", 1);
		pickUp(1);
		assertEquals("health back to 3", 3, Game.num(ship, "hitPoints"));
		Game.set(ship, "ammo", 4);
		pickUp(7);
		assertEquals("shots back to 15", 15, Game.num(ship, "ammo"));
		// Kinds 3 and 6 leave hitPoints, ammo and moveStep unchanged.
		pickUp(3);
		pickUp(6);
		assertEquals(3, Game.num(ship, "hitPoints"));
		assertEquals(15, Game.num(ship, "ammo"));
		assertEquals(10, Game.num(ship, "moveStep"));

		pickUp(2);
		assertEquals("faster moves", 20, Game.num(ship, "moveStep"));
		// Moves the boost timer on, so that the boost ends within the wait.
		Game.set(ship, "boostTimer", 95);
		Game.waitFor("the faster moves to end", () -> Game.num(ship, "moveStep") == 10);
		assertEquals(0, Game.num(ship, "boostActive"));

		pickUp(5);
		assertEquals("shield", 1, Game.num(ship, "shieldActive"));
		// The screen point of the ship's top-left corner: its world position, less 16 and 17 px,
		// less the camera. The first pixel of the shield frames should appear there.
		int x = Game.num(ship, "posX") - 16 - Game.num(Game.type("TileMap"), "cameraX");
		int y = Game.num(ship, "posY") - 17 - Game.num(Game.type("TileMap"), "cameraY");
		int effect = Game.rgb((Image) Game.get("shieldFrames"), 0, 0);
		Game.waitFor("the shield's effect", () -> Game.pixel(x, y) == effect);
		Game.set(ship, "shieldTimer", 95);
		Game.waitFor("the shield to end", () -> Game.num(ship, "shieldActive") == 0);

		for (int i = 1; i < 10; i++)
			Game.set(Game.unit(i), "active", true);
		pickUp(4);
		assertEquals("bomb", 1, Game.num(ship, "bombActive"));
		for (int i = 1; i < 10; i++)
			assertEquals("enemy " + i + " stops", 0, Game.num(Game.unit(i), "active"));
		int clock = Game.rgb((Image) Game.get("bombDigits"), 0, 0);
		// The countdown's first pixel colour must show at both (10,15) and (25,15) on the HUD.
		Game.waitFor("the countdown on the HUD", () -> Game.pixel(10, 15) == clock && Game.pixel(25, 15) == clock);
		Game.set(ship, "bombTimer", 55);
		Game.waitFor("the bomb to end", () -> Game.num(ship, "bombActive") == 0);
		for (int i = 1; i < 10; i++)
			assertEquals("enemy " + i + " moves again", 1, Game.num(Game.unit(i), "active"));
	}

	/**
	 * The top-left pixel colour of one of the canvas's images, used as the colour to look for on
	 * screen.
	 */
	private static int colour(String image) {
		return Game.rgb((Image) Game.get(image), 0, 0);
	}

	/**
	 * Waits rather than asserts, since a changed field only reaches the screen on a later paint.
	 * shown false waits until the pixel differs from rgb.
	 */
	private static void assertPixel(String what, int x, int y, int rgb, boolean shown) {
		Game.waitFor(what, () -> (Game.pixel(x, y) == rgb) == shown);
	}

	@Test
	public void theHudShowsHealthShotsGoalAndTheMiniMap() {
		Game.battle(0, 0, true);
		Object ship = Game.ship();
		// The HUD image sits at the bottom of the 320-px screen, so top is its first row.
		int top = 320 - ((Image) Game.get("hudRight")).getHeight() + 1;
		int bar = colour("healthBar");
		assertPixel("a full health bar", 100, top + 7, bar, true);
		assertPixel("the face", 110, top + 10, colour("healthFaces"), true);
		// At hitPoints 2 the pixel at top+7 clears while the one at top+17 stays lit, so the bar
		// shrinks from its top end.
		Game.set(ship, "hitPoints", 2);
		assertPixel("two thirds of the bar", 100, top + 7, bar, false);
		assertPixel("two thirds of the bar", 100, top + 17, bar, true);
		int pip = colour("ammoPip");
		// Reading the pips as rows of five, 7 px apart, pip 15 sits at column 4 of row 2. With 14
		// shots it clears, and pip 10 at column 4 of row 1 stays.
		assertPixel("the 15th shot pip", 180 + 4 * 7, top + 15 + 2 * 7, pip, true);
		Game.set(ship, "ammo", 14);
		assertPixel("14 shot pips", 180 + 4 * 7, top + 15 + 2 * 7, pip, false);
		assertPixel("14 shot pips", 180 + 4 * 7, top + 15 + 7, pip, true);
		int digit = colour("goalDigits");
		assertPixel("a one-digit goal", 55, 305, digit, true);
		assertPixel("a one-digit goal", 66, 305, digit, false);
		Game.set("goal", 12);
		assertPixel("a two-digit goal", 66, 305, digit, true);

		// The mini map draws one pixel per tile from y 280: 36 columns fill x 0..35 and 40 rows
		// fill y 280..319, so x 37 is past its black background.
		assertPixel("the mini map's background", 30, 282, 0, true);
		assertPixel("the mini map's background", 30, 318, 0, true);
		assertPixel("the mini map's background", 37, 282, 0, false);
		// Tile (1, 28) is the wall that the second test shoots, and (17, 17) is in the target's
		// row 17.
		assertPixel("a destructible wall", 1, 280 + 28, 0xbcad58, true);
		assertPixel("the target", 17, 280 + 17, 0xff0000, true);
		assertPixel("the ship", 2, 280 + 34, 0x54e100, true);
		assertPixel("a shown enemy", 5, 280 + 21, 0xff0000, true);
		assertPixel("a hidden enemy", 23, 280 + 21, 0, true);
	}

	@Test
	public void theBattleIsLostWhenHealthRunsOut() {
		Game.battle(0, 5, true);
		Object ship = Game.ship();
		// At one hit point, the single shot placed below the ship ends the battle.
		Game.set(ship, "hitPoints", 1);
		int[] shot = (int[]) Game.at(Game.unit(0), "shots", 0);
		shot[1] = Game.num(ship, "posX");
		shot[2] = Game.num(ship, "posY") + 40;
		// Enemy 0's shot starts 40 px below the ship with direction 1, so it flies up into it.
		shot[0] = 1;
		Game.waitFor("the loss screen", () -> Game.num("state") == 50);
		assertEquals(1, Game.num("endState"));
		assertEquals(0, Game.num(ship, "hitPoints"));
	}

	@Test
	public void stageZeroIsWonWhenItsGoalIsMet() {
		// Stage 0's goal is 2, and ship 1 destroys a unit at one hit, so two shots win.
		Game.battle(1, 0, true);
		Object ship = Game.ship();
		for (int i = 0; i < 2; i++) {
			place(Game.unit(i), Game.num(ship, "posX"), Game.num(ship, "posY") - 60);
			fireAndWait();
		}
		Game.waitFor("the win screen", () -> Game.num("state") == 50);
		assertEquals(0, Game.num("endState"));
	}

	/**
	 * Sets the camera along with the ship, so the view is right at once instead of after following
	 * the ship.
	 */
	private static void moveTo(int x, int y, int cameraX, int cameraY) {
		Game.set(Game.ship(), "posX", x);
		Game.set(Game.ship(), "posY", y);
		Game.set(Game.type("TileMap"), "cameraX", cameraX);
		Game.set(Game.type("TileMap"), "cameraY", cameraY);
	}

	private static void fireAndWait() {
		Game.press(Game.FIRE);
		// The ship refuses FIRE while a shot is in flight, so this waits for slot 0 to clear
		// first.
		Game.waitFor("the shot to end", () -> ((int[]) Game.at(Game.ship(), "shots", 0))[0] == 0);
	}

	@Test
	public void otherStagesAreWonAtTheExitOnceTheTargetOpensTheGates() {
		Game.battle(0, 7, true);
		Class<?> map = Game.type("TileMap");
		Object ship = Game.ship();
		int[] target = null;
		// If tile 72 appears more than once, the last one in row order is the one used.
		for (int row = 0; row < 40; row++)
			for (int column = 0; column < 36; column++)
				if (Game.tile(column, row) == 72)
					target = new int[] { column, row };
		int column = target[0], row = target[1];
		assertEquals("the exit, closed in by a gate", 7, Game.tile(34, 1));
		// Near the top-right corner, where the gate in front of the exit stops the ship at posX
		// 650.
		moveTo(610, 30, 480, 0);
		Game.hold(Game.RIGHT, 6);
		assertEquals("the gate holds the ship", 650, Game.num(ship, "posX"));
		// Turns the ship to face up before it is moved below the target.
		Game.press(Game.UP);
		// The ship goes to the centre of the cell three rows below the target. The camera puts the
		// target at (110, 100) on screen.
		moveTo(column * 20 + 10, row * 20 + 70, column * 20 - 110, row * 20 - 100);
		fireAndWait();
		assertEquals("the target holds before the goal is met", 72, Game.tile(column, row));
		// 30 is the goal of every stage from 4 on, so the goal is met here.
		Game.set("progress", 30);
		for (int i = 0; i < 30 && Game.num(map, "mode") != 1; i++) {
			Game.frames(1); // so the shots meet the blinking target at each of its three steps
			fireAndWait();
			assertTrue("the target blinks", Game.tile(column, row) != 72);
		}
		assertEquals("the gates open", 1, Game.num(map, "mode"));
		// Opening the gates does not end the battle: state stays at 30 until the ship reaches the
		// exit.
		assertEquals(30, Game.num("state"));
		moveTo(610, 30, 480, 0);
		Game.waitFor("the gates to open on screen", () -> Game.tile(33, 1) == 1);
		Game.hold(Game.RIGHT, 6);
		Game.waitFor("the win screen", () -> Game.num("state") == 50);
		assertEquals(0, Game.num("endState"));
	}
}

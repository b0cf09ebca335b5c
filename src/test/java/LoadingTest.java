/*
 * Loads each of the 20 stages and checks how it starts: the ship sheet for the chosen car, the
 * ship's start from spawn tables A to E plus a camera offset, full health and shots, the goal,
 * zero progress, and each enemy's spawn cell.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LoadingTest {
	/**
	 * One camera offset per stage, added to the start cell × 20. For stage 1 the start (a, b)
	 * gives posX 360 + 20a and posY 440 + 20b.
	 */
	private static final int[][] CAMERA = { { 0, 440 }, { 360, 440 }, { 0, 110 }, { 360, 100 }, { 0, 440 },
			{ 0, 440 }, { 0, 440 }, { 480, 440 }, { 480, 440 }, { 480, 440 }, { 480, 440 }, { 0, 440 }, { 0, 440 },
			{ 0, 420 }, { 0, 420 }, { 0, 440 }, { 0, 440 }, { 0, 420 }, { 0, 420 }, { 0, 440 } };

	private static Image image(String name) {
		try {
			return (Image) Game.type("GameCanvas").getMethod("loadImage", String.class).invoke(null, name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void assertLoaded(int car, int stage) {
		Object ship = Game.ship();
		assertEquals(car, Game.num("carIndex"));
		Image sheet = (Image) Game.at(ship, "images", 0);
		assertEquals("the sheet of ship " + car, image(new String[] { "p", "p1", "p2" }[car]).getWidth(), sheet.getWidth());
		// Four stages share each start table: stage 6 takes row 2 of pointsB.
		int[] start = Game.table("points" + "ABCDE".charAt(stage / 4))[stage % 4];
		assertEquals(CAMERA[stage][0] + start[0] * 20, Game.num(ship, "posX"));
		assertEquals(CAMERA[stage][1] + start[1] * 20, Game.num(ship, "posY"));
		assertEquals(3, Game.num(ship, "hitPoints"));
		assertEquals(15, Game.num(ship, "ammo"));
		assertEquals(stage < 4 ? new int[] { 2, 3, 2, 2 }[stage] : 30, Game.num("goal"));
		assertEquals(0, Game.num("progress"));
		int[][] spawn = Game.table("points" + (stage < 4 ? 'F' : "GHIJKLMNOPQRSTUV".charAt(stage - 4)));
		// Stages 0 to 3 share pointsF with positions at the cell's corner. Each later stage has
		// its own table from G to V, with positions at the cell's centre (+10).
		int centre = stage < 4 ? 0 : 10;
		for (int i = 0; i < 10; i++) {
			Object unit = Game.unit(i);
			assertEquals(spawn[i][0] * 20 + centre, Game.num(unit, "posX"));
			assertEquals(spawn[i][1] * 20 + centre, Game.num(unit, "posY"));
			// On stage 0 only units 0 to 3 are visible.
			assertEquals(stage != 0 || i <= 3, Game.num(unit, "visible") == 1);
		}
	}

	@Test
	public void everyStageLoadsWithItsShipStartAndEnemies() {
		Game.startToMenu(false);
		Game.set("level", 19);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(6, Game.num("menuState"));
		// Frame 8 falls within loading, after the units are placed, so stage 0 can be checked
		// before its battle starts.
		Game.waitFor("the loading bar", () -> Game.num("frame") == 8);
		assertLoaded(1, 0);
		Game.waitFor("the battle", () -> Game.num("state") == 30);
		for (int stage = 1; stage < 20; stage++) {
			// stage % 3 cycles the cars 0, 1, 2, so each ship sheet is loaded several times.
			Game.battle(stage % 3, stage, true);
			assertLoaded(stage % 3, stage);
		}
	}
}

/*
 * Tests what happens when a battle ends. One menu start with music off is shared, and each test
 * opens its battle directly. A won battle shows endState 0 in state 50, and a lost one shows
 * endState 1. After a win, only clearing the highest open stage raises the saved level. After a
 * loss, the reloaded main menu has its selections reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class WinLossTest {
	@BeforeClass
	public static void toMenu() {
		Game.startToMenu(false);
	}

	/**
	 * Setting won forces a win. Left on the win screen moves on to the next battle.
	 */
	private static void winAndGoOn() {
		Game.set("won", true);
		Game.waitFor("the win screen", () -> Game.num("state") == 50);
		assertEquals(0, Game.num("endState"));
		Game.press(Game.LEFT);
		Game.waitFor("the next battle", () -> Game.num("state") == 30);
	}

	@Test
	public void aWonStageLoadsTheNextAndOnlyTheHighestRaisesTheLevel() {
		Game.battle(2, 2, true);
		winAndGoOn();
		assertEquals("the next stage", 3, Game.num("currentStage"));
		// Winning stage 2 at level 4 moves on to stage 3 but leaves the level and the record
		// unchanged.
		assertEquals("a lower stage opens none", 4, Game.num("level"));
		assertArrayEquals(new byte[] { 4, 0 }, Game.record());
		Game.set("level", 19);
		Game.battle(1, 19, true);
		winAndGoOn();
		// At level 19, winning stage 19 replays it. The record's second byte, 1, matches the first
		// argument of Game.battle.
		assertEquals("stage 19 is played again", 19, Game.num("currentStage"));
		assertEquals(19, Game.num("level"));
		assertArrayEquals(new byte[] { 19, 1 }, Game.record());
	}

	@Test
	public void aLostBattleReloadsTheMainMenuWithItsSelectionsReset() {
		Game.battle(0, 1, true);
		// These nonzero selections are what the reload must clear.
		Game.set("menuIndex", 3);
		Game.set("rowIndex", 2);
		Game.set("colIndex", 1);
		Game.set("ownedCount", 1);
		// Zero ship hit points cause the loss.
		Game.set(Game.ship(), "hitPoints", 0);
		Game.waitFor("the loss screen", () -> Game.num("state") == 50);
		assertEquals(1, Game.num("endState"));
		Game.press(Game.UP);
		assertEquals("the menu's loading bar", 2, Game.num("endState"));
		Game.waitFor("the main menu", () -> Game.num("state") == 20);
		assertEquals(18, Game.num("frame"));
		assertEquals(0, Game.num("menuState"));
		assertEquals(0, Game.num("menuIndex"));
		assertEquals(0, Game.num("rowIndex"));
		assertEquals(0, Game.num("colIndex"));
		// The reload resets the selections to row 0, whose four stages are open at any level from
		// 3 up.
		assertEquals(4, Game.num("ownedCount"));
	}
}

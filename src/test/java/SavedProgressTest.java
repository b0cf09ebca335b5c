/*
 * Checks that progress is saved and read back. A first run starts on a fresh record, wins stage 4
 * and exits. A second start is given the record store from MIDletBridge, so the saved level and
 * ship must be read back. pauseAndExit leaves the game on its final screen, where the soft key
 * pressed decides how the game ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

public class SavedProgressTest {
	/**
	 * Up wraps the cursor to entry 3. Its confirm is cancelled once and then reopened and accepted
	 * with two FIREs, which leads to sub-state 5.
	 */
	private static void pauseAndExit() {
		Game.press(Game.SOFT_RIGHT);
		assertEquals(40, Game.num("state"));
		Game.press(Game.UP);
		assertEquals(3, Game.num("cursor"));
		Game.press(Game.FIRE);
		assertEquals("confirm", 3, Game.num("subState"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.num("subState"));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("final screen", 5, Game.num("subState"));
	}

	@Test
	public void progressIsSavedAndAGameStartedOnItContinuesFromIt() {
		Game.startToMenu(false);
		// The record holds level then ship index, as {5, 2} later matches level 5 and carIndex 2.
		assertArrayEquals("first use", new byte[] { 4, 0 }, Game.record());
		Game.press(Game.FIRE);
		// Two right presses pick ship 2. In stage select, right moves to row 1, column 0, which is
		// stage 4.
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.waitFor("stage 4", () -> Game.num("state") == 30);
		Game.set("won", true);
		Game.waitFor("the win screen", () -> Game.num("state") == 50);
		// The record already holds the new level before stage 5 loads.
		Game.press(Game.DOWN);
		assertArrayEquals("the raised level, with the ship", new byte[] { 5, 2 }, Game.record());
		Game.waitFor("stage 5", () -> Game.num("state") == 30);
		pauseAndExit();
		Game.press(Game.SOFT_RIGHT);
		Game.assertEnded();

		RecordStoreManager store = MIDletBridge.getRecordStoreManager();
		Game.startToMenu(false, store);
		assertEquals(5, Game.num("level"));
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		// At level 5, row 1 has stages 4 and 5 open.
		assertEquals("stages 4 and 5 open", 2, Game.num("ownedCount"));
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, Game.num("carIndex"));
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitFor("the battle", () -> Game.num("state") == 30);
		// Continue uses the stored stage and ship and ignores the menu selection.
		assertEquals("continue starts the stored highest stage", 5, Game.num("currentStage"));
		assertEquals("with the stored ship", 2, Game.num("carIndex"));
		pauseAndExit();
		// Soft left on the final screen requests a link before the game ends, unlike soft right.
		Game.press(Game.SOFT_LEFT);
		Game.assertLinkRequested();
		Game.assertEnded();
	}
}

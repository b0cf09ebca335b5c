/*
 * Walks the stage grid. The stage number is row * 4 + column. Stages 0 through the current level
 * are open, so at level 9, row 2 (stages 8 to 11) has two open stages.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageSelectTest {
	/**
	 * Checks the row, column, derived stage and open count together after each move.
	 */
	private static void assertStage(int row, int column, int owned) {
		assertEquals("row", row, Game.num("rowIndex"));
		assertEquals("column", column, Game.num("colIndex"));
		assertEquals("stage", row * 4 + column, Game.num("currentStage"));
		assertEquals("open stages in the row", owned, Game.num("ownedCount"));
	}

	@Test
	public void stageSelectMovesOverRowsAndColumnsAndStartsOnlyOpenStages() {
		Game.startToMenu(false);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(5, Game.num("menuState"));
		assertEquals(4, Game.num("level"));
		assertStage(0, 0, 4);
		// Up and down change the column and wrap, so up from column 0 reaches column 3.
		Game.press(Game.UP);
		assertStage(0, 3, 4);
		Game.press(Game.DOWN);
		assertStage(0, 0, 4);
		// Right and left change the row and reset the column to 0.
		Game.press(Game.RIGHT);
		assertStage(1, 0, 1);
		Game.press(Game.DOWN);
		assertStage(1, 1, 1);
		Game.press(Game.FIRE);
		assertEquals("a locked stage does not start", 5, Game.num("menuState"));
		// Two left presses from row 1 wrap to row 4. At level 4 that row has no open stages.
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		assertStage(4, 0, 0);
		// The open count is recomputed on the next move, so the raised level takes effect after
		// this press.
		Game.set("level", 9);
		Game.press(Game.LEFT);
		assertStage(3, 0, 0);
		Game.press(Game.LEFT);
		assertStage(2, 0, 2);
		Game.press(Game.LEFT);
		assertStage(1, 0, 4);
		// Backing out to ship select and coming back resets the grid to stage 0.
		Game.press(Game.SOFT_RIGHT);
		assertEquals("back to ship select", 4, Game.num("menuState"));
		Game.press(Game.FIRE);
		assertStage(0, 0, 4);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals("an open stage starts loading", 6, Game.num("menuState"));
		assertEquals(1, Game.num("currentStage"));
	}
}

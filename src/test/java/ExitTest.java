/*
 * Goes UP from item 0 to the exit item, 5, backs out of its confirmation with the right soft key,
 * then confirms to the final screen (menuState 7), where the right soft key ends the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitAsksThenEndsTheGameFromTheFinalScreen() {
		Game.startToMenu(false);
		Game.press(Game.UP);
		assertEquals(5, Game.num("menuIndex"));
		Game.press(Game.FIRE);
		assertEquals("confirm", 1, Game.num("menuState"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals("back", 0, Game.num("menuState"));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("final screen", 7, Game.num("menuState"));
		Game.press(Game.SOFT_RIGHT);
		Game.assertEnded();
	}
}

/*
 * Goes UP to the last menu item, confirms twice to reach the final screen, then checks that its
 * left soft key asks the host for the link and ends the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinalScreenLinkTest {
	@Test
	public void theFinalScreensLeftSoftKeyOpensTheLinkAndEndsTheGame() {
		Game.startToMenu(false);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("final screen", 7, Game.num("menuState"));
		Game.press(Game.SOFT_LEFT);
		Game.assertLinkRequested();
		Game.assertEnded();
	}
}

/*
 * Steps DOWN to main menu item 2 and checks that choosing it requests the link, then ends the
 * game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
	@Test
	public void moreGamesOpensTheLinkAndEndsTheGame() {
		Game.startToMenu(false);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		assertEquals(2, Game.num("menuIndex"));
		Game.press(Game.FIRE);
		Game.assertLinkRequested();
		Game.assertEnded();
	}
}

/*
 * Checks the intro from a fresh start: a 240 by 320 screen, a logo, and a sound prompt once
 * introTimer reaches 10. Soft left turns music on and starts the logo animation. The intro then
 * goes to a splash that waits for a key, the story, loading, and finally the main menu in state
 * 20.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startWalksTheIntroToTheMainMenu() {
		Game.start();
		assertEquals(240, Game.display().getCurrent().getWidth());
		assertEquals(320, Game.display().getCurrent().getHeight());
		assertEquals("logo screen", 0, Game.num("introPhase"));
		Game.waitFor("the sound prompt", () -> Game.num("introTimer") >= 10);
		Game.press(Game.SOFT_LEFT);
		assertEquals("logo animation", 1, Game.num("introPhase"));
		assertTrue(Game.num("musicOn") == 1);
		Game.waitFor("the logo animation to end on its own", () -> Game.num("introPhase") == 2);
		// Three extra frames show that the splash does not advance by itself.
		Game.frames(3);
		assertEquals("the splash waits for a key", 2, Game.num("introPhase"));
		Game.press(Game.DOWN);
		assertEquals("story", 3, Game.num("introPhase"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals("loading", 4, Game.num("introPhase"));
		Game.waitFor("the main menu", () -> Game.num("state") == 20);
		// The menu is reached at frame 18, as it is after a loss.
		assertEquals(18, Game.num("frame"));
		assertEquals(0, Game.num("menuState"));
		assertTrue(Game.num("musicOn") == 1);
	}
}

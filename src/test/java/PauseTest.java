/*
 * Tests the pause menu of a running battle with music on. The class setup starts the game to the
 * menu once, so all tests share that run, and each test then opens its own battle with
 * Game.battle. The soft right key opens and closes the pause screen, which is state 40. pause()
 * checks that the screen opens with cursor and sub-state at zero.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu, with the music on. */
public class PauseTest {
	@BeforeClass
	public static void toMenu() {
		Game.startToMenu(true);
	}

	private static void pause() {
		Game.battle(0, 4, true);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(40, Game.num("state"));
		assertEquals(0, Game.num("cursor"));
		assertEquals(0, Game.num("subState"));
	}

	@Test
	public void pauseStopsTheMusicAndResumesTheSameBattle() {
		Game.battle(0, 4, true);
		assertEquals(Player.STARTED, Game.music());
		// Moving the ship before pausing lets the final posX check show that the battle resumed
		// instead of restarting.
		Game.hold(Game.RIGHT, 2);
		int x = Game.num(Game.ship(), "posX");
		Game.press(Game.SOFT_RIGHT);
		assertEquals(40, Game.num("state"));
		assertEquals(0, Game.num("cursor"));
		// Pausing leaves the player prefetched, stopped but ready, instead of started.
		assertEquals(Player.PREFETCHED, Game.music());
		// Up from entry 0 wraps to entry 3, and down from 3 wraps back to 0.
		Game.press(Game.UP);
		assertEquals(3, Game.num("cursor"));
		Game.press(Game.DOWN);
		assertEquals(0, Game.num("cursor"));
		// On entry 0, right turns musicOn off and left turns it back on, so music plays again on
		// resume.
		Game.press(Game.RIGHT);
		assertEquals(0, Game.num("musicOn"));
		Game.press(Game.LEFT);
		assertEquals(1, Game.num("musicOn"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(30, Game.num("state"));
		assertEquals(Player.STARTED, Game.music());
		// Pausing again and pressing FIRE on entry 0 also resumes state 30.
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.FIRE);
		assertEquals(30, Game.num("state"));
		assertEquals("the ship where it was", x, Game.num(Game.ship(), "posX"));
	}

	@Test
	public void pauseHelpScrollsAndGoesBack() {
		pause();
		// Entry 1 opens the help text as sub-state 1.
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(1, Game.num("subState"));
		Game.press(Game.DOWN);
		// Each down press scrolls the help text by -5.
		assertEquals(-5, Game.num("scrollOffset"));
		// From -365, three frames of holding down stop at -370, the lower bound.
		Game.set("scrollOffset", -365);
		Game.hold(Game.DOWN, 3);
		assertEquals(-370, Game.num("scrollOffset"));
		// Up from 0 leaves the offset at 0, the upper bound.
		Game.set("scrollOffset", 0);
		Game.press(Game.UP);
		assertEquals(0, Game.num("scrollOffset"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.num("subState"));
		assertEquals(40, Game.num("state"));
	}

	@Test
	public void pauseGoesBackToTheMainMenuAfterAConfirm() {
		pause();
		// Entry 2 asks for a confirm, which soft right cancels back to sub-state 0.
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals("confirm", 2, Game.num("subState"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.num("subState"));
		// The first FIRE reopens the confirm and the second accepts it.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("the menu's loading bar", 4, Game.num("subState"));
		Game.waitFor("the main menu", () -> Game.num("state") == 20);
		assertEquals(0, Game.num("menuState"));
		assertEquals(Player.STARTED, Game.music());
	}
}

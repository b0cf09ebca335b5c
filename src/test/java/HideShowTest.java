/*
 * Checks what happens when the canvas loses the screen and gets it back. hideAndShow makes another
 * Form current, waits for the music to fall back to PREFETCHED, restores the canvas, then checks
 * the player one paint later. On the intro and the menu the music plays again; in a battle it
 * stays stopped, and the game opens the pause menu (state 40).
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class HideShowTest {
	private static void hideAndShow(int afterShow) {
		Game.display().setCurrent(new Form("another screen"));
		Game.waitFor("the music to stop", () -> Game.music() == Player.PREFETCHED);
		Game.display().setCurrent((Displayable) Game.canvas);
		Game.waitFor("the canvas to be shown", () -> Game.display().getCurrent() == Game.canvas);
		Game.frames(1);
		assertEquals(afterShow, Game.music());
	}

	@Test
	public void hidingStopsTheMusicAndShowingRestartsItOrPausesTheBattle() {
		Game.start();
		// The left soft key on the first intro screen turns sound on, so the music is playing
		// before the first hide.
		Game.press(Game.SOFT_LEFT);
		assertEquals(Player.STARTED, Game.music());
		hideAndShow(Player.STARTED);
		Game.waitFor("the splash", () -> Game.num("introPhase") == 2);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);
		Game.waitFor("the main menu", () -> Game.num("state") == 20);
		hideAndShow(Player.STARTED);
		Game.battle(0, 0, true);
		hideAndShow(Player.PREFETCHED);
		assertEquals("shown again, a battle opens the pause menu", 40, Game.num("state"));
		assertEquals(0, Game.num("cursor"));
	}
}

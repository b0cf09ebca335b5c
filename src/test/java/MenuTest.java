/*
 * Tests the main menu against one game started once: moving with wrap-around and switching the
 * music, help and about scrolling with their limits, ship select's previews, key polling once per
 * paint, and Painter.wrapText. choose steps DOWN to an item and fires, which works only from the
 * main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens that return to it; each test starts and ends on the main menu. */
public class MenuTest {
	@BeforeClass
	public static void toMenu() {
		Game.startToMenu(false);
	}

	private static void choose(int item) {
		// Off the main menu, DOWN would not change menuIndex and the loop below would never end.
		assertEquals("on the main menu", 0, Game.num("menuState"));
		while (Game.num("menuIndex") != item)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
	}

	@Test
	public void mainMenuMovesWithWrapAndSetsTheMusic() {
		choose(0);
		// Leaves ship select. UP from item 0 then wraps to 5, and DOWN from 5 wraps back to 0.
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.UP);
		assertEquals(5, Game.num("menuIndex"));
		Game.press(Game.DOWN);
		assertEquals(0, Game.num("menuIndex"));
		Game.press(Game.DOWN);
		assertEquals(1, Game.num("menuIndex"));
		// On item 1, LEFT turns the music on (player STARTED) and RIGHT turns it off (player
		// PREFETCHED).
		Game.press(Game.LEFT);
		assertEquals(1, Game.num("musicOn"));
		assertEquals(Player.STARTED, Game.music());
		Game.press(Game.RIGHT);
		assertEquals(0, Game.num("musicOn"));
		assertEquals(Player.PREFETCHED, Game.music());
	}

	@Test
	public void helpScrollsWithinItsTextAndReturns() {
		choose(3);
		assertEquals(2, Game.num("menuState"));
		// Each scroll step is 5 px, so one press takes the offset from 0 to -5.
		Game.press(Game.DOWN);
		assertEquals(-5, Game.num("scrollOffset"));
		Game.hold(Game.DOWN, 4);
		assertTrue("a held key keeps scrolling", Game.num("scrollOffset") <= -20);
		Game.set("scrollOffset", -360);
		// Four held paints from -360 would reach -380, but the offset stops at its limit of -370.
		Game.hold(Game.DOWN, 4);
		assertEquals(-370, Game.num("scrollOffset"));
		Game.press(Game.UP);
		assertEquals(-365, Game.num("scrollOffset"));
		Game.set("scrollOffset", -10);
		// Holding UP from -10 stops at 0, the top of the text.
		Game.hold(Game.UP, 4);
		assertEquals(0, Game.num("scrollOffset"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.num("menuState"));
	}

	@Test
	public void aboutWrapsTheContactTextAndScrolls() {
		choose(4);
		assertEquals(3, Game.num("menuState"));
		Font font = (Font) Game.get("smallFont");
		String[] lines = (String[]) Game.get("contactLines");
		assertTrue(lines.length >= 4);
		for (String line : lines)
			assertTrue(line, font.stringWidth(line) <= 120 + font.charWidth('-'));
		int text = Game.num("textScroll");
		Game.press(Game.DOWN);
		assertEquals(-5, Game.num("scrollOffset"));
		// scrollOffset and textScroll move together by 5 px per step.
		assertEquals(text - 5, Game.num("textScroll"));
		Game.set("scrollOffset", -115);
		Game.hold(Game.DOWN, 3);
		// Three steps from -115 stop at -120, the about screen's limit.
		assertEquals(-120, Game.num("scrollOffset"));
		text = Game.num("textScroll");
		Game.press(Game.UP);
		assertEquals(-115, Game.num("scrollOffset"));
		assertEquals(text + 5, Game.num("textScroll"));
		Game.set("scrollOffset", 0);
		Game.set("textScroll", -20);
		// At offset 0, UP changes neither field, not even a textScroll already at -20.
		Game.press(Game.UP);
		assertEquals(0, Game.num("scrollOffset"));
		assertEquals(-20, Game.num("textScroll"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.num("menuState"));
	}

	@Test
	public void shipSelectPreviewsEachShipAndStopsAtTheEnds() {
		choose(0);
		assertEquals(4, Game.num("menuState"));
		String[] ships = { "playerShip", "playerShip1", "playerShip2" };
		for (int car = 0; car < 3; car++) {
			assertEquals(car, Game.num("carIndex"));
			Object ship = Game.get(ships[car]);
			Game.frames(2);
			int[] shot = (int[]) Game.at(ship, "shots", 0);
			// Within two paints the previewed ship fires upward (kind 1), and the shot then moves.
			assertEquals("the preview's shot flies up", 1, shot[0]);
			int y = shot[2];
			Game.waitFor("the shot to move", () -> shot[2] != y);
			Game.press(Game.RIGHT);
		}
		assertEquals(2, Game.num("carIndex"));
		// The third RIGHT left carIndex at 2, so ship select stops at the last ship. The third
		// LEFT likewise stops at 0.
		for (int i = 0; i < 3; i++)
			Game.press(Game.LEFT);
		assertEquals(0, Game.num("carIndex"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, Game.num("menuState"));
	}

	@Test
	public void keysArePolledOncePerPaint() throws InterruptedException {
		int index = Game.num("menuIndex");
		Game.hold(Game.DOWN, 4);
		// Four held paints move the cursor only one item, wrapping over the 6 items.
		assertEquals("a held key counts once", (index + 1) % 6, Game.num("menuIndex"));
		int tick = Game.num("tick");
		Game.waitFor("a paint", () -> Game.num("tick") != tick);
		Thread.sleep(50); // halfway between two paints
		// A press and release that fall between two paints are still seen once.
		Game.display().keyPressed(Game.DOWN);
		Game.display().keyReleased(Game.DOWN);
		Game.frames(3);
		assertEquals("a press and release between paints counts once", (index + 2) % 6, Game.num("menuIndex"));
		// -8 maps to no bit, so keysHeld stays 0 and menuIndex does not move.
		Game.display().keyPressed(-8);
		Game.frames(2);
		assertEquals("an unknown code is ignored", 0, Game.num("keysHeld"));
		Game.display().keyReleased(-8);
		assertEquals((index + 2) % 6, Game.num("menuIndex"));
	}

	@Test
	public void wrapTextSplitsLinesExpandsTabsAndHyphenatesLatinWords() throws Exception {
		Font font = (Font) Game.get("smallFont");
		Method wrap = Game.type("Painter").getMethod("wrapText", String.class, Font.class, int.class);
		// Null text gives null, a newline starts a new line, and a tab becomes eight spaces.
		assertNull(wrap.invoke(null, null, font, 120));
		assertArrayEquals(new String[] { "ab", "cd" }, (String[]) wrap.invoke(null, "ab\ncd", font, 120));
		assertArrayEquals(new String[] { "        x" }, (String[]) wrap.invoke(null, "\tx", font, 120));
		String word = "abcdefghijklmnopqrstuvwxyz";
		// A 26-letter word at 40 px must be split. Every line but the last ends in a hyphen, each
		// line fits 40 px without its hyphen, and the lines joined give the word back.
		String[] lines = (String[]) wrap.invoke(null, word, font, 40);
		assertTrue(lines.length > 1);
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (i < lines.length - 1) {
				assertTrue(line, line.endsWith("-"));
				line = line.substring(0, line.length() - 1);
			}
			assertTrue(line, font.stringWidth(line) <= 40);
			joined.append(line);
		}
		assertEquals(word, joined.toString());
	}
}

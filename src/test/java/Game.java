import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test harness: starts cMidlet in MicroEmulator's headless host on the large (240 x 320) device,
 * presses keys through the host, and reads and sets the game's fields by reflection, since the
 * game's classes belong to the emulator's class loader. Every wait is on the game's own state.
 */
public final class Game {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static final long TIMEOUT = 30000;
	public static Object canvas;
	private static MIDlet midlet;
	private static final List<String> messages = new CopyOnWriteArrayList<>();

	/** Starts the game and waits until the intro runs (state 10). */
	public static void start() {
		start(null);
	}

	/**
	 * Starts the game as Headless.main does (memory record store, large device), on the given
	 * record store when it is not null, and waits until the intro runs (state 10).
	 */
	public static void start(RecordStoreManager store) {
		Message.addListener((level, title, text, error) -> messages.add(String.valueOf(text)));
		Common host = (Common) get(new Headless(), "emulator");
		host.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--device", "org/microemu/device/large/device.xml", "cMidlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		if (store != null)
			host.setRecordStoreManager(store);
		host.initMIDlet(true);
		waitFor("the canvas is current", () -> display() != null && display().getCurrent() != null);
		canvas = display().getCurrent();
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("the intro starts", () -> num("state") == 10);
	}

	/** Starts the game and walks the intro to the main menu, choosing sound on or off. */
	public static void startToMenu(boolean sound) {
		startToMenu(sound, null);
	}

	/** The same, on the given record store when it is not null. */
	public static void startToMenu(boolean sound, RecordStoreManager store) {
		start(store);
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the logo animation", () -> num("introPhase") == 2);
		press(FIRE);
		waitFor("the story", () -> num("introPhase") == 3);
		press(SOFT_RIGHT);
		waitFor("the main menu", () -> num("state") == 20);
	}

	/**
	 * Loads a battle through the game's own battle loader, as stage select's fire does. With
	 * still, the enemies are stopped (active false) before the battle's first paint.
	 */
	public static void battle(int car, int stage, boolean still) {
		set("currentStage", stage);
		set("carIndex", car);
		set("frame", 0);
		set("menuState", 6);
		set("state", 20);
		waitFor("the units to be set up", () -> num("frame") >= 7);
		for (int i = 0; still && i < 10; i++)
			set(unit(i), "active", false);
		waitFor("the battle", () -> num("state") == 30);
	}

	public static Object ship() {
		return get("playerShip");
	}

	public static Object unit(int i) {
		return at(canvas, "units", i);
	}

	/** The colour (0xRRGGBB) of a pixel of the last frame the host's display painted. */
	public static int pixel(int x, int y) {
		Object context = get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
		Image screen = ((EmulatorContext) context).getDisplayComponent().getDisplayImage();
		return rgb(screen, x, y);
	}

	/** The colour (0xRRGGBB) of a pixel of an image. */
	public static int rgb(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xffffff;
	}

	/** A spawn table (SpawnTables.pointsA .. pointsV). */
	public static int[][] table(String name) {
		return (int[][]) get(type("SpawnTables"), name);
	}

	/** TileMap.tiles[row][column]. */
	public static int tile(int column, int row) {
		return ((short[][]) get(type("TileMap"), "tiles"))[row][column];
	}

	/** Waits until the game loop has stopped and the host has destroyed the MIDlet. */
	public static void assertEnded() {
		waitFor("the MIDlet to be destroyed", () -> num("exitRequested") == 1 && MIDletBridge.getMIDletContext(midlet) == null);
	}

	/** Waits until the game has asked the host, by platformRequest, to open its link. */
	public static void assertLinkRequested() {
		waitFor("the link request", () -> messages.stream().anyMatch(m -> m.endsWith("http://games.portal.example/gamecms/go/jpgd")));
	}

	/** The state of the game's music player (Player.STARTED while it plays). */
	public static int music() {
		return ((Player) get("player")).getState();
	}

	/** The game's saved record (record 1 of "_save"): level, then carIndex. */
	public static byte[] record() {
		try {
			return MIDletBridge.getRecordStoreManager().openRecordStore("_save", false).getRecord(1);
		} catch (RecordStoreException e) {
			throw new AssertionError(e);
		}
	}

	public static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	/** Presses a key, lets exactly one paint see it, then releases it. */
	public static void press(int key) {
		hold(key, 1);
	}

	/** Holds a key down while the given number of paints see it, then releases it. */
	public static void hold(int key, int paints) {
		int mask = mask(key);
		waitFor("the game to see the key up", () -> (num("keysPrev") & mask) == 0);
		display().keyPressed(key);
		waitFor("the game to see the key", () -> (num("keysPrev") & mask) != 0);
		if (paints > 1)
			frames(paints - 1);
		display().keyReleased(key);
		frames(1);
	}

	/** The game's own bit for a key code (GameCanvas.keyToMask). */
	public static int mask(int key) {
		try {
			Method m = canvas.getClass().getDeclaredMethod("keyToMask", int.class);
			m.setAccessible(true);
			return (Integer) m.invoke(null, key);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the game loop has painted the given number of further frames. */
	public static void frames(int count) {
		int end = num("tick") + count;
		waitFor("the game loop to paint", () -> num("tick") >= end);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A game class, as the emulator's class loader holds it. */
	public static Class<?> type(String name) {
		try {
			return Class.forName(name, true, canvas.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of the canvas, or of the given object or class, by name. */
	public static Object get(String name) {
		return get(canvas, name);
	}

	public static Object get(Object owner, String name) {
		try {
			Field f = field(owner, name);
			return f.get(Modifier.isStatic(f.getModifiers()) ? null : owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public static int num(String name) {
		return num(canvas, name);
	}

	public static int num(Object owner, String name) {
		Object v = get(owner, name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	public static void set(String name, Object value) {
		set(canvas, name, value);
	}

	public static void set(Object owner, String name, Object value) {
		try {
			Field f = field(owner, name);
			if (f.getType() == byte.class)
				value = ((Number) value).byteValue();
			f.set(Modifier.isStatic(f.getModifiers()) ? null : owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Element i of an array field. */
	public static Object at(Object owner, String name, int i) {
		return Array.get(get(owner, name), i);
	}

	private static Field field(Object owner, String name) {
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}
}

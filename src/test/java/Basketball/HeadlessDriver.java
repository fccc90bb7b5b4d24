package Basketball;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the game in the headless emulator (the phone device of the README) and presses its keys. */
final class HeadlessDriver {
    private static final Component SRC = new Component() { };

    /** Starts MainPRG once per JVM and returns it when its canvas shows. */
    static MainPRG start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/default/basketball.xml",
                "--appclassloader", "system", "Basketball.MainPRG"});
        for (int i = 0; i < 400; i++) {
            MIDletAccess ma = MIDletBridge.getMIDletAccess();
            if (ma != null && ma.getDisplayAccess() != null && ma.getDisplayAccess().getCurrent() != null) {
                return (MainPRG) MIDletBridge.getCurrentMIDlet();
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("MIDlet showed nothing");
    }

    /** Starts the game and confirms the language on the globe; returns it once the main menu is up. */
    static MainPRG toMainMenu() throws Exception {
        MainPRG game = start();
        // splash, then the language globe, confirmed with Fire
        waitFor("the globe", 15000, () -> game.canvas.languageCount == 1);
        key("ENTER");
        // the title images are the last thing start-up loads before the menu loop reads the keys
        waitFor("the main menu", 15000, () -> game.canvas.messages[17] != null && game.court != null && game.canvas.imgs[21] != null);
        return game;
    }

    /** A PC key through the emulator's own keyboard mapping: a KeyEvent VK_ name without VK_, or one character. */
    static void key(String name) throws Exception {
        hold(name, 400);
        Thread.sleep(350);
    }

    /**
     * Holds the key for the given milliseconds, and on until the game has begun two frames since the press: it reads held
     * keys once a frame, so one whole frame has read this one, however long the game took over it (a game that has
     * stopped its frames gets the release 10 seconds on).
     */
    static void hold(String name, int ms) throws Exception {
        int vk;
        char ch;
        if (name.length() == 1) {
            ch = name.charAt(0);
            vk = KeyEvent.getExtendedKeyCodeForChar(ch);
        } else {
            vk = KeyEvent.class.getField("VK_" + name).getInt(null);
            ch = KeyEvent.CHAR_UNDEFINED;
        }
        KeyEvent ev = new KeyEvent(SRC, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, vk, ch);
        char c = (ch >= 32 && ch != KeyEvent.CHAR_UNDEFINED) ? ch : 0;
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = im.getButton(ev);
        GameCanvas canvas = ((MainPRG) MIDletBridge.getCurrentMIDlet()).canvas;
        long frame = canvas.frameStartTime, end = System.currentTimeMillis() + ms;
        im.buttonPressed(b, c);
        for (int frames = 0; (frames < 2 || System.currentTimeMillis() < end) && System.currentTimeMillis() < end + 10000; Thread.sleep(2)) {
            if (canvas.frameStartTime != frame) {
                frame = canvas.frameStartTime;
                frames++;
            }
        }
        im.buttonReleased(b, c);
    }

    /** The game's screen: the canvas's off-screen image that each frame is flushed from. */
    static BufferedImage shot(GameCanvas canvas) {
        int w = canvas.offscreen.getWidth(), h = canvas.offscreen.getHeight();
        int[] rgb = new int[w * h];
        canvas.offscreen.getRGB(rgb, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, rgb, 0, w);
        return img;
    }

    /** Waits until the condition holds, or fails after the given milliseconds. */
    static void waitFor(String what, long ms, java.util.function.BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}

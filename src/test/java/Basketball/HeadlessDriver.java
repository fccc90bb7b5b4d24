package Basketball;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the game in the headless emulator (the phone device of the README) and presses its keys. */
final class HeadlessDriver {
    private static final Component SRC = new Component() { };
    /** What the test asks of the next frame painted, and the answer. */
    private static volatile java.util.function.Function<BufferedImage, ?> asked;
    private static volatile Object answer;

    /** Starts MainPRG once per JVM and returns it when its canvas shows. */
    static MainPRG start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/default/basketball.xml",
                "--appclassloader", "system", "Basketball.MainPRG"});
        // the emulator paints the canvas onto its screen image whole, and hands that image on here while the game waits
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(screen -> {
            java.util.function.Function<BufferedImage, ?> look = asked;
            if (look == null) {
                return;
            }
            javax.microedition.lcdui.Displayable canvas = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            int w = canvas.getWidth(), h = canvas.getHeight();
            int[] rgb = new int[w * h];
            screen.getRGB(rgb, 0, w, 0, 0, w, h);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, rgb, 0, w);
            try {
                answer = look.apply(img);
            } catch (RuntimeException e) { // for the test's thread: the emulator's painting goes on
                answer = e;
            }
            asked = null;
        });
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

    /** The game's screen as the user sees it: the next frame that the emulator paints whole. */
    static BufferedImage shot() throws Exception {
        return look(img -> img);
    }

    /**
     * Looks at the next frame that the emulator paints whole, as the user sees it, while the game waits for that paint:
     * what the game drew the frame from stands as it was drawn.
     */
    @SuppressWarnings("unchecked")
    static <T> T look(java.util.function.Function<BufferedImage, T> look) throws Exception {
        asked = look;
        waitFor("a frame on the screen", 5000, () -> asked == null);
        if (answer instanceof RuntimeException) {
            throw (RuntimeException) answer;
        }
        return (T) answer;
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

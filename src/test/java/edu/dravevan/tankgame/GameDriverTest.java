/*
 * Tests GameDriver end to end. Some tests reach its private gameState, runGameView and update() by
 * reflection and step single frames over hand-placed entities. Others click and type into the real
 * window with java.awt.Robot and judge the result by counting pixels of known colours in screen
 * captures. One launches fresh JVMs to watch the program exit. Each test gets a new GameDriver
 * from the field initialisers. The after-each hook interrupts any threads the test started and
 * disposes every window, so one test's screens do not leak into the next.
 */
package edu.dravevan.tankgame;

import edu.dravevan.tankgame.model.CushionAiTank;
import edu.dravevan.tankgame.model.Entity;
import edu.dravevan.tankgame.model.GameState;
import edu.dravevan.tankgame.model.PlayerTank;
import edu.dravevan.tankgame.model.PowerUp;
import edu.dravevan.tankgame.model.Shell;
import edu.dravevan.tankgame.model.Tank;
import edu.dravevan.tankgame.model.Wall;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs under a display (Xvfb). Rounds are stepped through GameDriver's own update(), or played
 * through the window with java.awt.Robot.
 */
class GameDriverTest {
    /**
     * Colours looked for in captures of the game view. The checks hold only if the game's images
     * draw these exact RGB values.
     */
    private static final int PLAYER_GREEN = 0x20c020;
    private static final int AI_RED = 0xd02020;
    private static final int WALL_GREY = 0x808080;
    private static final int STAR_GOLD = 0xffd700;

    /**
     * Captured before the driver is built, since field initialisers run in order, so the
     * after-each hook can tell the threads a test started apart from those that were already
     * running.
     */
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
    private final GameDriver driver = new GameDriver();
    /**
     * Tests add entities to this same object and then step the driver, so the driver's frames act
     * on what the test placed.
     */
    private final GameState gameState = (GameState) field("gameState");

    @AfterEach
    void stopRoundsAndCloseWindows() {
        // GameDriver's game loop ends its thread when interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default numbered names are interrupted, which leaves
            // JUnit's and AWT's named threads alone.
            if (!threadsBefore.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                thread.interrupt();
            }
        }
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    private Object field(String name) {
        try {
            Field field = GameDriver.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(driver);
        } catch (ReflectiveOperationException exception) {
            // A missing or renamed field fails the test as an assertion error, so callers need no
            // checked exception.
            throw new AssertionError(exception);
        }
    }

    private boolean update() throws ReflectiveOperationException {
        Method update = GameDriver.class.getDeclaredMethod("update");
        update.setAccessible(true);
        // The tests read this boolean as whether the round goes on: false after the player's end,
        // true while it lasts.
        return (boolean) update.invoke(driver);
    }

    private static Component showing(Predicate<Component> wanted) {
        for (Window window : Window.getWindows()) {
            Component found = search(window, wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Component search(Component component, Predicate<Component> wanted) {
        // Searches the component tree depth first and returns the first showing match. Hidden
        // cards of a CardLayout are not showing, so they are skipped.
        if (component.isShowing() && wanted.test(component)) {
            return component;
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                Component found = search(child, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JButton button(String text) {
        // Looks only among showing components, so "Start" resolves to whichever menu is on screen.
        // It returns null if no such button shows.
        return (JButton) showing(component -> component instanceof JButton button && button.getText().equals(text));
    }

    /**
     * The pixels of one colour on the screen: their count, and the left, right, top and bottom of their box.
     */
    private static int[] pixels(BufferedImage picture, int rgb) {
        // The count starts at 0, minimums at MAX_VALUE and maximums at -1, so a colour that never
        // appears returns these values untouched. One matching pixel at 5,7 gives {1, 5, 5, 7, 7}.
        int[] found = {0, Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                // The mask drops the alpha byte that getRGB includes, so only the colour is
                // compared.
                if ((picture.getRGB(x, y) & 0xffffff) == rgb) {
                    found[0]++;
                    found[1] = Math.min(found[1], x);
                    found[2] = Math.max(found[2], x);
                    found[3] = Math.min(found[3], y);
                    found[4] = Math.max(found[4], y);
                }
            }
        }
        return found;
    }

    private static void hold(Robot robot, int keyCode, int millis) throws InterruptedException {
        robot.keyPress(keyCode);
        Thread.sleep(millis);
        robot.keyRelease(keyCode);
        // The pause after the release keeps a following capture or key press from overlapping the
        // released key.
        Thread.sleep(50);
    }

    @Test
    void startMenuStartsARoundThatIsDrawnAndDrivenByTheKeys() throws Exception {
        driver.start();
        Robot robot = new Robot();
        // Gives the window time to appear before the buttons are searched, since button() returns
        // null while nothing shows.
        robot.waitForIdle();
        Thread.sleep(500);
        JButton start = button("Start");
        assertNotNull(showing(component -> component instanceof JLabel label && label.getText().equals("Tank Game")));
        assertNotNull(button("Exit"));

        Point click = start.getLocationOnScreen();
        robot.mouseMove(click.x + start.getWidth() / 2, click.y + start.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(300);
        Component view = (Component) field("runGameView");
        // Only the game view's area is captured, so the pixel boxes are measured from the view's
        // top-left corner.
        Rectangle screen = new Rectangle(view.getLocationOnScreen(), view.getSize());
        BufferedImage picture = robot.createScreenCapture(screen);
        int[] player = pixels(picture, PLAYER_GREEN);
        // Minimum pixel counts showing that each kind of image was drawn: the player tank, the AI
        // tanks, the walls and the star.
        assertTrue(player[0] > 2000);
        assertTrue(pixels(picture, AI_RED)[0] > 4000);
        assertTrue(pixels(picture, WALL_GREY)[0] > 10000);
        assertTrue(pixels(picture, STAR_GOLD)[0] > 500);

        hold(robot, KeyEvent.VK_W, 300);
        int[] forward = pixels(robot.createScreenCapture(screen), PLAYER_GREEN);
        // Index 1 is the leftmost green column. The player starts at angle 0, so W moves it right
        // and that column must shift by more than 20 pixels.
        assertTrue(forward[1] > player[1] + 20, "W drives toward the AI tanks");
        hold(robot, KeyEvent.VK_S, 300);
        int[] back = pixels(robot.createScreenCapture(screen), PLAYER_GREEN);
        assertTrue(back[1] < forward[1] - 20, "S drives back");
        hold(robot, KeyEvent.VK_D, 200);
        int[] turned = pixels(robot.createScreenCapture(screen), PLAYER_GREEN);
        // The width of the green box. Turning a square image widens its axis-aligned box, so more
        // than 55 pixels shows that the tank rotated.
        assertTrue(turned[2] - turned[1] > 55, "D turns the tank");
    }

    @Test
    void exitOnTheStartMenuAndEscapeInARoundEndTheProgram() throws Exception {
        for (String action : new String[] {"exit", "escape"}) {
            // The program runs in its own JVM on the same classpath, so its exit shows up as a
            // process ending with code 0 instead of ending the test run.
            Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), Program.class.getName(), action)
                    .inheritIO().start();
            try {
                assertTrue(program.waitFor(20, TimeUnit.SECONDS), action + " ends the program");
                assertEquals(0, program.exitValue());
            } finally {
                // Keeps a program that did not exit in time from outliving the test.
                program.destroyForcibly();
            }
        }
    }

    /**
     * The program as main starts it, then Exit clicked on the start menu, or Start and Escape.
     */
    public static class Program {
        public static void main(String[] args) throws Exception {
            GameDriver driver = new GameDriver();
            driver.start();
            // An empty invokeAndWait returns once the Swing tasks queued so far have run, so the
            // menu buttons can be found.
            SwingUtilities.invokeAndWait(() -> { });
            if (args[0].equals("exit")) {
                // The bound method reference evaluates button("Exit") at once on this thread, and
                // only the click runs on the Swing thread. A null result throws here.
                SwingUtilities.invokeAndWait(button("Exit")::doClick);
            } else {
                SwingUtilities.invokeAndWait(button("Start")::doClick);
                // The Escape release goes straight to the driver's key listener rather than
                // through the window. The test expects it to end the program.
                driver.keyListener.keyReleased(new KeyEvent(new JPanel(), KeyEvent.KEY_RELEASED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    @Test
    void thePlayersEndShowsTheEndMenuWhoseStartBeginsAFreshRound() throws Exception {
        // Two hits leave the player with one health, so the enemy shell placed inside its box
        // (100..150) should land the last hit.
        PlayerTank player = new PlayerTank(GameState.PLAYER_TANK_ID, 100, 100, 0);
        player.reduceHealth();
        player.reduceHealth();
        gameState.addEntities(player);
        gameState.addEntities(new Shell(GameState.AI_TANK_ID, 110, 110, 0));

        // false means the round ended. The empty invokeAndWait then lets the queued screen switch
        // run before the end menu is searched.
        assertFalse(update());
        SwingUtilities.invokeAndWait(() -> { });
        assertNotNull(showing(component -> component instanceof JLabel label && label.getText().equals("Game Over")));

        SwingUtilities.invokeAndWait(button("Start")::doClick);
        SwingUtilities.invokeAndWait(() -> { });
        // A fresh round is expected to rebuild the entities with the player first at full health,
        // and to reload the walls to match a fresh read of the layout.
        Entity freshPlayer = gameState.getEntities().get(0);
        assertEquals(GameState.PLAYER_TANK_ID, freshPlayer.getId());
        assertEquals(3, freshPlayer.getHealth());
        assertEquals(WallImageInfo.readWalls().get(17).getY(), gameState.getWall(17).getY());
        assertTrue(((Component) field("runGameView")).isShowing());
    }

    @Test
    void hitsPlayTheirSoundsAtTheVolumeSet() throws Exception {
        driver.start();
        List<LineEvent> starts = new CopyOnWriteArrayList<>();
        // A START listener goes on every source line of every mixer, which covers the effects'
        // clips opened by start().
        for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
            for (Line line : AudioSystem.getMixer(mixer).getSourceLines()) {
                line.addLineListener(event -> {
                    if (event.getType() == LineEvent.Type.START) {
                        starts.add(event);
                    }
                });
            }
        }
        gameState.addEntities(new PlayerTank(GameState.PLAYER_TANK_ID, 100, 100, 0));
        gameState.addEntities(new Shell(GameState.AI_TANK_ID, 110, 110, 0));
        update();
        Thread.sleep(500);
        assertFalse(starts.isEmpty(), "the hit sounds play");

        // The first clip heard carries the gain that play() set from the level in force then. The
        // test expects that level to be quieter than HIGH.
        Clip clip = (Clip) starts.get(0).getLine();
        FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        float lowGain = gain.getValue();
        try {
            SoundEffect.volume = SoundEffect.Volume.HIGH;
            for (SoundEffect soundEffect : SoundEffect.values()) {
                soundEffect.play();
            }
            // play() sets the gain before starting the clip, so reading the same control right
            // afterwards gives HIGH's gain.
            assertTrue(lowGain < gain.getValue(), "LOW is quieter than HIGH");

            Thread.sleep(500);
            starts.clear();
            SoundEffect.volume = SoundEffect.Volume.MUTE;
            SoundEffect.TANKDEATH.play();
            Thread.sleep(300);
            assertTrue(starts.isEmpty(), "MUTE plays nothing");
        } finally {
            // The level is static and shared, so it is reset here to keep later tests from
            // inheriting HIGH or MUTE.
            SoundEffect.volume = SoundEffect.Volume.LOW;
        }
    }

    @Test
    void spaceFiresStraightFlyingShellsNoFasterThanTheShellTimer() throws Exception {
        gameState.addEntities(new PlayerTank(GameState.PLAYER_TANK_ID, 100, 100, 0));
        // A new tank's shell timer starts at 0, so holding space fires on the very first frame.
        gameState.setKeyCode(true, KeyEvent.VK_SPACE);
        update();
        assertEquals(2, gameState.getEntities().size());
        Shell shell = (Shell) gameState.getEntities().get(1);
        assertEquals(GameState.PLAYER_TANK_ID, shell.getTankID());
        // A tank at x 100 facing 0 puts its shell's left edge at 150 minus half the shell width,
        // which is past 125.
        assertTrue(shell.getX() > 125, "the shell leaves from the tank's front");
        double y = shell.getY();

        for (int frame = 0; frame < 30; frame++) {
            update();
        }
        assertEquals(2, gameState.getEntities().size(), "held space waits for the shell timer");
        // A shell flying at angle 0 never changes its y.
        assertEquals(y, shell.getY());
        int frames = 0;
        // Steps until a second shell appears. The cap of 200 frames, twice the 100-frame wait,
        // makes a stuck timer fail the assertion instead of looping forever.
        while (gameState.getEntities().size() == 2 && frames++ < 200) {
            update();
        }
        assertEquals(3, gameState.getEntities().size(), "the shell timer lets the tank fire again");

        gameState.setKeyCode(false, KeyEvent.VK_SPACE);
        for (int frame = 0; frame < 300; frame++) {
            update();
        }
        // After 300 frames with space released, both shells must have left the screen and been
        // removed, leaving only the tank.
        assertEquals(1, gameState.getEntities().size(), "shells go past the screen's edge");
    }

    @Test
    void shellsThatMeetBothGo() throws Exception {
        // Two shells from different tanks, 30 pixels apart and flying toward each other, must meet
        // and both be removed within two frames.
        gameState.addEntities(new Shell(GameState.PLAYER_TANK_ID, 300, 300, 0));
        gameState.addEntities(new Shell(GameState.AI_TANK_ID, 330, 300, 180));
        update();
        update();
        assertTrue(gameState.getEntities().isEmpty());
    }

    @Test
    void aiTanksMoveAndFireAtThePlayerOnTheirOwn() throws Exception {
        gameState.addEntities(new PlayerTank(GameState.PLAYER_TANK_ID, 100, 300, 0));
        Tank aiTank = new CushionAiTank(GameState.AI_TANK_ID, 600, 300, 180);
        gameState.addEntities(aiTank);
        update();
        assertTrue(aiTank.getX() < 600);
        // Index 2: the AI tank starts facing the player at angle 180, so turn is 0 and it fires on
        // its first move. That shell lands in the list after the two tanks.
        assertEquals(GameState.AI_TANK_ID, ((Shell) gameState.getEntities().get(2)).getTankID());
    }

    @Test
    void shellsHurtOnlyOtherTanksAndThreeHitsDestroyATankOrAWall() throws Exception {
        Tank aiTank2 = new CushionAiTank(GameState.AI_TANK_ID_2, 400, 100, 0);
        Wall wall = new Wall(100, 400, 0);
        gameState.addEntities(aiTank2);
        gameState.addEntities(wall);
        // A shell from AI_TANK_ID_2, placed inside that same tank, must leave it undamaged.
        gameState.addEntities(new Shell(GameState.AI_TANK_ID_2, 410, 110, 0));
        assertTrue(update());
        assertEquals(3, aiTank2.getHealth(), "a tank's own shell spares it");

        for (int health = 2; health >= 0; health--) {
            gameState.addEntities(new Shell(GameState.PLAYER_TANK_ID, 410, 110, 0));
            // Each pass places one player shell inside the AI tank and one inside the wall. Both
            // lose one health per frame until, at 0, they are removed.
            gameState.addEntities(new Shell(GameState.PLAYER_TANK_ID, 104, 404, 0));
            assertTrue(update(), "the second AI tank's end alone ends no round");
            assertEquals(health, aiTank2.getHealth());
            assertEquals(health, wall.getHealth());
        }
        assertNull(gameState.getEntity(GameState.AI_TANK_ID_2));
        assertNull(gameState.getEntity(wall.getId()));
    }

    @Test
    void drivingOntoTheStarTakesItAndRestoresHealth() throws Exception {
        PlayerTank player = new PlayerTank(GameState.PLAYER_TANK_ID, 480, 380, 0);
        player.reduceHealth();
        player.reduceHealth();
        gameState.addEntities(player);
        // The star's box (512..544, 384..416) overlaps the player's box (480..530, 380..430).
        // Touching it on this frame should restore full health and remove the star by its id.
        gameState.addEntities(new PowerUp("star-powerup-3.png", 512, 384, 0));
        gameState.setKeyCode(true, KeyEvent.VK_W);
        update();
        assertEquals(3, player.getHealth());
        assertNull(gameState.getEntity("star-powerup-3.png"));
    }

    @Test
    void tanksStayInsideTheBoundsAndArePushedOutOfWalls() throws Exception {
        // A y of 2000 lies far past any bound. The test expects x to be clamped to 30 and y to
        // TANK_Y_UPPER_BOUND.
        PlayerTank player = new PlayerTank(GameState.PLAYER_TANK_ID, 0, 2000, 0);
        PlayerTank besideWall = new PlayerTank("beside-wall", 100, 100, 0);
        // The wall at x 140 overlaps the tank's right side (100..150). The tank should be pushed
        // left until its right edge meets the wall's left edge at 140.
        Wall wall = new Wall(140, 110, 0);
        gameState.addEntities(player);
        gameState.addEntities(besideWall);
        gameState.addEntities(wall);
        update();
        assertEquals(30, player.getX());
        assertEquals(GameState.TANK_Y_UPPER_BOUND, player.getY());
        assertEquals(wall.getX(), besideWall.getXBound());
    }
}

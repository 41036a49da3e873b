/*
 * Keeps a retained scene of positioned, rotated images keyed by entity id, plus timed explosion
 * animations, and paints them on the Swing thread. Game code adds, moves and removes drawables by
 * id from its own thread. Every change and every paint locks the drawables map, so a paint never
 * sees a half-applied update. Images load from classpath resources once and are shared through a
 * static cache. Animations advance one step per paint, so their speed follows the repaint rate.
 */
package edu.dravevan.tankgame.view;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game screen: draws each entity's image at its place, turned by its angle in degrees, and the
 * explosions. The game thread changes what is drawn while Swing paints it, so both go through one
 * lock.
 */
public class RunGameView extends JPanel {
    /**
     * The panel's preferred size, which the window's pack() turns into the window size.
     */
    public static final Dimension SCREEN_DIMENSIONS = new Dimension(1024, 768);

    public static final double PLAYER_TANK_INITIAL_ANGLE = 0;
    public static final double AI_TANK_INITIAL_ANGLE = 180;
    public static final double AI_TANK_2_INITIAL_ANGLE = 180;
    public static final double POWER_UP_INITIAL_ANGLE = 0;

    /**
     * Cache from file name to image, filled on first request. It must be declared before the
     * animation lists below, because static initialisers run in textual order and those lists call
     * loadImage.
     */
    private static final Map<String, BufferedImage> images = new HashMap<>();

    public static final List<BufferedImage> SHELL_EXPLOSION_ANIMATION = List.of(
            loadImage("explosion-small-1.png"), loadImage("explosion-small-2.png"));
    public static final List<BufferedImage> BIG_EXPLOSION_ANIMATION = List.of(
            loadImage("explosion-big-1.png"), loadImage("explosion-big-2.png"), loadImage("explosion-big-3.png"));

    private final Map<String, Drawable> drawables = new LinkedHashMap<>();
    private final List<Animation> animations = new ArrayList<>();

    public RunGameView() {
        setPreferredSize(SCREEN_DIMENSIONS);
        setBackground(Color.BLACK);
        setFocusable(true);
    }

    /**
     * Synchronized on the class because a HashMap is not thread-safe, and the cache is reached
     * both from the static initialiser and from any thread adding drawables. If the read throws,
     * or returns null, computeIfAbsent stores nothing and the file is tried again on the next
     * request.
     */
    private static synchronized BufferedImage loadImage(String imageFile) {
        return images.computeIfAbsent(imageFile, file -> {
            try {
                return ImageIO.read(RunGameView.class.getResource("/images/" + file));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public void addDrawableEntity(String id, String imageFile, double x, double y, double angle) {
        // The image is loaded before the lock is taken, so a first-time file read never holds up a
        // paint.
        Drawable drawable = new Drawable(loadImage(imageFile), x, y, angle);
        synchronized (drawables) {
            // Reusing an id replaces the drawable, but the id keeps its first-insertion place in
            // the LinkedHashMap. That order is the drawing order, so entities added later paint on
            // top.
            drawables.put(id, drawable);
        }
    }

    public void setDrawableEntityLocationAndAngle(String id, double x, double y, double angle) {
        synchronized (drawables) {
            Drawable drawable = drawables.get(id);
            // Unknown ids are ignored, so an update for an entity not yet added, or already
            // removed, does nothing.
            if (drawable != null) {
                drawable.x = x;
                drawable.y = y;
                drawable.angle = angle;
            }
        }
    }

    public void removeDrawableEntity(String id) {
        synchronized (drawables) {
            drawables.remove(id);
        }
    }

    /**
     * Shows the frames in turn, centred on x, y, each for frameDelay paints.
     */
    public void addAnimation(List<BufferedImage> animation, int frameDelay, double x, double y) {
        // The drawables map serves as the lock for the animations too, since paintComponent takes
        // only that one lock.
        synchronized (drawables) {
            animations.add(new Animation(animation, frameDelay, x, y));
        }
    }

    /**
     * Drops every drawable and animation.
     */
    public void reset() {
        synchronized (drawables) {
            drawables.clear();
            animations.clear();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        synchronized (drawables) {
            for (Drawable drawable : drawables.values()) {
                // Each drawable gets its own Graphics copy, so one rotation does not carry over to
                // the next image.
                Graphics2D g2 = (Graphics2D) g.create();
                // Rotation is about the image's centre, so a 50 by 50 image at 100,100 turns about
                // 125,125 and stays in place. The image is then drawn at its top-left in the
                // turned space.
                g2.rotate(Math.toRadians(drawable.angle), drawable.x + drawable.image.getWidth() / 2.0,
                        drawable.y + drawable.image.getHeight() / 2.0);
                g2.drawImage(drawable.image, (int) drawable.x, (int) drawable.y, null);
                g2.dispose();
            }

            Iterator<Animation> iterator = animations.iterator();
            while (iterator.hasNext()) {
                Animation animation = iterator.next();
                // paints / frameDelay picks the frame, and frameDelay must be at least 1 or the
                // division throws. With two frames and a frameDelay of 3, paints 0 to 2 show frame
                // 0 and paints 3 to 5 show frame 1. After the sixth paint the count reaches 6 = 2
                // * 3 and the animation is removed, so the index never runs past the list.
                BufferedImage frame = animation.frames.get(animation.paints++ / animation.frameDelay);
                // Animations are centred on their point, while drawables are placed by their
                // top-left corner.
                g.drawImage(frame, (int) (animation.x - frame.getWidth() / 2.0),
                        (int) (animation.y - frame.getHeight() / 2.0), null);
                if (animation.paints >= animation.frames.size() * animation.frameDelay) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Mutable position and angle, changed and read only under the drawables lock.
     */
    private static class Drawable {
        private final BufferedImage image;
        private double x;
        private double y;
        private double angle;

        private Drawable(BufferedImage image, double x, double y, double angle) {
            this.image = image;
            this.x = x;
            this.y = y;
            this.angle = angle;
        }
    }

    private static class Animation {
        private final List<BufferedImage> frames;
        private final int frameDelay;
        private final double x;
        private final double y;
        /**
         * Paints shown so far, advanced only by paintComponent.
         */
        private int paints = 0;

        private Animation(List<BufferedImage> frames, int frameDelay, double x, double y) {
            this.frames = frames;
            this.frameDelay = frameDelay;
            this.x = x;
            this.y = y;
        }
    }
}

/*
 * Holds the shared state of every object in play: a fixed id, a mutable position and angle, and
 * bounds derived from the subclass's width and height. Subclasses supply speed, size, health and
 * per-frame behaviour through move(gameState). The position setters are public, so outside code
 * can reposition any entity, while the angle changes only through subclasses.
 */
package edu.dravevan.tankgame.model;

/**
 * Anything in play. x and y are the top-left corner of a box of getWidth() by getHeight(), and the
 * angle is in degrees, 0 facing right and growing clockwise on the screen, as RunGameView draws it.
 */
public abstract class Entity {
    private final String id;
    private double x;
    private double y;
    private double angle;

    public Entity(String id, double x, double y, double angle) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public String getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getAngle() {
        return angle;
    }

    public void setNewX(double x) {
        this.x = x;
    }

    public void setNewY(double y) {
        this.y = y;
    }

    protected void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Right edge of the box. For example, a 50-wide entity at x 100 reaches 150.
     */
    public double getXBound() {
        return x + getWidth();
    }

    public double getYBound() {
        return y + getHeight();
    }

    /**
     * The centre of the entity: RunGameView draws an animation centred on the point it is given, so
     * an explosion placed here shows over the entity.
     */
    public double getXBoundAnimation() {
        return x + getWidth() / 2;
    }

    public double getYBoundAnimation() {
        return y + getHeight() / 2;
    }

    /**
     * Defaults to the same centre as getXBoundAnimation. As a separate method, a subclass can
     * override it to place shell explosions elsewhere.
     */
    public double getXBoundShellAnimation() {
        return getXBoundAnimation();
    }

    public double getYBoundShellAnimation() {
        return getYBoundAnimation();
    }

    /**
     * Moves one step of getSpeed() along the angle.
     */
    public void moveForward() {
        // y grows downward on screen, so at angle 90 a step of speed 2 adds 2 to y and moves the
        // entity down. At angle 0 the same step adds 2 to x.
        x += getSpeed() * Math.cos(Math.toRadians(angle));
        y += getSpeed() * Math.sin(Math.toRadians(angle));
    }

    public abstract void move(GameState gameState);

    public abstract double getSpeed();

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract int getHealth();

    public abstract void reduceHealth();

    public abstract void setHealth();
}

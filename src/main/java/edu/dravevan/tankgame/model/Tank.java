/*
 * Shared mechanics of all tanks: fixed-step forward, backward and turning moves, health that
 * counts down from three and is refilled by setHealth, and a shell cooldown. fire() arms the
 * cooldown, and setShellTimer() must be called every frame to run it down. Without those calls a
 * tank fires once and never again.
 */
package edu.dravevan.tankgame.model;

/**
 * A tank of 50x50 with three health, which turns, moves both ways and fires shells.
 */
public abstract class Tank extends Entity {
    private static final int MAX_HEALTH = 3;
    private static final double MOVEMENT_SPEED = 2.0;
    private static final double TURN_SPEED = 2.0;
    /**
     * Frames to wait between two shots.
     */
    private static final int SHELL_WAIT = 100;
    private static final double SIZE = 50;

    private int health = MAX_HEALTH;
    private int shellTimer = 0;

    public Tank(String id, double x, double y, double angle) {
        super(id, x, y, angle);
    }

    /**
     * Called once a frame: counts down the wait until the tank may fire again.
     */
    public void setShellTimer() {
        if (shellTimer > 0) {
            shellTimer--;
        }
    }

    /**
     * Puts a new shell at the tank's front, unless the tank is still waiting since its last shot.
     */
    protected void fire(GameState gameState) {
        if (shellTimer > 0) {
            return;
        }
        // The timer is armed before the shell is placed, so the next shot waits for 100 calls of
        // setShellTimer.
        shellTimer = SHELL_WAIT;
        double radians = Math.toRadians(getAngle());
        // The shell is made at the origin first because its own width and height are needed to
        // centre it.
        Shell shell = new Shell(getId(), 0, 0, getAngle());
        // The shell is centred half a tank length ahead of the tank's centre. At angle 0, a tank
        // at x 100 has its centre at 125, so the shell's centre is at 150 and its left edge at 150
        // minus half its width.
        shell.setNewX(getX() + (SIZE + Math.cos(radians) * SIZE - shell.getWidth()) / 2);
        shell.setNewY(getY() + (SIZE + Math.sin(radians) * SIZE - shell.getHeight()) / 2);
        gameState.addTempEntities(shell);
    }

    protected void moveBackward() {
        setNewX(getX() - getSpeed() * Math.cos(Math.toRadians(getAngle())));
        setNewY(getY() - getSpeed() * Math.sin(Math.toRadians(getAngle())));
    }

    protected void turnLeft() {
        setAngle(getAngle() - TURN_SPEED);
    }

    protected void turnRight() {
        setAngle(getAngle() + TURN_SPEED);
    }

    @Override
    public double getSpeed() {
        return MOVEMENT_SPEED;
    }

    @Override
    public double getWidth() {
        return SIZE;
    }

    @Override
    public double getHeight() {
        return SIZE;
    }

    @Override
    public int getHealth() {
        return health;
    }

    @Override
    public void reduceHealth() {
        health--;
    }

    /**
     * Restores full health.
     */
    @Override
    public void setHealth() {
        health = MAX_HEALTH;
    }
}

/*
 * A fixed 32 by 32 obstacle that never moves, with speed 0 and hit points starting at 3.
 */
package edu.dravevan.tankgame.model;

public class Wall extends Entity{
    private static final String WALL_ID_PREFIX = "wall-";

    private static long uniqueId = 0L;

    private int wallHealth = 3;

    public Wall(double x, double y, double angle) {
        super(getUniqueId(), x, y, angle);
    }

    private static String getUniqueId() {
        // This counter is separate from the shell counter, so ids run wall-0, wall-1 and so on.
        return WALL_ID_PREFIX + (uniqueId++);
    }

    @Override
    public void move(GameState gameState) {

    }

    @Override
    public double getSpeed() {
        return 0;
    }

    @Override
    public double getWidth() {
        return 32;
    }

    @Override
    public double getHeight() {
        return 32;
    }

    @Override
    public int getHealth(){
        return this.wallHealth;
    }

    @Override
    public void reduceHealth(){
        // No floor: three calls take health from 3 to 0, and a fourth makes it -1.
        this.wallHealth--;
    }

    @Override
    public void setHealth() {}
}

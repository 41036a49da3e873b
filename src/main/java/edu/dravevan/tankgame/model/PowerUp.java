/*
 * An immobile 32 by 32 pickup whose move, speed and health are all inert. Only its id and position
 * matter to the rest of the game.
 */
package edu.dravevan.tankgame.model;

/**
 * A star that stands still until the player tank picks it up.
 */
public class PowerUp extends Entity {

    public PowerUp(String id, double x, double y, double angle) {
        super(id, x, y, angle);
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
    public int getHealth() {
        // Health is always 0 and reduceHealth does nothing, so hits never change it.
        return 0;
    }

    @Override
    public void reduceHealth() {
    }

    @Override
    public void setHealth() {
    }
}

/*
 * Drives a tank from the key state held in the game state, taking at most one action per frame.
 */
package edu.dravevan.tankgame.model;

/**
 * The tank driven by the keys that GameState holds.
 */
public class PlayerTank extends Tank {

    public PlayerTank(String id, double x, double y, double angle) {
        super(id, x, y, angle);
    }

    @Override
    public void move(GameState gameState) {
        // The else-if chain gives a fixed priority: up, down, left, right, then fire. For example,
        // holding W and space moves the tank without firing.
        if (gameState.upPressed()) {
            moveForward();
        } else if (gameState.downPressed()) {
            moveBackward();
        } else if (gameState.leftPressed()) {
            turnLeft();
        } else if (gameState.rightPressed()) {
            turnRight();
        } else if (gameState.fireShell()) {
            fire(gameState);
        }
    }
}

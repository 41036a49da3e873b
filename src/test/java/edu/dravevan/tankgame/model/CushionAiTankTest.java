/*
 * Runs single CushionAiTank.move calls against a GameState to check three cases: turning toward
 * the player, backing off when close, and holding still when there is no player.
 */
package edu.dravevan.tankgame.model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CushionAiTankTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from an empty state.
     */
    private final GameState gameState = new GameState();

    @Test
    void turnsTheShorterWayTowardThePlayerWithoutFiring() {
        gameState.addEntities(new PlayerTank(GameState.PLAYER_TANK_ID, 500, 300, 0));
        CushionAiTank facingDown = new CushionAiTank(GameState.AI_TANK_ID, 300, 300, 90);
        CushionAiTank facingUp = new CushionAiTank(GameState.AI_TANK_ID_2, 300, 300, -90);
        facingDown.move(gameState);
        facingUp.move(gameState);
        // The player lies straight to the right at angle 0, so the shorter turn lowers 90 and
        // raises -90.
        assertTrue(facingDown.getAngle() < 90);
        assertTrue(facingUp.getAngle() > -90);
        // An empty temp entity list is taken to mean that no shot was fired.
        assertTrue(gameState.getTempEntities().isEmpty());
    }

    @Test
    void backsOffFromAPlayerWithinTheCushionDistance() {
        gameState.addEntities(new PlayerTank(GameState.PLAYER_TANK_ID, 500, 100, 0));
        CushionAiTank near = new CushionAiTank(GameState.AI_TANK_ID, 500, 150, -90);
        near.move(gameState);
        // The player is 50 units above and the tank faces it at -90, so backing away raises y.
        assertTrue(near.getY() > 150);
    }

    @Test
    void staysPutWithNoPlayerInPlay() {
        CushionAiTank aiTank = new CushionAiTank(GameState.AI_TANK_ID, 300, 300, 45);
        aiTank.move(gameState);
        assertEquals(300, aiTank.getX());
        assertEquals(300, aiTank.getY());
        assertEquals(45, aiTank.getAngle());
    }
}

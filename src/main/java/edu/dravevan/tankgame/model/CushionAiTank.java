/*
 * Steers a computer tank each frame from the player tank's position, looked up in the game state.
 * It turns a fixed step toward the player, fires while it is roughly aimed, and drives forward or
 * backward to hold a set distance. Turning or firing, and moving, both happen in the same frame.
 */
package edu.dravevan.tankgame.model;

/**
 * A tank that turns toward the player tank, keeps a cushion distance from it and fires when it
 * faces it.
 */
public class CushionAiTank extends Tank {
    private static final double CUSHION_DISTANCE = 250;
    /**
     * Degrees off the player's direction that still count as facing it.
     */
    private static final double AIM_TOLERANCE = 3;

    public CushionAiTank(String id, double x, double y, double angle) {
        super(id, x, y, angle);
    }

    @Override
    public void move(GameState gameState) {
        Entity player = gameState.getEntity(GameState.PLAYER_TANK_ID);
        if (player == null) {
            return;
        }
        double dx = player.getX() - getX();
        double dy = player.getY() - getY();
        // IEEEremainder folds the difference into -180..180, so the tank turns the shorter way
        // round. For a bearing of 10 and an angle of 350, 10 - 350 = -340 folds to 20, so the tank
        // turns right.
        double turn = Math.IEEEremainder(Math.toDegrees(Math.atan2(dy, dx)) - getAngle(), 360);

        if (turn < -AIM_TOLERANCE) {
            turnLeft();
        } else if (turn > AIM_TOLERANCE) {
            turnRight();
        } else {
            fire(gameState);
        }

        double distance = Math.hypot(dx, dy);
        // At exactly 250 the tank neither advances nor backs off.
        if (distance > CUSHION_DISTANCE) {
            moveForward();
        } else if (distance < CUSHION_DISTANCE) {
            moveBackward();
        }
    }
}

/*
 * Holds the mutable world of one game: the main entities, temporary entities, shells queued for
 * removal, walls, and tanks or walls queued for removal, plus the latest key event. Getters return
 * the live collections, so callers change this state directly. Key input is a single pressed flag
 * and code, which the predicates test against W, S, A, D and space. clearEntities empties every
 * collection but leaves the key state untouched.
 */
package edu.dravevan.tankgame.model;

import edu.dravevan.tankgame.view.RunGameView;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameState {

    public static final double TANK_X_LOWER_BOUND = 30;
    /**
     * Tank limits sit 30 in from the top and left edges and 100 (x) or 120 (y) short of the far
     * edges, so an 800-wide screen gives an x range of 30 to 700.
     */
    public static final double TANK_X_UPPER_BOUND = RunGameView.SCREEN_DIMENSIONS.width - 100;
    public static final double TANK_Y_LOWER_BOUND = 30;
    public static final double TANK_Y_UPPER_BOUND = RunGameView.SCREEN_DIMENSIONS.height - 120;

    /**
     * Shell limits reach 10 past the top and left edges and stop exactly at the screen's width and
     * height.
     */
    public static final double SHELL_X_LOWER_BOUND = -10;
    public static final double SHELL_X_UPPER_BOUND = RunGameView.SCREEN_DIMENSIONS.width;
    public static final double SHELL_Y_LOWER_BOUND = -10;
    public static final double SHELL_Y_UPPER_BOUND = RunGameView.SCREEN_DIMENSIONS.height;

    public static final String PLAYER_TANK_ID = "player-tank";
    public static final String AI_TANK_ID = "ai-tank";
    public static final String AI_TANK_ID_2 = "ai-tank2";

    private final List<Entity> entities = new ArrayList<>();
    private final List<Entity> tempEntities = new ArrayList<>();
    /**
     * Keyed by shell id, so adding the same id twice keeps one entry, the later entity.
     */
    private final Map<String, Entity> removeShells = new HashMap<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<Entity> removeTanksWalls = new ArrayList<>();


    public void addEntities(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Linear scan returning the first entity whose id matches, or null; walls and temp entities
     * are not searched.
     */
    public Entity getEntity(String id) {
        for (Entity entity : entities) {
            if (entity.getId().equals(id)) {
                return entity;
            }
        }

        return null;
    }

    public void addTempEntities(Entity entity) {
        tempEntities.add(entity);
    }

    public List<Entity> getTempEntities() {
        return tempEntities;
    }

    /**
     * Removes the first element equal to the given entity and reports whether one was found.
     */
    public boolean deleteTempEntity(Entity entity) {
        return tempEntities.remove(entity);
    }

    public void addRemoveShells(String id, Entity entity) {
        removeShells.put(id, entity);
    }

    public Map<String, Entity> getRemoveShells() {
        return removeShells;
    }

    public void addWall(Wall entity) {
        this.walls .add(entity);
    }

    /**
     * Walls are indexed in insertion order; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public Wall getWall(int i) {
        return walls.get(i);
    }

    public void addRemoveTankWalls(Entity entity) {
        this.removeTanksWalls.add(entity);
    }

    public List<Entity> getRemoveTanksWalls() {
        return removeTanksWalls;
    }

    // latest key input from the player, used for moving and shooting
    private boolean keyPressed = false;
    private int keyCode;

    /**
     * Only one key is kept: each event overwrites the last, and any event with pressed false makes
     * every predicate below return false.
     */
    public void setKeyCode(boolean pressed, int keyCode) {
        this.keyPressed = pressed;
        this.keyCode = keyCode;
    }

    public boolean upPressed() {
        if (keyPressed && keyCode == KeyEvent.VK_W) {
            return true;
        } else {
            return false;
        }
    }

    public boolean downPressed() {
        if (keyPressed && keyCode == KeyEvent.VK_S) {
            return true;
        } else {
            return false;
        }
    }

    public boolean leftPressed() {
        if (keyPressed && keyCode == KeyEvent.VK_A) {
            return true;
        } else {
            return false;
        }
    }

    public boolean rightPressed() {
        if (keyPressed && keyCode == KeyEvent.VK_D) {
            return true;
        } else {
            return false;
        }
    }

    public boolean fireShell() {
        if (keyPressed && keyCode == KeyEvent.VK_SPACE) {
            return true;
        } else {
            return false;
        }
    }

    public void clearEntities() {
        entities.clear();
        tempEntities.clear();
        removeTanksWalls.clear();
        removeShells.clear();
        walls.clear();
    }

}

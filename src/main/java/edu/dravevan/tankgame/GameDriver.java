package edu.dravevan.tankgame;

import edu.dravevan.tankgame.model.CushionAiTank;
import edu.dravevan.tankgame.model.Entity;
import edu.dravevan.tankgame.model.GameState;
import edu.dravevan.tankgame.model.PlayerTank;
import edu.dravevan.tankgame.model.PowerUp;
import edu.dravevan.tankgame.model.Shell;
import edu.dravevan.tankgame.model.Tank;
import edu.dravevan.tankgame.model.Wall;
import edu.dravevan.tankgame.view.MainView;
import edu.dravevan.tankgame.view.RunGameView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;

public class GameDriver {
    private final MainView mainView;
    private final RunGameView runGameView;
    private final GameState gameState;


    // ActionListener that listens to events
    public ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // if a button with "start_ac" is pressed, begin game
            if (e.getActionCommand().equals("start_ac")) {
                GameDriver.this.runGame();

            // if a button with "exit_ac" is pressed, exit program
            } else if (e.getActionCommand().equals("exit_ac")) {
                GameDriver.this.mainView.closeGame();
            }
        }
    };

    // KeyListener that sets the KeyCode in GameState when key events are triggered
    public KeyListener keyListener = new KeyListener() {
        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Each pressed key is recorded as held until its release event clears it.
            gameState.setKeyCode(true, e.getKeyCode());
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Escape closes the game when the key is released, not when it is pressed.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                GameDriver.this.mainView.closeGame();
            }

            gameState.setKeyCode(false, e.getKeyCode());
        }
    };

    /**
     * Initializes instance variables.
     */
    public GameDriver() {
        this.mainView = new MainView(actionListener, keyListener);
        this.runGameView = mainView.getRunGameView();
        this.gameState = new GameState();
    }


    /**
     * Shows the start menu and initializes the sound effects.
     */
    public void start() {
        mainView.setScreen(MainView.Screen.START_MENU_SCREEN);
        SoundEffect.init();
        // Volume is set after init, so every sound from here on uses the low volume.
        SoundEffect.volume = SoundEffect.Volume.LOW;
    }


    /**
     * Sets the screen to the game screen, populates the GameState with tanks, walls and a power up,
     * and starts a thread that runs the game.
     */
    private void runGame() {
        mainView.setScreen(MainView.Screen.RUN_GAME_SCREEN);

        Tank playerTank = new PlayerTank(GameState.PLAYER_TANK_ID, 250, 200, RunGameView.PLAYER_TANK_INITIAL_ANGLE);
        Tank aiTank = new CushionAiTank(GameState.AI_TANK_ID, 700, 500, RunGameView.AI_TANK_INITIAL_ANGLE);
        Tank aiTank2 = new CushionAiTank(GameState.AI_TANK_ID_2, 700, 200, RunGameView.AI_TANK_2_INITIAL_ANGLE);


        gameState.addEntities(playerTank);
        gameState.addEntities(aiTank);
        gameState.addEntities(aiTank2);

        // Drawable ids must match the entity ids, since later updates and removals look drawables
        // up by entity id.
        runGameView.addDrawableEntity(GameState.PLAYER_TANK_ID, "player-tank.png",
                playerTank.getX(), playerTank.getY(), playerTank.getAngle());
        runGameView.addDrawableEntity(GameState.AI_TANK_ID, "ai-tank.png",
                aiTank.getX(), aiTank.getY(), aiTank.getAngle());
        runGameView.addDrawableEntity(GameState.AI_TANK_ID_2, "ai-tank.png",
                aiTank2.getX(), aiTank2.getY(), aiTank2.getAngle());

        // Reads in wall data
        List<WallImageInfo> wallImageInfo = WallImageInfo.readWalls();

        for (int i = 0; i < wallImageInfo.size(); i++) {
            // getWall(i) below assumes the wall just added sits at index i, so GameState's wall
            // list must be empty when this loop starts.
            gameState.addWall(new Wall(wallImageInfo.get(i).getX(), wallImageInfo.get(i).getY(),0));
            gameState.addEntities(gameState.getWall(i));
            runGameView.addDrawableEntity(gameState.getWall(i).getId(), wallImageInfo.get(i).getImageFile(),
                    wallImageInfo.get(i).getX(), wallImageInfo.get(i).getY(), 0 );
        }

        PowerUp powerUp = new PowerUp("star-powerup-3.png", 512, 384, RunGameView.POWER_UP_INITIAL_ANGLE);
        gameState.addEntities(powerUp);
        runGameView.addDrawableEntity(powerUp.getId(), "star-powerup-3.png", powerUp.getX(), powerUp.getY(),
                powerUp.getAngle());


        // Main Game Loop
        Runnable gameRunner = () -> {
            while (true) {
                // GameState Update Method
                if (update() == false) {
                    break;
                }

                // Redraw the RunGameView
                runGameView.repaint();

                // Pause the current thread
                try {
                    // About 8 ms between frames, so at most roughly 125 updates per second, plus
                    // the time each update and repaint takes.
                    Thread.sleep(8);
                } catch (InterruptedException exception) {
                    // An interrupt becomes an unchecked exception, which ends the game thread.
                    throw new RuntimeException(exception);
                }
            }
        };

        // Start new thread to run game
        new Thread(gameRunner).start();
    }

    /**
     * Updates entity locations and checks events, e.g., player-bullet collision, bullet-wall collision.
     * @return false once the game has ended, true otherwise
     */
    private boolean update() {
        // Delete shells that hit things
        for (Map.Entry<String, Entity> entry : gameState.getRemoveShells().entrySet()) {
            // Shells queued for removal during the previous frame are removed here, so a shell's
            // explosion shows one frame after its hit. The queue is keyed by id, so a shell queued
            // twice in one frame (for example, hitting two things) is removed only once.
            runGameView.addAnimation(RunGameView.SHELL_EXPLOSION_ANIMATION, 3, entry.getValue().getXBoundShellAnimation(),
                    entry.getValue().getYBoundShellAnimation());
            runGameView.removeDrawableEntity(entry.getKey());
            gameState.getEntities().remove(entry.getValue());
        }

        // Cleared after the loop rather than during it, so the map is never changed while being
        // iterated.
        gameState.getRemoveShells().clear();

        for (Entity entity : gameState.getEntities()) {
            if (entity instanceof Tank) {
                ((Tank) entity).setShellTimer();
            }

            entity.move(gameState);
        }

        // Checks boundary collision
        for (Entity entity : gameState.getEntities()) {
            // Keeps tanks inside the tank bounds
            if (entity instanceof Tank) {
                if (entity.getX() < GameState.TANK_X_LOWER_BOUND) {
                    entity.setNewX(GameState.TANK_X_LOWER_BOUND);
                }

                if (entity.getX() > GameState.TANK_X_UPPER_BOUND) {
                    entity.setNewX(GameState.TANK_X_UPPER_BOUND);
                }

                if (entity.getY() < GameState.TANK_Y_LOWER_BOUND) {
                    entity.setNewY(GameState.TANK_Y_LOWER_BOUND);
                }

                if (entity.getY() > GameState.TANK_Y_UPPER_BOUND) {
                    entity.setNewY(GameState.TANK_Y_UPPER_BOUND);
                }
                // Checks shell boundary
            } else if (entity.getId().contains("shell-")) {
                if (entity.getX() < GameState.SHELL_X_LOWER_BOUND) {
                    gameState.addRemoveShells(entity.getId(), entity);

                } else if (entity.getX() > GameState.SHELL_X_UPPER_BOUND) {
                    gameState.addRemoveShells(entity.getId(), entity);

                } else if (entity.getY() < GameState.SHELL_Y_LOWER_BOUND) {
                    gameState.addRemoveShells(entity.getId(), entity);
                } else if (entity.getY() > GameState.SHELL_Y_UPPER_BOUND) {
                    gameState.addRemoveShells(entity.getId(), entity);
                }
            }
        }

        // Checks collision between entities
        for (int i = 0; i < gameState.getEntities().size(); i++) {
            // Starting j at i + 1 checks each unordered pair once. List order therefore decides
            // which handler runs, for example tankVWall or wallVTank.
            for (int j = i + 1; j < gameState.getEntities().size(); j++) {
                if (entitiesOverlap(gameState.getEntities().get(i), gameState.getEntities().get(j))) {
                    handleCollision(gameState.getEntities().get(i), gameState.getEntities().get(j));
                }
            }
        }

        // Delete tanks/walls that are destroyed
        for (Entity entity : gameState.getRemoveTanksWalls()) {
            // Game ends when the player tank or the first AI tank is destroyed
            if (entity.getId().equals(GameState.PLAYER_TANK_ID) || entity.getId().equals(GameState.AI_TANK_ID)) {
                // Removes all entities from list in GameState, reset in RunGameView clears Drawable map
                gameState.clearEntities();
                runGameView.reset();
                mainView.setScreen(MainView.Screen.END_MENU_SCREEN);
                // Returning false makes the game loop break, ending the game thread.
                return false;
            }
            gameState.getEntities().remove(entity);
            runGameView.removeDrawableEntity(entity.getId());
            // Power ups also pass through this list when collected, but they vanish without an
            // explosion.
            if (!(entity instanceof PowerUp))
                runGameView.addAnimation(RunGameView.BIG_EXPLOSION_ANIMATION, 4, entity.getXBoundAnimation(),
                        entity.getYBoundAnimation());
            if(entity instanceof Tank) {
                SoundEffect.TANKDEATH.play();
            }
        }

        gameState.getRemoveTanksWalls().clear();

        // Add newly fired shells to the game
        for (Entity temp : gameState.getTempEntities()) {
            runGameView.addDrawableEntity(temp.getId(), "shell.png", temp.getX(), temp.getY(),
                    temp.getAngle());
            gameState.addEntities(temp);
        }
        gameState.getTempEntities().clear();

        // Update drawn locations of entities
        for (Entity entity : gameState.getEntities()) {
            runGameView.setDrawableEntityLocationAndAngle(entity.getId(), entity.getX(), entity.getY(),
                    entity.getAngle());
        }

        return true;
    }

    /**
     * Returns whether or not two entities overlap each other, a collision check.
     * @param entity1 entity that is being compared to entity2
     * @param entity2 entity that is being compared to entity1
     * @return true if there is overlap, false otherwise
     */
    private boolean entitiesOverlap(Entity entity1, Entity entity2) {
        // This is an axis-aligned box test with strict comparisons, so boxes that only share an
        // edge do not count as overlapping.
        if (entity1.getX() < entity2.getXBound() && entity1.getXBound() > entity2.getX()
                && entity1.getY() < entity2.getYBound() && entity1.getYBound() > entity2.getY()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determines type of entity overlap and runs corresponding method
     * @param entity1 entity that is being compared to entity2
     * @param entity2 entity that is being compared to entity1
     */
    private void handleCollision(Entity entity1, Entity entity2) {
        if (entity1 instanceof Tank && entity2 instanceof Tank) {
            tankVTank(entity1, entity2);
        } else if (entity1 instanceof Tank && entity2 instanceof Shell) {
            // A shell never hurts the tank whose id it carries, so a tank cannot hit itself with
            // its own fire.
            if (!entity1.getId().equals(((Shell) entity2).getTankID())) {
                tankVShell(entity1, entity2);
                SoundEffect.EXPLODE.play();
            }
        } else if (entity1 instanceof Shell && entity2 instanceof Tank) {
            if (!entity2.getId().equals(((Shell) entity1).getTankID())) {
                shellVTank(entity1, entity2);
                SoundEffect.EXPLODE.play();
            }
        } else if (entity1 instanceof Shell && entity2 instanceof Shell) {
            shellVShell(entity1, entity2);
            SoundEffect.EXPLODE.play();
        } else if (entity1 instanceof Tank && entity2 instanceof Wall) {
            tankVWall(entity1, entity2);
        } else if (entity1 instanceof Wall && entity2 instanceof Tank) {
            wallVTank(entity1, entity2);
        } else if (entity1 instanceof Shell && entity2 instanceof Wall || entity1 instanceof Wall && entity2 instanceof Shell) {
            shellVWall(entity1,entity2);
        } else if (entity1 instanceof PlayerTank && entity2 instanceof PowerUp || entity1 instanceof PowerUp
                && entity2 instanceof PlayerTank) {
            if(entity1 instanceof PlayerTank) {
                tankVPowerUp(entity1,entity2);
            } else {
                tankVPowerUp(entity2,entity1);
            }
        }
    }

    /**
     * Handles overlapping two tanks. Each tank is teleported away from each other so they no longer overlap.
     * @param entity1 first tank
     * @param entity2 second tank
     */
    private void tankVTank(Entity entity1, Entity entity2) {
        // Each value is the overlap depth if the boxes were separated in that direction. "up" is
        // entity1's lower edge minus entity2's upper edge, with y growing downward.
        double left = entity1.getXBound() - entity2.getX();
        double right = entity2.getXBound() - entity1.getX();
        double up = entity1.getYBound() - entity2.getY();
        double down = entity2.getYBound() - entity1.getY();


        // The smallest overlap is the shortest way out. On a tie, the earlier branch below wins.
        double min = Math.min(Math.min(Math.min(left, right), down), up);

        if (min == left) {
            // Each tank moves by half the overlap. For example, x ranges 100..150 and 140..190
            // give left = 10, so they move to 95..145 and 145..195. They now only touch, which no
            // longer counts as overlap.
            entity1.setNewX(entity1.getX() - (min / 2));
            entity2.setNewX(entity2.getX() + (min / 2));
        } else if (min == right) {
            entity1.setNewX(entity1.getX() + (min / 2));
            entity2.setNewX(entity2.getX() - (min / 2));
        } else if (min == up) {
            entity1.setNewY(entity1.getY() - (min / 2));
            entity2.setNewY(entity2.getY() + (min / 2));
        } else if (min == down) {
            entity1.setNewY(entity1.getY() + (min / 2));
            entity2.setNewY(entity2.getY() - (min / 2));
        }
    }

    /**
     * Handles overlapping a tank and a shell. The shell gets removed and the tank's health goes down by one.
     * @param entity1 the tank
     * @param entity2 the shell
     */
    private void tankVShell(Entity entity1, Entity entity2) {
        gameState.addRemoveShells(entity2.getId(), entity2);
        entity1.reduceHealth();
        if (entity1 instanceof PlayerTank) {
            // Health 2 and 1 each play a different warning sound for the player.
            if (entity1.getHealth() == 2) {
                SoundEffect.PLAYERLIFE1.play();
            } else if (entity1.getHealth() == 1){
                SoundEffect.PLAYERLIFE2.play();
            }
        }
        // The tank is only queued here. It is removed after every pair has been checked this
        // frame.
        if (entity1.getHealth() == 0) {
            gameState.addRemoveTankWalls(entity1);
        }
    }

    /**
     * Handles overlapping a shell and a tank. The shell gets removed and the tank's health goes down by one.
     * @param entity1 the shell
     * @param entity2 the tank
     */
    private void shellVTank(Entity entity1, Entity entity2) {
        gameState.addRemoveShells(entity1.getId(), entity1);
        entity2.reduceHealth();
        if (entity2 instanceof PlayerTank) {
            if (entity2.getHealth() == 2) {
                SoundEffect.PLAYERLIFE1.play();
            } else if (entity2.getHealth() == 1){
                SoundEffect.PLAYERLIFE2.play();
            }
        }
        if (entity2.getHealth() == 0) {
            gameState.addRemoveTankWalls(entity2);
        }
    }

    /**
     * Handles overlapping two shells. Both shells get removed.
     * @param entity1 first shell
     * @param entity2 second shell
     */
    private void shellVShell(Entity entity1, Entity entity2) {
        gameState.addRemoveShells(entity1.getId(), entity1);
        gameState.addRemoveShells(entity2.getId(), entity2);
    }

    /**
     * Handles overlapping tank and wall. The tank is pushed out of the wall so they no longer overlap.
     * @param entity1 the tank
     * @param entity2 the wall
     */
    private void tankVWall(Entity entity1, Entity entity2) {
        double left = entity1.getXBound() - entity2.getX();
        double right = entity2.getXBound() - entity1.getX();
        double up = entity1.getYBound() - entity2.getY();
        double down = entity2.getYBound() - entity1.getY();

        // The wall stays put, so the tank moves by the whole overlap.
        double min = Math.min(Math.min(Math.min(left, right), down), up);

        if (min == left) {
            entity1.setNewX(entity1.getX() - min);
        } else if (min == right) {
            entity1.setNewX(entity1.getX() + min);
        } else if (min == up) {
            entity1.setNewY(entity1.getY() - min);
        } else if (min == down) {
            entity1.setNewY(entity1.getY() + min);
        }
    }

    /**
     * Handles overlapping wall and tank. The tank is pushed out of the wall so they no longer overlap.
     * @param entity1 the wall
     * @param entity2 the tank
     */
    private void wallVTank(Entity entity1, Entity entity2) {
        double left = entity1.getXBound() - entity2.getX();
        double right = entity2.getXBound() - entity1.getX();
        double up = entity1.getYBound() - entity2.getY();
        double down = entity2.getYBound() - entity1.getY();

        // The roles are swapped compared with tankVWall, so every sign is reversed to still push
        // the tank, entity2, away from the wall.
        double min = Math.min(Math.min(Math.min(left, right), down), up);

        if (min == left) {
            entity2.setNewX(entity2.getX() + min);
        } else if (min == right) {
            entity2.setNewX(entity2.getX() - min);
        } else if (min == up) {
            entity2.setNewY(entity2.getY() + min);
        } else if (min == down) {
            entity2.setNewY(entity2.getY() - min);
        }
    }

    /**
     * Handles overlapping a wall and a shell. The shell gets removed and the wall's health goes down by 1.
     * The wall gets removed if its health reaches 0.
     * @param entity1 the shell or the wall
     * @param entity2 the other of the two
     */
    private void shellVWall(Entity entity1, Entity entity2) {
        if(entity1 instanceof Shell) {
            gameState.addRemoveShells(entity1.getId(), entity1);
            entity2.reduceHealth();
            if (entity2.getHealth() == 0) {
                gameState.addRemoveTankWalls(entity2);
            }
            SoundEffect.EXPLODE2.play();
        } else {
            gameState.addRemoveShells(entity2.getId(), entity2);
            entity1.reduceHealth();
            if (entity1.getHealth() == 0) {
                gameState.addRemoveTankWalls(entity1);
            }
            SoundEffect.EXPLODE2.play();
        }
    }

    /**
     * Handles overlapping the playerTank and powerUp. The powerUp gets removed and the player tank's
     * health is updated.
     * @param entity1 the player tank
     * @param entity2 the power up
     */
    private void tankVPowerUp(Entity entity1, Entity entity2) {
        // The power up goes through the tank/wall removal list so it disappears at the end of this
        // frame.
        gameState.addRemoveTankWalls(entity2);
        entity1.setHealth();
    }

    /**
     * Create instance of game driver and start game.
     */
    public static void main(String[] args) {
        GameDriver gameDriver = new GameDriver();
        gameDriver.start();
    }
}

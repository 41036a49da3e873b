/*
 * A projectile that records which tank fired it and moves forward at a fixed speed of 4.0 on each
 * move call; it has no health, so health reads 0 and both health setters do nothing.
 */
package edu.dravevan.tankgame.model;

/**
 * Shells represent the bullets fired from tanks.
 */
public class Shell extends Entity{
	private static final String SHELL_ID_PREFIX = "shell-";
	private static final double MOVEMENT_SPEED = 4.0;


	private static long uniqueId = 0L;
	private String tankID;

	public Shell(String tankId, double x, double y, double angle) {
		super(getUniqueId(), x, y, angle);
		this.tankID = tankId;
	}

	private static String getUniqueId() {
		// One counter is shared by all shells and never reset, giving shell-0, shell-1 and so on.
		return SHELL_ID_PREFIX + (uniqueId++);
	}

	public void setTankID(String tankID){
		this.tankID = tankID; // set the tankID
	}

	public String getTankID(){
		return this.tankID; // return tankID
	}

	@Override
	public void move(GameState gameState) {
		moveForward();
	}

	@Override
	public double getSpeed() {
		return MOVEMENT_SPEED;
	}

	@Override
	public double getWidth(){
		return 24;
	}

	@Override
	public double getHeight(){
		return 24;
	}

	@Override
	public int getHealth(){
		return 0;
	}

	@Override
	public void reduceHealth(){
	}

	@Override
	public void setHealth(){
	}
}

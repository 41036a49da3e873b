/*
 * Checks that WallImageInfo.readWalls yields eighteen walls, the first at (600, 64) drawn with
 * wall.png, and that no wall square overlaps any start place listed below.
 */
package edu.dravevan.tankgame;

import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class WallImageInfoTest {

    @Test
    void readWallsReadsEachLineOfTheLayoutClearOfTheStartPlaces() {
        List<WallImageInfo> walls = WallImageInfo.readWalls();
        assertEquals(18, walls.size());
        assertEquals(600, walls.get(0).getX());
        assertEquals(64, walls.get(0).getY());
        assertEquals("wall.png", walls.get(0).getImageFile());

        // The tanks' and the power up's start places in GameDriver.runGame.
        List<Rectangle> startPlaces = List.of(new Rectangle(250, 200, 50, 50), new Rectangle(700, 500, 50, 50),
                new Rectangle(700, 200, 50, 50), new Rectangle(512, 384, 32, 32));
        for (WallImageInfo wall : walls) {
            // Each wall is taken as a 32 by 32 square at its position, and the casts drop any
            // fraction.
            Rectangle place = new Rectangle((int) wall.getX(), (int) wall.getY(), 32, 32);
            for (Rectangle startPlace : startPlaces) {
                // Rectangle.intersects needs a shared interior, so a wall that only touches a
                // start place's edge still passes.
                assertFalse(place.intersects(startPlace), place + " is clear of " + startPlace);
            }
        }
    }
}

/*
 * Parses the wall layout from a classpath text resource into a list of positions paired with image
 * names, in file order. Each entry is read back through getters. Every call to readWalls reads the
 * resource afresh and returns a new list.
 */
package edu.dravevan.tankgame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One wall of the layout in the resource walls.txt, a wall a line: x, y, image file.
 */
public class WallImageInfo {
    private final double x;
    private final double y;
    private final String imageFile;

    public WallImageInfo(double x, double y, String imageFile) {
        this.x = x;
        this.y = y;
        this.imageFile = imageFile;
    }

    public static List<WallImageInfo> readWalls() {
        List<WallImageInfo> walls = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WallImageInfo.class.getResourceAsStream("/walls.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                // Fields are split on commas and trimmed, so "10, 20, wall.png" gives x 10, y 20
                // and "wall.png". Blank lines are skipped. A line with fewer than three fields, or
                // with a coordinate that is not a number, throws and ends the read.
                String[] fields = line.split(",");
                walls.add(new WallImageInfo(Double.parseDouble(fields[0].trim()),
                        Double.parseDouble(fields[1].trim()), fields[2].trim()));
            }
        } catch (IOException exception) {
            // Read failures surface unchecked, so callers of readWalls need not handle
            // IOException.
            throw new UncheckedIOException(exception);
        }
        return walls;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getImageFile() {
        return imageFile;
    }
}

/*
 * Divides the map rectangle that starts at (left, top) into square cells of CELL_SIZE. The cells
 * sit in one array, row by row, so cell (column, row) is at index row * columns + column.
 * getCellIndex and getCellsInRect turn a position or a rectangle into cell indices, which callers
 * then read through getCell. addCollisionPoly and updateEntityCells file colliders and entities
 * into every cell their bounds overlap, so a lookup near a point can read just the cells around
 * it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionPoly;

/**
 * The PolygonMap's spatial grid of square cells over the map bounds.
 */
public class Grid {
    public static final float CELL_SIZE = 1024;

    public float left, top, width, height;
    public int columns, rows;
    public GridCell[] cells;

    public Grid(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // There is always at least one column and one row, even for a zero size; a width of 2500
        // gives ceil(2.44) = 3 columns, the last of them partly past the map.
        columns = Math.max(1, (int) Math.ceil(width / CELL_SIZE));
        rows = Math.max(1, (int) Math.ceil(height / CELL_SIZE));
        cells = new GridCell[columns * rows];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new GridCell();
        }
    }

    public GridCell getCell(int index) {
        return cells[index];
    }

    /**
     * -1 outside the grid.
     */
    public int getCellIndex(float x, float y) {
        // floor rather than a bare cast, so a point just left of the origin, such as x = left -
        // 10, gives floor(-0.01) = -1 and is rejected instead of landing in column 0.
        int column = (int) Math.floor((x - left) / CELL_SIZE);
        int row = (int) Math.floor((y - top) / CELL_SIZE);
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return -1;
        }
        return row * columns + column;
    }

    public int[] getCellsInRect(float left, float right, float top, float bottom) {
        // Edges are inclusive and clamped, so a rect partly outside still gets the cells it
        // covers; left = this.left + 1000 and right = this.left + 1100 give columns 0 and 1.
        int firstColumn = Math.max(0, (int) Math.floor((left - this.left) / CELL_SIZE));
        int lastColumn = Math.min(columns - 1, (int) Math.floor((right - this.left) / CELL_SIZE));
        int firstRow = Math.max(0, (int) Math.floor((top - this.top) / CELL_SIZE));
        int lastRow = Math.min(rows - 1, (int) Math.floor((bottom - this.top) / CELL_SIZE));
        if (lastColumn < firstColumn || lastRow < firstRow) {
            return new int[0];
        }
        int[] result = new int[(lastColumn - firstColumn + 1) * (lastRow - firstRow + 1)];
        int n = 0;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                result[n++] = row * columns + column;
            }
        }
        return result;
    }

    /**
     * The cell at (x, y) and its eight neighbours.
     */
    public int[] getCellsAround(float x, float y) {
        // Reaches one cell size each way: an interior point gets a 3 x 3 block of nine indices,
        // and a corner cell of a larger grid gets four once clamped.
        return getCellsInRect(x - CELL_SIZE, x + CELL_SIZE, y - CELL_SIZE, y + CELL_SIZE);
    }

    public int[] getVisibleCells() {
        return getCellsInRect(left, left + width, top, top + height);
    }

    public void addStaticEntity(Entity entity) {
        updateEntityCells(entity);
    }

    public void addCollisionPoly(CollisionPoly poly) {
        int[] ids = getCellsInRect(poly.left, poly.right, poly.top, poly.bottom);
        for (int i = 0; i < ids.length; i++) {
            cells[ids[i]].collisionPolys.put(poly, poly);
        }
    }

    /**
     * Files the entity in every cell its bounds overlap.
     */
    public void updateEntityCells(Entity entity) {
        int[] ids = getCellsInRect(entity.left, entity.right, entity.top, entity.bottom);
        for (int i = 0; i < ids.length; i++) {
            GridCell cell = cells[ids[i]];
            cell.allObjects.put(entity.UIDInteger, entity);
            if (entity instanceof GameObject) {
                cell.gameObjects.put(entity.UIDInteger, entity);
            }
            // The check keeps an entity listed once per cell when it is filed again, and it keeps
            // the paint list in step with the update list.
            if (!cell.updateEntities.contains(entity)) {
                cell.updateEntities.add(entity);
                cell.paintEntities.add(entity);
            }
        }
    }

    public void paintDebug(PolygonSpriteBatch batch, Point camera) {
    }

    public void deallocate() {
        cells = new GridCell[0];
    }
}

/*
 * Static helpers for degree-based angles and rotations, 2D geometry tests, string parsing and
 * number formatting, all working on caller-supplied values. The rotation family builds on
 * sinDegrees and cosDegrees, and rotatePointsAround turns two rotated unit axes into a per-point
 * transform. The chain-ordering pair convexHull and convexHullWithIndices walks edges with
 * findEndpointIndices and findRowByIndex and marks used edges with -99.0f. The polygon checks
 * combine the crossing counters, and the parsers feed splitString or splitByDelimiter into arrays
 * or DictionaryKeyValue. The class keeps no state of its own; the camera and screen conversions
 * read CameraController, GameManager and PolygonMap at call time.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.lang.reflect.Array;

public class Utility {
    /**
     * Negated atan2 of the offset in degrees. For example, from (0,0) to (0,1) gives atan2(1,0) =
     * 90, returned as -90.
     */
    public static double angleBetweenPoints(Point from, Point to) {
        return -atan2Degrees(to.x - from.x, to.y - from.y);
    }

    /**
     * The slot's attachment must be a RegionAttachment or the cast throws. An unpacked bitmap maps
     * its whole texture, and a packed one copies its packed region into the attachment's region.
     */
    public static void applyBitmapToSlot(Slot slot, Bitmap bitmap) {
        RegionAttachment regionAttachment = (RegionAttachment) slot.getAttachment();
        TextureRegion region = regionAttachment.getRegion();
        region.setTexture(bitmap.texture);
        if (bitmap.packing == Bitmap.Packing.NONE) {
            region.setRegion(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            bitmap.region.flip(false, false);
            region.setRegion(bitmap.region);
        }
        regionAttachment.setRegion(region);
    }

    public static float atanDegrees(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    /**
     * The parameters are (x, y) but Math.atan2 takes (y, x), so callers pass the horizontal offset
     * first.
     */
    public static float atan2Degrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * First pass sums the lengths so the result is allocated once, and the second pass copies each
     * array in argument order at a running offset. With no arguments the result is empty.
     */
    public static String[] concatArrays(String[]... arrays) {
        int total = 0;
        for (int i = 0; i < arrays.length; i++) {
            total += arrays[i].length;
        }
        String[] result = new String[total];
        int offset = 0;
        for (String[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static double negativeAngle(float x1, float y1, float x2, float y2) {
        return -atan2Degrees(x2 - x1, y2 - y1);
    }

    /**
     * Rotates (x, y) about the origin using a precomputed sin and cos. With sin=1 and cos=0 (90
     * degrees), point (1,0) around (0,0) becomes (0,-1); interpolateY supplies the matching second
     * component.
     */
    public static float interpolateX(float originX, float originY, float x, float y, float sin, float cos) {
        return originX + ((x - originX) * cos) + ((y - originY) * sin);
    }

    public static float interpolateY(float originX, float originY, float x, float y, float sin, float cos) {
        return originY - ((x - originX) * sin) + ((y - originY) * cos);
    }

    // Linear mapping of x from [x0, x1] onto [y0, y1]; a zero-width range is nudged to avoid dividing by zero
    public static float safeLerp(float x0, float y0, float x, float x1, float y1) {
        // Example: x0=0, y0=10, x1=10, y1=20, x=5 gives 5*10/10+10 = 15. When x1 equals x0 the
        // tiny divisor makes the result huge unless x also equals x0, which gives y0.
        return (x - x0) * (y1 - y0) / (x1 - x0 == 0.0f ? 1.0E-13f : x1 - x0) + y0;
    }

    // Returns the first two vertex indices that occur in exactly one edge
    public static int[] findEndpointIndices(float[][] edges) {
        // Candidate indices run from 0 to edges.length, which covers the n+1 vertices of an open
        // chain of n edges. If fewer than two endpoints exist, such as in a closed loop, the
        // unfilled slots stay 0.
        int[] endpoints = new int[2];
        int index = 0;
        int found = 0;
        do {
            int occurrences = 0;
            for (int i = 0; i < edges.length; i++) {
                float[] edge = edges[i];
                float value = index;
                // Stops scanning as soon as a second occurrence is seen, so occurrences tops out
                // at 2. Vertex ids are compared as floats because edges store them that way.
                if ((edge[0] == value || edge[1] == value) && ++occurrences > 1) {
                    break;
                }
            }
            if (occurrences == 1) {
                // Example: edges {0,1},{1,2} yield 0 once, 1 twice and 2 once, so the method
                // returns [0, 2].
                endpoints[found] = index;
                found++;
                if (found == 2) {
                    return endpoints;
                }
            }
            index++;
        } while (index <= edges.length);
        return endpoints;
    }

    /**
     * Returns the first edge touching the index whose first slot is not the -99.0f consumed mark.
     * It returns the row itself, not a copy, so the chain walkers can write the mark into it.
     */
    public static float[] findRowByIndex(float[][] edges, int index) {
        for (int i = 0; i < edges.length; i++) {
            float first = edges[i][0];
            float value = index;
            if (first == value || edges[i][1] == value) {
                // The mark lives only in slot 0, so a consumed edge is skipped even when the match
                // came from slot 1.
                if (edges[i][0] != -99.0f) {
                    return edges[i];
                }
            }
        }
        return null;
    }

    /**
     * Counts edges whose ends, shifted by position[1], lie strictly on opposite sides of the
     * horizontal line y; the modulo pairs the last point with the first. A vertex lying exactly on
     * y is not counted for either edge that meets it.
     */
    public static int countCrossingsY(CollisionPoly collisionPoly, float y) {
        int i = 0;
        int crossings = 0;
        while (true) {
            Point[] points = collisionPoly.points;
            if (i >= points.length) {
                return crossings;
            }
            Point point = points[i];
            i++;
            Point next = points[i % points.length];
            float offsetY = collisionPoly.position[1];
            if (point.y + offsetY < y && next.y + offsetY > y) {
                crossings++;
            } else if (point.y + offsetY > y && next.y + offsetY < y) {
                crossings++;
            }
        }
    }

    /**
     * Same edge walk as countCrossingsY, but against the vertical line x with position[0] added to
     * each point.
     */
    public static int countCrossingsX(CollisionPoly collisionPoly, float x) {
        int i = 0;
        int crossings = 0;
        while (true) {
            Point[] points = collisionPoly.points;
            if (i >= points.length) {
                return crossings;
            }
            Point point = points[i];
            i++;
            Point next = points[i % points.length];
            float offsetX = collisionPoly.position[0];
            if (point.x + offsetX < x && next.x + offsetX > x) {
                crossings++;
            } else if (point.x + offsetX > x && next.x + offsetX < x) {
                crossings++;
            }
        }
    }

    /**
     * Grows the array by extra slots, which start null. A negative extra either throws from the
     * allocation or from arraycopy.
     */
    public static String[] expandStringArray(String[] array, int extra) {
        String[] expanded = new String[array.length + extra];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }

    /**
     * Copies row references only, so the returned matrix shares its rows with the input, and the
     * added rows are null.
     */
    public static int[][] expandIntMatrix(int[][] matrix, int extra) {
        int[][] expanded = new int[matrix.length + extra][];
        System.arraycopy(matrix, 0, expanded, 0, matrix.length);
        return expanded;
    }

    /**
     * Row references are shared with the input; the new rows are null until the caller fills them.
     */
    public static SpriteFrame[][] expandFrameMatrix(SpriteFrame[][] frames, int extra) {
        SpriteFrame[][] expanded = new SpriteFrame[frames.length + extra][];
        System.arraycopy(frames, 0, expanded, 0, frames.length);
        return expanded;
    }

    public static Object[] expandObjectArray(Object[] array, int extra) {
        Object[] expanded = new Object[array.length + extra];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }

    public static Entity[] expandEntityArray(Entity[] entities, int extra) {
        Entity[] expanded = new Entity[entities.length + extra];
        System.arraycopy(entities, 0, expanded, 0, entities.length);
        return expanded;
    }

    /**
     * Both strings are uppercased before the substring test, so a null argument throws.
     */
    public static boolean containsIgnoreCase(String text, String part) {
        return text.toUpperCase().contains(part.toUpperCase());
    }

    /**
     * True when any element contains part after lowercasing both. An empty array gives false.
     */
    public static boolean arrayContainsIgnoreCase(String[] texts, String part) {
        for (String text : texts) {
            if (text.toLowerCase().contains(part.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean equalsIgnoreCaseString(String first, String second) {
        return first.toUpperCase().equals(second.toUpperCase());
    }

    /**
     * Picks a random point inside the camera's horizontal and vertical bounds, with both bounds
     * truncated to int before sampling.
     */
    public static Point getCameraScreenPoint() {
        return new Point(PlatformService.randomIntInRange((int) CameraController.getCameraLeft(), (int) CameraController.getCameraRight()), PlatformService.randomIntInRange((int) CameraController.getMinY(), (int) CameraController.getMaxY()));
    }

    /**
     * Strict comparisons, so a point exactly on an edge is outside. It also requires top to be
     * less than bottom.
     */
    public static boolean entityContainsPoint(Entity entity, float x, float y) {
        return entity.left < x && entity.right > x && entity.top < y && entity.bottom > y;
    }

    /**
     * Strict comparisons, so boxes that only touch along an edge do not overlap.
     */
    public static boolean entityOverlapsRect(Entity entity, Rect rect) {
        return entity.left < rect.right && entity.right > rect.left && entity.top < rect.bottom && entity.bottom > rect.top;
    }

    /**
     * Expects "name>arg" entries separated by commas. Null or empty text gives an empty array, and
     * an entry without ">" throws ArrayIndexOutOfBoundsException at parts[1].
     */
    public static ButtonAction[] parseButtonActions(String actions, GUIButtonAbstract button) {
        if (actions == null || actions.equals("")) {
            return new ButtonAction[0];
        }
        // splitString treats its separator as a regex; "," and ">" have no special meaning there,
        // so they match literally.
        String[] split = splitString(actions, ",");
        ButtonAction[] buttonActions = new ButtonAction[split.length];
        for (int i = 0; i < split.length; i++) {
            String[] parts = splitString(split[i], ">");
            buttonActions[i] = ButtonAction.create(parts[0], parts[1], button);
        }
        return buttonActions;
    }

    /**
     * Each element must be a plain integer or Integer.parseInt throws NumberFormatException.
     */
    public static int[] parseIntArray(String[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(values[i]);
        }
        return result;
    }

    /**
     * Maps any angle into [0, 360). For example, 725 becomes 725 - 2*360 = 5, -30 becomes -30 +
     * 1*360 = 330, and 360 becomes 0.
     */
    public static float normalizeAngle(float angle) {
        if (angle >= 360.0f) {
            angle -= (int) (angle / 360.0f) * 360;
        }
        if (angle < 0.0f) {
            // Adding one extra turn before truncating guarantees a positive result. For exact
            // multiples such as -360 this overshoots to 360, which the next check folds to 0.
            angle += ((int) (1.0f + (-angle / 360.0f))) * 360;
            if (angle == 360.0f) {
                return 0.0f;
            }
            return angle;
        }
        return angle;
    }

    /**
     * Smallest angular gap in [0, 180]. For example, 350 and 10 give 340, which folds to 360 - 340
     * = 20.
     */
    public static float angleDifference(float first, float second) {
        float abs = Math.abs(second - first) % 360.0f;
        return abs > 180.0f ? 360.0f - abs : abs;
    }

    /**
     * Pairs keys and values by position, so it relies on both arrays coming back in the same
     * order. Every key and value must be a String or the cast throws ClassCastException.
     */
    public static void copyDictionary(DictionaryKeyValue source, DictionaryKeyValue target) {
        Object[] keys = source.keys();
        Object[] values = source.values();
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            target.put((String) keys[i], (String) values[i]);
        }
    }

    public static void rotatePointsAroundOrigin(Point[] points, float angle, Point[] result) {
        rotatePointsAround(Point.ZERO, points, angle, result);
    }

    /**
     * Rotates the unit axes once, then applies the result to every point as a 2x2 transform around
     * the pivot. result must hold at least points.length non-null Points. dx and dy are read
     * before the writes, so result may be the same array as points. At 90 degrees the x axis
     * becomes (0,-1), so point (1,0) about the origin goes to (0,-1).
     */
    public static void rotatePointsAround(Point pivot, Point[] points, float angle, Point[] result) {
        float xAxisX = rotateX(0.0f, 0.0f, 1.0f, 0.0f, angle);
        float xAxisY = rotateY(0.0f, 0.0f, 1.0f, 0.0f, angle);
        float yAxisX = rotateX(0.0f, 0.0f, 0.0f, 1.0f, angle);
        float yAxisY = rotateY(0.0f, 0.0f, 0.0f, 1.0f, angle);
        for (int i = 0; i < points.length; i++) {
            float dx = points[i].x - pivot.x;
            float dy = points[i].y - pivot.y;
            result[i].x = (dx * xAxisX) + (dy * yAxisX) + pivot.x;
            result[i].y = (dx * xAxisY) + (dy * yAxisY) + pivot.y;
        }
    }

    /**
     * Scales the offset from the origin by scaleX and scaleY before rotating by angle degrees;
     * scaledRotateY gives the paired y.
     */
    public static float scaledRotateX(float originX, float originY, float x, float y, float angle, float scaleX, float scaleY) {
        return originX + (scaleX * (x - originX) * cosDegrees(angle)) + (scaleY * (y - originY) * sinDegrees(angle));
    }

    /**
     * Identical formula to rotateScaledX; both take a precomputed sin and cos instead of an angle.
     */
    public static float scaledRotateXFromSinCos(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originX + ((x - originX) * scaleX * cos) + ((y - originY) * scaleY * sin);
    }

    public static float rotateScaledX(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originX + ((x - originX) * scaleX * cos) + ((y - originY) * scaleY * sin);
    }

    /**
     * Y counterpart of scaledRotateX, using the same sign convention as rotateY.
     */
    public static float scaledRotateY(float originX, float originY, float x, float y, float angle, float scaleX, float scaleY) {
        return originY - (((x - originX) * scaleX) * sinDegrees(angle)) + (((y - originY) * scaleY) * cosDegrees(angle));
    }

    public static float scaledRotateYFromSinCos(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originY - (((x - originX) * scaleX) * sin) + (((y - originY) * scaleY) * cos);
    }

    public static float rotateScaledY(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originY - (((x - originX) * scaleX) * sin) + (((y - originY) * scaleY) * cos);
    }

    /**
     * Degree-based version of interpolateX; rotatePointsAround uses it to rotate the unit axes.
     */
    public static float rotateX(float originX, float originY, float x, float y, float angle) {
        return originX + ((x - originX) * cosDegrees(angle)) + ((y - originY) * sinDegrees(angle));
    }

    public static float rotateY(float originX, float originY, float x, float y, float angle) {
        return originY - ((x - originX) * sinDegrees(angle)) + ((y - originY) * cosDegrees(angle));
    }

    public static float sinDegrees(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    public static float cosDegrees(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    /**
     * Argument order is (min, max, value). Example: clamp(0, 1, 1.5) returns 1.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * The ratio is clamped to [0,1] and fed to 6t^5 - 15t^4 + 10t^3. Example: edges 0 and 10 with
     * value 5 give t = 0.5 and a result of 0.125 * (0.5*(3-15) + 10) = 0.5. Equal edges give an
     * infinite ratio, or NaN when value matches them; NaN passes through clamp unchanged.
     */
    public static float smootherStep(float edge0, float edge1, float value) {
        float clamp = clamp(0.0f, 1.0f, (value - edge0) / (edge1 - edge0));
        return clamp * clamp * clamp * ((clamp * ((clamp * 6.0f) - 15.0f)) + 10.0f);
    }

    /**
     * factor 0 returns from and 1 returns to. Values outside [0,1] extrapolate.
     */
    public static float lerp(float from, float to, float factor) {
        return from + (factor * (to - from));
    }

    // Moves the value towards zero and snaps it to zero once it gets small
    public static float lerpToZero(float value, float factor) {
        float result = lerp(value, 0.0f, factor);
        // Example: value 10 with factor 0.5 gives 5. Value 0.5 with factor 0.5 gives 0.25, which
        // is below 0.3 and snaps to 0.
        return Math.abs(result) < 0.3f ? 0.0f : result;
    }

    /**
     * Returns the text before the first digit, or the whole text when there is none. Example:
     * "abc12d" gives "abc".
     */
    public static String getPrefixBeforeDigit(String text) {
        int length = text.length();
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            if (charAt >= '0' && charAt <= '9') {
                length = i;
                break;
            }
        }
        return text.substring(0, length);
    }

    /**
     * Walks back from the last character over digits. Example: "enemy12" gives "enemy". An empty
     * or all-digit string makes charAt read index -1 and throw StringIndexOutOfBoundsException.
     */
    public static String stripTrailingDigits(String s) {
        int end = s.length() - 1;
        for (char c = s.charAt(end); c >= '0' && c <= '9'; c = s.charAt(end)) {
            end--;
        }
        end++;
        return s.substring(0, end);
    }

    // Expands "name1-name5" into each name in the range, otherwise splits a comma separated list
    public static String[] parseRangeOrList(String text) {
        ArrayList list = new ArrayList();
        if (text.contains("-")) {
            // Only the first two hyphen-separated parts are used. The end's number is read after
            // the start's prefix length, so both ends need prefixes of the same length.
            String[] split = text.split("-");
            String start = split[0];
            String end = split[1];
            String prefix = stripTrailingDigits(start);
            int first = Integer.parseInt(start.substring(prefix.length()));
            int last = Integer.parseInt(end.substring(prefix.length()));
            // Numbers are regenerated without padding, so "f01-f03" yields "f1", "f2", "f3". A
            // start above the end yields an empty array.
            for (int i = first; i <= last; i++) {
                list.add(prefix + i);
            }
        } else {
            for (String item : text.split(",")) {
                list.add(item);
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * Counts from 10000 up are truncated to whole units. Example: 12345 gives "12K" and 2500000
     * gives "2M". Negative counts are all below 10000 and print as plain numbers.
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return count + "";
        }
        if (count < 1000000) {
            return count / 1000 + "K";
        }
        if (count < 1000000000) {
            return count / 1000000 + "M";
        }
        return count / 1000000000 + "B";
    }

    public static String formatCountNoDecimal(String count) {
        // Delegates to formatCountString and drops every ".0" occurrence from its text.
        String formatCountString = formatCountString(count);
        return formatCountString.contains(".0") ? formatCountString.replace(".0", "") : formatCountString;
    }

    public static String formatCountString(String count) {
        // Works on the float value, so very large counts may lose precision before truncation.
        // Example: "1500000" gives 1.5 and then "1M"; input that is not a number throws
        // NumberFormatException.
        float parseFloat = Float.parseFloat(count);
        if (parseFloat < 10000.0f) {
            return ((int) parseFloat) + "";
        } else if (parseFloat < 1000000.0f) {
            StringBuilder sb = new StringBuilder();
            float thousands = parseFloat / 1000.0f;
            sb.append((int) thousands);
            sb.append("K");
            return sb.toString();
        } else if (parseFloat < 1.0E9f) {
            StringBuilder sb2 = new StringBuilder();
            float millions = parseFloat / 1000000.0f;
            sb2.append((int) millions);
            sb2.append("M");
            return sb2.toString();
        } else {
            StringBuilder sb3 = new StringBuilder();
            float billions = parseFloat / 1.0E9f;
            sb3.append((int) billions);
            sb3.append("B");
            return sb3.toString();
        }
    }

    /**
     * Orders the vertices of an open edge chain, starting at the endpoint with the smaller x (ties
     * start at the second endpoint). It returns the ordered rows under "verts" and their original
     * indices under "indices".
     */
    public static DictionaryKeyValue convexHullWithIndices(float[][] vertices, float[][] edges) {
        int[] indices = new int[vertices.length];
        float[][] ordered = (float[][]) Array.newInstance(Float.TYPE, vertices.length, 2);
        float[][] edgesCopy = (float[][]) Array.newInstance(Float.TYPE, edges.length, 2);
        // arraycopy copies row references, so the -99.0f marks written below also land in the
        // caller's edge rows.
        System.arraycopy(edges, 0, edgesCopy, 0, edges.length);
        int[] findEndpointIndices = findEndpointIndices(edgesCopy);
        int index = findEndpointIndices[1];
        if (vertices[findEndpointIndices[0]][0] < vertices[index][0]) {
            index = findEndpointIndices[0];
        }
        // Example: vertices {5,0},{0,0},{2,0} and edges {0,2},{2,1} start at vertex 1, step to 2
        // and then 0, giving indices [1,2,0]. The walk ends when no unmarked edge touches the
        // current vertex; unreached slots keep zero rows and index 0.
        for (int i = 0; i < vertices.length; i++) {
            ordered[i] = vertices[index];
            indices[i] = index;
            float[] edge = findRowByIndex(edgesCopy, index);
            if (edge == null) {
                break;
            }
            float first = edge[0];
            float value = index;
            if (first == value) {
                index = (int) edge[1];
            } else {
                index = (int) first;
            }
            // Marks the edge as used so findRowByIndex cannot walk back along it.
            edge[0] = -99.0f;
        }
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("verts", ordered);
        dictionaryKeyValue.put("indices", indices);
        return dictionaryKeyValue;
    }

    /**
     * Same chain walk as convexHullWithIndices without recording indices. The returned rows are
     * the caller's vertex arrays, and the caller's edge rows receive the -99.0f marks.
     */
    public static float[][] convexHull(float[][] vertices, float[][] edges) {
        float[][] ordered = (float[][]) Array.newInstance(Float.TYPE, vertices.length, 2);
        float[][] edgesCopy = (float[][]) Array.newInstance(Float.TYPE, edges.length, 2);
        System.arraycopy(edges, 0, edgesCopy, 0, edges.length);
        int[] findEndpointIndices = findEndpointIndices(edgesCopy);
        int index = findEndpointIndices[1];
        if (vertices[findEndpointIndices[0]][0] < vertices[index][0]) {
            index = findEndpointIndices[0];
        }
        for (int i = 0; i < vertices.length; i++) {
            ordered[i] = vertices[index];
            float[] edge = findRowByIndex(edgesCopy, index);
            if (edge == null) {
                break;
            }
            float first = edge[0];
            float value = index;
            if (first == value) {
                index = (int) edge[1];
            } else {
                index = (int) first;
            }
            edge[0] = -99.0f;
        }
        return ordered;
    }

    /**
     * Converts backslashes to slashes and adds a leading and trailing slash. Example: "a\\b" gives
     * "/a/b/".
     */
    public static String normalizePath(String path) {
        path = path.replace("\\", "/");
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        if (!path.startsWith("/")) {
            return "/" + path;
        }
        return path;
    }

    /**
     * Same-sign inputs give the difference of magnitudes; opposite signs or any zero give the sum.
     * In every branch this equals |first - second|, for example 3 and 5 give 2, and -3 and 5 give
     * 8.
     */
    public static float magnitudeDifference(float first, float second) {
        return ((first > 0.0f && second > 0.0f) || (first < 0.0f && second < 0.0f)) ? Math.abs(first) > Math.abs(second) ? Math.abs(first) - Math.abs(second) : Math.abs(second) - Math.abs(first) : Math.abs(first) + Math.abs(second);
    }

    /**
     * String.split takes a regex and drops trailing empty strings, so separators like "." or "|"
     * need escaping.
     */
    public static String[] splitString(String text, String regex) {
        return text.split(regex);
    }

    /**
     * Steps by step towards target without passing it. Example: 0 towards 1 by 0.3 gives 0.3,
     * while 0.9 would reach 1.2 and returns 1.
     */
    public static float moveTowards(float current, float target, float step) {
        if (current == target) {
            return current;
        }
        int direction = 1;
        if (target < current) {
            direction = -1;
        }
        float next = current + (step * direction);
        // For direction 1 this reduces to next < target, and for -1 to next > target, so an
        // overshoot or exact hit returns target.
        if ((direction != 1 || next < target) && (direction != -1 || next > target)) {
            return next;
        }
        return target;
    }

    /**
     * Splits on a literal delimiter and keeps only entries with exactly two parts, trimmed.
     * Example: "a = b" with "=" stores a to b, while "a=b=c" or a line without the delimiter is
     * skipped.
     */
    public static DictionaryKeyValue parseKeyValues(String[] entries, String delimiter) {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (int i = 0; i < entries.length; i++) {
            String[] splitByDelimiter = splitByDelimiter(entries[i], delimiter);
            if (splitByDelimiter.length == 2) {
                dictionaryKeyValue.put(splitByDelimiter[0].trim(), splitByDelimiter[1].trim());
            }
        }
        return dictionaryKeyValue;
    }

    /**
     * Literal, non-regex split that keeps empty parts, trailing ones included: "a,,b," gives
     * ["a","","b",""]. Null text gives a single empty element. The delimiter must be non-empty,
     * because indexOf("") is 0 and the loop would never advance.
     */
    public static String[] splitByDelimiter(String text, String delimiter) {
        ArrayList list = new ArrayList();
        if (text == null) {
            text = "";
        }
        while (true) {
            int indexOf = text.indexOf(delimiter);
            if (indexOf == -1) {
                break;
            }
            list.add(text.substring(0, indexOf));
            text = text.substring(delimiter.length() + indexOf);
        }
        list.add(text);
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    public static ArrayList<String> toArrayList(String[] values) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String value : values) {
            arrayList.add(value);
        }
        return arrayList;
    }

    /**
     * Stores each regex-split part as a key with value 1, so the dictionary serves as a set of the
     * parts.
     */
    public static DictionaryKeyValue splitToDictionary(String text, String regex) {
        String[] split = text.split(regex);
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (String key : split) {
            dictionaryKeyValue.put(key, 1);
        }
        return dictionaryKeyValue;
    }

    /**
     * Each element must parse as a float or Float.parseFloat throws NumberFormatException.
     */
    public static float[] parseFloatArray(String[] values) {
        float[] result = new float[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Float.parseFloat(values[i]);
        }
        return result;
    }

    public static float emptyFloatStub(float[] vertices, int offset, short[] indices, int count) {
        return 0.0f;
    }

    public static float[] parseFloatList(String text) {
        // Brackets and parentheses are removed before a literal comma split, so "[1, 2]" and
        // "(1,2)" parse alike.
        String[] split = splitByDelimiter(text.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        float[] result = new float[split.length];
        for (int i = 0; i < result.length; i++) {
            // Blank entries are skipped and keep the default 0, so "(1, 2,,3)" gives [1, 2, 0, 3].
            if (!split[i].trim().equalsIgnoreCase("")) {
                result[i] = Float.parseFloat(split[i].trim());
            }
        }
        return result;
    }

    public static float[][] parseFloatMatrix(String[] rows) {
        float[][] result = new float[rows.length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = parseFloatList(rows[i]);
        }
        return result;
    }

    /**
     * Avoids the square root, so it is cheaper for comparing distances; nearestPointIndex relies
     * on it.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        return ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2));
    }

    public static float average(float first, float second) {
        return (first + second) / 2.0f;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float squaredDistance(Point point, Point point2) {
        return squaredDistance(point.x, point.y, point2.x, point2.y);
    }

    public static float distance(Point point, Point point2) {
        return distance(point.x, point.y, point2.x, point2.y);
    }

    /**
     * Offsets x from the camera's horizontal center (left plus half width), scales it by the
     * camera scale, and re-centers it on half the world width. Example: left 100 and width 200 put
     * the center at 200, so x = 250 at scale 2 maps to 100 plus half the world width.
     */
    public static float worldToScreenX(float x) {
        return ((x - (CameraController.getCameraLeft() + (CameraController.getWidth() / 2.0f))) * GameManager.camera.getScale()) + (GameManager.worldWidth / 2);
    }

    public static float worldToScreenY(float y) {
        return ((y - (CameraController.getMinY() + (CameraController.getHeight() / 2.0f))) * GameManager.camera.getScale()) + (GameManager.worldHeight / 2);
    }

    /**
     * With angle 0 the rotation drops out and this becomes W/2 + (x - W/2) / scale, where W is the
     * world width, plus the map origin's x; the y argument has no effect.
     */
    public static float polygonMapToScreenX(float x) {
        return scaledRotateX(GameManager.worldWidth / 2, GameManager.worldHeight / 2, x, 0.0f, 0.0f, 1.0f / GameManager.camera.getScale(), 1.0f / GameManager.camera.getScale()) + PolygonMap.getInstance().mapOrigin.x;
    }

    /**
     * Likewise reduces to H/2 + (y - H/2) / scale, where H is the world height, plus the map
     * origin's y.
     */
    public static float polygonMapToScreenY(float y) {
        return scaledRotateY(GameManager.worldWidth / 2, GameManager.worldHeight / 2, 0.0f, y, 0.0f, 1.0f / GameManager.camera.getScale(), 1.0f / GameManager.camera.getScale()) + PolygonMap.getInstance().mapOrigin.y;
    }

    /**
     * Samples steps+1 vertical and steps+1 horizontal lines across the bounding box. It returns
     * false as soon as any line crosses the outline more than four times.
     */
    public static boolean isPolygonContained(CollisionPoly collisionPoly, int steps) {
        float width = collisionPoly.right - collisionPoly.left;
        float height = collisionPoly.bottom - collisionPoly.top;
        float stepX = width / steps;
        float stepY = height / steps;
        for (int i = 0; i <= steps; i++) {
            if (countCrossingsX(collisionPoly, collisionPoly.left + (i * stepX)) > 4) {
                return false;
            }
            if (countCrossingsY(collisionPoly, collisionPoly.top + (i * stepY)) > 4) {
                return false;
            }
        }
        return true;
    }

    // Even-odd test of a point against a polygon shifted by the given offset
    public static boolean isPointInPolygon(float x, float y, Point[] polygon, float offsetX, float offsetY) {
        // Casts a ray towards +x and flips inside at each crossed edge, so an odd count means
        // inside.
        int length = polygon.length;
        boolean inside = false;
        int previousIndex = length - 1;
        for (int i = 0; i < length; i++) {
            Point current = polygon[i];
            float currentY = current.y + offsetY;
            Point previous = polygon[previousIndex];
            float previousY = previous.y + offsetY;
            float currentX = current.x + offsetX;
            float previousX = previous.x + offsetX;
            // The half-open y test counts a vertex on the ray once and never passes for horizontal
            // edges, which keeps the division's denominator non-zero.
            if ((currentY <= y && y < previousY || previousY <= y && y < currentY) && x < (previousX - currentX) * (y - currentY) / (previousY - currentY) + currentX) {
                inside = !inside;
            }
            previousIndex = i;
        }
        return inside;
    }

    // 0 = collinear, 1 = clockwise, 2 = counterclockwise
    public static int orientation(Point point, Point point2, Point point3) {
        float y2 = point2.y;
        float x2 = point2.x;
        // Sign of the cross product of the two turns. Example: (0,0), (1,0), (1,1) gives 0*0 - 1*1
        // = -1, so the result is 2.
        float value = ((y2 - point.y) * (point3.x - x2)) - ((point3.y - y2) * (x2 - point.x));
        if (value == 0.0f) {
            return 0;
        }
        return value > 0.0f ? 1 : 2;
    }

    /**
     * Checks only the bounding box of the first two points. It is meaningful for a collinear third
     * point, which is how segmentsIntersect calls it.
     */
    public static boolean onSegment(Point point, Point point2, Point point3) {
        return point3.x <= Math.max(point.x, point2.x) && point3.x >= Math.min(point.x, point2.x) && point3.y <= Math.max(point.y, point2.y) && point3.y >= Math.min(point.y, point2.y);
    }

    /**
     * Differing orientations on both sides mean a proper crossing. The collinear checks that
     * follow count overlapping or touching endpoints as intersections.
     */
    public static boolean segmentsIntersect(Point point, Point point2, Point point3, Point point4) {
        int orientation = orientation(point, point2, point3);
        int orientation2 = orientation(point, point2, point4);
        int orientation3 = orientation(point3, point4, point);
        int orientation4 = orientation(point3, point4, point2);
        if (orientation != orientation2 && orientation3 != orientation4) {
            return true;
        }
        if (orientation == 0 && onSegment(point, point2, point3)) {
            return true;
        }
        if (orientation2 == 0 && onSegment(point, point2, point4)) {
            return true;
        }
        if (orientation3 == 0 && onSegment(point3, point4, point)) {
            return true;
        }
        return orientation4 == 0 && onSegment(point3, point4, point2);
    }

    public static Point segmentIntersection(Point point, Point point2, Point point3, Point point4) {
        return lineIntersection(point.x, point.y, point2.x, point2.y, point3.x, point3.y, point4.x, point4.y);
    }

    /**
     * t and u are the parameters along the first and second segments. A point is returned only
     * when both lie in [0,1]. Parallel and collinear pairs give a zero denominator and return null
     * even if they overlap.
     */
    public static Point lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float dy34 = y4 - y3;
        float dx12 = x2 - x1;
        float dx34 = x4 - x3;
        float dy12 = y2 - y1;
        double denominator = dy34 * dx12 - dx34 * dy12;
        if (denominator == 0.0d) {
            return null;
        }
        float dy13 = y1 - y3;
        float dx13 = x1 - x3;
        double t = (dx34 * dy13 - dy34 * dx13) / denominator;
        double u = (dy13 * dx12 - dx13 * dy12) / denominator;
        // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator -8 and t = u = 0.5, so the
        // point is (1,1).
        if (t < 0.0d || t > 1.0d || u < 0.0d || u > 1.0d) {
            return null;
        }
        return new Point((float) (x1 + dx12 * t), (float) (y1 + t * dy12));
    }

    // 1 or -1 depending on the turn direction of the vertices, 0 for fewer than three or balanced turns
    public static int polygonWinding(float[][] vertices) {
        int length = vertices.length;
        if (length < 3) {
            return 0;
        }
        int turns = 0;
        // Counts the cross-product sign at each consecutive vertex triple, so a concave polygon is
        // decided by the majority of its turns. Example: square (0,0),(1,0),(1,1),(0,1) gives four
        // positive turns and returns -1.
        for (int i = 0; i < length; i++) {
            float dx1 = vertices[(i + 1) % length][0] - vertices[i][0];
            float dy2 = vertices[(i + 2) % length][1] - vertices[((i + 1) % length)][1];
            float dx2 = vertices[(i + 2) % length][0] - vertices[((i + 1) % length)][0];
            float dy1 = vertices[(i + 1) % length][1] - vertices[i][1];
            if ((dx1 * dy2) - (dx2 * dy1) < 0.0d) {
                turns--;
            } else if (((dx1 * dy2) - (dx2 * dy1)) > 0.0d) {
                turns++;
            }
        }
        if (turns > 0) {
            return -1;
        }
        return turns < 0 ? 1 : 0;
    }

    public static int signWithZero(float value) {
        if (value < 0.0f) {
            return -1;
        }
        return value > 0.0f ? 1 : 0;
    }

    /**
     * Zero, negative zero and NaN all return 1, because none compare below zero.
     */
    public static int signNonZero(float value) {
        if (value < 0.0f) {
            return -1;
        }
        return 1;
    }

    /**
     * Interpolates along the shorter arc. Example: 350 to 10 at 0.5 gives a delta of 200 % 360 -
     * 180 = 20, half of it 10, and (350 + 10 + 360) % 360 = 0. For inputs in [0,360) the result
     * stays in [0,360).
     */
    public static float lerpAngle(float from, float to, float factor) {
        return (from + (((((((to - from) + 360.0f) + 180.0f) % 360.0f) - 180.0f) * factor) + 360.0f)) % 360.0f;
    }

    /**
     * Unit vector from the first point towards the second. Coincident points give length 0 and NaN
     * components.
     */
    public static Point normalizedDirection(float x1, float y1, float x2, float y2) {
        Point point = new Point();
        point.x = x2 - x1;
        point.y = y2 - y1;
        float length = (float) Math.sqrt((point.x * point.x) + (point.y * point.y));
        point.x /= length;
        point.y /= length;
        return point;
    }

    /**
     * Point-based form of normalizedDirection, with the same NaN result for coincident points.
     */
    public static Point normalizedDirectionBetween(Point from, Point to) {
        Point direction = new Point();
        direction.x = to.x - from.x;
        direction.y = to.y - from.y;
        float length = (float) Math.sqrt((direction.x * direction.x) + (direction.y * direction.y));
        direction.x /= length;
        direction.y /= length;
        return direction;
    }

    /**
     * Uses only the first two elements, so the array needs at least two points.
     */
    public static Point midpoint(Point[] points) {
        return new Point(average(points[0].x, points[1].x), average(points[0].y, points[1].y));
    }

    /**
     * Strict comparison keeps the earliest value on ties. An empty array throws at values[0].
     */
    public static float nearestValue(float[] values, float target) {
        int next;
        int nearest = 0;
        float abs = Math.abs(target - values[0]);
        for (int i = 1; i < values.length; i = next) {
            next = i + 1;
            float abs2 = Math.abs(target - values[i]);
            if (abs2 < abs) {
                nearest = i;
                abs = abs2;
            }
        }
        return values[nearest];
    }

    /**
     * Same search as nearestValue but returns the index. Ties keep the earliest index.
     */
    public static int nearestIndex(float[] values, float target) {
        int next;
        int nearest = 0;
        float abs = Math.abs(target - values[0]);
        for (int i = 1; i < values.length; i = next) {
            next = i + 1;
            float abs2 = Math.abs(target - values[i]);
            if (abs2 < abs) {
                nearest = i;
                abs = abs2;
            }
        }
        return nearest;
    }

    /**
     * Recomputes the distance to the current best on each pass; ties keep the earlier index. An
     * empty array returns 0 without reading any row.
     */
    public static int nearestPointIndex(float[][] points, Point point) {
        int next;
        int nearest = 0;
        for (int i = 1; i < points.length; i = next) {
            next = i + 1;
            if (squaredDistance(point, new Point(points[i][0], points[i][1])) < squaredDistance(point, new Point(points[nearest][0], points[nearest][1]))) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * With no arguments it returns -Float.MAX_VALUE. NaN values never pass the comparison and are
     * ignored.
     */
    public static float maxOf(float... values) {
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            if (value >= max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * With no arguments it returns Float.MAX_VALUE; NaN values are ignored.
     */
    public static float minOf(float... values) {
        float min = Float.MAX_VALUE;
        for (float value : values) {
            if (value <= min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * Collects every digit from the last character down to index 1 and keeps their order, so the
     * first character is never read. Example: "lvl12" gives 12, "a1b2" gives 12 and "5ab3" gives
     * 3. No collected digits means Integer.parseInt("") throws NumberFormatException.
     */
    public static int parseTrailingInt(String text) {
        int index = text.length() - 1;
        String digits = "";
        while (index > 0) {
            char charAt = text.charAt(index);
            if (charAt >= '0' && charAt <= '9') {
                digits = charAt + digits;
            }
            index--;
        }
        return Integer.parseInt(digits);
    }
}

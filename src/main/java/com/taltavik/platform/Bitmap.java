/*
 * Loads images into GL textures and draws them, with parts of them, tints, rotations, radial pie
 * fills, text and plain shapes, through a PolygonSpriteBatch. Each constructor gets a texture,
 * building it through onRenderThread when GL work is needed, and setTexture wraps it in a
 * y-flipped region that every size query and draw reads. createSubBitmap gives a new Bitmap its
 * own region over a parent's texture. The tinting helpers convert 0-255 channels to the batch
 * colour, draw, then restore the earlier colour. Shapes stretch and rotate one lazily made 1x1
 * white texture.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * An image from the assets, drawn with the engine's sprite batch in the game's y-down
 * coordinates (the texture region is flipped to match the camera). A path without an extension
 * gets ".png". Colours are 0-255 ints.
 */
public class Bitmap {

    public enum Packing {
        NONE, DEFAULT, HUD
    }

    /**
     * Read by the packing field initializer, so setPacking only affects Bitmaps constructed after
     * it.
     */
    public static Packing currentPacking = Packing.NONE;
    /**
     * Read only by the path and FileHandle constructors; the Pixmap and Texture constructors
     * ignore it.
     */
    public static boolean useMipMaps = false;
    public static boolean usePackages = false;
    public static boolean cacheEnabled = true;
    public static DictionaryKeyValue pathAliases = new DictionaryKeyValue();
    public static GameFont defaultFont;
    /**
     * Raised once by each bitmap or radial-fill draw that reaches the batch; shapes and text do
     * not count, and only resetStatics zeroes it.
     */
    public static int drawnBitmapCount = 0;
    public static boolean debug = false;
    public static ColorRGBA clearColor = ColorRGBA.BLACK;

    /**
     * Created on first use by pixel() and shared by every rectangle, line and point draw.
     */
    private static Texture pixel;
    private static final Color tint = new Color();

    /**
     * May be the same Texture object as a parent's when this Bitmap came from createSubBitmap.
     */
    public Texture texture;
    /**
     * Flipped on y when made, so the image's top row lands at the smaller y under the y-down
     * camera; sizes and draws read this, not the texture.
     */
    public TextureRegion region;
    public Sprite sprite;
    /**
     * Sub-bitmaps copy their parent's value instead of taking currentPacking.
     */
    public Packing packing = currentPacking;
    public String path = "";
    public String name = "";
    public boolean scaled = false;
    public boolean downscaled = false;
    public float texelOffset = 0;
    public Matrix3 matrix = new Matrix3();

    /**
     * path and name keep the string as given, backslashes included; only the loaded file name is
     * normalised.
     */
    public Bitmap(String path) {
        this.path = path;
        this.name = path;
        String file = path.replace('\\', '/');
        // Appends ".png" when no dot follows the last slash: "ui\\button" becomes "ui/button.png",
        // and "a.b/icon" becomes "a.b/icon.png" since its dot comes before the slash; with neither
        // character both sides are -1, so "icon" also gains it.
        if (file.lastIndexOf('.') <= file.lastIndexOf('/')) {
            file = file + ".png";
        }
        final String internal = file;
        // Blocks until the texture exists, even when called from another thread.
        setTexture(onRenderThread(() -> new Texture(Gdx.files.internal(internal), useMipMaps)));
    }

    public Bitmap(FileHandle file) {
        this.path = file.path();
        this.name = path;
        setTexture(onRenderThread(() -> new Texture(file, useMipMaps)));
    }

    /**
     * The texture is adopted as given, so this Bitmap's dispose() will free it when the region
     * spans it whole.
     */
    public Bitmap(Texture texture) {
        setTexture(texture);
    }

    /**
     * The pixmap stays the caller's to dispose; only its pixels are uploaded.
     */
    public Bitmap(Pixmap pixmap) {
        setTexture(onRenderThread(() -> new Texture(pixmap)));
    }

    /**
     * Used only by createSubBitmap, which sets every field it needs itself.
     */
    private Bitmap() {
    }

    /**
     * GL work runs on the render thread: other threads (the loading thread that drives updates
     * while a view loads) have no GL context, so they hand it over and wait for it.
     */
    public static <T> T onRenderThread(Callable<T> work) {
        // Wrapping the work in a FutureTask lets task.get() return the result, or rethrow the
        // failure, whichever thread ran it.
        FutureTask<T> task = new FutureTask<>(work);
        // A mainThreadId of 0 means the render thread is not yet known, so the work runs inline,
        // as it does on the render thread itself.
        if (GameGDX.mainThreadId == 0 || Thread.currentThread().getId() == GameGDX.mainThreadId) {
            task.run();
        } else {
            // Queued for the render thread's next runnable pass; task.get() below waits for it.
            Gdx.app.postRunnable(task);
        }
        try {
            // Any failure, whether the work's own exception wrapped by the task or an interruption
            // while waiting, is rethrown as GdxRuntimeException.
            return task.get();
        } catch (Exception e) {
            throw new GdxRuntimeException(e);
        }
    }

    private void setTexture(Texture texture) {
        this.texture = texture;
        this.region = new TextureRegion(texture);
        this.region.flip(false, true);
    }

    public int getWidth() {
        // 0 once disposed, since dispose() clears the region.
        return region == null ? 0 : region.getRegionWidth();
    }

    public int getHeight() {
        return region == null ? 0 : region.getRegionHeight();
    }

    /**
     * Filters and wraps take the GL constants' order in Texture.TextureFilter / TextureWrap:
     * filter 0 Nearest, 1 Linear; wrap 0 MirroredRepeat, 1 ClampToEdge, 2 Repeat.
     */
    public void setFilter(int minFilter, int magFilter) {
        if (texture != null) {
            // The ints index values(); one outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            texture.setFilter(Texture.TextureFilter.values()[minFilter], Texture.TextureFilter.values()[magFilter]);
        }
    }

    public void setWrap(int u, int v) {
        if (texture != null) {
            texture.setWrap(Texture.TextureWrap.values()[u], Texture.TextureWrap.values()[v]);
        }
    }

    /**
     * Sub-bitmaps share their parent's texture, so only the parent disposes it.
     */
    public void dispose() {
        // Frees the texture only when there is no region or the region covers the whole texture: a
        // 64x64 sub-bitmap of a 256x256 parent skips it, and the parent frees it.
        if (texture != null && (region == null || region.getRegionWidth() == texture.getWidth() && region.getRegionHeight() == texture.getHeight())) {
            final Texture disposed = texture;
            onRenderThread(() -> {
                disposed.dispose();
                return null;
            });
        }
        // Cleared either way, so sizes read 0 and every draw skips this Bitmap afterwards.
        texture = null;
        region = null;
        sprite = null;
    }

    public static Bitmap createSubBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        Bitmap sub = new Bitmap();
        sub.texture = bitmap.texture;
        // x and y are texture pixels from the texture's top-left; the rectangle is not checked
        // against the parent's size.
        sub.region = new TextureRegion(bitmap.texture, x, y, width, height);
        // Flipped like setTexture's region so the part draws upright.
        sub.region.flip(false, true);
        sub.packing = bitmap.packing;
        sub.path = bitmap.path;
        sub.name = bitmap.name;
        return sub;
    }

    // ---- packing, loading and caches ----

    public static void setPacking(Packing packing) {
        currentPacking = packing;
    }

    public static void resetPacking() {
        currentPacking = Packing.NONE;
    }

    /**
     * Images are loaded one file at a time, so no package is ever packed.
     */
    public static void loadPackage(String path) {
    }

    /**
     * Images are loaded one file at a time, so a folder's gameData index is not read.
     */
    public static void loadGameData(String path) {
    }

    public static TextureAtlas loadAtlas(String path) {
        // The path is used exactly as given, with no ".png" added, and the atlas is built on the
        // render thread.
        return onRenderThread(() -> new TextureAtlas(Gdx.files.internal(path)));
    }

    public static boolean isPacked(String path) {
        return false;
    }

    public static boolean isAtlasCreated() {
        return false;
    }

    /**
     * Textures belong to their Bitmaps and are freed by Bitmap.dispose; nothing else is cached.
     */
    public static void disposeAll() {
    }

    /**
     * Leaves useMipMaps, cacheEnabled, debug, defaultFont and pathAliases unchanged; dropping
     * pixel makes the next shape draw create a fresh one.
     */
    public static void resetStatics() {
        currentPacking = Packing.NONE;
        drawnBitmapCount = 0;
        clearColor = ColorRGBA.BLACK;
        pixel = null;
    }

    public static void toggleDebug() {
        debug = !debug;
    }

    public static void setClearColor(ColorRGBA color) {
        clearColor = color;
    }

    public static void clearScreen() {
        // Channels go from 0-255 to 0-1, e.g. 128 becomes about 0.502.
        Gdx.gl.glClearColor(clearColor.red / 255f, clearColor.green / 255f, clearColor.blue / 255f, clearColor.alpha / 255f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    // ---- bitmaps ----

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y) {
        if (bitmap == null || bitmap.region == null) return;
        drawnBitmapCount++;
        // Drawn at the region's own size, with (x, y) as the image's top-left on screen.
        batch.draw(bitmap.region, x, y);
    }

    /**
     * Scaled about the top-left corner.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale) {
        // Origin (0, 0) with no rotation, so only the scale applies, pivoting on (x, y).
        drawBitmap(batch, bitmap, x, y, 0, 0, 0, scale, scale);
    }

    /**
     * Rotation (degrees) and scale about (originX, originY), relative to (x, y).
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.region == null) return;
        drawnBitmapCount++;
        // Width and height are the region's, so a sub-bitmap scales by its own size.
        batch.draw(bitmap.region, x, y, originX, originY, bitmap.getWidth(), bitmap.getHeight(), scaleX, scaleY, rotation);
    }

    /**
     * Draws the part (srcX, srcY, srcWidth, srcHeight) of the bitmap, tinted; -1 source values
     * mean the whole bitmap.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight,
                                  int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.region == null) return;
        drawnBitmapCount++;
        TextureRegion region = bitmap.region;
        // Any source value other than -1 selects a part, and the remaining negatives fall back:
        // srcX -1, srcY -1, srcWidth 32, srcHeight -1 on a 128x64 bitmap gives the rectangle (0,
        // 0, 32, 64).
        if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
            int rx = srcX < 0 ? 0 : srcX;
            int ry = srcY < 0 ? 0 : srcY;
            int rw = srcWidth < 0 ? bitmap.getWidth() - rx : srcWidth;
            int rh = srcHeight < 0 ? bitmap.getHeight() - ry : srcHeight;
            // On a flipped region, getRegionY() reports the bottom edge, so ry minus the height
            // lands back on the top: a whole 128x64 texture has regionY 64, and srcY 16 gives 64 +
            // 16 - 64 = 16.
            region = new TextureRegion(bitmap.region, rx, ry - bitmap.getHeight(), rw, rh);
            // The new region starts unflipped and is flipped to match the y-down camera.
            region.flip(false, true);
        }
        // getColor() returns the batch's own Color, which setColor changes in place, so a copy is
        // needed to restore it.
        Color old = batch.getColor().cpy();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        batch.draw(region, x, y, originX, originY, region.getRegionWidth(), region.getRegionHeight(), scaleX, scaleY, rotation);
        // Restored so later draws on this batch are not tinted.
        batch.setColor(old);
    }

    /**
     * Draws a frame of a frame animation, tinted, scaled and rotated about (originX, originY).
     */
    public static void drawFrame(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float originX, float originY,
                                 float scaleX, float scaleY, float rotation, int r, int g, int b, int a) {
        if (frame == null) return;
        // The frame's rectangle becomes the source rectangle; a frame holding -1 values draws its
        // whole bitmap.
        drawBitmap(batch, frame.bitmap, x, y, frame.x, frame.y, frame.width, frame.height, r, g, b, a, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * The frame is shifted by -offset (the camera position).
     */
    public static void drawFrame(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float originX, float originY,
                                 float rotation, float scaleX, float scaleY, Point offset) {
        // Untinted (255 white, fully opaque); this overload takes rotation before the scales,
        // while the one it calls takes the scales first.
        drawFrame(batch, frame, x - offset.x, y - offset.y, originX, originY, scaleX, scaleY, rotation, 255, 255, 255, 255);
    }

    /**
     * Draws only the pie slice of sweepAngle degrees that starts at startAngle (90 is up),
     * centred on the bitmap, for radial timers and fill bars.
     */
    public static void drawRadialFill(PolygonSpriteBatch batch, Bitmap bitmap, int x, int y, float sweepAngle, float startAngle,
                                      float scaleX, float scaleY, int r, int g, int b, int a) {
        // A sweep of zero or less draws nothing and is not counted.
        if (bitmap == null || bitmap.region == null || sweepAngle <= 0) return;
        drawnBitmapCount++;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        if (sweepAngle > 360) sweepAngle = 360;
        // About one triangle per 5 degrees and at least 2: 90 degrees gives 18 steps, 7 degrees
        // gives ceil(1.4) = 2.
        int steps = Math.max(2, (int) Math.ceil(sweepAngle / 5f));
        // One centre vertex plus steps + 1 edge vertices, two floats each: 18 steps give 20
        // vertices, 40 floats.
        float[] vertices = new float[(steps + 2) * 2];
        // A fan: triangle i is (centre, vertex i + 1, vertex i + 2).
        short[] triangles = new short[steps * 3];
        vertices[0] = cx;
        vertices[1] = cy;
        for (int i = 0; i <= steps; i++) {
            // Counter-clockwise from +x in the upright y-up space, so startAngle 90 begins
            // straight up.
            double angle = Math.toRadians(startAngle + sweepAngle * i / steps);
            float dx = (float) Math.cos(angle);
            float dy = (float) Math.sin(angle);
            // Ray from the centre to the bitmap's edge; region y runs upwards here.
            float t = Float.MAX_VALUE;
            if (dx != 0) t = Math.min(t, Math.abs(cx / dx));
            // t is the shorter distance to a vertical or a horizontal edge, so the point lies on
            // the bitmap's border: on a 100x50 bitmap at 45 degrees, 50/0.707 = 70.7 and 25/0.707
            // = 35.4, so t = 35.4 and the vertex is (75, 50), on the top edge.
            if (dy != 0) t = Math.min(t, Math.abs(cy / dy));
            vertices[2 + i * 2] = cx + dx * t;
            vertices[3 + i * 2] = cy + dy * t;
        }
        for (int i = 0; i < steps; i++) {
            triangles[i * 3] = 0;
            triangles[i * 3 + 1] = (short) (i + 1);
            triangles[i * 3 + 2] = (short) (i + 2);
        }
        TextureRegion upright = new TextureRegion(bitmap.region);
        // The stored region is flipped; flipping a copy back gives the upright texture coordinates
        // that the y-up vertices need.
        upright.flip(false, true);
        PolygonRegion polygon = new PolygonRegion(upright, vertices, triangles);
        Color old = batch.getColor().cpy();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        // Drawn upright, then mirrored on y by a negative height to match the y-down camera.
        batch.draw(polygon, x, y + h * scaleY, 0, 0, w, h, scaleX, -scaleY, 0);
        batch.setColor(old);
    }

    // ---- text ----

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        drawString(batch, text, x, y, 1f);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        // Nothing is drawn until defaultFont is set, and null text is skipped.
        if (defaultFont == null || text == null) return;
        defaultFont.draw(batch, text, x, y, scale);
    }

    /**
     * The text is shifted by -offset (the camera position).
     */
    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, Point offset) {
        drawString(batch, text, x - offset.x, y - offset.y);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, ColorRGBA color) {
        drawString(batch, text, x, y, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        // Same guard as the untinted overload: no font or null text draws nothing.
        if (defaultFont == null || text == null) return;
        defaultFont.drawTinted(text, batch, x, y, r, g, b, a, 1f, 1f);
    }

    // ---- shapes ----

    private static Texture pixel() {
        if (pixel == null) {
            // A 1x1 opaque white pixel, so the batch colour alone decides what shade a shape has.
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixel = new Texture(pixmap);
            // The texture holds its own uploaded copy of the pixel, so the pixmap can be freed at
            // once.
            pixmap.dispose();
        }
        return pixel;
    }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        Color old = batch.getColor().cpy();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        // The single white pixel is stretched to width by height.
        batch.draw(pixel(), x, y, width, height);
        batch.setColor(old);
    }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float width, float height, ColorRGBA color) {
        fillRect(batch, x, y, width, height, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        drawRect(batch, x, y, width, height, r, g, b, a, 1);
    }

    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a, int lineWidth) {
        // Edges in order top, right, bottom, left, each running from one corner to the next.
        drawLine(batch, x, y, x + width, y, lineWidth, r, g, b, a);
        drawLine(batch, x + width, y, x + width, y + height, lineWidth, r, g, b, a);
        drawLine(batch, x + width, y + height, x, y + height, lineWidth, r, g, b, a);
        drawLine(batch, x, y + height, x, y, lineWidth, r, g, b, a);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int b, int a) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // E.g. from (0, 0) to (3, 4): length 5 and angle about 53.13 degrees.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        Color old = batch.getColor().cpy();
        batch.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        // The pixel is stretched to length by lineWidth; the origin (0, lineWidth / 2) together
        // with the lineWidth / 2 shift in y pivots the rotation on (x1, y1) and centres the
        // thickness on the line.
        batch.draw(new TextureRegion(pixel()), x1, y1 - lineWidth / 2f, 0, lineWidth / 2f, length, lineWidth, 1, 1, angle);
        batch.setColor(old);
    }

    /**
     * The line is shifted by -offset (the camera position).
     */
    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int b, int a, Point offset) {
        drawLine(batch, x1 - offset.x, y1 - offset.y, x2 - offset.x, y2 - offset.y, lineWidth, r, g, b, a);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        // Red when no colour is given.
        drawPoint(batch, x, y, ColorRGBA.RED);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, ColorRGBA color) {
        // A 6x6 square centred on (x, y).
        fillRect(batch, x - 3, y - 3, 6, 6, color);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, Point offset) {
        drawPoint(batch, x - offset.x, y - offset.y);
    }

    public static void drawPoint(PolygonSpriteBatch batch, Point point, Point offset) {
        drawPoint(batch, point.x - offset.x, point.y - offset.y);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, Point offset, ColorRGBA color) {
        drawPoint(batch, x - offset.x, y - offset.y, color);
    }
}

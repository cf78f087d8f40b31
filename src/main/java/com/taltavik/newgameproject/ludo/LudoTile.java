/*
 * Represents one board square placed at a Spine bone's world coordinates, holding the tokens on it
 * and links to neighbouring tiles. link builds the board graph by adding the given tile as a
 * neighbour and making this tile its parentTile. canPlace and evictOpponents test and act on
 * opponent tokens, mapping 1-based player ids to 0-based slots. Per-player arrival flags drive
 * drawArrivals, which draws a lock and a text bitmap ahead of the tile for players who cannot
 * move.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class LudoTile {
    public LudoTile parentTile;
    public ArrayList tokens;
    public float x, y;
    public final Bone bone;
    public int index;
    public int width = 40;
    public int height = 40;
    public ArrayList neighbours;
    public boolean highlighted;
    public boolean blocked;
    public boolean[] arrivedPlayers;

    public LudoTile(int index, Bone tileBone) {
        bone = tileBone;
        if (bone == null)
            Debug.print("Bone is null " + index);
        // The position is copied once at construction, so later bone movement does not move the
        // tile.
        x = bone.getWorldX();
        y = bone.getWorldY();
        this.index = index;
        neighbours = new ArrayList();
        tokens = new ArrayList();
        // Sized from the board player count and indexed by playerId - 1, so
        // LudoGamePlayView.instance must exist before tiles are built.
        arrivedPlayers = new boolean[LudoGamePlayView.instance.boardPlayerCount];
    }

    public void link(LudoTile tile) {
        tile.parentTile = this;
        neighbours.add(tile);
    }

    public void addToken(LudoToken token) {
        // Adding the same token twice leaves a single entry.
        if (!tokens.contains(token))
            tokens.add(token);
    }

    public int indexOfToken(LudoToken token) {
        return tokens.indexOf(token);
    }

    public boolean hasPlayerToken(LudoPlayer player) {
        int id = player.playerId;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).player.playerId == id)
                return true;
        }
        return false;
    }

    /**
     * Example with four players and playerId 2: a single player-3 token gives counts [0,0,1,0] and
     * returns true, but two player-3 tokens return false. An empty tile, or one holding only the
     * player's own tokens, also returns false.
     */
    public boolean canPlace(int playerId) {
        if (blocked) return false;
        // Count opponent tokens per player on this tile
        int[] counts = new int[LudoGamePlayView.instance.boardPlayerCount];
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).player.playerId != playerId) {
                counts[((LudoToken) tokens.get(i)).player.playerId - 1]++;
            }
        }
        int zeroCount = 0;
        for (int i = 0; i < LudoGamePlayView.instance.boardPlayerCount; i++) {
            // Any opponent with two or more tokens here makes the tile unavailable.
            if (playerId - 1 != i && counts[i] > 1)
                return false;
            // The player's own slot is always 0 because its tokens are skipped above, so it always
            // adds to zeroCount.
            if (counts[i] == 0)
                zeroCount++;
        }
        // True only when at least one slot is non-zero, meaning at least one opponent token is
        // present.
        return zeroCount != counts.length;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Expects at least two neighbours, and from neighbours.get(1) a chain of two further first
     * neighbours.
     */
    public void drawArrivals(PolygonSpriteBatch spriteBatch, float dt) {
        for (int i = 0; i < arrivedPlayers.length; i++) {
            if (arrivedPlayers[i]) {
                LudoPlayer player = LudoGamePlayView.instance.getPlayerById(i + 1);
                if (player == null || LudoGamePlayView.instance.canPlayerMove(player) || player.isFinished())
                    continue;

                // The direction runs from this tile toward its second neighbour; this tile's x is
                // truncated to an int first.
                Point diff = Utility.normalizedDirection((int)x, y, (int) ((LudoTile)neighbours.get(1)).x, ((LudoTile) neighbours.get(1)).y);
                // The same angle rotates both the lock and the text bitmap.
                float angle = -(Utility.atan2Degrees(diff.x, diff.y) ) - 90;
                // The lock is centred on the second neighbour and rotated about its own centre.
                Bitmap.drawBitmap(spriteBatch, BitmapCacher.lockBitmap, ((LudoTile)neighbours.get(1)).x-BitmapCacher.lockBitmap.getWidth()/2f,  ((LudoTile)neighbours.get(1)).y-BitmapCacher.lockBitmap.getHeight()/2f, BitmapCacher.lockBitmap.getWidth()/2f, BitmapCacher.lockBitmap.getHeight()/2f, angle,1, 1);
                // The text sits two first-neighbour steps past the second neighbour, shifted half
                // a tile along each axis by the sign of the direction; with width 40 and a
                // positive diff.x it moves 20 units right.
                Bitmap.drawBitmap(spriteBatch, BitmapCacher.textBitmap, ((LudoTile)((LudoTile) ((LudoTile)neighbours.get(1)).neighbours.get(0)).neighbours.get(0)).x - BitmapCacher.textBitmap.getWidth()/2f + Math.signum(diff.x)*(width/2f),  ((LudoTile)((LudoTile) ((LudoTile)neighbours.get(1)).neighbours.get(0)).neighbours.get(0)).y - BitmapCacher.textBitmap.getHeight()/2f + Math.signum(diff.y)*(height/2f), BitmapCacher.textBitmap.getWidth()/2f, BitmapCacher.textBitmap.getHeight()/2f, angle,1, 1);

            }
        }
    }

    public void drawLabel(PolygonSpriteBatch sb) {
        // A blocked tile passes 0 instead of 255 as the first and third colour arguments, so it is
        // filled in a different colour.
        int alpha = blocked ? 0 : 255;
        Bitmap.fillRect(sb, x - width/2, y - height/2, width, height, alpha, 255, alpha, 70);
        Game.colorSelectionFont.drawCenteredTinted(sb, "" + bone.toString(), x, y, 1, 255, 255, 0, 255);
    }

    public void removeToken(LudoToken token) {
        tokens.remove(token);
    }

    /**
     * Calls select(player) on every token belonging to another player and returns how many there
     * were.
     */
    public int evictOpponents(LudoPlayer player) {
        int cost = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (((LudoToken) tokens.get(i)).player.playerId != player.playerId) {
                ((LudoToken) tokens.get(i)).select(player);
                cost++;
            }
        }
        return cost;
    }

    public void setBlocked(boolean isBlocked) {
        blocked = isBlocked;
    }

    public void markArrival(int playerId) {
        // Takes a 1-based id; id 1 sets slot 0.
        arrivedPlayers[playerId - 1] = true;
    }
}

/*
 * Represents one numbered board square tied to a skeleton bone, tracking the tokens standing on it
 * and an optional linked square; number 100 marks the final square. Tokens are added without
 * duplicates. countTokensInBase and indexOfToken feed the token's offset layout, which spreads out
 * tokens sharing a square.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

public class SnakesAndLadderTile {
    public float width = 40;
    public float height = 60;
    public int number; // ID for board logic
    public boolean isFinalTile;
    public ArrayList tokens; // Tokens currently on this tile
    public Bone bone;
    public SnakesAndLadderTile linkedTile;
    public SnakesAndLadderTile(int number, Bone bone) {
        this.number = number;
        tokens = new ArrayList();
        this.bone = bone;
        if (number == 100) {
            isFinalTile = true;
        }
    }

    public void addToken(SnakesAndLadderToken token) {
        if(!tokens.contains(token)){
            tokens.add(token);
        }
    }
    /**
     * Counts tokens on this square that are not yet on the board. A token's horizontal spread
     * applies only when this count is above zero.
     */
    public int countTokensInBase() {
        int count = 0;
        for (int i = 0; i < tokens.size(); i++) {
            if (!((SnakesAndLadderToken) tokens.get(i)).isOnBoard) {
                count++;
            }
        }
        return count;
    }

    public int indexOfToken(SnakesAndLadderToken token) {
        return tokens.indexOf(token);
    }

    public void drawLabel(PolygonSpriteBatch polygonSpriteBatch, float zoom){
        Game.colorSelectionFont.drawTintedScaled("" + bone.toString(), polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), 255,  255,  0,  255, 1);
    }

    public void removeToken(SnakesAndLadderToken token) {
        tokens.remove(token);
    }

    public void setLinkedTile(SnakesAndLadderTile tile) {
        linkedTile = tile;
    }

}

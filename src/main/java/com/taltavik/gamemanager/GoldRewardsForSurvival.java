/*
 * Decoration that shows its children only when a game mode is set, that mode is not boss mode, and
 * its id is neither 1001 nor 1008; in every other case it hides them. Each update recomputes hide
 * and copies it to the direct children. The bounds and update checks are all overridden to return
 * true, so this runs every frame wherever the camera is.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

public class GoldRewardsForSurvival extends DecorationImage{

    public GoldRewardsForSurvival(EntityMapInfo decorationInfo) {
        super(decorationInfo);
    }

    @Override
    public void update() {
        if(LevelInfo.currentGameMode == null){
            hide = true;
        } else if(LevelInfo.currentGameMode.bossMode){
            hide = true;
        } else if(LevelInfo.currentGameMode.modeId == 1001){
            hide = true;
        } else if(LevelInfo.currentGameMode.modeId == 1008){
            hide = true;
        } else
            hide = false;

        setChildrenHidden(hide);
    }

    /**
     * Only direct children are changed; deeper descendants keep their own flag.
     */
    public final void setChildrenHidden(boolean status){
        if(childrenList == null) return;

        for(int i=0;i<childrenList.size();i++){
            ((Entity)childrenList.get(i)).hide = status;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
            // Painting runs the parent class's update instead of drawing, while this object's own
            // drawing hooks below are empty.
            super.update();
    }

    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Point point) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }
}

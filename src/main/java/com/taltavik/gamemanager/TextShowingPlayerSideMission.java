/*
 * Shows the goal of the current side mission as an orange text box on a decoration image, and
 * hides or shows the image's child entities along with it. Each paint checks the game mode, the
 * selected area and its mission, then rebuilds the goal text for the mode. It also refreshes two
 * DecorationText entities with the mission's saved values. Those two entities are looked up by
 * name in onCreatedAllObjects, which has to run before any paint that shows the box, because
 * refreshText uses them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class TextShowingPlayerSideMission extends DecorationImage {

    public boolean deallocated = false;

    public GameFont font;
    public TextBox goalBox;
    public DecorationText primaryText;
    public DecorationText secondaryText;

    /**
     * The goal box is 1.3 times the image width, drawn at 0.8 scale, with a line spacing of a
     * fifth of the font's line height. Its initial text is replaced on the first paint that shows
     * it.
     */
    public TextShowingPlayerSideMission(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        try {
            font = new GameFont(
                    "fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // centered horizontally and vertically
        goalBox = new TextBox(font, (int) (image.getWidth()*1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), 1, 4, 0.8f, (int) (font.lineHeight * .2f), null, null);
    }

    /**
     * All three bounds checks return true, so the entity is always updated and treated as inside
     * any rectangle.
     */
    @Override
    public boolean shouldUpdateObject(Rect r) {
        return true;
    }

    @Override
    public boolean isPositionInsideRect(Rect r) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    @Override
    public void update() {
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {
    }

    @Override
    public void paintEntity(PolygonSpriteBatch g, Point cameraOffset) {

    }

    public final void hideChildren( ){
        if( childrenList != null )
            for( int chId = 0; chId < childrenList.size(); chId++ )
            {
                Entity ch = ( Entity ) childrenList.get( chId );
                ch.hide = true;
            }
    }

    public final void showChildren( ){
        if( childrenList != null )
        for( int chId = 0; chId < childrenList.size(); chId++ )
        {
            Entity ch = ( Entity ) childrenList.get( chId );
            // Children with a hideCondition attribute are left as they are rather than unhidden.
            if(!ch.entityMapInfo.attributes.containsKey("hideCondition"))
              ch.hide = false;
        }
    }

    public final void refreshText(){
        // Writes savedValueA and savedValueB of the selected mission, truncated to int, into the
        // two looked-up texts.
        primaryText.setText(""+(int) AreaInfo.selectedArea.missionInfo.savedValueA);
        secondaryText.setText(""+(int) AreaInfo.selectedArea.missionInfo.savedValueB);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {

        // This class's own update is empty, so the parent's update is run from paint instead.
        super.update();


        if( LevelInfo.currentGameMode==null ) {
            this.hide = true;
        } else {
            if (!LevelInfo.currentGameMode.isSideMission) {
                this.hide = true;
            } else {
                if (AreaInfo.selectedArea == null) {
                    this.hide = true;
                } else {
                    if (!AreaInfo.selectedArea.area.missions.contains(AreaInfo.selectedArea.missionInfo)){
                        this.hide = true;
                    } else if(AreaInfo.selectedArea.missionInfo.waveIndex == -999){
                        this.hide = true;
                    } else {
                        // Mode 1007 shows a wave count and a time limit, mode 1006 shows a wave
                        // count only, and any other side-mission mode shows a boss goal.
                        if(LevelInfo.currentGameMode.modeId == 1007){
                            goalBox.setText(("Goal: Complete " + (int) AreaInfo.selectedArea.missionInfo.waves[(int) AreaInfo.selectedArea.missionInfo.waveIndex] + " waves \n within " + Time.formatTime((int) AreaInfo.selectedArea.missionInfo.timers[(int) AreaInfo.selectedArea.missionInfo.waveIndex])).toUpperCase());
                            refreshText();
                            this.hide = false;
                        } else if(LevelInfo.currentGameMode.modeId == 1006){
                            goalBox.setText(("Goal: Complete  "  + (int) AreaInfo.selectedArea.missionInfo.waves[(int) AreaInfo.selectedArea.missionInfo.waveIndex] + " waves").toUpperCase());
                            refreshText();
                            this.hide = false;
                        } else {
                            goalBox.setText(("Goal: Defeat Boss").toUpperCase());
                            refreshText();
                            this.hide = false;
                        }
                    }
                }
            }
        }

        if(this.hide){
            hideChildren();
            return;
        } else {
            showChildren();
        }
        // Drawn relative to the camera, 10 units below the entity position, at the box's own scale
        // and tinted orange (255, 165, 0).
        goalBox.draw(g, this.position.x-cameraOffset.x, (this.position.y-cameraOffset.y+10.0f), 1.0f,255,  165, 0, 255);
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        deallocated = true;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (goalBox != null) {
            goalBox.dispose();
        }
        goalBox = null;
        if (primaryText != null) {
            primaryText._deallocateClass();
        }
        primaryText = null;
        if (secondaryText != null) {
            secondaryText._deallocateClass();
        }
        secondaryText = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // If either name is absent from PolygonMap.entityByName, the matching field stays null.
        primaryText = (DecorationText) PolygonMap.entityByName.get("s_DecorationText.60489");
        secondaryText = (DecorationText) PolygonMap.entityByName.get("s_DecorationText.60492");
    }
}

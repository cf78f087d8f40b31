/*
 * A GUI view for choosing crates that can show a guided tutorial on first visits. The constructor
 * relies on super(v) to set viewId, which setupWarehouseTutorial reads to decide whether a
 * tutorial is built. initScreens creates the crate selection screen with settings looked up by
 * viewId. paintGui draws the profile's debug information over the base GUI, and deallocate frees
 * the tutorial before the base teardown.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ViewCrateSelect extends GUIGameView {

    public ViewCrateSelect(int v) {
        super(v);
        // Must run after super(v), because the tutorial choice depends on viewId.
        setupWarehouseTutorial();
    }

    @Override
    public void paintGui(PolygonSpriteBatch spriteBatch) {
        super.paintGui(spriteBatch);
        PlayerProfile.drawDebugInfo(spriteBatch);
    }

    @Override
    public void deallocate() {
        // The tutorial is released first because the base deallocate is not shown to handle it.
        if (tutorial != null) {
            tutorial.deallocate();
        }
        tutorial = null;
        super.deallocate();
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void initScreens() {
        // The initial settings are looked up by this view's id.
        screen = new CrateSelectScreen(
                2014,
                Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    /**
     * Only view 526 builds a tutorial, and never one while another is already in place. A first
     * visit builds the common crate tutorial and clears ViewMenu.menuActive. Otherwise, players at
     * rank 4 or above who have not visited the rare crate get the rare crate tutorial, but only
     * while the menu is active. Button names and messages pair up by index, and the word list sets
     * the text to highlight.
     */
    public void setupWarehouseTutorial(){
        if (viewId == 526) {
            if (tutorial == null && !PlayerProfile.hasVisitedCrate) {
                ViewMenu.menuActive = false;
                tutorial = new GameTutorial(10035,
                        new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"},
                        new String[]{"This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                                "Common crate contains COMMON and RARE items, click here to open it."},
                        new String[]{"WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"},
                        new Color[]{Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW,
                                Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW,
                                Color.YELLOW, Color.YELLOW});
                // Both branches leave the new tutorial in state -1.
                tutorial.state = -1;
            } else if (tutorial == null && PlayerProfile.currentRank >=4 && !PlayerProfile.hasVisitedRareCrate) {
                // When the menu is not active, the rare crate tutorial is put off until a later
                // call.
                if(!ViewMenu.menuActive) return;
                tutorial = new GameTutorial(10035,
                        new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"},
                        new String[]{"This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                                "Rare crate contains COMMON, RARE and EPIC items, click here to open it."},
                        new String[]{"WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON",
                                "RARE", "COMMON, RARE", "EPIC"},
                        new Color[]{Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW,
                                Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW,
                                Color.YELLOW});
                tutorial.state = -1;
            }
        }
    }
}

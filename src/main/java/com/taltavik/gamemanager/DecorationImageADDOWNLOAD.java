/*
 * A decoration image whose visibility follows whether an ad video is ready, driven by the "data"
 * attribute of its map info. Each update shows it for "adDownloaded" when a video is ready, or for
 * "adDownloading" when none is. When ads are skipped or blocked it is hidden, and any other data
 * value leaves its visibility to the parent class.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

class DecorationImageADDOWNLOAD extends DecorationImage {
    public String adState;
    public boolean isDeallocating = false;
    public DecorationImageADDOWNLOAD(EntityMapInfo mapInfo) {
        super(mapInfo);
        // update calls contains on this value, so the map info must carry a "data" string.
        adState = ((String) mapInfo.attributes.get("data"));
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: a nested call made during the parent's teardown returns at
        // once. The flag is reset afterwards so that a later call runs in full.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void update() {
        super.update();
        if (!Game.isDebugSkipAds && !Game.adsBlocked) {
            // "adDownloaded" is tested first, so a value containing both markers follows the
            // downloaded rule.
            if (adState.contains("adDownloaded")) {
                if (Game.isAnyVideoReady()) {
                    hide = false;
                } else {
                    hide = true;
                }
                setVisibility(!hide);
            } else if (adState.contains("adDownloading")) {
                if (!Game.isAnyVideoReady()) {
                    hide = false;
                } else {
                    hide = true;
                }
                setVisibility(!hide);
            }
        } else {
            hide = true;
            setVisibility(!hide);
        }
    }
}

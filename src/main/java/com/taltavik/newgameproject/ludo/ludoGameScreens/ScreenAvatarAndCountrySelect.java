/*
 * A skeleton-based picker that is recentred and re-skinned from the saved avatar on every update,
 * with the chosen country's flag drawn at the "country" bone on each paint. onEnter syncs
 * countryIndex with the saved country. Taps write the choice straight to PlayerDataLudoGame. When
 * an animation completes, enter moves to a looping idle, and the back press leaves the screen.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Avatar and country picker, opened from the player stats screen in the menu. Tapping
 * "avatarN_box" picks "avatar/avatarN", "prev_box"/"next_box" step through countryCodes, and
 * back returns to the player stats screen once its press animation completes.
 */
public class ScreenAvatarAndCountrySelect extends Screen {

    /**
     * This order sets the prev/next cycle. A saved country missing from the list leaves the index
     * at 0, which shows "US".
     */
    public static final String[] countryCodes = {"US", "IN", "BR", "ID", "AE", "MX", "EG", "PK", "GB", "CN", "RU", "FR", "LK"};

    public static final int enterAnim = PlatformService.hashString("enter");
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int backPressAnim = PlatformService.hashString("backPress");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone countryBone;
    public int countryIndex;

    public ScreenAvatarAndCountrySelect(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenAvatarAndCountrySelect";
        // The avatarSelectScale config entry must be present and hold a numeric string, or
        // construction throws.
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/avatarSelect_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("avatarSelectScale"))));
        collision = new CollisionSpine(skeleton.skeleton);
        // This is null when the skeleton has no such bone, and paint then skips the flag.
        countryBone = skeleton.skeleton.findBone("country");
    }

    @Override
    public void onEnter() {
        // Flags are loaded here, before the first paint draws one.
        BitmapCacher.loadBigFlags();
        countryIndex = 0;
        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equals(PlayerDataLudoGame.getCountry())) countryIndex = i;
        }
        skeleton.setAnimation(enterAnim, false);
        skeleton.updateFrame();
    }

    @Override
    public void update() {
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        // Because the attachment is set every frame, a new avatar pick shows on the next update
        // with no further call.
        skeleton.skeleton.setAttachment("avatar", PlayerDataLudoGame.getAvatar());
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String box = collision.getCollidedBoxName(x, y);
        if (box.equals("back_box")) {
            // Back plays no click sound and does not restart the press animation while it runs.
            // Leaving happens when that animation completes.
            if (skeleton.currentAnimation != backPressAnim) skeleton.setAnimation(backPressAnim, false);
        } else if (box.equals("prev_box") || box.equals("next_box")) {
            Game.playClickSound();
            // Adding length - 1 steps back without going negative: from 0, prev gives (0 + 12) %
            // 13 = 12 ("LK"), and next from 12 gives 13 % 13 = 0 ("US").
            countryIndex = (countryIndex + (box.equals("next_box") ? 1 : countryCodes.length - 1)) % countryCodes.length;
            PlayerDataLudoGame.setCountry(countryCodes[countryIndex]);
        } else if (box.startsWith("avatar") && box.endsWith("_box")) {
            // "avatar7_box" picks "avatar/avatar7".
            Game.playClickSound();
            PlayerDataLudoGame.setAvatar("avatar/" + box.replace("_box", ""));
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
        } else if (animationId == backPressAnim) {
            // Outside LudoMenuView this passes null as the screen to show.
            gameView.showScreen(gameView instanceof LudoMenuView ? ((LudoMenuView) gameView).playerStatsScreen : null, false);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        SpineSkeleton.render(g, skeleton.skeleton);
        // The onEnter scan and the modulo step keep countryIndex within countryCodes, so this
        // lookup stays in range.
        if (countryBone != null) BitmapCacher.drawBigFlag(g, countryCodes[countryIndex], countryBone);
    }
}

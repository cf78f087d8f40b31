/*
 * Shows a five-star rating dialog and acts on the chosen rating. handleTouch sets the rating by
 * hit-testing each star image, or shows the submit button's pressed frame. handleRelease over that
 * button logs the rating, stores that the app was rated, clears active and branches on the rating.
 * The rating field is the shared state: render fills stars up to it, and the submit path reads it.
 * The constructor loads the rate-us assets before the button is built from BitmapCacher images.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class RateMePopUp {

    /**
     * Only cleared here, on submit; no method in this class sets it to true.
     */
    public boolean active;

    public Point center;
    public Point firstStar;
    public Point secondStar;
    public Point thirdStar;
    public Point fourthStar;
    public Point fifthStar;
    /**
     * 0 means no star chosen yet; handleTouch sets it to 1 through 5.
     */
    public int rating;
    public RateMeListener listener;
    public Timer timer;
    public Point buttonPosition;
    public GUIObject rateButton;

    public RateMePopUp(RateMeListener listener) {
        this.listener = listener;
        // Runs before createButton, whose frames are read from BitmapCacher.
        BitmapCacher.loadRateUs();
        center = new Point(GameManager.worldWidth / 2, GameManager.worldHeight / 2);
        // Fixed world positions 72 units apart on one row, used as bottom-left corners both for
        // drawing and for hit-testing in handleTouch.
        firstStar = new Point(192f, 688f);
        secondStar = new Point(264f, 688f);
        thirdStar = new Point(336f, 688f);
        fourthStar = new Point(408f, 688f);
        fifthStar = new Point(480f, 688f);
        timer = new Timer(2f);
        timer.stop();

        // Horizontally centred and placed at 65% of the world height; in a 720 by 1280 world the
        // button sits at (360, 832).
        buttonPosition = new Point(GameManager.worldWidth/2f, GameManager.worldHeight*0.65f);

        rateButton = createButton();
    }

    /**
     * Sends a BadRating event with the rating and the balance of currency 1 truncated to int; any
     * exception is caught and printed, so a logging failure does not stop the submit flow.
     */
    public final void logBadRating() {
        try {
            DictionaryKeyValue e = new DictionaryKeyValue();
            e.put("UserRating", "" + rating);
            e.put("currency", "" + (int) PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("BadRating",e,false);
        }catch (Exception ex) {
            Debug.print("Error while logging event");
        }
    }

    public final GUIObject createButton() {
        // Frame 0 is the normal image and frame 1 the pressed one; handleTouch advances to it with
        // nextFrame.
        return GUIObject.fromFrames(1, (int) buttonPosition.x, (int) buttonPosition.y, new Bitmap[]{BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap});
    }

    /**
     * Uses strict comparisons, so a touch exactly on an edge counts as outside; for a star at x
     * 192 with a bitmap 64 wide, x must lie between 192 and 256 exclusive.
     */
    public final boolean isPointInside(int pointerX, int pointerY, Point point, Bitmap bitmap) {
        if (pointerX > point.x && pointerX < point.x + bitmap.getWidth()) {
            if (pointerY > point.y && pointerY < point.y + bitmap.getHeight()) {
                return true;
            }
        }
        return false;
    }

    public final void setRating(int rating) {
        this.rating = rating;
        Game.playClickSound();
    }

    public interface RateMeListener {
        void onRateDone();
    }
    /**
     * Stars are tested from first to fifth and the button only when no star was hit. Every star
     * uses the full-star bitmap's size for its hit box.
     */
    public void handleTouch(int x, int y) {
        if (isPointInside(x, y, firstStar, BitmapCacher.reviewFullBitmap)) {
            setRating(1);
        } else if (isPointInside(x, y, secondStar, BitmapCacher.reviewFullBitmap)) {
            setRating(2);
        } else if (isPointInside(x, y, thirdStar, BitmapCacher.reviewFullBitmap)) {
            setRating(3);
        } else if (isPointInside(x, y, fourthStar, BitmapCacher.reviewFullBitmap)) {
            setRating(4);
        } else if (isPointInside(x, y, fifthStar, BitmapCacher.reviewFullBitmap)) {
            setRating(5);
        }
        else if(rateButton.containsPoint(x, y))
        {
            Game.playClickSound();
            rateButton.nextFrame();
        }
    }

    /**
     * Only the release position is checked, so a release over the button submits even if the press
     * began elsewhere.
     */
    public void handleRelease(int x, int y) {
        if(rateButton.containsPoint(x, y)) {
            try {
                DictionaryKeyValue e = new DictionaryKeyValue();
                e.put("UserRating", "" + rating);
                e.put("currency", "" + (int) PlayerWallet.getBalance(1));
                AnalyticsManager.logEvent("RateApp", e, false);
            }catch (Exception ex) {
                Debug.print("Error while logging event");
            }
            // The rated flag is saved before the switch.
            Storage.saveValue("rateApp", "rated");
            active = false;
            // rating is only ever 0 to 5, so the listener is notified in every case. 1 to 4 log a
            // bad rating and show a thank-you dialog, 5 opens the platform's rate-app flow, and 0
            // (submit with no star chosen) just closes.
            switch (rating) {
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    listener.onRateDone();
                    PlatformService.showOkDialogChecked("Ludo Game","Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platformUtilities.rateApp();
                    listener.onRateDone();
                    break;
                case 0:
                    listener.onRateDone();
                    break;
            }
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Centres the panel on the world centre by subtracting half its size.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.rateUsBaseBitmap, center.x - (BitmapCacher.rateUsBaseBitmap.getWidth() / 2), center.y - (BitmapCacher.rateUsBaseBitmap.getHeight() / 2));

        // Star n is drawn full when rating exceeds n-1; a rating of 3 fills the first three and
        // leaves the last two empty.
        if (rating > 0) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, firstStar.x, firstStar.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, firstStar.x, firstStar.y);
        }

        if (rating > 1) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, secondStar.x, secondStar.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, secondStar.x, secondStar.y);
        }

        if (rating > 2) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, thirdStar.x, thirdStar.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, thirdStar.x, thirdStar.y);
        }

        if (rating > 3) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, fourthStar.x, fourthStar.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, fourthStar.x, fourthStar.y);
        }


        if (rating > 4) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, fifthStar.x, fourthStar.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, fifthStar.x, fifthStar.y);
        }

        rateButton.draw(polygonSpriteBatch);


    }


}

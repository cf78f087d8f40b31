/*
 * prepare() sizes and centers the box from GameManager's world size, show() lays it out and
 * attaches it, and close() detaches it. The buttons split the bottom strip of the box into equal
 * widths, and a release picks a button by its x. The second constructor takes button texts and
 * actions from DialogBoxButtonInfo entries.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.Bitmap;

/**
 * An in-game message box shown over the current view: a header, a message and a row of
 * buttons. A tap on a button closes the box, runs the button's action if it has one and sends
 * (id, button index, button tags) to GameManager.onUserSelection.
 */
public class DialogBoxView extends GuiSubGameView {
    /**
     * Height of the button strip along the box's bottom edge, in world units.
     */
    public static final int BUTTON_HEIGHT = 90;

    public int id;
    public String header;
    public String message;
    public String[] buttonTexts;
    /**
     * May be null; it is passed to onUserSelection unchanged.
     */
    public String[] buttonTags;
    public boolean[] buttonStates;
    /**
     * Set only by the second constructor, and only when it does not add the default button.
     */
    public DialogBoxButtonInfo[] buttonInfos;
    public float left, top, width, height;

    public DialogBoxView(int id, String header, String message, String[] buttonTexts, String[] buttonTags, boolean[] buttonStates) {
        this.id = id;
        this.header = header;
        this.message = message;
        // A null text array becomes a single "Ok" button; an empty array is kept as it is.
        this.buttonTexts = buttonTexts == null ? new String[]{"Ok"} : buttonTexts;
        this.buttonTags = buttonTags;
        this.buttonStates = buttonStates;
    }

    public DialogBoxView(int id, String header, String message, boolean addDefaultButton, DialogBoxButtonInfo[] buttons) {
        // With addDefaultButton, or with no buttons given, the box gets one "Ok" button and
        // buttons is ignored; otherwise an array of the same length is created here and filled
        // below.
        this(id, header, message, addDefaultButton || buttons == null || buttons.length == 0 ? new String[]{"Ok"} : new String[buttons.length], null, null);
        if (!addDefaultButton && buttons != null) {
            buttonInfos = buttons;
            for (int i = 0; i < buttons.length; i++) {
                buttonTexts[i] = buttons[i].text;
            }
        }
    }

    /**
     * Lays the box out in the middle of the virtual screen.
     */
    public void prepare() {
        // The box is 80% of the world width and 30% of its height, e.g. a 1280x720 world gives
        // 1024x216 at (128, 252).
        width = GameManager.worldWidth * 0.8f;
        height = GameManager.worldHeight * 0.3f;
        left = (GameManager.worldWidth - width) / 2f;
        top = (GameManager.worldHeight - height) / 2f;
    }

    public void show() {
        prepare();
        if (GameManager.currentView != null) {
            GameManager.currentView.addSubView(this);
        }
    }

    public void close() {
        if (GameManager.currentView != null) {
            GameManager.currentView.removeSubView(this);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // Dims the whole screen first, then draws the box over it.
        Bitmap.fillRect(g, 0, 0, GameManager.worldWidth, GameManager.worldHeight, 0, 0, 0, 150);
        Bitmap.fillRect(g, left, top, width, height, 40, 40, 40, 240);
        Bitmap.drawString(g, header, left + 20, top + 20);
        Bitmap.drawString(g, message, left + 20, top + 80);
        // Buttons get equal widths, e.g. a 1024-wide box with 2 buttons gives 512 each.
        float buttonWidth = width / buttonTexts.length;
        for (int i = 0; i < buttonTexts.length; i++) {
            Bitmap.drawRect(g, left + i * buttonWidth, top + height - BUTTON_HEIGHT, buttonWidth, BUTTON_HEIGHT, 255, 255, 255, 255);
            Bitmap.drawString(g, buttonTexts[i], left + i * buttonWidth + 20, top + height - BUTTON_HEIGHT + 20);
        }
    }

    @Override
    public boolean onPointerPressed(int pointerId, int x, int y) {
        // Presses are taken with no effect; the buttons act only on release.
        return true;
    }

    @Override
    public boolean onPointerReleased(int pointerId, int x, int y) {
        // Releases outside the button strip are taken without closing the box.
        if (y < top + height - BUTTON_HEIGHT || y > top + height || x < left || x > left + width) {
            return true;
        }
        // Finds the button from x, e.g. width 1024 with 2 buttons and x - left = 600 gives 600 /
        // 512 = 1; the min turns x == left + width, which would give buttonTexts.length, into the
        // last button.
        int button = Math.min((int) ((x - left) / (width / buttonTexts.length)), buttonTexts.length - 1);
        // The box is removed before the action and the callback run, so either of them sees it
        // already gone.
        close();
        // buttonInfos is set only when the texts came from it, so the index matches.
        if (buttonInfos != null && buttonInfos[button].onClick != null) {
            buttonInfos[button].onClick.run();
        }
        if (GameManager.instance != null) {
            // Runs after the button action; buttonTags may be null.
            GameManager.instance.onUserSelection(id, button, buttonTags);
        }
        return true;
    }

    @Override
    public void onBackKey() {
        // Back closes the box without calling onUserSelection.
        close();
    }
}

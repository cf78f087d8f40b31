/*
 * Places a row of GUI buttons inside the credits list. layout moves every button to the given top
 * while keeping its x, and it takes the row height from the first button plus spacing. buttons has
 * to be set before layout or paint.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;

public class CreditsFloatingButton extends CreditComponent {
    public float spacing;
    public GUIObject[] buttons;

    public boolean disposing = false;
    @Override
    public void deallocateClass() {
        if(disposing)
            return;
        disposing = true;
        buttons = null;

        super.deallocateClass();
        disposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        for (GUIObject button : buttons) {
            button.draw(polygonSpriteBatch);
        }
    }

    @Override
    public void layout(float top) {
        this.top = top;

        for (GUIObject button : buttons) {
            button.setPosition(button.getX(), (int) top);
        }

        // Reading buttons[0] requires at least one button; the row's height is taken from that
        // first button alone.
        this.bottom = this.top + buttons[0].height + spacing;
    }
}

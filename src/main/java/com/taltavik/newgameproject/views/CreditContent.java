/*
 * Draws one uppercased credit line, centred on half the world width at its laid-out y, and
 * reserves the font height plus spacing below its top. Its static font and spacing are separate
 * from those of the heading class and must be set through setFontAndSpacing before layout or
 * paint.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

import java.util.Locale;

public class CreditContent extends CreditComponent {

    public static GameFont font;
    public static int spacing;
    public String title;

    public CreditContent(String title){
        this.title = title.toUpperCase(Locale.ENGLISH);
    }

    public static void deallocate(){
        font = null;
    }

    public static void prepare(){

    }

    public static void clearStatics(){
        font = null;
        spacing = 0;
    }

    public static void setFontAndSpacing(GameFont gameFont, int fontSpacing){
        font = gameFont;
        spacing = fontSpacing;
    }

    public boolean disposing = false;
    @Override
    public void deallocateClass() {
        if(disposing)
            return;
        disposing = true;

        super.deallocateClass();
        disposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch){
        // Integer division centres the text: a width of 201 and a worldWidth of 800 give 400 - 100
        // = 300.
        int x = GameManager.worldWidth/2 - font.getStringWidth(title)/2;
        font.drawUnscaledTinted(title, polygonSpriteBatch, x, (int)getY(), 255, 255, 255, 255 );
    }

    @Override
    public void layout(float top){
        this.top =  top;

        // With top 50, font height 18 and spacing 6, bottom becomes 74, which the parent uses as
        // the next entry's top.
        this.bottom = this.top+(getFont().getHeight()+spacing);
    }

    public GameFont getFont(){
        return font;
    }

}

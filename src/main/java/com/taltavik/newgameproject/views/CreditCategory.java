/*
 * Draws an uppercased credit heading centred across the world width and stacks its child credit
 * components beneath it. layout(top) places the first child one font height plus spacing below the
 * heading, chains each child's bottom into the next child's top, and adds one extra spacing after
 * the last child. The font and spacing are static fields shared by every category, so
 * setFontAndSpacing has to run before layout or paint. deallocateClass walks the children
 * recursively before the base class cleans up.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import java.util.Locale;

public class CreditCategory extends CreditComponent {

    public String title;
    public static GameFont font;
    public static int spacing;
    public ArrayList children = new ArrayList();

    public CreditCategory(String title){
        // Locale.ENGLISH keeps the uppercasing independent of the device locale, so letters such
        // as i do not turn into locale-specific capitals.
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
        // The disposing flag makes a re-entrant call return at once; it is cleared at the end so a
        // later deallocation runs again.
        if(disposing)
            return;
        disposing = true;


        if(children != null){
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    ((CreditComponent) children.get(i)).deallocateClass();
                }
            }
            children.clear();
        }
        // After this children is null, so the category must not be laid out, painted or given
        // children again.
        children = null;

        super.deallocateClass();
        disposing = false;
    }

    @Override
    public void addChild(CreditComponent child){
        children.add(child);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch){
        // Centred on GameManager.worldWidth/2 using the width at the 1.1 draw scale. For example,
        // a width of 200 and a worldWidth of 800 give x = 400 - 220/2 = 290.
        int x = (int) (GameManager.worldWidth/2 - (font.getStringWidth(title)*1.1f)/2);
        font.drawTintedScaled(title, polygonSpriteBatch, x, (int)getY(), 255, 255, 255, 255, 1.1f);

        for (int i = 0; i < children.size(); i++) {
            getChild(i).paint(polygonSpriteBatch);
        }
    }

    @Override
    public void layout(float top){
        this.top =  top;

        // With top 100, font height 20 and spacing 10, the first child starts at 130; with no
        // children the loop is skipped and bottom stays 130 with no trailing spacing.
        float yOffset = top+getFont().getHeight()+spacing;

        for (int i = 0; i < children.size(); i++) {
            getChild(i).layout(yOffset);
            // Each child starts exactly where the previous one ended, so the only gaps between
            // children come from each child's own laid-out height.
            yOffset = getChild(i).getBottom();
            if(i == children.size()-1)
            {
                yOffset += spacing;
            }
        }

        this.bottom = yOffset;
    }

    public CreditComponent getChild(int i){
        return (CreditComponent)children.get(i);
    }

    public GameFont getFont(){
        return font;
    }

}

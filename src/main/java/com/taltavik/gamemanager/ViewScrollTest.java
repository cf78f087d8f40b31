/*
 * Test view for SmoothScrollingPoint. Dragging anywhere feeds the scroll, and each frame the
 * scroll position shifts a set of boxes and a row of numbered labels horizontally. Four buttons
 * tune the scroll's deceleration and velocityScale, and their current values are printed beside
 * them. The fields need to be assigned before the first frame, since onEnter leaves them unset.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.Bitmap;

public class ViewScrollTest extends GameView
{
    public GUIObject upButton;
    public GUIObject downButton;
    public GUIObject rightButton;
    public GUIObject leftButton;
    /**
     * A rectangle centered on (x, y) whose x follows the scroll: updatePosition sets x to baseX
     * plus the scroll position.
     */
    public class Box
    {
        public float baseX;
        public float y;
        public float width;
        public float height;
        public float x;
        public ColorRGBA color;

        public void draw(PolygonSpriteBatch g)
        {
            Bitmap.fillRect(g, this.x-this.width/2, this.y-this.height/2, this.width, this.height, this.color);
        }

        public void updatePosition(float amount)
        {
            this.x = this.baseX+amount;
        }
    }
    public class ButtonPlusMinus
    {
    }

    public Box[] boxes;

    public SmoothScrollingPoint scroll;
    @Override
    public void onEnter()
    {
    }

    @Override
    public void onResume() {

    }

    /**
     * Updates the scroll before moving the boxes, so the boxes use this frame's position.
     */
    @Override
    public void onFrameStart() {
        scroll.update();
        for (int i = 0; i < this.boxes.length; i++)
        {
            this.boxes[i].updatePosition(scroll.getPosition());
        }

        this.upButton.update();
        this.downButton.update();
        this.rightButton.update();
        this.leftButton.update();
    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
        for (int i = 0; i < this.boxes.length; i++)
        {
            this.boxes[i].draw(g);
        }
        // Draws labels 0 to 999 every 100 units, rotated 90 degrees, at half the world height. For
        // example, label 3 with a scroll position of -250 lands at x 50.
        for (int i = 0; i < 1000; i++)
        {
            Bitmap.defaultFont.drawRotatedAroundOrigin(""+i, g, i*100+scroll.getPosition(), GameManager.worldHeight / 2, 255, 0, 0, 255, 1, 0, 0, 90);
        }
        scroll.debugDraw(g);
        this.downButton.draw(g);
        this.upButton.draw(g);
        // velocityScale is printed at 20% of the world width and 15% of its height plus 20;
        // deceleration is printed below it at 35%.
        Bitmap.drawString(g,""+scroll.velocityScale, 0.2f*GameManager.worldWidth, 0.15f*GameManager.worldHeight+20);
        this.rightButton.draw(g);
        this.leftButton.draw(g);
        Bitmap.drawString(g,""+scroll.deceleration, 0.2f*GameManager.worldWidth, 0.35f*GameManager.worldHeight+20);
    }

    @Override
    public void paint3D(ModelBatch g) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float elapsedTime) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void handleKeyReleased(int pointerId, int pointerX) {

    }

    @Override
    public void handleKeyPressed(int pointerId, int pointerX) {

    }

    @Override
    public void handleKeyHeld(int pointerId, int pointerX) {

    }

    @Override
    public void onPointerDragged(int pointerId, int pointerX, int pointerY) {
        scroll.updateDrag(pointerId,pointerX,pointerY);
    }

    @Override
    public void onPointerReleased(int pointerId, int pointerX, int pointerY) {
        scroll.endDrag(pointerId,pointerX,pointerY);
    }

    @Override
    public void onPointerPressed(int pointerId, int pointerX, int pointerY) {
        // Every press starts a drag, even one on a button. Only the first button that contains the
        // point applies: left lowers deceleration by 50, right raises it by 50, up raises
        // velocityScale by 0.1 and down lowers it by 0.1.
        scroll.startDrag(pointerId,pointerX,pointerY);
        if( leftButton.containsPoint( pointerX, pointerY ) ){
            scroll.deceleration-=50; return;
        }
        if( rightButton.containsPoint( pointerX, pointerY ) ){
            scroll.deceleration+=50; return;
        }

        if( upButton.containsPoint( pointerX, pointerY ) ){
            scroll.velocityScale+=0.1f; return;
        }
        if( downButton.containsPoint( pointerX, pointerY ) ){
            scroll.velocityScale-=0.1f; return;
        }

    }

    @Override
    public void onMessage(int keyCode, String keyName) {

    }

    @Override
    public void onUserSelection(int pointerId, int pointerX, String[] values) {

    }
}

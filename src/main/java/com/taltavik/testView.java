/*
 * Test view that renders one Spine skeleton and makes its bones follow the pointer. Each press or
 * drag pushes the pointer position into trail 0 with addTrailPoint, then updateTrailBones places
 * and rotates bones along that stored trail. onFrameStart advances the skeleton every frame.
 * skeleton, trailPoints, trailBones and boneSpacing are not assigned in this class and must be set
 * before the first frame or touch.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class testView extends GameView implements AnimationEventListener
{

    public SpineSkeleton skeleton;

    @Override
    public void onEnter()
    {

    }

    public void onStart()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch ls, float delta)
    {
        SpineSkeleton.render(ls, skeleton.skeleton);
    }

    @Override
    public void paint3D(ModelBatch batch)
    {

    }

    @Override
    public void paintGui(PolygonSpriteBatch ls)
    {

    }

    /**
     * The pointer index is ignored, so every touch feeds trail 0. The point must be added before
     * the bones are updated, because updateTrailBones reads slot 1 as the previous point.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y)
    {
        addTrailPoint(0, x, y);
        updateTrailBones(0, x, y);

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y)
    {
        addTrailPoint(0, x, y);
        updateTrailBones(0, x, y);

    }

    @Override
    public void onPointerReleased(int pointer, int x, int y)
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void handleKeyPressed(int keyCode, int repeatCount)
    {

    }

    @Override
    public void handleKeyReleased(int keyCode, int repeatCount)
    {

    }

    @Override
    public void handleKeyHeld(int keyCode, int repeatCount)
    {

    }


    public int updateCount;

    @Override
    public void onFrameStart()
    {
        skeleton.updateFrame();
        updateCount++;
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void onMessage(int eventFrame, String eventName)
    {

    }

    @Override
    public void onUserSelection(int eventFrame, int arraySize, String[] eventNames)
    {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackEntry, int trackIndex)
    {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex)
    {

    }



    /**
     * Number of trail points per bone. It must be non-zero because it is used with % and /.
     */
    public int boneSpacing;

    /**
     * Indexed by trail, then by age: slot 0 is the newest point.
     */
    public Point[][] trailPoints;
    public Bone[][] trailBones;


    public final Bone getBone(int trailNo, int boneIndex){
        return trailBones[trailNo][boneIndex];

    }

    /**
     * On the first call every slot gets the same point, so later reads never see null. Each call
     * then shifts the points one slot older, dropping the oldest, and stores the new point in slot
     * 0. Example with length 3: after a and then b, the trail is b, a, a.
     */
    public final void addTrailPoint(int trailNo, float x, float y)
    {
        if (trailPoints[trailNo][0] == null)
        {
            //allocating array
            for (int i = 0; i < trailPoints[trailNo].length; i++)
            {
                trailPoints[trailNo][i] = new Point(x, y);
            }
        }
        System.arraycopy(trailPoints[trailNo], 0, trailPoints[trailNo], 1, trailPoints[trailNo].length - 1);

        trailPoints[trailNo][0] = new Point(x, y);
    }

    public final void updateTrailBones(int trailNo, float x, float y)
    {
        //For Rotation
        {
            // Bone 1 points from the new point towards the previous one. 57.295776 converts
            // radians to degrees, and the sign is flipped.
            Point currentPoint = trailPoints[trailNo][1];
            float localX = currentPoint.x - x;
            float localY = currentPoint.y - y;
            float angle = -MathUtils.atan2(localY, localX) * 57.295776f;

            getBone(trailNo, 1).setRotation(angle);


            // i runs up to the array length because the body reads point i-1, so every point is
            // covered. Bone k takes point k*boneSpacing-1: with spacing 3 and 9 points, bones 1, 2
            // and 3 use points 2, 5 and 8. trailBones therefore needs length/boneSpacing+1
            // entries.
            for (int i = 1; i <= trailPoints[trailNo].length ; i++)
            {


                //Set the position of bone, relative to the first bone
                {

                    // Positions are relative to bone 0's world position, with Y negated.
                    float x2 = trailPoints[trailNo][i - 1].x - getBone(trailNo, 0).getWorldX();
                    float y2 = -(trailPoints[trailNo][i - 1].y - getBone(trailNo, 0).getWorldY());

                    if (i % boneSpacing == 0)
                    {
                        getBone(trailNo, i / boneSpacing).setPosition(x2, y2);
                    }

                }

                //Set the rotation of bone
                if (i - 2 >= 0)
                {
                    {
                        // Angle of the segment from point i-2 to point i-1. When boneSpacing is 2
                        // or more, this replaces the rotation set on bone 1 above.
                        angle = (MathUtils.atan2(trailPoints[trailNo][i - 1].y - trailPoints[trailNo][i - 2].y, trailPoints[trailNo][i - 1].x - trailPoints[trailNo][i - 2].x) * 57.295776f);

                        if (i % boneSpacing == 0)
                        {
                            getBone(trailNo, i / boneSpacing).setRotation(-1 * angle);


                        }

                    }
                }
            }
        }
    }
}

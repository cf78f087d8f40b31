/*
 * Keeps an array of character slots, each wrapping a Spine skeleton, and each frame steps every
 * slot in update and renders it in paint, in array order. It also listens for game controllers:
 * connected wraps the controller in an InputDevice, stores it in the controller-to-device
 * dictionary and appends it to the device list. disconnected looks up that same device to remove
 * it from both. The other input and lifecycle callbacks are empty.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCharSelect extends Screen implements ControllerListener {
    /**
     * Hash of the animation name "run", computed once through the platform's string hashing when
     * the class is loaded.
     */
    public static final int runAnimationId = PlatformService.hashString("run");
    protected ScreenCharSelect() {
        super(0, null);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    /**
     * Inner, non-static class, so each slot belongs to an enclosing screen instance; draw and
     * update both go straight to its skeleton field, which must be set before either is called.
     */
    public class CharacterSlot{
        public SpineSkeleton skeleton;

        public void draw(PolygonSpriteBatch batch) {
            SpineSkeleton.render(batch, skeleton.skeleton);
        }

        public void update() {
            skeleton.updateFrame();
        }
    }

    public CharacterSlot[] slots;
    public ArrayList devices;
    public DictionaryKeyValue controllerDevices;

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void init() {

    }

    @Override
    public void update() {

        // Both slots and each of its entries must be non-null by the first update, since the loop
        // reads slots.length and calls into every element.
        for(int i=0; i<slots.length; i++){
            slots[i].update();
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {

    }

    @Override
    public void paint(PolygonSpriteBatch batch) {

        for(int i=0; i<slots.length; i++){
            slots[i].draw(batch);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerPressed(int x, int y, int id) {

    }

    @Override
    public void pointerDragged(int x, int y, int id) {

    }

    @Override
    public void pointerReleased(int x, int y, int id) {

    }

    public void onTextInput(String s) {

    }

    public void onSwipe(int deltaX, int deltaY) {

    }

    @Override
    public void onUserSelection(int requestCode, int responseType, String[] inputText) {

    }

    @Override
    public void connected(Controller controller) {
        InputDevice device = new InputDevice(controller);
        controllerDevices.put(controller, device);
        devices.add(device);
    }

    @Override
    public void disconnected(Controller controller) {
        // The dictionary is read before its entry is removed, so the device taken out of the list
        // is the same instance that connected created for this controller.
        InputDevice device = (InputDevice) controllerDevices.get(controller);
        devices.remove(device);
        controllerDevices.remove(controller);
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }
}

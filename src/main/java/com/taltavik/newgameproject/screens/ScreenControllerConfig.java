/*
 * Lets up to four players claim seats with an input device before play. init builds the keyboard
 * device plus one InputDevice per controller present and makes this screen the only controller
 * listener. Controller A, or the key handled in keyPressed, toggles that device's seat; Y pushes
 * the seat array to the input mapper and sets ready; X while ready restores the global listener
 * and opens another view. connectedDevices holds every known device and players the seated ones,
 * and each update rebuilds deviceList as the difference, which paint lists beside the seats. Any
 * seat change clears ready, so Y must be pressed again after edits.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

import java.util.Iterator;

public class ScreenControllerConfig extends Screen implements ControllerListener {
    /**
     * Seat array whose index i is shown as "Player i+1"; a null entry is an empty seat, and init
     * fixes the size at 4.
     */
    public InputDevice[] players;
    public ArrayList deviceList;
    /**
     * Every known device, starting with the keyboard device; connected and disconnected add and
     * remove controllers here.
     */
    public ArrayList connectedDevices;
    public InputDevice keyboardDevice;
    /**
     * Maps each libGDX Controller to the InputDevice made for it, so button events can find the
     * device that owns a seat.
     */
    public DictionaryKeyValue controllerDevices;
    /**
     * Set only by Y and cleared by any seat change; X starts play only while it is true.
     */
    public boolean ready;

    protected ScreenControllerConfig() {
        super(0, null);
    }

    @Override
    public void onEnter() {


    }

    @Override
    public void onExit() {
        // Hands controller events back to the global game listener, so they stop reaching the seat
        // logic after leaving.
        Controllers.clearListeners();
        Controllers.addListener(GameGDX.instance);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void init() {


        players = new InputDevice[4];
        deviceList = new ArrayList();
        controllerDevices = new DictionaryKeyValue();
        connectedDevices = new ArrayList();
        keyboardDevice = new InputDevice(true);
        connectedDevices.add(keyboardDevice);
        scanControllers();

        // Clearing first leaves this screen as the only controller listener while it is active;
        // onExit undoes this.
        Controllers.clearListeners();
        Controllers.addListener(this);
        Array<Controller> controlArray = Controllers.getControllers();
        for(int i=0; i<controlArray.size; i++){
            InputDevice device = new InputDevice(controlArray.get(i));
            controllerDevices.put(controlArray.get(i), device);
            connectedDevices.add(device);
        }

    }

    /**
     * Fills the lowest-index empty seat, e.g. seats [k, null, c, null] put d at index 1; with all
     * four taken the device stays unseated and nothing is reported.
     */
    public final void assignToFreeSlot(InputDevice[] players, InputDevice d){
        for(int i=0; i< players.length; i++){
            if(players[i] == null){
                players[i] = d;
                return;
            }
        }
    }

    /**
     * Compares by identity and returns -1 when the device holds no seat; a null d matches the
     * first empty seat.
     */
    public final int findSlot(InputDevice[] players, InputDevice d){
        for (int i=0; i<players.length; i++){
            if(players[i] == d){
                return i;
            }
        }
        return -1;
    }



    /**
     * Rebuilt from scratch on each call: copy all connected devices, then drop every seated one,
     * leaving only unassigned devices.
     */
    public final void refreshDeviceList(){
        deviceList.clear();
        deviceList.addAll(connectedDevices);
        for(int i=0; i<players.length; i++){
            if(players[i] != null){
                deviceList.remove(players[i]);
            }
        }
    }

    public final void scanControllers(){
        Array<ControllerListener> controlArray = Controllers.getListeners();
        Iterator<ControllerListener> iterator = controlArray.iterator();

        while(iterator.hasNext()){
            ControllerListener controller = iterator.next();
        }
    }

    @Override
    public void update() {
        refreshDeviceList();

    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {

    }

    public void applyPlayerConfig() {
        GameGDX.inputMapper.setDevices(players);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {

        for(int i=0; i<deviceList.size(); i++){
            // Rows are 50 units apart from y=100, so the third entry (i=2) is drawn at y=200; the
            // text comes from the device's toString.
            Bitmap.drawString(batch, "" +deviceList.get(i), 100, i*50+100);
        }
        for(int i=0; i<players.length; i++){
            InputDevice d = players[i];
            if(d == null){
                Bitmap.drawString(batch, "Player "+(i+1)+": Empty", 700, i*50+100);
            }else{
                Bitmap.drawString(batch, "Player "+(i+1)+": "+d.toString(), 700, i*50+100);
            }
        }
        Bitmap.drawString(batch, "Press A or Enter to activate", GameManager.worldWidth*0.2f, GameManager.worldHeight*0.4f);
        Bitmap.drawString(batch, ready ? "Ready!" : "Not Ready:: Press Y to confirm players", GameManager.worldWidth*0.2f, GameManager.worldHeight*0.7f);
        if(ready){
            Bitmap.drawString(batch, "Press X To Start", GameManager.worldWidth*0.2f, GameManager.worldHeight*0.8f);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void keyPressed(int keyCode) {
        // Keyboard counterpart of a controller's A button. It toggles the keyboard's seat and
        // clears ready.
        if(keyCode == 118){
            int slot = findSlot(players, keyboardDevice);
            if(slot != -1){
                players[slot] = null;
            }else {
                assignToFreeSlot(players, keyboardDevice);
            }
            ready = false;
        }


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
        connectedDevices.add(device);
    }

    @Override
    public void disconnected(Controller controller) {
        // The removed controller is also unseated so no seat keeps a device that is gone; ready is
        // left unchanged.
        InputDevice device = (InputDevice) controllerDevices.get(controller);
        connectedDevices.remove(device);
        controllerDevices.remove(controller);
        int slot = findSlot(players, device);
        if(slot != -1){
            players[slot] = null;
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        // Same toggle as keyPressed: A on a seated controller frees its seat, otherwise it takes
        // the first free seat.
        if (buttonCode == XboxConstants.BUTTON_A) {
            InputDevice device = (InputDevice) controllerDevices.get(controller);
            int slot = findSlot(players, device);
            if (slot != -1) {
                players[slot] = null;
            } else {
                assignToFreeSlot(players, device);
            }
            ready = false;
        }else if (buttonCode == XboxConstants.BUTTON_X && ready) {
            // onExit is called directly to restore the global listener before the next view is
            // pushed.
            onExit();
            Game.isDebugLevelSelect = true;
            Game.pushView(505);
        } else if (buttonCode == XboxConstants.BUTTON_Y) {
                applyPlayerConfig();
                Debug.print("submitted");
                ready = true;
        }
        // Returns false on every path, so the event is never reported as handled.
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }
}

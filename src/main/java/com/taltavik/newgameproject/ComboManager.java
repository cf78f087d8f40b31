/*
 * Keeps combo state in static fields that every caller shares. registerHit raises the count, but
 * only while the view with id 500 is current. updateCombo clears the count when the three-second
 * comboTimer runs out, and paintCombo draws the count with the share of time left. initTimers or
 * resetCombo must run first, since they create comboTimer; resetCombo also sets extraTimer to
 * null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.platform.Bitmap;

public class ComboManager {// Tracks the hit combo count and the timer that resets it
	public static Timer comboTimer;// one global timer
	public static Timer extraTimer;
    public static int maxCombo;
    static {
        // Upper bound that registerHit clamps comboCount to.
        maxCombo = 9;
    }
	public static float bonusRate;
	public static float bonusTotal;
	public static int comboCount;
	public static float comboValue;
	public static int bonusCount;
	public static int streakCount;
	public static float cashMultiplier;
	public static float xpMultiplier;
	
	public static void clearState() {
	}

	public static void resetCombo() {
		comboTimer = new Timer(3.0f);
		extraTimer = null;
		bonusRate = 0f;
		bonusTotal = 0f;
		comboCount = 0;
		comboValue = 0f;
		bonusCount = 0;
		streakCount = 0;
	}

	public static float getComboTimerRatio() {
		return comboTimer.getElapsedFrames() / comboTimer.getDuration();
	}

	/**
	 * The combo bonus, in whole coins.
	 */
	public static int getRewardAmount() {
		// The cast truncates, so a bonus total of 2.9 gives 2.
		return (int) bonusTotal;
	}

	public static int getComboCount() {
		return comboCount;
	}

	public static float getComboValue() {
		return comboValue;
	}

	public static void initTimers() {
		comboTimer = new Timer(3.0f);
		extraTimer = new Timer(3.0f);
		bonusRate = 0f;
		bonusTotal = 0f;
		comboCount = 0;
		comboValue = 0f;
		bonusCount = 0;
		streakCount = 0;

	}

	public static boolean isComboRunning() {
		return comboTimer.isRunning();
	}

	public static void registerHit(GameObject me) {
		// Hits while any other view is current are ignored and leave the combo untouched.
		if (GameManager.currentView.viewId != 500) {
			return;
		}
		// Once started, the combo can only lapse through updateCombo, when this timer ticks out.
		comboTimer.start();
		//--------------------------- Combo ---------------------
		comboCount++;
		// Clamp: a tenth hit in a row still leaves comboCount at 9.
		if (comboCount > maxCombo){
			comboCount = maxCombo;
		}
		HUDPlayerInfo.playComboVFX(comboCount);
	}

	public static void paintCombo(PolygonSpriteBatch glSpriteBatch){
		if (comboCount >0){
			float duration = comboTimer.getDurationSeconds();
			// Share of time left: with a 3-second duration and 0.75 seconds elapsed, 100 - 25
			// gives 75.
			int percentage = 100-(int)((comboTimer.getSeconds()*100.0f)/duration);

			String comboText = comboCount + " combo: " + percentage + "%";
			Bitmap.drawString(glSpriteBatch, comboText, GameManager.worldWidth *0.5f, GameManager.worldHeight *0.02f,1.0f);
		}

	}

	public static void setCashMultiplier(float multiplier){
		cashMultiplier = multiplier;
	}
	public static void setXpMultiplier(float multiplier){
		xpMultiplier = multiplier;
	}


	public static void updateCombo() {// resets the combo once its timer runs out
		try {

			if (comboTimer.tick()) {
				comboTimer.stop();
				comboCount = 0;
			}
		} catch (Exception e) {
			Debug.v("Extra update after deallocation...");
		}
	}

}

/*
 * Runs a lucky-wheel popup driven by a Spine skeleton, whose animation completions act as a state
 * machine. On entry it loads ten reward amounts and plays the show animation, then loops idle. A
 * claim tap plays the claim animation and requests a rewarded ad with this screen as listener.
 * Once the ad is shown a slot is picked and its spin animation plays; the spin's completion marks
 * the reward pending and hides the wheel, and the hide's completion closes the screen and pays
 * out. A close tap instead zeroes the slot and hides without paying.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONException;

public class ScreenLuckyWheel extends Screen implements AdEventListener
{
	/**
	 * Animation ids are hashes of skeleton animation names, compared with
	 * skeleton.currentAnimation and with the ids passed to animationStateCompleteOfSkeleton.
	 */
	public static final int SHOW_ANIM = PlatformService.hashString("out");
	public static final int HIDE_ANIM = PlatformService.hashString("in");
	public static final int IDLE_ANIM = PlatformService.hashString("idle");
	public static final int CLAIM_ANIM = PlatformService.hashString("claimPressed");
	public static final int CLOSE_ANIM = PlatformService.hashString("closePressed");

	public SpineSkeleton skeleton;
	public CollisionSpine collision;

	/**
	 * Bone "coinN" sits at index N-1, the same index as its reward in rewardValues, so paint
	 * labels each wedge with its own amount.
	 */
	public Bone[] coinBones;
	public float[] rewardValues;
	/**
	 * Hash of the "spinN" animation for the current slot, kept so the completion callback can
	 * recognise the end of the spin.
	 */
	public int spinAnimId;

	/**
	 * One-based slot, so giveReward reads rewardValues[selectedSlot - 1]; slot 4 pays
	 * rewardValues[3].
	 */
	public int selectedSlot;
	public boolean wheelSpinning;
	/**
	 * Set when a spin finishes and cleared when the hide animation finishes, so only a hide that
	 * follows a spin pays out.
	 */
	public boolean rewardPending;

	public ScreenLuckyWheel(int id, GameView gv)
	{
		super(id, gv);
		SkeletonResources avatarSr = new SkeletonResources("Images/GUI/luckyWheel", 1.0f);
		skeleton = new SpineSkeleton(this, avatarSr);
		collision = new CollisionSpine(skeleton.skeleton);

		coinBones = new Bone[10];
		rewardValues = new float[10];

		for (int i = 0; i < coinBones.length; i++)
		{
			int index = i + 1;
			coinBones[i] = skeleton.skeleton.findBone("coin" + index);
		}

		skeleton.setAnimation(SHOW_ANIM, false);
		skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
		skeleton.updateFrame();
		skeleton.updateFrame();
	}

	@Override
	public void onExit()
	{
	}

	@Override
	public void pointerPressed(int button, int x, int y)
	{
	}

	@Override
	public void pointerReleased(int button, int x, int y)
	{
		String clickedButton = collision.getCollidedBoxName(x, y);

		// Taps are handled only while idle, so presses during the show, spin or hide animations
		// are ignored.
		if (skeleton.currentAnimation == IDLE_ANIM && clickedButton.equals("claimBox"))
		{
			Game.playClickSound();
			skeleton.setAnimation(CLAIM_ANIM, false);
		}

		else if (skeleton.currentAnimation == IDLE_ANIM && clickedButton.equals("closeBox"))
		{
			Game.playClickSound();
			// Clearing the slot marks the close path; rewardPending stays false, so the hide that
			// follows pays nothing.
			selectedSlot = 0;
			skeleton.setAnimation(CLOSE_ANIM, false);
		}
	}

	@Override
	public void pointerDragged(int button, int x, int y)
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void update()
	{
		skeleton.updateFrame();
		collision.update();
	}

	public void onEvent(String Extra_Data)
	{
	}

	@Override
	public void onUserSelection(int index, int questionID, String[] UserSelection)
	{
	}

	public final void giveReward()
	{
		// Relies on onAdShown having set selectedSlot to a slot numbered from 1.
		float rewardAmt = rewardValues[selectedSlot - 1];

		SoundManager.playSoundSimple(153, false);
		// The amount is truncated to int for the dialog and the analytics log, while the wallet
		// receives the float.
		PlatformService.showOkDialogChecked("You won!", "Congratulations You won ~" + (int) rewardAmt + " Coins");
		PlayerWallet.add(rewardAmt, 1);
		ScoreManager.logCurrencySource("LuckyWheelReward", (int) rewardAmt, "NA", "NA");

		// Ten coin effects burst around the screen centre, within 70 units horizontally and 50
		// vertically.
		for (int i = 0; i < 10; i++)
			LudoMenuView.instance.spawnCoin(GameManager.worldWidth / 2f + PlatformService.randomIntInRange(-70, 70), GameManager.worldHeight / 2f + PlatformService.randomIntInRange(-50, 50));
	}

	@Override
	public void onAdLoaded()
	{
	}

	@Override
	public void onAdFailed()
	{
	}

	@Override
	public void onAdShown()
	{
		// The picked slot chooses which "spinN" animation plays, so the wedge the wheel lands on
		// is set by that skeleton animation, not by code.
		selectedSlot = PlatformService.randomIntInRange(1, 11);
		spinAnimId = PlatformService.hashString("spin" + selectedSlot);
		skeleton.setAnimation(spinAnimId, false);
	}

	@Override
	public void onAdClosed()
	{
	}

	@Override
	public void animationStateCompleteOfSkeleton(int id)
	{
		if (id == SHOW_ANIM)
		{
			skeleton.setAnimation((IDLE_ANIM), true);
		}

		else if (id == CLOSE_ANIM)
		{
			skeleton.setAnimation(HIDE_ANIM, false);
		}

		else if (id == HIDE_ANIM)
		{
			// The screen is dismissed first; the payout then runs once and clears its flag, so a
			// later hide cannot repeat it.
			gameView.showScreen(null, false);
			
			if(rewardPending)
			{
				rewardPending = false;
				giveReward();
			}
		}

		else if (id == CLAIM_ANIM)
		{
			skeleton.setAnimation(IDLE_ANIM, true);
			// Claim returns the wheel to idle while the ad is requested; the spin starts only from
			// onAdShown.
			Game.showRewardedAd("LuckyWheelRewardAd", this, "LuckyWheelRewardAd");
		}

		else if (id == spinAnimId)
		{
			rewardPending = true;
			wheelSpinning = true;
			skeleton.setAnimation(HIDE_ANIM, false);
		}
	}

	@Override
	public void onEnter()
	{
		// Flags are reset on every entry, so a pending reward from an earlier visit cannot carry
		// over.
		skeleton.setAnimation(SHOW_ANIM, false);
		wheelSpinning = false;
		rewardPending = false;

		for (int i = 0; i < rewardValues.length; i++)
		{
			try
			{
				// Config keys are "1" to "10", one per wedge; key "3" fills rewardValues[2].
				rewardValues[i] = (int) RemoteConfigReader.luckyWheelRewardsConfig.json.get("" + (i + 1));
			}

			catch (JSONException e)
			{
				// The fallback rises by 200 per wedge: index 0 gives 1000 and index 9 gives 2800.
				rewardValues[i] = 1000 + 200 * i;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
	}

	public void onSwipe(int direction, int pointer)
	{
	}

	public void onDestroy()
	{
	}

	@Override
	public void keyPressed(int keycode)
	{
	}

	@Override
	public void keyReleased(int keycode)
	{
	}

	public void onShow()
	{
	}

	@Override
	public void paintOverlay(PolygonSpriteBatch ex)
	{
	}

	@Override
	public void paint(PolygonSpriteBatch ex)
	{
		// The dimming rectangle starts 20% outside each edge and spans 140% of the world, covering
		// the whole view at alpha 200 behind the wheel.
		Bitmap.fillRect(ex, -GameManager.worldWidth * 0.2f, -GameManager.worldHeight * 0.2f, GameManager.worldWidth * 1.4f, GameManager.worldHeight * 1.4f, 0, 0, 0, 200);
		SpineSkeleton.render(ex, skeleton.skeleton);
		collision.paint(ex, Point.ZERO);

		for (int i = 0; i < coinBones.length; i++)
		{
			Bone b = coinBones[i];
			// Each label follows its bone's world position and scale and is rotated by the negated
			// bone rotation.
			Game.gameFont.drawCentered(ex, (int) rewardValues[i] + "", b.getWorldX(), b.getWorldY(), b.getWorldScaleX() * 0.75f, -b.getRotation());
		}
	}

	@Override
	public void deallocate()
	{
	}
}

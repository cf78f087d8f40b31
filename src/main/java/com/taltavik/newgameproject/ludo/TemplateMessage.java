/*
 * Shows a chat-style reply panel driven by one Spine skeleton, where each reply is an animation
 * played by name. Messages and template keys are queued behind a delay drawn from a shared pool;
 * update ticks the timer, then plays the queued message or a random reply for the template.
 * Players can also tap reply boxes, which play at once. The reply lists, delay pool, fallback list
 * and pendingCount are static and shared by all instances, and the lists are built only by the
 * first constructor after a reset.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMessage implements AnimationEventListener
{
	//Name constants
	public static final int enterAnim = PlatformService.hashString("panel_enter");
	public static final int idleAnim = PlatformService.hashString("panel_idle");
	public static final int backPressAnim = PlatformService.hashString("panel_backPress");
	public static final int blankAnim = PlatformService.hashString("blank");

	//Properties
	public String queuedMessage = null;
	public String queuedTemplateKey = null;
	public boolean answerSelected;
	/**
	 * Counts queued replies not yet played out: raised by each accepted queue call, lowered when a
	 * reply the user did not pick finishes, and never below zero.
	 */
	public static int pendingCount = 0;

	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	/**
	 * Carries the delay between queueing and showing; while it runs, further queue calls are
	 * refused.
	 */
	public final Timer timer;

	//Statics
	public static DictionaryKeyValue replies;
	/**
	 * Delays are drawn from the values 5, 6 and 7.
	 */
	public static NumberPool delayPool;
	public static ArrayList fallbackReplies;

	public TemplateMessage()
	{
		BitmapCacher.loadTemplateMessage();
		skeleton = new SpineSkeleton(this, BitmapCacher.templateMessageSkeleton);
		collision = new CollisionSpine(skeleton.skeleton);

		skeleton.setAnimation(blankAnim, true);
		this.timer = new Timer(0);

		skeleton.updateFrame();
		skeleton.updateFrame();

		// Every new instance zeroes the shared counter, even when the statics are already loaded.
		pendingCount = 0;

		if (replies == null)
		{
			// Statics are built only when replies is null, so after resetStatics the next instance
			// reloads them.
			delayPool = new NumberPool<>(new Integer[]{Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7)});
			replies = new DictionaryKeyValue();
			fallbackReplies = new ArrayList();

			try
			{
				JSONObject json = new JSONObject(LoadResources.readText("jsonFiles/templateMessageReply.json"));
				Iterator<String> it = json.keys();

				while (it.hasNext())
				{
					String keyName = it.next();

					try
					{
						// Each JSON key maps to an array of reply animation names; a key whose
						// value is not an array is logged and skipped, and the remaining keys
						// still load.
						JSONArray arr = json.getJSONArray(keyName);
						ArrayList list = new ArrayList();

						for (int i = 0; i < arr.length(); ++i)
						{
							list.add( (String) arr.get(i));
						}

						replies.put(keyName, list);
					}

					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			// every animation except the panel ones can serve as a reply
			Array<Animation> animations = skeleton.skeleton.getData().getAnimations();

			for (int i = 0; i < animations.size; ++i)
			{
				String animName = animations.get(i).getName();
				fallbackReplies.add(animName);
			}

			// Removing the four panel animations leaves only reply animations, which serve
			// templates that have no list in the JSON.
			fallbackReplies.remove(PlatformService.getStringByHash(blankAnim));
			fallbackReplies.remove(PlatformService.getStringByHash(enterAnim));
			fallbackReplies.remove(PlatformService.getStringByHash(idleAnim));
			fallbackReplies.remove(PlatformService.getStringByHash(backPressAnim));
		}
	}

	public static void resetStatics()
	{
		pendingCount = 0;
		fallbackReplies = null;
		replies = null;
		delayPool = null;
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationID)
	{
		if (animationID == enterAnim)
		{
			skeleton.setAnimation(idleAnim, true);
		}

		else
		{
			// User-picked replies and the back press were never queued, so their completion leaves
			// the counter alone.
			if (animationID != backPressAnim && !answerSelected)
			{
				if (--pendingCount <= 0)
					pendingCount = 0;
			}

			// Any completion other than enter returns the panel to blank, ending a reply or the
			// back press.
			skeleton.setAnimation(blankAnim, true);
			answerSelected = false;
		}
	}

	@Override
	public void animationEventOfSkeleton(int a, float b, String c)
	{
	}

	public void playEnter()
	{
		if (skeleton.currentAnimation != enterAnim)
		{
			skeleton.setAnimation(enterAnim, false);
		}
	}

	public void playBackPress()
	{
		if (skeleton.currentAnimation != backPressAnim)
		{
			skeleton.setAnimation(backPressAnim, false);
		}
	}

	public String getCurrentMessage()
	{
		if (isShowing())
		{
			return PlatformService.getStringByHash(skeleton.currentAnimation);
		}

		return null;
	}

	public boolean isShowing()
	{
		// A reply is any animation other than the four panel ones, so a new reply name needs no
		// change here.
		return skeleton.currentAnimation != blankAnim && skeleton.currentAnimation != idleAnim && skeleton.currentAnimation != enterAnim && skeleton.currentAnimation != backPressAnim;
	}

	public boolean isDelayElapsed()
	{
		// True while a queued reply is still waiting, which makes both queue methods ignore new
		// requests.
		return timer.isRunning();
	}

	public void drawPanel(PolygonSpriteBatch ex)
	{
		// The background is dimmed only while enter, idle or back press plays, that is, while the
		// reply panel itself is open.
		if (!isShowing() && skeleton.currentAnimation != blankAnim)
		{
			Bitmap.fillRect(ex, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
		}

		SpineSkeleton.render(ex, skeleton.skeleton);
	}

	private void showRandomReply(String templateKey)
	{
		try
		{
			if (templateKey == null)
				return;

			ArrayList replyList = (ArrayList) replies.get(templateKey);

			if (replyList != null)
			{
				// A template with a list picks one of its replies; any other template picks from
				// the fallback animations.
				String selectedReply = (String) replyList.get(PlatformService.randomIntInRange(0, replyList.size()));
				showReply(selectedReply);
			}

			else
			{
				String selectedReply = (String) fallbackReplies.get(PlatformService.randomIntInRange(0, fallbackReplies.size()));
				showReply(selectedReply);
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showReply(String replyKey)
	{
		try
		{
			// A reply never interrupts one already playing; the request is dropped.
			if (replyKey == null || isShowing())
				return;

			LudoGamePlayView view = LudoGamePlayView.instance;

			// Showing a reply resets the gameplay turn timer when a gameplay view exists.
			if (view != null)
				view.resetTurnTimer();

			skeleton.playAnimation(replyKey, false);
			skeleton.updateFrame();
			skeleton.updateFrame();
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean handleTouch(float originX, float originY)
	{
		String boxName = collision.getCollidedBoxName(originX, originY);

		if (boxName.equals("back_box"))
		{
			playBackPress();
		}

		else if (!isShowing() && !boxName.equals(""))
		{
			// Box names map to animations by dropping "_box", so a hit on "hello_box" plays
			// "hello".
			showReply(boxName.replace("_box", ""));
			answerSelected = true;

			// Only a reply selection reports the touch as consumed; the back press and misses
			// return false.
			return true;
		}

		return false;
	}

	public void queueTemplate(String msgKey)
	{
		if (isShowing() || isDelayElapsed())
			return;

		pendingCount++;
		timer.setDuration( (Integer) delayPool.getNext());
		timer.start();

		queuedTemplateKey = msgKey;
		// The two queued fields exclude each other, so queueing one clears the other.
		queuedMessage = null;
	}

	public void reset()
	{
		skeleton.setAnimation(blankAnim, true);
		timer.stop();
		skeleton.updateFrame();
		skeleton.updateFrame();
		queuedTemplateKey = null;
		queuedMessage = null;
		pendingCount = 0;
	}

	public void queueMessage(String msg)
	{
		if (msg == null || isShowing() || isDelayElapsed())
			return;

		pendingCount++;
		timer.setDuration( (Integer) delayPool.getNext());
		timer.start();

		queuedMessage = msg;
		queuedTemplateKey = null;
	}

	public void update(Bone tokenPosition)
	{
		// The panel follows the given token bone, or sits at the screen centre when none is given.
		if (tokenPosition != null)
			skeleton.skeleton.setPosition(tokenPosition.getWorldX(), tokenPosition.getWorldY());
		else 
			skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);

		skeleton.updateFrame();
		collision.update();

		// When the delay ends a queued message takes precedence over a template key, and both are
		// cleared whether or not anything played.
		if (timer.tick())
		{
			timer.stop();

			if (queuedMessage != null)
				showReply(queuedMessage);

			else if (queuedTemplateKey != null)
				showRandomReply(queuedTemplateKey);

			queuedMessage = null;
			queuedTemplateKey = null;
		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int a, int b)
	{

	}

}

/*
 * Delivers rewards from a list of "key|value" pairs. run waits until InformationCenter.instance
 * exists, then posts work to the libGDX render thread. That work builds a reward dictionary, hands
 * it to DynamicConfigClient.fulfillPurchase and, if notify is set, shows a congratulation dialog.
 * The three fields must be filled before run.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

class DynamicConfigClient$1 implements Runnable {

	public String[] rewardPairs;
	public boolean notify;
	public boolean fromStore;

	@Override
	public void run() {
		try {
			while (InformationCenter.instance == null);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (rewardPairs == null || rewardPairs.length == 0) {
						return;
					}
					DictionaryKeyValue rewardList = new DictionaryKeyValue();

					for (String rewardPair : rewardPairs) {
						String[] parts = rewardPair.split("\\|");
						rewardList.put(parts[0], parts[1]);
					}
					// fromStore with notify gives 2, fromStore without notify gives 1, and
					// anything not from the store gives 0.
					int source = 1;
					if (notify && fromStore) {
						source = 2;
					} else if (!fromStore) {
						source = 0;
					}
					System.out.println("Dynamic Purchase Started " + source);

					try {
						DynamicConfigClient.fulfillPurchase(null, rewardList, false, source);
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println("Dynamic Purchase Complete");

					if (notify) {
						DynamicConfigClient.showMessage("Congratulations !", " You have received your rewards.    Play Now!! ", 2);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

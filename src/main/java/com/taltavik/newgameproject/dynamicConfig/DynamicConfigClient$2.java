/*
 * Same reward-delivery task as the sibling runnable. Once InformationCenter.instance is set, a
 * task posted to the render thread parses rewardPairs into a dictionary, credits it through
 * DynamicConfigClient.fulfillPurchase and optionally shows a dialog. Callers set rewardPairs,
 * notify and fromStore before starting it.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

class DynamicConfigClient$2 implements Runnable {
    public String[] rewardPairs;
    public boolean notify;
    public boolean fromStore;

    @Override
    public void run() {
        try {
            // Checks continuously, without sleeping, until the instance exists; nothing is posted
            // before then.
            while (InformationCenter.instance == null) { }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (rewardPairs == null || rewardPairs.length == 0) { return; }

                    DictionaryKeyValue rewardList = new DictionaryKeyValue();
                    for (String rewardPair : rewardPairs) {
                        // Example: "coins|500" becomes key coins with value 500. An entry without
                        // '|' leaves parts with one element, so parts[1] throws.
                        String[] parts = rewardPair.split("\\|");
                        rewardList.put(parts[0], parts[1]);
                    }

                    int source = 1;
                    if (notify && fromStore) {
                        source = 2;
                    } else if (!fromStore) {
                        source = 0;
                    }
                    System.out.println("Dynamic Purchase Started " + source);

                    // A failure while crediting is printed, and the completion log and dialog
                    // still follow.
                    try {
                        DynamicConfigClient.fulfillPurchase(null, rewardList, false, source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("Dynamic Purchase Complete");

                    if (notify) {
                        DynamicConfigClient.showMessage("Congratulations !", " You have received your rewards."+
                                "    Play Now!! ", 2);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Carries the cafe orders the player holds and pins them to bones of the player's Spine skeleton:
 * a single order sits on one bone, a pair on two others. Capacity lives in a static maxCapacity
 * shared by every hand; each constructor sets it to 1, and updateOrderPositions raises it to 2
 * once the QuickShop item is bought. Orders are added and removed with their trays switched on and
 * off, and lookups match held orders against order panels by ingredients.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.platform.ArrayList;

public class PlayerHand {
	public Bone singleBone;

	public Bone firstBone;
	public Bone secondBone;

	public ArrayList orders;
	/**
	 * Static, so constructing any hand resets the limit for all hands.
	 */
	public static int maxCapacity = 2;

	public PlayerHand(Player player, String nameOfFirstBone, String nameOfSingleBone, String nameOfSecondBone){
		firstBone  = player.animation.spineSkeleton.skeleton.findBone(nameOfFirstBone);
		secondBone = player.animation.spineSkeleton.skeleton.findBone(nameOfSecondBone);
		singleBone = player.animation.spineSkeleton.skeleton.findBone(nameOfSingleBone);
		orders = new ArrayList();
		maxCapacity = 1;
	}

	/**
	 * Capacity is not checked here; hasCapacity is the separate test.
	 */
	public void addOrder(CafeFoodOrder order){
		orders.add(order);
		order.enableTray();
	}
	public int orderCount(){
		return orders.size();
	}

	public ArrayList getOrders(){
		return orders;
	}

	public boolean hasReadyOrder(){
		for(int i = 0; i < orders.size();i++){
			// Reports true as soon as any held order is burned; an empty hand gives false.
			if(((CafeFoodOrder)orders.get(i)).isBurned()){
				return true;
			}
		}
		return false;
	}

	public boolean containsOrder(CafeFoodOrder poOrder){
		for(int i=0;i< orders.size();i++){
			CafeFoodOrder lo = (CafeFoodOrder) orders.get(i);
			// Matches by ingredients, so a different order object with the same ingredients counts
			// as contained.
			if(lo.hasSameIngredients(poOrder)){
				return true;
			}
		}
		return false;
	}

	public boolean hasCapacity(){
		return orderCount() < maxCapacity;
	}

	/**
	 * Returns the first order in any panel that matches an order in hand.
	 **/
	public CafeFoodOrder findAnyOrder(){
		return findOrder(null);
	}
	/**
	 * Held orders are tried in list order and the first one that finds a match wins; the result is
	 * the panel's order, not the held one. A null panel searches all panels.
	 */
	public CafeFoodOrder findOrder(FoodOrderPanel poPane) {
		for (int i = 0; i < orders.size(); i++) {
			CafeFoodOrder poOrder = (CafeFoodOrder) orders.get(i);
			CafeFoodOrder l = (poPane == null) ? FoodOrderPanel.findOrderInAllPanels(poOrder) : poPane.findMatchingOrder(poOrder);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	public void renderOrders(PolygonSpriteBatch polygonSpriteBatch, Point poPoint){
		for(int i = 0; i < orders.size(); i++){
			((CafeFoodOrder)orders.get(i)).paintFloating(polygonSpriteBatch, poPoint);
		}
	}

	/**
	 * Undoes addOrder: the order leaves the list and its tray is disabled.
	 */
	public void removeOrder(CafeFoodOrder burnedOrder){
		orders.remove(burnedOrder);
		burnedOrder.disableTray();
	}

	/**
	 * Positions are refreshed only here, from the bones' current world coordinates; order counts
	 * other than one or two leave them unchanged.
	 */
	public void updateOrderPositions(){
		// the second slot opens once the QuickShop item is bought
		if(maxCapacity == 1 && QuickShop.isItemBought(QuickShop.player4Anim)){
			maxCapacity =  2;
		}

		if(orders.size() == 1){
			CafeFoodOrder firstOrder = ((CafeFoodOrder)orders.get(0));
			firstOrder.position.set(singleBone.getWorldX(), singleBone.getWorldY());
			firstOrder.applyOffset();
		}
		if(orders.size() == 2){
			CafeFoodOrder firstOrder = ((CafeFoodOrder)orders.get(0));
			CafeFoodOrder secondOrder = ((CafeFoodOrder)orders.get(1));

			// With two orders the first goes to firstBone and the second to secondBone; singleBone
			// is used only when one order is held.
			firstOrder.position.set(firstBone.getWorldX(), firstBone.getWorldY());
			firstOrder.applyOffset();

			secondOrder.position.set(secondBone.getWorldX(), secondBone.getWorldY() );
			secondOrder.applyOffset();

		}

	}
}

/*
 * Keeps each player's guns and gadget counts in Inventory objects looked up by controller id, with
 * a default inventory used for a null player and shared by the first player assigned. An Inventory
 * places guns in primary, secondary and one extra slot and tracks the equipped and previous gun.
 * Gadget counts are keyed by hashed gadget names, and every change is written to Storage through
 * saveGadgetCount. initialize has to run before any lookup or assignment, since both maps start
 * null. The class also holds a static bitmap cache that deallocate empties.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class PlayerInventory {

	/**
	 * One player's gun slots, equipped gun and gadget counts; the static methods below reach it
	 * through getInventory.
	 */
	public static class Inventory{


		/**
		 * Holds at most one gun, since both addGunToSlot and equipGun empty it before adding.
		 */
		public LinkedDictionaryKeyValue gunSlots;

		public LinkedDictionaryKeyValue primarySlots;
		public LinkedDictionaryKeyValue secondarySlots;

		public Gun equippedGun = null;
		public Gun previousGun = null;
		public String savedMeleeGunList;

		public ArrayList gunList;
		public ArrayList gunOrder;

		/**
		 * Maps a gadget's hashed name to its current count; a missing key reads as 0 everywhere
		 * below.
		 */
		public LinkedDictionaryKeyValue gadgetCounts;

		/**
		 * Milliseconds of the last airstrike attempt in purchaseGadget; 0 means none yet and lets
		 * the next attempt through.
		 */
		public long lastAirstrikeTime;

		public Inventory(){
			gunSlots = new LinkedDictionaryKeyValue();
			primarySlots 	= new LinkedDictionaryKeyValue();
			secondarySlots 	= new LinkedDictionaryKeyValue();
			gunList 		= new ArrayList();
			gunOrder 		= new ArrayList();

			gadgetCounts 	= new LinkedDictionaryKeyValue();
		}

		public void addGunToSlot(Gun gun){

			// only one gun is kept in this slot
			if(gunSlots.size() >= 1){
				Iterator lo = gunSlots.keyIterator();
				lo.hasNext();
				// Removes whichever key the iterator yields first, which is the only one held.
				gunSlots.remove(lo.next());


			}
			gunSlots.put(gun.id, gun);

		}

		public void clearSlots(){
			primarySlots.clear();
			gunSlots.clear();
			secondarySlots.clear();
		}

		public Gun getFirstGun(DictionaryKeyValue guns){
			Iterator lo = guns.keyIterator();
			lo.hasNext();
			return (Gun) guns.get(lo.next());
		}

		/**
		 * Unlike clearSlots, this swaps in new maps and also drops the gadget counts; the gun
		 * lists and the equipped and previous guns are kept.
		 */
		public void reset(){
			gunSlots = new LinkedDictionaryKeyValue();
			primarySlots 	= new LinkedDictionaryKeyValue();
			secondarySlots 	= new LinkedDictionaryKeyValue();
			gadgetCounts 	= new LinkedDictionaryKeyValue();
		}


		/**
		 * gun.prepare runs first. A gun not yet in any slot takes the primary slot if it is empty,
		 * else the secondary, else replaces the slot holding the equipped gun, checking gunSlots
		 * first. E.g. with A in primary and secondary empty, equipping B puts B in secondary. Only
		 * then is the old gun told of the switch and deactivated, and the new one has its own
		 * state reapplied.
		 */
		public void equipGun(Gun gun, Player player) {
			gun.prepare();


			// a new gun takes a free slot, or replaces the gun in the slot currently in use
			if(!gunSlots.containsKey(gun.id) && !primarySlots.containsKey(gun.id) && !secondarySlots.containsKey(gun.id)) {
				if (primarySlots.size() == 0) {

					primarySlots.put(gun.id, gun);

				} else if (secondarySlots.size() == 0) {

					secondarySlots.put(gun.id, gun);

				} else {
					if(gunSlots.containsKey(equippedGun.id) || gunSlots.containsKey(previousGun.id)) {
						gunSlots.clear();
						gunSlots.put(gun.id, gun);
					}
					else if(primarySlots.containsKey(equippedGun.id)) {
						primarySlots.clear();
						primarySlots.put(gun.id, gun);

					}
					else if(secondarySlots.containsKey(equippedGun.id)) {
						secondarySlots.clear();

						secondarySlots.put(gun.id, gun);

					}
				}
			}

			if (equippedGun != null){
				equippedGun.onSwitchTo(gun);
				equippedGun.deactivate();
				equippedGun.equipped = false;
				equippedGun = null;
			}
			equippedGun = gun;
			equippedGun.applyState(equippedGun.state);
			equippedGun.equipped = true;

		}

		/**
		 * Changes no slots and needs an equipped gun; unlike equipGun it calls onSwitchFrom on the
		 * new gun, skips prepare and applyState, and plays a sound unless the player is a GUI
		 * entity.
		 */
		public void switchToGun(Gun gun, Player player){
			equippedGun.deactivate();
			equippedGun.equipped = false;
			equippedGun.onSwitchTo(gun);
			gun.onSwitchFrom(equippedGun);
			equippedGun = gun;
			equippedGun.equipped = true;

			if(!player.isGUIEntity) SoundManager.playSoundSimple(155, false);
		}

	}


	/**
	 * Clears the counts, then reloads each gadget from its unsuffixed Storage key, defaulting to 1
	 * when unset. Each add also saves the count back through saveGadgetCount, which may add a mode
	 * suffix. A stored value that is not a number makes Integer.parseInt throw.
	 */
	public static void restoreGadgets(Player player){

		clearGadgets(player);

		int adrenalineCount = Integer.parseInt(Storage.getValue("current_adrenaline", "1"));
		PlayerInventory.addAdrenaline(adrenalineCount, true, player);

		int chaserDroneCount = Integer.parseInt(Storage.getValue("current_ChaserDrone", "1"));
		PlayerInventory.addChaserDrone(chaserDroneCount, true, player);

		int heavyDroneCount = Integer.parseInt(Storage.getValue("current_HeavyDrone", "1"));
		PlayerInventory.addHeavyDrone(heavyDroneCount, false, player);

		int machineGunDroneCount = Integer.parseInt(Storage.getValue("current_MachineGunDrone", "1"));
		PlayerInventory.addMachineGunDrone(machineGunDroneCount, true,  player);

		int airstrikeCount = Integer.parseInt(Storage.getValue("current_airstrike", "1"));
		PlayerInventory.addAirstrike(airstrikeCount, true, player);

	}
	/**
	 * Adding 0 to a missing gadget creates a 0 entry and saves it, so saveFromPlayer later writes
	 * it too; a positive count is left untouched.
	 */
	public static void ensureDefaultGadgets(Player player) {
		if(getGadgetCount(StoreConstants.Gadgets.Adrenaline.id, player) == 0) addAdrenaline(0, true, player);
		if(getGadgetCount(StoreConstants.Gadgets.AirStrike.id,  player) == 0) addAirstrike(0, true, player);
	}
	public static void clearGadgets(Player player){
		PlayerInventory.getInventory(player).gadgetCounts.clear();
	}

	/**
	 * Both steps act on the default inventory, because a null player selects it.
	 */
	public static void reset() {
		defaultInventory.reset();
		restoreGadgets(null);
	}
	/**
	 * The count is stored as a decimal string. Example: AirStrike saved in mode 7 goes to
	 * current_airstrike_7; with no mode, mode 1001 or a boss mode it goes to current_airstrike.
	 */
	public static void saveGadgetCount(int gadget, int count){
		String id = count + "";
		String key = null;

		if(gadget == StoreConstants.Gadgets.Adrenaline.id){
			key = "current_adrenaline";

		}
		else if(gadget == StoreConstants.Gadgets.AirStrike.id){
			key = "current_airstrike";

		}
		else if(gadget == StoreConstants.Gadgets.MachineGunDrone.id){
			key = "current_MachineGunDrone";

		}
		else if(gadget == StoreConstants.Gadgets.ChaserDrone.id){
			key = "current_ChaserDrone";

		}
		else if(gadget == StoreConstants.Gadgets.HeavyDrone.id){
			key = "current_HeavyDrone";

		}

		// other modes keep their own count, suffixed with the mode id
		if(LevelInfo.currentGameMode == null || 1001 == LevelInfo.currentGameMode.modeId  || LevelInfo.currentGameMode.bossMode){}
		else
			key += "_" + LevelInfo.currentGameMode.modeId;
		Storage.saveValue(key, id);
	}
	public static void addMachineGunDrone(int i, boolean sticky, Player player){
		addGadgetByName("machineGunDrone", i, sticky, player);
	}

	public static void addAdrenaline(int i, boolean sticky, Player player){
		addGadgetByName("adrenaline", i, sticky, player);

	}

	public static void addHeavyDrone(int i, boolean sticky, Player player){
		addGadgetByName("heavyDrone", i, sticky, player);

	}

	public static void addChaserDrone(int i, boolean sticky, Player player){
		addGadgetByName("chaserDrone", i, sticky, player);

	}

	public static void addAirstrike(int i, boolean sticky, Player player){
		addGadgetByName("airstrike", i, sticky, player);
	}
	/**
	 * A missing entry counts as 0 and a negative count subtracts, e.g. 3 held plus -1 stores and
	 * saves 2.
	 */
	public static void addGadgetCount(int gadget, int count, boolean sticky, Player player) {
		Inventory poInventory = PlayerInventory.getInventory(player);
		int gadgetTotal = poInventory.gadgetCounts.containsKey(gadget) ? (int)poInventory.gadgetCounts.get(gadget) : 0;
		poInventory.gadgetCounts.put(gadget, gadgetTotal+count);

		saveGadgetCount(gadget, gadgetTotal+count);
	}
	/**
	 * Gadgets are keyed by PlatformService.hashString of the name, so the wrappers above and
	 * getGadgetCountByName have to use the same spelling.
	 */
	public static void addGadgetByName(String gadgetName, int count, boolean sticky, Player player){
		int gadget = PlatformService.hashString(gadgetName);
		addGadgetCount(gadget, count, sticky, player);
	}

	/**
	 * Uses a gadget when one is held, otherwise offers it in the shop. Only an airstrike is
	 * decremented here, and only when a plane is actually sent; other gadgets are saved back with
	 * their count unchanged.
	 */
	public static void purchaseGadget(int gadgetName, Player player) {
		int totalAmount =  getInventory(player).gadgetCounts.containsKey(gadgetName) ? (int)getInventory(player).gadgetCounts.get(gadgetName) : 0;

		if (totalAmount > 0) {
			PlayerProfile.gadgetsPurchased += 1;
			Storage.saveValue("total_gadgets_purchased", "" + PlayerProfile.gadgetsPurchased);
			// On the call that brings the counter to exactly 12, the event fires and the airstrike
			// branch is skipped for that call.
			if (PlayerProfile.gadgetsPurchased == 12) {
				SidePacksManager.triggerEvent("EVENT_UTILITY_PACK");
			}
			else if (gadgetName == StoreConstants.Gadgets.AirStrike.id) {
				// The condition groups as (view 500 and a gap over 1300) or first use. The time is
				// recorded on every try, so tries at 5000 (first), 5800 and 7000 ms send a plane
				// only at 5000, since each later gap is measured from the try before.
				long airstrikeTime = PlatformService.getCurrentTimeMillis();
				// a plane is sent on the first use, or in view 500 more than 1300 ms after the last try
				if(GameManager.currentView.viewId == 500 && airstrikeTime - getInventory(player).lastAirstrikeTime > 1300 || getInventory(player).lastAirstrikeTime == 0){
					EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), new AirStrikePlane(ViewGameplay.playerQuery.getPlayer()), null);
					totalAmount -= 1;
				}
				getInventory(player).lastAirstrikeTime = airstrikeTime;
			}
			getInventory(player).gadgetCounts.put(gadgetName, totalAmount);
			saveGadgetCount(gadgetName, totalAmount);
		}else if(LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId ==  1001 && LevelInfo.getCurrentLevel().getId() == Level.levelCounter){
			// no purchase offer on this level
		}else {
			// The hash is turned back into the gadget name; the primary gadget, adrenaline and
			// airstrike are sold under that name plus InGame.
			String item = PlatformService.getStringByHash(gadgetName);
			if(item.equals(StoreConstants.Gadgets.PRIMARY_GADGET) || item.equals("adrenaline") || item.equals("airstrike")){
				item = item + "InGame";
			}
			ShopManagerV2.purchase(item, 100, 0);
		}
	}
	public static int getGadgetCount(int gadgetName, Player player){
		int count = 0;
		count =  getInventory(player).gadgetCounts.containsKey(gadgetName) ? (int)getInventory(player).gadgetCounts.get(gadgetName) : 0;
		return count;
	}

	public static int getGadgetCountByName(String name, Player player){
		int gadgetName = PlatformService.hashString(name);
		return getGadgetCount(gadgetName, player);
	}


	public static void storeGun(Gun gun, Player player){

		getInventory(player).equipGun(gun, player);

	}

	public static void switchGun(Gun gun, Player player){
		getInventory(player).switchToGun(gun, player);
	}

	public static Gun getEquippedGun(Player player){
		return  getInventory(player).equippedGun;
	}

	public static String getSavedMeleeGunList(Player player){
		return getInventory(player).savedMeleeGunList;
	}


	/**
	 * The player only selects the inventory; the result is the gun under the first key of the
	 * given map.
	 */
	public static Gun findGun(DictionaryKeyValue guns, Player player){
		return  getInventory(player).getFirstGun(guns);

	}

	public static void clearDefaultInventory(){
		clearInventory(null);

	}



	public static void addGun(Gun gun, Player player){

		getInventory(player).addGunToSlot(gun);

	}


	public static void clearInventory(Player player){
		getInventory(player).clearSlots();
	}

	public static LinkedDictionaryKeyValue getGunSlots(Player player){
		return  getInventory(player).gunSlots;
	}


	/**
	 * A null player gets the default inventory; any other player is looked up by controllerId.
	 */
	public  static Inventory getInventory(Player player){
		if(player == null) return defaultInventory;
		return (Inventory) inventories.get(player.controllerId);
	}

	public static Inventory defaultInventory;
	public static DictionaryKeyValue inventories;

	public static void onInventoryLoaded(Player player) {

	}

	public static void assignInventory(Player player){
		// the first player shares the default inventory
		if(inventories.size() == 0) inventories.put(player.controllerId, defaultInventory);
		else {

			// Each later player gets a fresh inventory with emptied slots, the melee weapon
			// equipped, gadgets reloaded from Storage only in mode 1001, and adrenaline and
			// airstrike entries guaranteed.
			Inventory inventory = new Inventory();
			inventory.reset();
			inventories.put(player.controllerId, inventory);
			clearInventory(player);
			if(getInventory(player).previousGun != null) addGun(getInventory(player).previousGun, player);
			GunSlotAndEquip.equipMeleeWeapon();
			if(LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1001)
				restoreGadgets(player);
			ensureDefaultGadgets(player);
		}
		getInventory(player);
		onInventoryLoaded(player);
	}


	/**
	 * Must run before getInventory or assignInventory; calling it again discards every inventory.
	 */
	public static void initialize(){
		inventories = new DictionaryKeyValue();
		defaultInventory = new Inventory();
	}


	/**
	 * Writes every gadget count the player holds back to storage.
	 */
	public static void saveFromPlayer(Player player){
		// Keys come back as boxed Integers, and each count is read again before it is saved.
		Object[] gadgets = getInventory(player).gadgetCounts.keys();
		for (int i = 0; i < gadgets.length; i++) {
			saveGadgetCount((Integer) gadgets[i], getGadgetCount((Integer) gadgets[i], player));
		}
	}

	/**
	 * The Storage key is the same for every player, so the last write wins.
	 */
	public static void setSavedMeleeGunList(String list, Player player){
		getInventory(player).savedMeleeGunList = list;
		Storage.saveValue("savedMeleeGunList1", list);

	}
	
	/** Loaded bitmaps, keyed by type. **/
	public static DictionaryKeyValue bitmaps = new DictionaryKeyValue();
	/**
	 * Emptied by deallocate; nothing in this class adds to it.
	 */
	public static DictionaryKeyValue entryCache = new DictionaryKeyValue();
	/**
	 * A null file name is ignored; an existing bitmap for the same type is replaced in the map.
	 */
	public static void loadGadgetBitmap(int type, String name, String file) {
		if(file == null) return;
		bitmaps.put(type, new Bitmap("Images/GameObjects/Player/" + file));
	}
	public static Bitmap overlayBitmap;
	/**
	 * Disposes every cached gadget bitmap and the overlay, and empties entryCache without
	 * disposing its entries. The maps stay allocated, so loading can start again afterwards.
	 */
	public static void deallocate() {

		if(entryCache != null){
			Iterator iterator = entryCache.keyIterator();
			while(iterator.hasNext()) {
				iterator.next();
				iterator.remove();
			}
			entryCache.clear();
		}
		if(bitmaps != null){
			Iterator iterator = bitmaps.keyIterator();
			while(iterator.hasNext()) {
				((Bitmap) bitmaps.get(iterator.next())).dispose();
				iterator.remove();
			}
			bitmaps.clear();
		}
		if(overlayBitmap != null) overlayBitmap.dispose();
		overlayBitmap = null;
	}

}

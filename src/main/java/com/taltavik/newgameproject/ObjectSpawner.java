package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * 	param
 * 		spawnInterval 		interval between spawns
 * 		objects 			Name of objects to spawn. Multiple objects seperated by ,
 * 		isGlobal 			Spawn object at a random location on screen ignoring 'spawnInBounds' param
 * 		spawnInBounds 		Spawn object at a random location within area bounds of spawner.
 * 		count 				Number of objects to spawn before the spawner is removed.
 *  Note - isGlobal and spawnInBounds are mutually exclusive, only one will work if both params are used.
 *  Added 'spawnSingleObject' if spawn single object at a time. live object must be destroyed before spawming new one.
 */
public class ObjectSpawner extends GameObject{

	public static ConfigrationAttributes attributes;

	// settings	
	public int spawnInterval = 2;
	public boolean active=true;
	public Rect cameraBounds =  new Rect();

	public int[] objectTypes;
	public boolean isGlobal;
	public boolean spawnInBounds;
	public boolean spawnSingleObject;
	public boolean hasCount;
	public int initialCount;
	public int remainingCount;

	public Entity spawnedEntity;

    public Timer spawnTimer;
	
	public int height;
	public int width;
    public boolean isDeallocating = false;
    public int direction = 1;
	/**
	 * The order matters. initBounds sets the edges that loadConfig turns into width and height,
	 * and loadConfig creates the timer that is started here.
	 */
	public ObjectSpawner(EntityMapInfo mapInfo) {
		super(345, mapInfo);

        initBounds(mapInfo);
        loadConfig(mapInfo.attributes);
        parseObjectTypes((String)mapInfo.attributes.get("objects"));
        spawnTimer.start();
	}

    public final void initBounds(EntityMapInfo mapInfo) {
        // A negative scale on either axis swaps the horizontal edges. With x=100, bounds[0]=-50
        // and bounds[2]=50, left/right become 50/150 normally and 150/50 when mirrored.
        if(mapInfo.scale[0]<0 || mapInfo.scale[1]<0) direction=-1;
        if(direction == -1){
            left = position.x + mapInfo.bounds[2];
            right = position.x + mapInfo.bounds[0];
        }
        else{
            left = position.x + mapInfo.bounds[0];
            right = position.x + mapInfo.bounds[2];
        }
        bottom = position.y + mapInfo.bounds[3];
        top = position.y + mapInfo.bounds[1];
    }

		
	public static void _initStatic(){
		attributes = null;
	}
	
	public static void _deallocateStatic(){
		if(attributes != null)attributes.release();
		attributes =null;
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#_deallocateClass()
	 */
	@Override
	public void _deallocateClass(){
        // Guards against re-entry while the parts below are released.
        if (isDeallocating) return;
        isDeallocating = true;

		if(spawnTimer != null)spawnTimer.dispose();
		spawnTimer = null;
		objectTypes = null;
		
		// The last spawned entity is deallocated along with the spawner.
		if( spawnedEntity!=null )spawnedEntity._deallocateClass();
		spawnedEntity=null;
		
		if( cameraBounds !=null )cameraBounds.deallocate();
		cameraBounds = null;
		super._deallocateClass();

        isDeallocating = false;
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#areObjectBoundsInsideRect(com.taltavik.gamemanager.Rect)
	 */
	@Override
	public boolean areObjectBoundsInsideRect(Rect r) {
		// Global spawners count as inside any rect, so they are never culled.
		return super.areObjectBoundsInsideRect(r) || isGlobal;
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#onSwitchEvent(com.taltavik.gamemanager.Switch_v2, java.lang.String, float)
	 */
	@Override
	public void onSwitchEvent(Switch_v2 switchResource, String event, float duration) {
		// "activate" with value 1 enables spawning and any other value disables it. Other events
		// are ignored.
		if( event.equalsIgnoreCase( "activate" ) ){
			if( duration==1 )active = true;
			else active=false;
		}
    }

	private void loadConfig(DictionaryKeyValue keyValue)  {

        // isGlobal & spawnInBounds are mutually exclusive, only one will work if both params are used.
        if( keyValue.containsKey("spawnInterval") )spawnInterval = Integer.parseInt((String)keyValue.get("spawnInterval"));
        // Only the presence of these keys matters, so a value of "false" still turns the flag on.
        if( keyValue.containsKey("isGlobal") ) isGlobal = true;
        if( keyValue.containsKey("spawnInBounds") ) spawnInBounds = true;
        if( keyValue.containsKey("spawnSingleObject") ) spawnSingleObject = true;

        if( keyValue.containsKey("count") ){
            hasCount=true;
            // initialCount is kept so reset() can restore the remaining count.
            remainingCount=initialCount=Integer.parseInt((String)keyValue.get("count"));
        }

		spawnTimer = new Timer(spawnInterval);
        // The casts truncate the fractional part of the extents.
        width = (int) (right-left);
        height = (int) (bottom-top);
	}
	
	public final void parseObjectTypes(String src)  {

		ArrayList<Integer> types = new ArrayList<Integer>();
		String []a = Utility.splitString(src, ",");
		for( String s : a){
			
			// Matching is a case-insensitive substring test, so any name containing the crawler
			// name maps to type 47. Names that match nothing are dropped, and if none match,
			// update returns before spawning.
			if( s.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase()) ){
				// entity type id of the small bug bot crawler
				types.add( 47 );
			}
		}

		objectTypes = new int[types.size()];
		for(int i=0; i<types.size(); i++)objectTypes[i]=  types.get(i);
	
	}
	
	@Override
	public void reset() {
		remainingCount = initialCount;
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#updateObjectBounds()
	 */
	@Override
	public void updateObjectBounds() {
		try{
			// width/2 is integer division, so a width of 101 gives edges 50 either side of the
			// position.
			left	= position.x - width/2;
			right	= position.x + width/2;
			top		= position.y - height/2;
			bottom	= position.y + height/2;
		}catch( Exception e){
			Debug.print( "ID ................ "+ID );
			
			
			e.printStackTrace();
		}
	}
	
	public final void removeIfFinished()	{
		// remove parent from ParentChildManager when 0 enemies remaining
		if(hasCount && remainingCount <= 0 && childrenList.size() <= 0)
		{
			setRemove(true);
			breakFromParent();
		}
	}
	
	/**
	 * void spawnObject(int objectType)
	 * @param objectType
	 */
	public final void spawnObject(int objectType)  {
		
		Point p = new Point( position.x, position.y );
		
		// In single-object mode, nothing spawns while the previous entity is not yet marked for
		// removal.
		if( spawnSingleObject && spawnedEntity!=null ){	
			if( !spawnedEntity.shouldRemove() ){
				return;
			}
		}
		// Spawn object in global area, ignore its spawner area
		if( isGlobal ){
			CameraController.getCameraBounds(cameraBounds);
			// x lands at one of 32 columns, 25 apart, from the camera's left edge (offsets 0 to
			// 775). y is 20 above the camera's top.
			p.x  = cameraBounds.getLeft() +PlatformService.randomIntBelow(32)*25;
			p.y  =cameraBounds.getTop()-20;

		}
		//Spawn object inside spawner area
		else if( spawnInBounds ){
			// The extents come from the distance between the edges. For left 100 and right 300, elX is 200
			// and x falls in 100 to 299.
			int elX = (int)Math.abs( right-left );
			int elY = (int)Math.abs( bottom-top );
			
			p.x = left + PlatformService.randomIntBelow(elX);
			p.y = top +PlatformService.randomIntBelow(elY);
		}
	}
	
	public final void spawnOne(int index)  {
		if( hasCount ){
			if( remainingCount > 0 ){
				if( spawnSingleObject && spawnedEntity!=null && !spawnedEntity.shouldRemove() )return;
				// The count drops on every call while positive, except while the previous
				// entity is still alive in single-object mode.
				spawnObject( objectTypes[  PlatformService.randomIntBelow(objectTypes.length) ] );
				remainingCount--;
			}
		}else{
			spawnObject( objectTypes[  PlatformService.randomIntBelow(objectTypes.length) ]);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#update()
	 */
	@Override
	public void update() {

		saveOldParameters();
		// Runs before the active check, so an inactive spawner is still removed once it is
		// finished.
		removeIfFinished();
		if( !active )return;
		if( objectTypes.length <=0 )return;

		if(spawnTimer.update( deltaTime) )spawnOne( PlatformService.randomIntBelow(objectTypes.length) );
		updateChildren();
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#paint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch, com.taltavik.gamemanager.Point)
	 */
	@Override
	public void paint(PolygonSpriteBatch g, Point cameraPoint) {
		
		if( Debug.debugMode ){
			drawBounds(g, cameraPoint);
            Bitmap.fillRect(g, (position.x - cameraPoint.x)-25,(position.y - cameraPoint.y)-25, 50, 50, 0xAF, 0xAF, 0xAF, 0xFF );
            Bitmap.fillRect(g, (position.x - cameraPoint.x) - 3, (position.y - cameraPoint.y) - 3, 6, 6, 255, 0, 0xFF, 0xFF);
            drawBounds(g, cameraPoint );
		}
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#delayedUpdate()
	 */
	@Override
	public void delayedUpdate() {
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#deallocate()
	 */
	@Override
	public void deallocate() {
		
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#animationEvent(int, float, java.lang.String)
	 */
	@Override
	public void animationEvent(int trackID, float event, String name)  {
		
		
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#animationStateComplete(int)
	 */
	@Override
	public void animationStateComplete(int trackID)  {
		
		
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#resetGameObject()
	 */
	@Override
	public void resetGameObject() {
		
		
	}
}

/*
 * Falling parachute object. Gravity and maximum downward speed come from the object's own map
 * attributes or, failing that, from a config CSV that is loaded once into the shared static
 * attributes. Each update applies gravity and, while the object has no children, snaps it to the
 * ground polygon below and updates its collision. On the ground it plays the land animation;
 * outside the descend animation it drifts against SimpleObject's scroll velocity. When the land or
 * exit animation completes, the object is marked for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute extends GameObject{
	
	public static Bitmap bitmap;
	public static ConfigrationAttributes attributes;
	public boolean isDeallocating=false;

	public Parachute(EntityMapInfo mapInfo) {
		super(111, mapInfo);
		loadConstantsFromConfig( );
		applyConfigValues( mapInfo.attributes );
		setupAnimationAndCollision();
	}

 /**
  * The parameter hides the static field, so the static config defaults are reached as
  * Parachute.attributes.
  */
 private void applyConfigValues( DictionaryKeyValue attributes )  {
			
		if( attributes.containsKey("gravity") ){
			gravity = Float.parseFloat( (String) attributes.get("gravity"));
		}else{
			gravity = Parachute.attributes.gravity;
		}

	 	if( attributes.containsKey("maxDownwardVelocity") ){
		 maxVelocityY = Float.parseFloat( (String) attributes.get("maxDownwardVelocity") );
	 	}else{
		 	maxVelocityY = Parachute.attributes.maxDownwardVelocity;
	 	}
	}
		
	public static void _initStatic(){
		attributes = null;
	}
	
	public static void _deallocateStatic(){
		if( attributes != null )attributes.release();
		
		attributes =null;
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#_deallocateClass()
	 */
	@Override
	public void _deallocateClass(){
        if (isDeallocating) return;
        isDeallocating = true;
		super._deallocateClass();
        isDeallocating = false;
	}
	
 public void loadConstantsFromConfig( )  {
		// Loaded once and shared by all parachutes until _deallocateStatic nulls it.
		if( attributes!=null ) return;
		attributes = new ConfigrationAttributes("Configs/GameObjects/parachute.csv");
	}

	/**
	 * 
	 * @param g
	 * @param cameraPoint
	 */
	public void paint(PolygonSpriteBatch g, Point cameraPoint) {
		
		SpineSkeleton.render(g, animation.spineSkeleton.skeleton, cameraPoint);
		
		// The tint is set after render, so it shows from the next frame.
		if( tintColor!=null )animation.spineSkeleton.skeleton.setColor(tintColor);
		if( collision!=null )collision.paint( g, cameraPoint );
	}
	
	public void updateObjectBounds(){
		
		left	= (position.x) - animation.getWidth()*getScaleX()/2;
		right	= (position.x) + animation.getWidth()*getScaleX()/2;
		bottom	= (position.y) + animation.getHeight()*getScaleY()/2;
		// Top reaches four scaled heights above the position and bottom half a height below; with
		// height 50, scale 1 and y 100, top is -100 and bottom is 125.
		top		= (position.y) - 4*animation.getHeight()*getScaleY();
	}
	
	/**
	 * void alignToGround( GameObject gameObject )
	 * @param gameObject
	 */
	public static void alignToGround( GameObject gameObject ){
		
		Point pos = gameObject.position;
		float deltaX = pos.x;
		float deltaY = pos.y;
		float dY	 = gameObject.collision.getHeight()/2;
		// The probe point moves down half the collision height so the ground search starts at the
		// object's lower edge.
		deltaY += dY;
		
		CollisionPoly poly = PolygonMap.getInstance().findPolyAtNoHint(deltaX, deltaY, CollisionPoly.groundFlags );
		
		if( poly!=null ){
			int index=0;
			float dist;
			
			// Entries come in pairs of surface y and angle; the loop keeps the pair whose y is
			// nearest the object. For [120, 10, 300, 0] at y 110, index stays 0.
			float []a = poly.getIntersectionsAtX(deltaX);
			float force = Math.abs(  gameObject.position.y-a[index]  );
			
			for( int i=2; i<a.length; i+=2 ){
				
				dist = Math.abs(  gameObject.position.y-a[i]  );
				if( dist < force ){
					index=i;
					force=dist;
				}
			}
			
			float angle = a[index+1];
			
			// An angle of exactly 90 is treated as flat; other angles are mirrored by
			// movingDirection.
			if( angle != 90 ) angle *= -gameObject.movingDirection;
			else angle = 0;
			
			// Wraps the target so the lerp takes the short way round: from rotation 10, a target
			// of 350 becomes -10.
			if( Math.abs(  gameObject.rotation-angle  ) > 180 )
				angle -= 360;
				
			gameObject.rotation = Utility.lerp( gameObject.rotation, angle, 0.4f );
			// Puts the collision's lower edge on the surface, rounded up to a whole unit.
			gameObject.position.y = (float) Math.ceil( (a[index]-gameObject.collision.getHeight()/2) );
			gameObject.isOnGround=true;
			
		}else
		gameObject.isOnGround=false;
	}
	
	private void updateWithSimpleObject(){
		
		if( SimpleObject.getInstance()!=null ){
			position.x -= SimpleObject.getInstance().scrollVelocity.x*deltaTime;
			position.y -= SimpleObject.getInstance().scrollVelocity.y*deltaTime;
		}
	}
	
	/**
	 * void update( )
	 * 
	 */
	public void update()  {

		GameObjectUtils.applyGravity(this);

		if( childrenList==null || childrenList.size() == 0)Parachute.alignToGround(this);
		if( isOnGround )playLandAnimation();
		// Drift with the scroll is skipped while the descend animation plays.
		if( animation.currentAnimation != Constants.PARACHUTE.DESCEND )updateWithSimpleObject();
		
		animation.update();
		if( childrenList==null || childrenList.size() == 0)collision.update();
	}
	
	/**
	 * void playLandAnimation( )
	 *
	 */
	public final void playLandAnimation( ){
		
		animation.setAnimation(Constants.PARACHUTE.LAND, false, 1);
	}
	
	/**
	 * void playExitAnimation( )
	 */
	public void playExitAnimation( ){
		animation.setAnimation(Constants.PARACHUTE.EXIT, false, 1);
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#resetGameObject()
	 */
	@Override
	public void resetGameObject() {
		
		
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#animationEvent(int, float, java.lang.String)
	 */
	@Override
	public void animationEvent( int trackId, float event, String eventName ) {

	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#animationStateComplete(int)
	 */
	@Override
	public void animationStateComplete( int trackId )  {
		
		if( trackId == Constants.PARACHUTE.EXIT || trackId == Constants.PARACHUTE.LAND )
			setRemove( true );
	}
	
	public void setupAnimationAndCollision(){
		
		animation.setAnimation(Constants.PARACHUTE.DESCEND, false, -1);
		
		// Low-memory devices use a box collision instead of the skeleton-based one.
		if( Game.isLowMemory ) collision = new CollisionAABB(this);
		else collision = new CollisionSpine( animation.spineSkeleton.skeleton );
		
		animation.update();
		animation.update();
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#deallocate()
	 */
	@Override
	public void deallocate() {
		
		// The bitmap is static, so one instance's deallocate disposes it for every parachute.
		if( bitmap!=null )bitmap.dispose();
		bitmap= null;
	}
	
	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#delayedUpdate()
	 */
	@Override
	public void delayedUpdate(){
	
	}

}

package com.taltavik.platform;

public class MyGesture {
	public final int timeoutMs = 1000;		//samples older than this end the gesture without a swipe
	public final int maxSamples = 1100;	//max number of pointer touches per finger considered for gesture recognition
	public int threshold  = GameGDX.instance.getVirtualWidth() / 12; //min px traversed along major axis to generate swipe	
	public int [] touchIds = { -1, -1, -1, -1 };								//raw pointer id per slot, up to 4 fingers simultaneously
	public int [][][] samples = new int[touchIds.length][maxSamples][2];		//[id][sampleNum][x|y]
	public long [][] sampleTimes = new long[touchIds.length][maxSamples];		//[id][sampleNum]
	public int [] sampleHead = new int[touchIds.length];						//finger-specific sample array offset
	public int [] sampleCount = new int[touchIds.length];						//index of the latest sample, -1 when empty
	public long [] lastSampleTime = new long[touchIds.length];
	public boolean [] swiped = new boolean[touchIds.length];			//finger-specific swiped flag
	public long [] swipeStartTime = new long[touchIds.length];			//finger-specific swipe timer
	public boolean enabled = false;

	public void addSample( int id, int x, int y )
	{
		int k = findTouchSlot( id );										//slot for this pointer
		long t = System.currentTimeMillis();
		if ( t - lastSampleTime[k] < 1 ) return;							//drop sample if too close to previous
		sampleCount[k]++;
		samples[k][sampleCount[k]][0] = x;
		samples[k][sampleCount[k]][1] = y;
		sampleTimes[k][sampleCount[k]] = lastSampleTime[k] = System.currentTimeMillis();
	}

	//maps a raw pointer id to one of the slots, claiming a free slot if needed
	public final int findTouchSlot( int id )
	{
		int slot;		
		int ns = touchIds.length;		
		
		for ( slot = 0 ; slot < ns ; slot++ )		
			if ( id == touchIds[slot] ) return slot;						//find that id
		
		for ( slot = 0 ; slot < ns ; slot++ )
			if ( touchIds[slot] == -1 ) { touchIds[slot] = id; return slot; }	//slot isn't mapped to anything
		
		return 0;															//this id is not pre-mapped and there are no remaining slots
	}
	
	public void update()
	{
		long t = System.currentTimeMillis();
		for ( int i = 0 ; i < touchIds.length ; i++ )
		{	
			if ( touchIds[i] == -1 || sampleCount[i] == -1 ) continue;			//no assigned touch on this slot
			
			if ( swiped[i] ) {
				if ( t - swipeStartTime[i] > 500 ) {
					sampleHead[i] = sampleCount[i] = 0;
					sampleCount[i] = -1;
					lastSampleTime[i] = 0;
					touchIds[i] = -1;
					swiped[i] = false;
				}
				continue;
			}
			
			if ( sampleTimes[i][sampleHead[i]] != 0 && t - sampleTimes[i][sampleHead[i]] > timeoutMs ) {
				sampleHead[i] = sampleCount[i] = 0;
				sampleCount[i] = -1;
				lastSampleTime[i] = 0;
				touchIds[i] = -1;
				swiped[i] = false;
				continue;
			}

			int dx = samples[i][sampleHead[i]][0] - samples[i][sampleCount[i]][0];
			int dy = samples[i][sampleHead[i]][1] - samples[i][sampleCount[i]][1];
			
			if ( Math.abs( dx ) > Math.abs( dy ) ) {				
				if ( Math.abs( dx ) > threshold )					
					if ( dx > 0 ) {	
						GameGDX.instance.gameManager.handleSwipe( 118, touchIds[i] ); 
						swiped[i] = true;
						swipeStartTime[i] = t;
						sampleHead[i] = sampleCount[i] = 0;
						sampleCount[i] = -1;
						lastSampleTime[i] = 0;
					} else {
						GameGDX.instance.gameManager.handleSwipe( 119, touchIds[i] );
						swiped[i] = true;
						swipeStartTime[i] = t;
						sampleHead[i] = sampleCount[i] = 0;
						sampleCount[i] = -1;
						lastSampleTime[i] = 0;
					}
						
			} else {
				if ( Math.abs( dy ) > threshold )
					if ( dy > 0 ) {	
						GameGDX.instance.gameManager.handleSwipe( 120, touchIds[i] ); 
						swiped[i] = true;
						swipeStartTime[i] = t;
						sampleHead[i] = sampleCount[i] = 0;
						sampleCount[i] = -1;
						lastSampleTime[i] = 0;
					} else {
						GameGDX.instance.gameManager.handleSwipe( 121, touchIds[i] );
						swiped[i] = true;
						swipeStartTime[i] = t;
						sampleHead[i] = sampleCount[i] = 0;
						sampleCount[i] = -1;
						lastSampleTime[i] = 0;
					}				
			}
		}
	}
	
	public void reset( int id )
	{
		update();
		int k = findTouchSlot( id );
		sampleHead[k] = sampleCount[k] = 0;
		sampleCount[k] = -1;
		lastSampleTime[k] = 0;
		touchIds[k] = -1;
	}
	
	public void clearSwipe( int id )
	{
		int k = findTouchSlot( id );
		swiped[k] = false;
	}

    public MyGesture()
    {
        for ( int i = 0 ; i < sampleCount.length ; i++ )
            sampleCount[i] = -1;
    }
}

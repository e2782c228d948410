package com.calvidor.killyourbestfriend;

import android.graphics.Canvas;
import android.util.Log;

/**
 * Explosion
 *
 */
public class Explosion
{
	// debugging tag
	private static final String TAG = Explosion.class.getSimpleName();

	private Particle[] particles;

	/* 0 = idle, 1 = done */
	private int state;
	public boolean finished = false;

	//position of origin
	private int originX;
	private int originY;

	private int color;
	public int particleSize, screenWidth, screenHeight;
	private int count;

	public Explosion() {

	}

	public Explosion(int count, int x, int y, int color, int particleSize, int screenWidth, int screenHeight)
	{
		Log.d(TAG, "Explosion created at " + x+","+y);
		this.state = 0;
		// A count of zero creates no particles, so the first checkFinished marks the explosion
		// done. A negative count throws.
		this.particles = new Particle[count];

		this.originX = x;
		this.originY = y;
		this.color = color;
		this.particleSize = particleSize;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.count = count;

		//creating the particles at origin location
		for(int i = 0; i < particles.length; i++){
			// Every particle starts at the same origin with the same colour and size arguments.
			particles[i] = new Particle(this.originX, this.originY, this.color, this.particleSize, this.screenWidth, this.screenHeight);
		}
	}

	/**
	 * Draws only the live particles, the same set that checkFinished updates.
	 */
	public final void draw(Canvas c) {
		for(int i = 0; i < particles.length; i++) {
			if(particles[i].isAlive()) {
				particles[i].draw(c);
			}
		}
	}

	public final boolean isIdle(){
		return this.state == 0;
	}

	public final boolean isDone(){
		return this.state == 1;
	}

	/**
	 * Updates each live particle. Once none is left, state becomes 1 and stays there,
	 * so later calls do nothing.
	 */
	public final void checkFinished() 
	{
		if(this.state != 1)
		{
			boolean allDead = true;

			for(int i = 0; i < particles.length; i++) 
			{
				if(particles[i].isAlive()) 
				{
					particles[i].update();
					allDead = false;
				}
			}
			if(allDead)
				this.state = 1;
		}
	}
}

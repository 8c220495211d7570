package com.pelnotra.app.becakrace;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

/**
 * A particle emitter, used for the smoke trail behind the car. Each step it lets out new puffs at
 * x, y, moves every living puff speed px along particle_direction and drops the ones that have
 * lived particle_life steps.
 */
public class Particles {

	// Where the emitter stands
	float x, y;
	// Px a puff moves per step
	float speed;
	// Steps a puff lives
	int particle_life;
	// Degrees clockwise from straight up the screen, so 180 points straight down.
	int particle_direction;

	Bitmap particle_img;
	int particles_per_step;
	int max_particles;
	// Each puff leaves up to this many degrees to either side of particle_direction
	int spread;

	// Living puffs, each {x, y, age in steps, angle offset in degrees}
	ArrayList<float[]> particles = new ArrayList<float[]>();
	Random random = new Random();

	public Particles(Bitmap particle_img, int particles_per_step, int max_particles,
			int particle_direction, int spread, float speed, int particle_life) {
		this.particle_img = particle_img;
		this.particles_per_step = particles_per_step;
		this.max_particles = max_particles;
		this.particle_direction = particle_direction;
		this.spread = spread;
		this.speed = speed;
		this.particle_life = particle_life;
	}

	public void step(float x, float y) {
		this.x = x;
		this.y = y;
		// New puffs, as long as there is room for them
		for (int i = 0; i < particles_per_step && particles.size() < max_particles; i++) {
			// The offset covers -spread..spread inclusive. For example, spread 10 gives
			// nextInt(21) - 10, which is -10..10. A negative spread makes the bound invalid and
			// nextInt throws.
			particles.add(new float[]{x, y, 0, random.nextInt(spread * 2 + 1) - spread});
		}
		// Move the living ones and drop those at the end of their life
		for (int i = particles.size() - 1; i >= 0; i--) {
			float p[] = particles.get(i);
			double angle = (particle_direction + p[3]) * (Math.PI / 180);
			p[0] += Math.sin(angle) * speed;
			// Screen y grows downward, hence the minus sign. At 0 degrees a puff rises, and at 180
			// degrees cos is -1, so y grows by speed.
			p[1] -= Math.cos(angle) * speed;
			p[2]++;
			// A puff is moved and aged in the same step it is born. With particle_life 1 it is
			// removed before it is ever drawn.
			if (p[2] >= particle_life) particles.remove(i);
		}
	}

	public void draw(Canvas canvas) {
		for (float p[] : particles) {
			// Centres the bitmap on the puff. The integer halving drops half a pixel on odd sizes.
			canvas.drawBitmap(particle_img, p[0] - particle_img.getWidth() / 2,
					p[1] - particle_img.getHeight() / 2, null);
		}
	}
}

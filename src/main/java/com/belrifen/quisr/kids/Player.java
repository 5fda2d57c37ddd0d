/*
 * Holds one player's three button drawables, points TextView, points and out flag; compareTo
 * orders players by points, highest first.
 */
package com.belrifen.quisr.kids;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class Player  implements Comparable<Player>{
	
	public Drawable but_out;
	public Drawable but_middle;
	public Drawable but_in;

	public TextView playerpointsTV;
	
	public int points = 0;
	public int number;
	public boolean out = false;
	
	public Player(int nr, Drawable out, Drawable middle, Drawable in, TextView pTV ){
		this.but_out = out;
		this.but_middle = middle;
		this.but_in = in;
		this.number = nr;
		this.playerpointsTV = pTV;
	}

	/**
	 * Reversed comparison: 5 points against 3 returns -1, so sorting puts the 5-point player
	 * ahead; equal points give 0.
	 */
	@Override
    public int compareTo(Player anotherInstance) {
        return (this.points < anotherInstance.points ? 1 : (this.points == anotherInstance.points ? 0 : -1));
    }
}

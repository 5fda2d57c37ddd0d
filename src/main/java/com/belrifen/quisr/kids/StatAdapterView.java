/*
 * One-row table summarizing a player: the player's three button drawables layered in a
 * RelativeLayout on the left and a white, centered text with the winner_pkt label and the points
 * on the right.
 */
package com.belrifen.quisr.kids;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class StatAdapterView extends TableLayout{
	
	public StatAdapterView(Context c, Player player){
		super(c);
		
		TableRow row = new TableRow(c);
		
		// Without layout rules the three ImageViews stack at the same top-left spot, and each
		// later one draws over the earlier, so the in image ends up on top.
		RelativeLayout playerBuz = new RelativeLayout(c);
	
		   
		   
			// OUT
		   ImageView outLine = new ImageView(c);			   
		   // adjustViewBounds lets the image scale to fit the 100 by 100 maximum while keeping its
		   // aspect ratio.
		   outLine.setAdjustViewBounds(true);
		   outLine.setMaxHeight(100);
		   outLine.setMaxWidth(100);
		   outLine.setImageDrawable(player.but_out);
		   playerBuz.addView(outLine);
		   
		   // MIDDLE
		   ImageView middleLine = new ImageView(c);			   
		   middleLine.setAdjustViewBounds(true);
		   middleLine.setMaxHeight(100);
		   middleLine.setMaxWidth(100);
		   middleLine.setImageDrawable(player.but_middle);
		   playerBuz.addView(middleLine);
		   
		   // IN
		   ImageView inLine = new ImageView(c);			   
		   inLine.setAdjustViewBounds(true);
		   inLine.setMaxHeight(100);
		   inLine.setMaxWidth(100);
		   inLine.setImageDrawable(player.but_in);
		   playerBuz.addView(inLine);
		
	    row.addView(playerBuz);		
		
		TextView rightControl = new TextView(c);
		rightControl.setText(c.getResources().getString(R.string.winner_pkt)+" " + Integer.toString(player.points));
		rightControl.setTextSize(20);
		rightControl.setTextColor(Color.WHITE);
		rightControl.setGravity(Gravity.CENTER);
		rightControl.setPadding(20, 20, 20,  20);
		row.addView(rightControl);
		
		addView(row);
		
		
	}
}

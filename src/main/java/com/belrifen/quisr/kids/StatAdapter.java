/*
 * Adapts a list of players to the rows of a list view, one StatAdapterView per player at its
 * position.
 */
package com.belrifen.quisr.kids;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The winner's list: one StatAdapterView row per player, in the order of the list given.
 */
public class StatAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Player> players;

	public StatAdapter(Context context, ArrayList<Player> players) {
		this.context = context;
		this.players = players;
	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call, and convertView is never reused.
		return new StatAdapterView(context, players.get(position));
	}
}

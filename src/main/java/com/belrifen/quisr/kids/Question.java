/*
 * Plain data holder with no methods; only antwort is initialized, to an empty list.
 */
package com.belrifen.quisr.kids;

import java.util.ArrayList;

public class Question {
	int id;
	String frage;
	String kategorie;
	ArrayList<String> antwort = new ArrayList<String>();
	int fontsize;
	int frageSize;
	int antwortSize;
	String link;
	String name;
	String schwierigkeitsgrad;
}

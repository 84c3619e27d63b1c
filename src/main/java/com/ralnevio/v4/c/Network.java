/*
 * Ad networks to choose from; ordinals index ConfigManager's networkNames array.
 */
package com.ralnevio.v4.c;

public enum Network {
	CHANCE,
	GDT;
}

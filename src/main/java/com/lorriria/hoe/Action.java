/*
 * Single-method callback type that lets code be passed around and run later.
 */
package com.lorriria.hoe;

public interface Action {
	public void run ();
}

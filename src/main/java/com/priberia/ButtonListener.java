/*
 * Receives the tapped Button; Menu.releaseEvent calls it once per tap.
 */
package com.priberia;

/**
 * Told when a button is tapped. Every Menu is one, so buttons built with a menu as their listener
 * report to that menu.
 */
public interface ButtonListener {
	public void buttonClicked(Button button);
}

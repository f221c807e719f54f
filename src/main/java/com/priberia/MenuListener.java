/*
 * Menu.buttonClicked calls this with the index from its button list.
 */
package com.priberia;

/**
 * Told when a button of a menu is tapped: the menu, the button's index in it and its message.
 */
public interface MenuListener {
	public void optionChosen(Menu menu, int option, String message);
}

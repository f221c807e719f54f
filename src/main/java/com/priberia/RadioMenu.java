/*
 * Builds groups of buttons through StandardMenu and marks one per group by its background colour.
 * choose recolours a whole group at once, and buttonClicked runs it before passing the tap on to
 * the menu listener.
 */
package com.priberia;

import com.priberia.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu with groups of options, of which one per group is chosen: the first at the start, then
 * the last one tapped. The chosen option has a green background.
 */
public class RadioMenu extends StandardMenu {
	private static final Color CHOSEN_COLOR = new Color(0, 120, 0);
	private static final Color UNCHOSEN_COLOR = Color.DARK_GRAY;

	private List<List<Button>> groups = new ArrayList<List<Button>>();

	public RadioMenu(MenuListener listener) {
		super(listener);
	}

	public void addNormalizedGroup(List<String> messages, float textSize) {
		List<Button> group = new ArrayList<Button>();
		for (String message : messages)
			group.add(addNormalizedButton(message, textSize));
		groups.add(group);
		// An empty group is still kept, but with nothing chosen.
		if (!group.isEmpty())
			choose(group, group.get(0));
	}

	/**
	 * A tapped option becomes its group's chosen one; every tap is reported as usual.
	 */
	@Override
	public void buttonClicked(Button button) {
		for (List<Button> group : groups) {
			if (group.contains(button))
				choose(group, button);
		}
		super.buttonClicked(button);
	}

	private void choose(List<Button> group, Button chosen) {
		for (Button b : group)
			b.setBackgroundColor(b == chosen ? CHOSEN_COLOR : UNCHOSEN_COLOR);
	}
}

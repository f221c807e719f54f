/*
 * A menu whose button layout is computed from the current screen size. The first button added
 * becomes a transparent, underlined heading across the whole width. Each later button takes the
 * next cell of a three-column grid, left to right and then down. Captions are folded into at most
 * two lines, and an image loaded through the reader is set as the background. Scrolling is turned
 * off and the background is near-black.
 */
package com.priberia.bike;

import com.priberia.Button;
import com.priberia.Dimension;
import com.priberia.MenuListener;
import com.priberia.Point;
import com.priberia.StandardButton;
import com.priberia.StandardMenu;
import com.priberia.graphics.Color;
import com.priberia.graphics.Image;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.ArrayList;

/**
 * A menu with one full-width heading button, followed by a three-column grid of image buttons.
 */
public class BMainMenu extends StandardMenu {
	
	private ResourceReader reader;
	
	public BMainMenu(ResourceReader r, MenuListener listener) {
		super(listener);
		reader = r;
		setScrollable(false);
		setAllowSetButtonPoints(false);
		setBackgroundColor(new Color(10, 10, 10));
	}
	
	@Override
	public Button addNormalizedButton(String imageId, String message, float normalTextSize) {
		
		Button b;
		
		View view = View.getInstance();		
		Dimension dim = view.getDimension();
		// Text size is scaled against an 800-pixel-wide reference. For example, a 1600-pixel-wide
		// screen gives a zoom of 2, which doubles every text size.
		double screenZoom = dim.width / 800.0;
		
		if( allButtons.size() == 0 ) {
			Point buttonPoint = new Point(0, dim.height*0.04);
			Dimension buttonDim = new Dimension(dim.width, dim.height*0.1);
			b = new StandardButton(buttonPoint, buttonDim, this, message);
			b.setTextIsOutlined(true, null);
			b.setBackgroundColor(Color.TRANSPARENT);
			b.setUnderlined(true);
			b.setAlignment(0);
			b.setTextSize((float)(normalTextSize*screenZoom));
			addButton(b);
			
		} else {
			// The heading is left out of the grid index. For example, the fifth grid button has
			// numNormalButtons 4, which gives column 1 and row 1.
			int numNormalButtons = allButtons.size()-1;
			int ix = numNormalButtons % 3;
			int iy = numNormalButtons / 3;
			
			// Buttons are a quarter of the screen height tall and 1.5 times that wide. Column
			// centres fall at 20%, 50% and 80% of the width. Rows are centred at one third of the
			// height, then 0.3 of the height lower for each further row.
			double buttonHeight = dim.height/4.0;
			double buttonWidth = buttonHeight*1.5;
			double midX = dim.width*0.2 + dim.width*0.3*ix;
			double midY = dim.height/3.0 + dim.height*0.3*iy;
			
			// Fold the message into at most two lines
			String[] messages = message.split(" ");
			// The second and third words are merged until only two parts are left. For example,
			// "Go to the garage" becomes "Go", "to the", "garage", and then "Go", "to the garage".
			while( messages.length > 2 ) {
				ArrayList<String> newMessages = new ArrayList<String>();
				newMessages.add(messages[0]);
				newMessages.add(messages[1]+" "+messages[2]);
				for(int i = 3; i < messages.length; i++) newMessages.add(messages[i]);
				messages = newMessages.toArray(new String[0]);
			}
			
			Point buttonPoint = new Point(midX - 0.5*buttonWidth, midY - 0.5*buttonHeight);
			Dimension buttonDim = new Dimension(buttonWidth, buttonHeight);
			// A one-word caption is drawn at half the normal text size on a single line.
			if(messages.length == 1) {
				b = new StandardButton(buttonPoint, buttonDim, this, message, (float)(normalTextSize*0.5*screenZoom));
			} else {
				b = new StandardButton(buttonPoint, buttonDim, this, messages[0], messages[1], (float)(normalTextSize*screenZoom), true);
			}
			b.setAlignment(0);
			
			Image image = null;
			// If the image fails to load, the stack trace is printed and the button gets a null
			// background image.
			try {
				image = reader.readImage(imageId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			b.setBackgroundImage(image);
			b.setBackgroundColor(Color.RED);
			b.setTextIsOutlined(true, Color.BLACK);
			super.addButton(b);
		}
		return b;
	}
	
}

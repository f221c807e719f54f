/*
 * Holds shared typefaces as static fields. They stay unset until initializeTypefaceSelection loads
 * each one from a font file through the resource reader. That method never assigns standard.
 */
package com.priberia.bike;

import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.TypefaceWrapper;

public class TypefaceSelection {

	public static TypefaceWrapper
	  standard = null,
	  mainMenu,
	  standardIsh,
	  comical,
	  condensed,
	  wide;

	private TypefaceSelection()
	{
	}

	public static void initializeTypefaceSelection(ResourceReader resourceReader)
	{
		// this sets the above types
		mainMenu = resourceReader.getTypefaceWrapper("triggeringfanfares.ttf");
		standardIsh = resourceReader.getTypefaceWrapper("acens.ttf");
		comical = resourceReader.getTypefaceWrapper("Komika.ttf");
		condensed = resourceReader.getTypefaceWrapper("atomic.ttf");
		wide = resourceReader.getTypefaceWrapper("addcityboy.ttf");
	}
}

/*
 * Drives one achievement celebration that flies up from the bottom edge and falls back out of
 * view. The constructor places it at 65% of the view width, on the bottom edge, with an upward
 * velocity scaled to the view height. Each update call moves it and pulls it back down a little,
 * and it returns false once the text has risen into view and then fallen well below the screen.
 * The paint method draws it at its current point, so callers should call update and paint each
 * frame and drop the object when update returns false.
 */
package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.TypefaceWrapper;
import com.priberia.graphics.View;

//the visual manifestation of the achievement for puff out celebrations etc
public class AchievementVisualization {
	
	public static final Color starColor = Color.ORANGE;
	
	private View view;

	private Point point;
	
	private final Point velocity;
	
	/**
	 * Starts false so the object is not judged dead before it has entered the view.
	 */
	private boolean shown = false;
	
	private final String line1;
	
	private final String line2;
	
	private final int numStars;
	private final String nickname;
	
	private final TypefaceWrapper typeface;
	
	/**
	 * 
	 * @param line1 The description of the achievement
	 * @param line2 The result/unit/complement to line1
	 */
	public AchievementVisualization(TypefaceWrapper typeface, String line1, String line2, int numStars, String nickname) {
		this.view = View.getInstance();
		this.shown = false;
		this.typeface = typeface;
		this.line1 = line1;
		this.line2 = line2;
		this.numStars = numStars;
		this.nickname = nickname;

		//set this AchievementVisualization's initial state
		Dimension viewDim = view.getDimension();
		// Scales motion to a 480-pixel-tall view: at height 960 the zoom is 2, so the start speed
		// is 8.4 pixels per update upward.
		double zoom = viewDim.height / 480.;

		velocity = new Point(0, -4.2 * zoom);
		point = new Point(viewDim.width * .65, viewDim.height);
	}
	
	public int getNumStars() {
		return numStars;
	}

	
	/**
	 * 
	 * @return If this AchievementVisualization is still alive
	 */
	public boolean update() {
	    boolean alive = true;
	    Dimension viewDim = view.getDimension();
		double zoom = viewDim.height / 480.;

		point.x += velocity.x;
		point.y += velocity.y;
		// With zoom 1 the upward speed of 4.2 drops by .03 each update, so the text stops after
		// 140 updates, about 294 pixels above the bottom, then falls.
		velocity.y += .03 * zoom;

		//this line marks the demarcation where the visualization has become visible and subsequently when it should die
		if (point.y <= viewDim.height)
			shown = true;
		
		// deconstruct this AchievementVisualization if it's off the screen
		if (point.y <= viewDim.height * 1.3 || !shown) {
		  // there's still an alive AchievementVisualization here
		}
		else {
	    alive = false;
    }

	    return alive;
	}
	
   public void paint(Painter p) {


  
      Dimension viewDim = view.getDimension();
      // Text sizes and offsets scale to an 800-pixel width, unlike the height-based motion in
      // update.
      double zoom = viewDim.width / 800.;
      
  
      Color textColor;
      
      // Blue for a plain progress accolade, red when a star was earned.
      if(numStars == 0) textColor = new Color(0,80,255);
      else                 textColor = new Color(200,0,0);


  		p.setColor(textColor);
  		p.setTextSize((float)(50 * zoom));
  		
  		p.setTypeface(typeface);
  		
  		if(numStars > 0){
    		String headline = nickname == null ? "Achievement!" : nickname;
    		int width = (int) p.getStringBounds(headline).width;
    		
      	paintBackgroundedString(p, (int) (point.x - width / 2),
      			(int)   (point.y - 110*zoom),
      			headline,
            textColor, true);
  		}

  		// Widths are measured at the 50 * zoom size set above, which matches the size used to
  		// draw, so subtracting half the width centers each line on point.x.
  		int width = (int)p.getStringBounds(line2).width;
  		paintBackgroundedString(p, (int) (point.x - width / 2),
  		    	(int)   (point.y + 40*zoom),
  		      		line2,
  		      		textColor, true);
  		
  		width = (int)p.getStringBounds(line1).width;
  		  paintBackgroundedString(p, (int) (point.x - width / 2),
      		    		(int) (point.y - 10*zoom),
	      		      		line1,
	      		      		textColor, true);
  		if(numStars > 0){
        int starWidth = (int) (50*zoom);
    		int y = (int) (point.y - 77*zoom);
      	for(int i = 0; i < numStars; i++){
      		// Centers the row of stars: with 3 stars 50 pixels apart, the x offsets are -50, 0 and
      		// +50.
      		int x = (int) (point.x - (numStars - 1) * starWidth * .5 + i * starWidth);
      		
      		paintStar(p, x, y, starWidth * .4, true);
      		
      	}

  		}
  		
  }
    
	private void paintBackgroundedString(Painter p, int x, int y, String string, Color color, boolean background){
		if(background){
			double screenZoom = view.getDimension().width / 800.;
			
			StringRenderer.renderString(p, string, x, y, (float)(50 * screenZoom), false, color.getScaled(.2), color);
		} else {
			p.setColor(color);
			p.drawString(string, x, y);
		}
	}
	
	private void paintStar(Painter p, int x, int y, double size, boolean solid){
		p.setColor(solid ? starColor : new Color(100,255,255,255));

		if(solid) size *= 1.1;
	  double[] xpoints = new double[10];
	  double[] ypoints = new double[10]; 
	  
	  // alternate between outer and inner points of the star
	  for(int i = 0; i < 10; i++){
	  	
	  	double angle = 2 * Math.PI * i / 10.;
	  	
	  	// Even points lie on the outer radius and odd points on half of it, every 36 degrees from
	  	// straight up, giving a five-pointed star.
	  	double radius = i % 2 == 0 ? size: size * .5;
	  	xpoints[i] = x + Math.sin(angle) * radius;
	  	ypoints[i] = y - Math.cos(angle) * radius;
	  }
	  
	  if(solid) p.fillDPolygon(xpoints, ypoints, 10);
	  else      p.drawDPolygon(xpoints, ypoints, 10);
	}
}

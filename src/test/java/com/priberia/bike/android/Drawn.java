/*
 * Records one frame's drawing by handing the game's render call a dynamic proxy of Painter. The
 * proxy forwards every call to the real painter and notes each drawn string and each draw or fill
 * call with the colour current at that moment. frame connects this to the device's painter and the
 * manager's render. settle keeps updating and drawing frames until pop-ups stop appearing, and
 * solidStars reads back the recorded calls. Colour state belongs to one proxy and starts at black,
 * so every Drawn starts afresh.
 */
package com.priberia.bike.android;

import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What the game draws in one render: each call goes on to the real painter (and the screen) and is
 * written down with the colour it was drawn in.
 */
public class Drawn {
	/** Each string drawn, with the last colour it was drawn in. */
	public final Map<String, Color> strings = new LinkedHashMap<String, Color>();
	/** Each drawing call, as "name[args] aarrggbb", with the args of those that start with a number or text. */
	public final List<String> calls = new ArrayList<String>();

	/** One render of the game, as BikeView's loop does it. */
	public static Drawn frame(Device device) {
		return of(device.app().getPainter(), device.manager()::render);
	}

	public static Drawn of(Painter real, Consumer<Painter> render) {
		Drawn drawn = new Drawn();
		// A one-element array so the lambda can change it; calls made before any setColor are
		// recorded with black.
		Color[] colour = { Color.BLACK };
		render.accept((Painter) Proxy.newProxyInstance(Painter.class.getClassLoader(),
				new Class<?>[] { Painter.class }, (proxy, method, a) -> {
					String name = method.getName();
					// setColor may take a Color, three ints or four ints, and the argument count
					// picks which Color constructor is used.
					if (name.equals("setColor"))
						colour[0] = a.length == 1 ? (Color) a[0] : a.length == 3
								? new Color((int) a[0], (int) a[1], (int) a[2])
								: new Color((int) a[0], (int) a[1], (int) a[2], (int) a[3]);
					else if (name.startsWith("draw") || name.startsWith("fill")) {
						// A string drawn twice keeps its first place in the LinkedHashMap but
						// takes the later colour, because put on an existing key keeps insertion
						// order.
						if (name.equals("drawString"))
							drawn.strings.put((String) a[0], colour[0]);
						// Arguments are listed only when the first one is an Integer or String,
						// giving for example "fillRect[0, 360, 151, 120] 64ffffff"; the colour
						// part is Integer.toHexString of the colour's hashCode, with no zero
						// padding.
						drawn.calls.add(name + (a[0] instanceof Integer || a[0] instanceof String ? Arrays.toString(a) : "")
								+ " " + Integer.toHexString(colour[0].hashCode()));
					}
					// Every call, setColor included, still reaches the real painter, so the
					// recorded frame also lands on the screen.
					return method.invoke(real, a);
				}));
		return drawn;
	}

	/**
	 * Runs frames until no achievement pop-up has shown for 101 frames: those queued before (the
	 * achievements are one for the whole process, tests before this one included) have then come
	 * and gone, as one more would have shown within 100 frames.
	 */
	public static void settle(Device device) {
		// quiet counts frames in a row without a pop-up and resets to 0 on one; the loop ends
		// after 101 quiet frames, or after 3000 passes whatever the screen shows.
		for (int quiet = 0, i = 0; quiet <= 100 && i < 3000; i++) {
			device.manager().gameUpdate();
			device.manager().gameUpdate();
			Map<String, Color> strings = frame(device).strings;
			// A pop-up counts as shown when any string was last drawn in either of these two
			// colours.
			boolean popUp = strings.containsValue(new Color(200, 0, 0)) || strings.containsValue(new Color(0, 80, 255));
			quiet = popUp ? 0 : quiet + 1;
		}
	}

	/** Stars filled in the achievements' orange. */
	public long solidStars() {
		// Only exact matches count, so a fillDPolygon whose arguments were listed, or one drawn in
		// another colour, is left out.
		return calls.stream().filter(c -> c.equals("fillDPolygon ffffa500")).count();
	}
}

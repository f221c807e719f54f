package com.priberia.bike;

/**
 * This interface is basically a hook into various parts of the system that the application
 * would not otherwise have access to. 
 *
 */
public interface SystemCallback {
	
	/** Opens the given link */
	public void openLink(String url);

}

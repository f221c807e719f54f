package com.priberia.bike;

/**
 * Contract for a source that reads the player's name and gender.
 */
public interface InputReader {

    public void readNameAndGender();
}

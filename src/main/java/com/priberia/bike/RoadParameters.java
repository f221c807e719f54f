package com.priberia.bike;

import com.priberia.graphics.Color;

import java.util.LinkedList;
import java.util.Queue;

/**
 * This class contains descriptions for a variety of roads to randomly
 * generate.
 */
public class RoadParameters {
    public int trafficClass = 1;
    public int numLanes = 0;
    /**
     * A null queue, like the null colours and zero counts below, leaves that setting to the
     * roadway to generate randomly.
     */
    public Queue<Integer> trafficClassQueue = null;
    public Queue<Integer> numLanesQueue = null;
    public Color bgColor = null, fgColor = null;
    public Queue<Color> bgColorQueue = null;
    public Queue<Color> fgColorQueue = null;
    public int numMiles = 0;
    public boolean race = false;
    public String decoration = null;
    public int[] laneLines = {100, 60, 1, 80};
    
    
    /**
     * Creates a new instance of RoadParameters
     */
    public RoadParameters() {
    }
    
    
    /**
     * Copies the given RoadParameters object onto this one.
     */
    public void copyParameters(RoadParameters params) {
        trafficClass = params.trafficClass;
        // Queues are copied into new lists so consuming this copy leaves the source's queues
        // intact. Colours and decoration stay shared.
        trafficClassQueue = params.trafficClassQueue == null ? null : new LinkedList(params.trafficClassQueue);
        numLanesQueue = params.numLanesQueue == null ? null : new LinkedList(params.numLanesQueue);
        bgColor = params.bgColor;
        fgColor = params.fgColor;
        bgColorQueue = params.bgColorQueue == null ? null : new LinkedList(params.bgColorQueue);
        fgColorQueue = params.fgColorQueue == null ? null : new LinkedList(params.fgColorQueue);
        numMiles = params.numMiles;
        numLanes = params.numLanes;
        race = params.race;
        decoration = params.decoration;
        // Element-wise copy into this object's own array. A source longer than four entries
        // throws.
        for(int i = 0; i < params.laneLines.length; i++) {
            laneLines[i] = params.laneLines[i];
        }
    }
    
    
    /**
     * Sets the traffic class of the roadway from the difficulty.
     */
    public void setDifficulty(int difficulty) {
        // Difficulty 1..5 maps straight onto traffic classes 1..5.
        trafficClass = difficulty;

    }
    
    
    /**
     * Clears the road settings so that the roadway generates them randomly.
     */
    public void randomizeRoads() {
        // tell the roadway to generate its variables randomly
        trafficClassQueue = null;
        // trafficClass is kept. Only the road layout and colours are reset.
        numLanesQueue = null;
        bgColor = null;
        fgColor = null;
        bgColorQueue = null;
        fgColorQueue = null;
        numMiles = 0;
        numLanes = 0;
        decoration = null;
        race = false;
        // reset lane lines
        laneLines = new int[] {100, 60, 1, 80};
    }
}

package com.priberia.bike;

import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.TextFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayerFactory {
    /**
     * After construction, ordered from lowest respect at index 0 to highest at the end.
     */
    private List<Player> players = new ArrayList(100);
    
    public PlayerFactory(ResourceReader reader) {
        
        // read the players.txt file
        try {
            TextFile file = reader.readTextFile("players.txt");
            
            String currentLine = null;

            while((currentLine = file.readLine()) != null) {
                // Only the text before the first comma is the name. A line without a comma is used
                // whole.
                String name = currentLine.split(",")[0].trim();
                // placeholder respect; it is set below from the list position
                players.add(0, new Player(name, -1));
            }
            
            // their respect points are purely based on the index in the list
            int index = 0;
            // Lines were inserted at the front, so the file's last line sits at index 0 with the
            // least respect. With 200 players, indices 0..199 get 0..99, and 100 is never reached.
            int numPlayers = players.size();
            for(Player player : players) {
                int rp = (int)(100.0 * index / numPlayers);
                player.setRespectPoints(rp);
                index++;
            }
        } catch(IOException e) {
            // A failed read skips the respect loop, so any players already added keep -1.
            e.printStackTrace();
        }
    }
    
    
    /**
     * Gets the world ranking for a given number of respect points.
     */
    public int getWorldRanking(int respect) {
        int i;
        // Scans from the highest respect down. Matching the top player (last index) gives rank 1.
        for(i = players.size() - 1; i >= 0; i--) {
            
            // when we find out the first player who has less or
            // equal respect to the one we're looking for, then
            // the index will be the world rank
            if(players.get(i).getRespectPoints() <= respect) {
                return players.size() - i;
            }
        }
        
        // Nobody at or below this respect: ranked after everyone. An empty list gives 1.
        return players.size() + 1;
    }
    
    
    /**
     * @return  Gets the number of players available in the world.
     */
    public int getNumPlayers() {
        return players.size();
    }
    
    
    /**
     * @return  Gets a list of all the players.
     */
    public List<Player> getAllPlayers() {
        return new ArrayList(players);
    }
    
    
    /**
     * This method extracts the players ideal for the respect of this user.
     */
    public List<Player> getPlayersOld(int difficulty, int numPlayers) {
        
        // we should get the proportionate number of players as our
        // index is in relation to the respect level
        //! if the number of players ever changes, this must be changed
        int verticalOffset = (int)(24.5d * (difficulty - 1));
        // Half-window of at least 15, so at least 31 entries are taken around the offset.
        int lowerInd = verticalOffset - Math.max(15, numPlayers / 2);
        int upperInd = verticalOffset + Math.max(15, numPlayers / 2);
        
        // shift the range back inside the list if it runs off either end
        int upperIndOffset = Math.max(0, -lowerInd);
        int lowerIndOffset = Math.max(0, upperInd - (players.size() - 1));
        
        lowerInd += upperIndOffset;
        upperInd += upperIndOffset;
        lowerInd -= lowerIndOffset;
        upperInd -= lowerIndOffset;
        
        List<Player> resultPlayers = new LinkedList<Player>();

        // create a list of all the players for this method to return
        for(int i = lowerInd; i <= upperInd; i++) {
            resultPlayers.add(players.get(i));
        }
        
        // Randomly eliminate players from this new list
        // until there are the desired number of players left.
        while(resultPlayers.size() > numPlayers) {
            // Picks that land on the protected first or last three entries are simply redrawn.
            int index = (int)(Math.random() * resultPlayers.size());
            
            // keep the first three players on difficulty 1
            // and the last three on difficulty 5
            if((difficulty != 1 || index >= 3) &&
                    (difficulty != 5 || index < resultPlayers.size() - 3))
            {
                resultPlayers.remove(index);
            }
        }
        
        return resultPlayers;
    }


    /**
     * This method gets the numPlayers players ideal for the respect level
     * and difficulty level, X.
     * Let X represent the middle player to be returned. X depends on the
     * difficulty level the user wants to play on.
     */
    public List<Player> getPlayers(int difficulty, int numPlayers) {
        // in our players array, respect is represented by the index, so
        // let's convert the difficulty level into a respect level (scalar)
        int startRespectPoints = (difficulty - 1) * 25;
        
        // get an index in the players array where the player respect level is
        // above the respect level we're looking for
        // Integer.MIN_VALUE marks "none found": a found window may itself start at -1 (difficulty 1
        // with 4 or 5 riders), which must not send a local race to the top of the list.
        int searchIndex = Integer.MIN_VALUE;
        // Difficulty 3 looks for the first player above 50 respect and centres the window there.
        for(int i = 0; i < players.size(); i++) {
            if(players.get(i).getRespectPoints() > startRespectPoints) {
                searchIndex = i - numPlayers / 2;
                break;
            }
        }
        
        // if we didn't find any players above this respect level, let's start
        // at the end of the list
        if(searchIndex != Integer.MIN_VALUE) {
            
            // let's shoot up or down a couple of spaces so that
            // we're not guaranteed to have the same players every time
            searchIndex += (int)(Math.random() * 5) - 2;
        } else {
            // Window ends at the last, highest-respect player.
            searchIndex = players.size() - 1 - numPlayers / 2;
        }
        
        // keep the range inside the list
        searchIndex = Math.max(0, Math.min(searchIndex, players.size() - numPlayers));
        
        // let's get those players we just found and add them to the list
        List<Player> resultPlayers = new LinkedList<Player>();
        // Walks from high index to low, so the result lists the highest respect first. Requires
        // numPlayers to be no larger than the list; otherwise get runs past the end.
        for(int i = searchIndex + numPlayers - 1; i >= searchIndex; i--) {
            resultPlayers.add(players.get(i));
        }
        
        return resultPlayers;
    }
}

package dk.evlalia.actor;

public interface OnLevelCompleteListener
{
    /**
     * Receives a finished level's score, time, longest word and stars.
     */
    void onLevelComplete(int score, int time, String longestWord, int stars);
}

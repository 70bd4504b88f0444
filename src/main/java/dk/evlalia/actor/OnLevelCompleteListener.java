package dk.evlalia.actor;

public interface OnLevelCompleteListener
{
    /**
     * Receives a finished level's number, score, best word and stars.
     */
    void onLevelComplete(int level, int score, String bestWord, int stars);
}

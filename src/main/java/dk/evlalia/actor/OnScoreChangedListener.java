/*
 * Callback that receives an updated score as an int.
 */
package dk.evlalia.actor;

public interface OnScoreChangedListener
{
    void onScoreChanged(int score);
}

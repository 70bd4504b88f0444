/*
 * Callback that receives the new move count as an int.
 */
package dk.evlalia.actor;

public interface OnMovesChangedListener
{
    void onMovesChanged(int moves);
}

package dk.evlalia.actor;

public interface OnTextChangedListener
{
    /**
     * Called with the current word and whether it is valid; null text ends the word.
     */
    void OnTextChanged(String newText, boolean valid);
}

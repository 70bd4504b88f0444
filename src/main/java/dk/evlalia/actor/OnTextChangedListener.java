package dk.evlalia.actor;

public interface OnTextChangedListener
{
    /**
     * Implementations must match the capitalised method name OnTextChanged exactly.
     */
    void OnTextChanged(String newText, boolean isChanged);
}

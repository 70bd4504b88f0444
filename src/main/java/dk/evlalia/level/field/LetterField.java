/*
 * A grid field holding one letter that the player chains into the level's current word. select
 * adds this field to the word when it neighbours the word's last field. When this field is the
 * word's second-to-last entry, select drops the last entry so the player can back up. select casts
 * the level to WordGridLevel and reset casts it to GridLevel.
 */
package dk.evlalia.level.field;

import dk.evlalia.level.GridLevel;
import dk.evlalia.level.WordGridLevel;

public class LetterField extends GridField {

    private String mLetter = "";

    private OnLetterChangedListener mOnLetterChangedListener;

    public String getLetter() {
        return mLetter;
    }

    public void setLetter(String letter) {
        setName(letter);


        if (!mLetter.equals(letter)) {
            mLetter = letter;
            onLetterChanged();
        }
    }

    protected void onLetterChanged() {
        if (mOnLetterChangedListener != null)
            mOnLetterChangedListener.onLetterChanged(this);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        mOnLetterChangedListener = onLetterChangedListener;
    }

    private boolean isAdjacent() {
        WordGridLevel level = (WordGridLevel) getLevel();

        GridField last = level.getCurrentWord().peekLast();

        // Any of the eight neighbours counts: with the last field at (3,3), a field at (4,2) is
        // accepted but one at (5,3) is not, and an empty word accepts any field.
        return (last != null && (Math.abs(getPosY() - last.getPosY()) < 2) && Math.abs(getPosX() - last.getPosX()) < 2) || last == null;
    }

    private boolean isGoingBack() {
        WordGridLevel level = (WordGridLevel) getLevel();
        return level.getCurrentWord().size() >= 2 && level.getCurrentWord().get(level.getCurrentWord().size() - 2) == this;
    }

    public void select() {
        WordGridLevel gridLevel = (WordGridLevel)getLevel();

        if (isHit()) {
            if (isGoingBack()) {
                // Removes the newest letter, not this one, which stays hit as the new end of the
                // word.
                LetterField letter = gridLevel.getCurrentWord().pollLast();
                letter.setHit(false);
                gridLevel.selectionChanged();
            }
        } else if (isAdjacent()) {
            gridLevel.addLetter(this);
        }
    }

    @Override
    public void reset() {
        GridLevel level = (GridLevel)getLevel();
        // A distribution of 0 draws a weighted letter, and any other value uses getRandomChar.
        if (level.getDistribution() == 0)
            setLetter(String.valueOf(WordGridLevel.getWeightedChar()));
        else
            setLetter(String.valueOf(WordGridLevel.getRandomChar()));
    }

    public interface OnLetterChangedListener {
        public void onLetterChanged(LetterField letterField);
    }
}

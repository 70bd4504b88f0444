/*
 * Error carrying a message, raised by the level parsers on bad level data.
 */
package dk.evlalia.level.exception;

public class LevelException extends Error {
    
    public LevelException(String detailMessage) {
        super(detailMessage);
    }  
}

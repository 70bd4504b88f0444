/*
 * Runs a vertical ShakeAction on a bare Actor through two half-second steps and expects the actor
 * back at (10, 20) within 0.001.
 */
package dk.evlalia.util;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ShakeActionTest {

    @Test
    public void aVerticalShakeSettlesWhereItBegan() {
        Actor actor = new Actor();
        actor.setPosition(10, 20);
        actor.addAction(ShakeAction.shakeAction(20, 1, 15, true, Interpolation.linear));
        // The action is driven only by act, so no stage or render loop is needed.
        actor.act(0.5f);
        actor.act(0.5f);
        assertEquals(10, actor.getX(), 0.001);
        assertEquals(20, actor.getY(), 0.001);
    }
}

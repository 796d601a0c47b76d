/*
 * Robolectric tests of PopCoordinator's queue, using Pop, which counts its show calls, always
 * passes its condition and reports a fixed priority. One test checks that a second pop waits until
 * the first calls finishPop, and that a finished pop is not shown again. The other checks that
 * with all pops disabled nothing is shown and checkAndBlockPop returns false.
 */
package com.alvatix.premium.dialog.coordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.download.BasePopElement;
import app.download.IPopCoordinator;

@RunWith(RobolectricTestRunner.class)
public class PopCoordinatorTest {

    static class Pop extends BasePopElement {
        final int priority;
        int shown;

        Pop(int priority) {
            this.priority = priority;
        }

        @Override
        protected boolean show(ViewGroup parent, View anchor) {
            // Counts calls so the test can tell whether, and how often, the coordinator showed
            // this pop; it returns true each time.
            shown++;
            return true;
        }

        @Override
        public boolean checkCondition() {
            return true;
        }

        @Override
        public int getPriority() {
            return priority;
        }
    }

    @Test
    public void onePopAtATimeAndTheNextFollowsWhenItFinishes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IPopCoordinator coordinator = PopCoordinator.getInstance(activity);
        Pop first = new Pop(1);
        Pop second = new Pop(2);

        // first is shown on adding, so second, added while first is showing, must wait in line.
        coordinator.addPopElement(first);
        coordinator.addPopElement(second);

        assertEquals(1, first.shown);
        assertEquals(0, second.shown);
        assertTrue(coordinator.isPopShowing());

        // Finishing the showing pop hands over to the next queued one.
        first.finishPop();

        assertEquals(1, second.shown);
        second.finishPop();
        assertFalse(coordinator.isPopShowing());
        assertEquals(1, first.shown);
    }

    @Test
    public void nothingPopsWhileDisabled() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IPopCoordinator coordinator = PopCoordinator.getInstance(activity);
        coordinator.setDisableAllPop(true);
        Pop pop = new Pop(1);

        coordinator.addPopElement(pop);

        assertEquals(0, pop.shown);
        assertFalse(coordinator.checkAndBlockPop(pop));
    }
}

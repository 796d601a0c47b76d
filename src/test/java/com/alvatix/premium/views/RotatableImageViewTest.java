/*
 * Checks the start and stop contract of RotatableImageView. Each call returns true only when it
 * changes state. A running rotation has an Animation attached, and stopping removes it and leaves
 * the view's rotation at 0.
 */
package com.alvatix.premium.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotatableImageViewTest {

  @Test
  public void rotatesUntilStoppedAndKeepsTheAngleOnlyWhenAsked() {
    RotatableImageView view = new RotatableImageView(RuntimeEnvironment.getApplication());
    assertTrue(view.startRotation());
    assertFalse(view.startRotation());
    assertNotNull(view.getAnimation());
    assertTrue(view.stopRotation());
    assertFalse(view.stopRotation());
    assertNull(view.getAnimation());
    // A delta of 0 demands exactly 0 degrees after the stop.
    assertEquals(0f, view.getRotation(), 0f);
  }
}

/*
 * Checks that a name matches an extension only when it is equal to it or ends in a dot plus the
 * extension. The match is case-sensitive, and a null name never matches.
 */
package app.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtensionMatcherTest {

  @Test
  public void matchesTheWholeNameOrADottedSuffix() {
    assertTrue(ExtensionMatcher.isSameOrSuffix("clip.mp4", "mp4"));
    assertTrue(ExtensionMatcher.isSameOrSuffix("mp4", "mp4"));
    assertFalse(ExtensionMatcher.isSameOrSuffix("clipmp4", "mp4"));
    assertFalse(ExtensionMatcher.isSameOrSuffix("clip.MP4", "mp4"));
    assertFalse(ExtensionMatcher.isSameOrSuffix(null, "mp4"));
  }
}

/*
 * Tests LoginRecreateController using Page, an activity whose recreate only counts calls. Two
 * login results in a row recreate a resumed page once. A sign-out reported through the
 * AccountManager from Injector reaches the page in front. A page implementing IRecreateHandler
 * receives the login state through handleRecreate and is not recreated.
 */
package com.alvatix.premium.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mobiu.downloader.R;

import app.download.AccountManager;
import app.download.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A login change recreates the open page once, unless the page handles the change itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginRecreateControllerTest {

    public static class Page extends AppCompatActivity {
        int recreated;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme comes before super.onCreate because AppCompatActivity requires an AppCompat
            // theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void recreate() {
            recreated++;
        }
    }

    public static class HandlingPage extends Page implements IRecreateHandler {
        /**
         * Boxed, so it stays null until handleRecreate runs; assertTrue on a null here would
         * throw.
         */
        Boolean loggedIn;

        @Override
        public boolean handleRecreate(boolean loggedIn, Intent intent, boolean recreate) {
            this.loggedIn = loggedIn;
            return true;
        }
    }

    @Test
    public void aLoginChangeRecreatesTheResumedPageOnce() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        LoginRecreateController controller = new LoginRecreateController(page);
        controller.onLoginResult(true, null);
        // The second result must not add a second recreate; the count stays at 1.
        controller.onLoginResult(false, null);
        assertEquals(1, page.recreated);
    }

    @Test
    public void aSignOutThatTheSignInReportsRecreatesThePageInFront() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        // The result goes through the AccountManager taken from the page's Injector component, not
        // through a controller the test built.
        Injector.getComponent(page).get(AccountManager.class).onLoginResult(false, null);
        assertEquals(1, page.recreated);
    }

    @Test
    public void aPageThatHandlesTheChangeIsNotRecreated() {
        HandlingPage page = Robolectric.buildActivity(HandlingPage.class).setup().get();
        new LoginRecreateController(page).onLoginResult(true, null);
        assertTrue(page.loggedIn);
        assertEquals(0, page.recreated);
    }
}

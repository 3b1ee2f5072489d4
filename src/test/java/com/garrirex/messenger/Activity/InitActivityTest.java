/*
 * Checks where a launcher start lands: StartApp.startFromLauncher yields SignInActivity when no
 * user is stored, and FennecHomeActivity, whose fragment container gets its first tab, after
 * signUp and signIn have stored one.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.R;
import com.garrirex.messenger.StartApp;

import org.junit.Test;

public class InitActivityTest extends AppTestBase {

    @Test
    public void startsAtSignInWithoutAStoredUser() throws Exception {
        assertEquals(SignInActivity.class, StartApp.startFromLauncher().getClass());
    }

    @Test
    public void startsAtHomeWithItsTabsForAStoredUser() throws Exception {
        signIn(signUp("Ann"));
        FennecHomeActivity home = (FennecHomeActivity) StartApp.startFromLauncher();
        waitUntil("the first tab", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
    }
}

/*
 * Exercises the sign-in, registration, password and sign-out screens against the cloud and the
 * platform AccountManager. Each test checks what a screen starts next and what ends up stored in
 * the account and in the cloud. Accounts are added straight to AccountManager under TYPE to model
 * a device that already has a user. The cloud's outbox records the key a mail would carry for each
 * address, and that key is put into a view intent to drive the activation and reset screens.
 * AppSession is read as the shared singleton the screens fill in.
 */
package com.lordevex.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.evdelia.library.AppSession;
import com.lordevex.mobile.CloudTest;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.MainBaseActivity;
import com.lordevex.mobile.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends CloudTest {

    /**
     * Used both as the account type and as the auth token type. Only accounts of this type are
     * counted by getAccountsByType below.
     */
    private static final String TYPE = "com.lordevex.mobile";

    private AccountManager accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    /**
     * setText notifies any text watchers on the field, so buttons that depend on the fields can
     * update as if the user had typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void automaticSignInReachesTheMainScreen() throws Exception {
        accounts().addAccountExplicitly(new Account("ann@example.com", TYPE), "secret123", null);
        // The stored token is stale. Sign-in must still reach the main screen and leave the
        // cloud's fresh token and the user's hub in the session.
        accounts().setAuthToken(new Account("ann@example.com", TYPE), TYPE, "token-stale");
        Intent next = nextStarted(start(SplashActivity.class, null));
        assertEquals(MainBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-ann-0001", AppSession.getInstance().token);
        assertEquals("Ann's Hub", AppSession.getInstance().selectedHub.getName());
    }

    @Test
    public void userWithoutPortalIsOfferedTheDialogThatRemovesTheAccount() throws Exception {
        accounts().addAccountExplicitly(new Account("bob@example.com", TYPE), "secret456", null);
        // This account has no portal in the cloud, so the splash shows a dialog, and its positive
        // button removes the account.
        start(SplashActivity.class, null);
        await(() -> dialogMessage() != null);
        assertEquals("No portal was found for this account.", dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> accounts().getAccountsByType(TYPE).length == 0);
        assertEquals(0, accounts().getAccountsByType(TYPE).length);
    }

    @Test
    public void signInAddsTheAccountAndGoesOn() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        Intent loginIntent = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, loginIntent);
        Button button = login.findViewById(R.id.login_button);
        // The button is disabled until both fields are filled. A wrong password then brings up the
        // error dialog, which is dismissed before the second try.
        assertFalse(button.isEnabled());

        type(login, R.id.email_edit, "ann@example.com");
        type(login, R.id.password_edit, "wrong-password");
        assertTrue(button.isEnabled());
        button.performClick();
        await(() -> "Wrong email or password.".equals(dialogMessage()));
        assertEquals("Wrong email or password.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.password_edit, "secret123");
        button.performClick();
        // The login screen finishes once the account is stored with its password, and the splash
        // that started it then goes on to the main screen.
        await(login::isFinishing);
        Account account = accounts().getAccountsByType(TYPE)[0];
        assertEquals("ann@example.com", account.name);
        assertEquals("secret123", accounts().getPassword(account));
        assertEquals(MainBaseActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void backFromTheSignInScreenClosesTheSplashWithoutAnotherSignIn() throws Exception {
        // The splash is driven through a controller so it can be paused while login is in front
        // and resumed after back, the way the system would do it.
        ActivityController<SplashActivity> splashScreen = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashScreen.get();
        LoginActivity login = start(LoginActivity.class, nextStarted(splash));
        splashScreen.pause();
        login.onBackPressed();
        splashScreen.resume();
        await(splash::isFinishing);
        ShadowLooper.idleMainLooper();
        // After back the splash must finish without starting anything, not even a second login.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        splashScreen.pause().stop().destroy();
    }

    @Test
    public void signInOpenedWithoutAUsernameAddsTheAccount() throws Exception {
        // With only the account type extra, as when the login screen is opened to add an account,
        // signing in still creates the account.
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra(AccountManager.KEY_ACCOUNT_TYPE, TYPE));
        type(login, R.id.email_edit, "ann@example.com");
        type(login, R.id.password_edit, "secret123");
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        assertEquals("ann@example.com", accounts().getAccountsByType(TYPE)[0].name);
    }

    @Test
    public void newUserIsRegisteredAndAskedToCheckTheMail() throws Exception {
        CreateNewUserNameActivity name = start(CreateNewUserNameActivity.class, null);
        type(name, R.id.first_name_edit, "Cy");
        type(name, R.id.last_name_edit, "Doe");
        name.findViewById(R.id.next_button).performClick();
        CreateNewUserEmailActivity email = start(CreateNewUserEmailActivity.class, nextStarted(name));
        // The trailing space must be trimmed, since the outbox is later looked up by the address
        // without it.
        type(email, R.id.email_edit, "cy@example.com ");
        email.findViewById(R.id.next_button).performClick();
        CreateNewUserPasswordActivity password = start(CreateNewUserPasswordActivity.class, nextStarted(email));
        type(password, R.id.password_edit, "longenough1");
        type(password, R.id.password_confirm_edit, "longenough1");
        password.findViewById(R.id.next_button).performClick();
        CreateNewUserConfirmActivity confirm = start(CreateNewUserConfirmActivity.class, nextStarted(password));
        ((android.widget.CheckBox) confirm.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        confirm.findViewById(R.id.next_button).performClick();
        assertEquals(CreateNewUserCheckEmailActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        // Registration is expected to make the cloud record an activation key for the new address.
        assertTrue(cloud.state.outbox.get("cy@example.com").startsWith("activate-"));
    }

    @Test
    public void forgottenPasswordMailIsRequested() throws Exception {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
        type(forgot, R.id.email_edit, "ann@example.com");
        forgot.findViewById(R.id.confirm_button).performClick();
        await(() -> dialogMessage() != null);
        assertEquals("Check your email for a link to reset your password.", dialogMessage());
        assertTrue(cloud.state.outbox.get("ann@example.com").startsWith("reset-"));
    }

    @Test
    public void passwordIsResetFromTheMailedLink() throws Exception {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
        type(forgot, R.id.email_edit, "ann@example.com");
        forgot.findViewById(R.id.confirm_button).performClick();
        await(() -> cloud.state.outbox.containsKey("ann@example.com"));
        // The outbox key goes into the link's key query parameter, which the reset screen reads.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://portal.example/reset-password?key=" + cloud.state.outbox.get("ann@example.com")));
        ProcessForgotPasswordActivity reset = start(ProcessForgotPasswordActivity.class, link);
        type(reset, R.id.new_password_edit, "brandnew123");
        type(reset, R.id.new_password_edit_check, "brandnew123");
        reset.findViewById(R.id.confirm_button).performClick();
        await(() -> "brandnew123".equals(cloud.state.password("ann@example.com")));
        assertEquals("brandnew123", cloud.state.password("ann@example.com"));
    }

    @Test
    public void accountIsActivatedFromTheMailedLink() throws Exception {
        com.google.gson.JsonObject user = new com.google.gson.JsonObject();
        user.addProperty("email", "dee@example.com");
        user.addProperty("password", "longenough2");
        // Signing up directly in the cloud records an activation key. Opening the link consumes
        // it, which removes the outbox entry.
        cloud.state.signUp(user);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://portal.example/activate?key=" + cloud.state.outbox.get("dee@example.com")));
        start(ProcessActivateActivity.class, link);
        await(() -> !cloud.state.outbox.containsKey("dee@example.com"));
        assertFalse(cloud.state.outbox.containsKey("dee@example.com"));
    }

    @Test
    public void signedInUserChangesThePassword() throws Exception {
        signIn();
        ResetPasswordActivity change = start(ResetPasswordActivity.class, null);
        type(change, R.id.old_password_edit, "secret123");
        type(change, R.id.new_password_edit, "changed1234");
        type(change, R.id.new_password_edit_check, "changed1234");
        change.findViewById(R.id.confirm_button).performClick();
        // The test waits on the stored account password, since the account is updated only after
        // the cloud accepts the change.
        await(() -> "changed1234".equals(accounts().getPassword(accounts().getAccountsByType(TYPE)[0])));
        assertEquals("changed1234", cloud.state.password("ann@example.com"));
        assertEquals("changed1234", accounts().getPassword(accounts().getAccountsByType(TYPE)[0]));
    }

    @Test
    public void passwordChangeWithoutASessionUserFailsAndKeepsThePassword() throws Exception {
        signIn();
        // Without a session user the change must fail with the generic error, and the stored
        // password must stay as it was.
        AppSession.getInstance().user = null;
        ResetPasswordActivity change = start(ResetPasswordActivity.class, null);
        type(change, R.id.old_password_edit, "secret123");
        type(change, R.id.new_password_edit, "changed1234");
        type(change, R.id.new_password_edit_check, "changed1234");
        change.findViewById(R.id.confirm_button).performClick();
        await(() -> dialogMessage() != null && !dialogMessage().isEmpty());
        assertEquals("Something went wrong. Please try again.", dialogMessage());
        assertEquals("secret123", accounts().getPassword(accounts().getAccountsByType(TYPE)[0]));
    }

    @Test
    public void logOutFromSettingsRemovesTheAccountAndCleansUp() throws Exception {
        accounts().addAccountExplicitly(new Account("ann@example.com", TYPE), "secret123", null);
        org.robolectric.android.controller.ActivityController<MainBaseActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainBaseActivity.class, nextStarted(start(SplashActivity.class, null))).setup();
        MainBaseActivity main = screen.get();
        // Index 3 of the navigation drawer opens settings, whose logout row appears
        // asynchronously.
        main.navigationDrawer.selectItem(3, true);
        await(() -> main.findViewById(R.id.settings_logout) != null);
        main.findViewById(R.id.settings_logout).performClick();
        await(() -> dialogMessage() != null);
        assertEquals("Do you want to sign out?", dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(main);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, accounts().getAccountsByType(TYPE).length);
        assertTrue(main.isFinishing());
        screen.pause().stop().destroy();

        // The broadcast the platform sends when accounts change is delivered by hand here. The
        // watcher is then expected to clear the session token and the selected hub.
        new AccountWatcher().onReceive(RuntimeEnvironment.getApplication(), new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
        await(() -> AppSession.getInstance().token == null);
        assertEquals(null, AppSession.getInstance().selectedHub);
    }
}

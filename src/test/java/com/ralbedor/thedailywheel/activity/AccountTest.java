/*
 * Drives the sign-in, registration, password reset and change, and settings screens the way a user
 * would, through Host against the backend replacement held by TestMandalaApplication.server.
 * Results are checked in the "MANDALA KIT" preferences, in the chat database and in FirebaseAuth's
 * current user. Helpers fill the registration form, sign in and return the screen that opens next,
 * and sign out through the settings confirmation dialog. Each step settles the main looper before
 * the next screen or dialog is read.
 */
package com.ralbedor.thedailywheel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.google.firebase.auth.FirebaseAuth;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.ChangePwd;
import com.ralbedor.thedailywheel.activity.ui.ForgotPwd;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.activity.ui.MeditationActivity;
import com.ralbedor.thedailywheel.activity.ui.RegistrationActivity;
import com.ralbedor.thedailywheel.activity.ui.SettingsActivity;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Mode 0 is MODE_PRIVATE; the screens keep the session flags, reference number and credentials
     * in this file.
     */
    private static SharedPreferences kit() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MANDALA KIT", 0);
    }

    /**
     * Fills both password fields with the same value and ticks the terms box, then settles so the
     * registration reply and any screen it starts are in place before the caller looks.
     */
    private static void register(RegistrationActivity registration, String name, String email, String password) {
        Host.type(registration, R.id.et_register_user, name);
        Host.type(registration, R.id.et_login_email, email);
        Host.type(registration, R.id.et_login_password, password);
        Host.type(registration, R.id.et_reg_confirmpwd, password);
        ((CheckBox) registration.findViewById(R.id.cb_termsconditions)).setChecked(true);
        registration.findViewById(R.id.btn_register).performClick();
        Host.settle();
    }

    /**
     * Host.next is generic, so the returned screen is cast to Home here. Sign-in fails with
     * ClassCastException if another screen opens, and with AssertionError if none does.
     */
    private static Home signIn(Login login, String email, String password) {
        Host.type(login, R.id.et_login_email, email);
        Host.type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_signin).performClick();
        Host.settle();
        return Host.next(login);
    }

    /** Signs out from the settings, which lead back to the sign-in screen. */
    private static Login signOut() {
        SettingsActivity settings = (SettingsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.text_logout).performClick();
        // Logging out asks for confirmation first; the positive button confirms it.
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        return Host.next(settings);
    }

    @Test
    public void registeringThenSigningInKeepsTheSessionAndMakesTheChatUser() {
        Login login = (Login) Host.open(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        login.findViewById(R.id.layout_register).performClick();
        RegistrationActivity registration = Host.next(login);
        register(registration, "Clara Mendez", "clara@example.org", "secret1");
        Login again = Host.next(registration);

        Host.type(again, R.id.et_login_email, "clara@example.org");
        Host.type(again, R.id.et_login_password, "wrong11");
        again.findViewById(R.id.btn_signin).performClick();
        Host.settle();
        // The rejected attempt shows the invalid-credentials message, and mandalaCredsStored stays
        // false.
        assertEquals(again.getString(R.string.ERR_INVALID_CREDENTIALS), Host.dialogMessage());
        assertFalse(kit().getBoolean("mandalaCredsStored", false));

        assertNotNull(signIn(again, "clara@example.org", "secret1"));
        // The reference number that sign-in stores is the key of the chat user record under
        // "users/".
        int userRef = kit().getInt("user_ref_no", 0);
        assertTrue(kit().getBoolean("mandalaCredsStored", false));
        assertEquals("Clara Mendez", ((Map<?, ?>) Host.read("users/" + userRef)).get("name"));
        assertEquals("clara@example.org", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // Opening the sign-in screen again signs in with the stored credentials.
        Login auto = (Login) Host.open(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        // With the credentials stored, opening the sign-in screen goes straight to Home without
        // typing.
        assertTrue(Host.next(auto) instanceof Home);
        assertEquals("clara@example.org", kit().getString("mandalaUsername", null));
    }

    @Test
    public void aGatedScreenAsksForAProfileAndOpensOnceItIsMade() {
        Home home = (Home) Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        Intent beads = new Intent(home, MeditationActivity.class);
        // verifyAndPromptLogin returns false for a guest and shows a dialog; its negative button
        // leads to registration.
        assertFalse(home.verifyAndPromptLogin(home, beads));
        Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        RegistrationActivity registration = Host.next(home);
        register(registration, "Dmitri Orlov", "dmitri@example.org", "secret2");
        // After registering, the flow continues to the gated intent, MeditationActivity.
        assertEquals(MeditationActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(kit().getBoolean("mandalaCredsStored", false));

        // The email has a chat account already: the chat sign-in takes over and the screen opens once.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("elena@example.org", "secret6");
        // Passes the gated intent as "nextIntent", with "registeringLater" set, the way the gate's
        // flow above reached registration.
        RegistrationActivity again = (RegistrationActivity) Host.open(new Intent(home, RegistrationActivity.class)
                .putExtra("registeringLater", true).putExtra("nextIntent", beads));
        register(again, "Elena Petrova", "elena@example.org", "secret6");
        assertEquals(MeditationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // A second null result proves MeditationActivity was started exactly once.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsResetThenChangedAfterSigningIn() {
        Login login = (Login) Host.open(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        login.findViewById(R.id.layout_register).performClick();
        RegistrationActivity registration = Host.next(login);
        register(registration, "Emma Stone", "emma@example.org", "secret3");
        // Signed in once, so the chat account holds the password too; then signed out.
        signIn(Host.next(registration), "emma@example.org", "secret3");
        signOut();

        ForgotPwd forgot = (ForgotPwd) Host.open(new Intent(RuntimeEnvironment.getApplication(), ForgotPwd.class));
        Host.type(forgot, R.id.et_frgt_email, "nobody@example.org");
        forgot.findViewById(R.id.btn_getpwd).performClick();
        Host.settle();
        // An unknown email gets the invalid-email message and no reset.
        assertEquals(forgot.getString(R.string.ERR_INVALID_EMAIL_FORGOTPWD), Host.dialogMessage());
        Host.type(forgot, R.id.et_frgt_email, "emma@example.org");
        forgot.findViewById(R.id.btn_getpwd).performClick();
        Host.settle();
        // The neutral button dismisses the success dialog and leads to the sign-in screen.
        Host.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);

        // The backend replacement records the generated password per email, so the test reads it
        // there.
        String mailed = TestMandalaApplication.server.mailedPasswords.get("emma@example.org");
        Login signIn = Host.next(forgot);
        Host.type(signIn, R.id.et_login_email, "emma@example.org");
        Host.type(signIn, R.id.et_login_password, mailed);
        signIn.findViewById(R.id.btn_signin).performClick();
        Host.settle();
        // Signing in with the mailed password opens the change-password screen instead of Home.
        ChangePwd change = Host.next(signIn);
        Host.type(change, R.id.et_oldpwd, mailed);
        Host.type(change, R.id.et_newpwd, "secret4");
        Host.type(change, R.id.et_confirmpwd, "secret4");
        change.findViewById(R.id.btn_reset).performClick();
        Host.settle();
        assertTrue(Host.next(change) instanceof Home);
        // The changed password replaces the stored one in the preferences.
        assertEquals("secret4", kit().getString("mandalaPassword", null));

        // Signing in with the new password after signing out shows that the backend accepted the
        // change.
        assertTrue(signIn(signOut(), "emma@example.org", "secret4") instanceof Home);
    }

    @Test
    public void settingsLogOutAndLinkToTheStore() {
        Login login = (Login) Host.open(new Intent(RuntimeEnvironment.getApplication(), Login.class));
        login.findViewById(R.id.layout_register).performClick();
        RegistrationActivity registration = Host.next(login);
        register(registration, "Farid Haddad", "farid@example.org", "secret5");
        signIn(Host.next(registration), "farid@example.org", "secret5");

        SettingsActivity settings = (SettingsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.text_rate_app).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.ralbedor.thedailywheel",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.text_logout).performClick();
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The confirmed logout clears mandalaCredsStored before the sign-in screen opens.
        assertFalse(kit().getBoolean("mandalaCredsStored", false));
        assertTrue(Host.next(settings) instanceof Login);
    }
}

/*
 * Drives the login screen under Robolectric, building a fresh LoginActivity in each test and
 * checking its views, toasts, started intents and the stored user. The good and wrong password
 * cases click Login and then poll with idleUntil until the reply has visibly been handled. The
 * refusal and stored-user cases are checked straight after the click or setup. One test also draws
 * the form into a PNG under target/screens.
 */
package com.sellaza.sskenarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    /** The README's start command: the login form, drawn to target/screens/login.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsLoginForm() throws Exception {
        // setup() runs the create, start and resume steps, so the form's views exist and can be
        // found by id.
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.username).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.pass).getVisibility());
        assertEquals("Login", ((MyButton) act.findViewById(R.id.login)).getText().toString());

        View root = act.getWindow().getDecorView();
        // The decor view gets an exact 480 by 800 measure and layout by hand so draw has real
        // bounds, and the bitmap is made the same size so the whole form lands in it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screens/login.png");
        // Creates target/screens first, since FileOutputStream cannot make a missing directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void emptyFieldIsRefusedWithNothingSent() throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MyEditText) act.findViewById(R.id.username)).setText("admin");
        // Only the username is set, so the password field is still empty when Login is clicked.
        act.findViewById(R.id.login).performClick();
        assertEquals("Username and password are required", ShadowToast.getTextOfLatestToast());
        // The progress view pb staying GONE is how this test shows the login went no further than
        // the toast.
        assertEquals(View.GONE, act.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void goodPasswordStoresUserAndOpensBuildings() throws Exception {
        final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MyEditText) act.findViewById(R.id.username)).setText("admin");
        ((MyEditText) act.findViewById(R.id.pass)).setText("admin123");
        act.findViewById(R.id.login).performClick();
        // Finishing is the sign that the reply was handled and the next screen started.
        idleUntil(() -> act.isFinishing());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(act);
        Cursor cs = db.viewUser();
        // The stored user row reads "101" in its first column and "Admin" in its fifth.
        assertTrue(cs.moveToNext());
        assertEquals("101", cs.getString(0));
        assertEquals("Admin", cs.getString(4));
        cs.close();
        db.close();
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MyEditText) act.findViewById(R.id.username)).setText("admin");
        ((MyEditText) act.findViewById(R.id.pass)).setText("nope");
        act.findViewById(R.id.login).performClick();
        // isFinishing would never turn true here, so the Login button being enabled again marks
        // the failed reply as handled.
        idleUntil(() -> act.findViewById(R.id.login).isEnabled());
        assertEquals("Error : Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!act.isFinishing());
    }

    @Test
    public void storedUserSkipsLogin() throws Exception {
        // With a user already stored, setup alone finishes the screen and starts ProjectActivity,
        // so no click or wait is needed.
        storeUser("102", "Supervisor");
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(act.isFinishing());
        assertEquals(ProjectActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}

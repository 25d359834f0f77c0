package com.ralbedor.thedailywheel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the device does between the user's steps: the main looper runs what the app posted, while
 * the app's background work (HTTP to the backend replacement, downloads) goes on in real time.
 */
public final class Host {
    private Host() {
    }

    /** Opens the activity the given one started last, as Android would, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        return (T) open(intent);
    }

    /** Opens the activity of the intent and lets it settle. */
    public static Activity open(Intent intent) {
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog shown last, whose button of the given kind (DialogInterface.BUTTON_...) is pressed. */
    public static void pressDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Types the text into the activity's field. */
    public static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A user registered with the backend (unless already registered) and signed in, as the
     * sign-in screen leaves it: the session in the preferences and the chat profile. Returns the
     * user's reference number.
     */
    public static int signIn(String email, String name, String password) {
        try {
            com.ralbedor.thedailywheel.vo.HttpResponseVO reply = new com.ralbedor.thedailywheel.vo.HttpResponseVO();
            com.ralbedor.thedailywheel.util.HttpUtilNew.post(com.ralbedor.thedailywheel.util.EndPoint.REGISTRATION_URL,
                    new org.json.JSONObject().put("user_id", email).put("user_name", name).put("password", password).toString().getBytes(),
                    java.util.Collections.singletonMap("Authorization", "Basic API_KEY_PLACEHOLDER"), reply);
            boolean registered = reply.getResponseCode() != 409;
            if (!registered) {
                com.ralbedor.thedailywheel.util.HttpUtilNew.post(com.ralbedor.thedailywheel.util.EndPoint.LOGIN_URL, "{}".getBytes(),
                        java.util.Collections.singletonMap("Authorization", com.ralbedor.thedailywheel.util.Utility.getAuthorizationHeader(email, password)), reply);
            }
            org.json.JSONObject account = new org.json.JSONObject(reply.getResponse());
            int userRef = (account.has("user") ? account.getJSONObject("user") : account).getInt("user_ref_no");
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            app.getSharedPreferences("MANDALA KIT", 0).edit().putInt("user_ref_no", userRef).putString("displayName", name)
                    .putString("mandalaUsername", email).putString("mandalaPassword", password)
                    .putBoolean("mandalaCredsStored", true).apply();
            com.ralbedor.thedailywheel.messaging.model.MessagingUser user = new com.ralbedor.thedailywheel.messaging.model.MessagingUser();
            user.name = name;
            user.email = email;
            user.avatar = "default";
            com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper.getInstance(app).saveUserInfo(user);
            if (registered) {
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(String.valueOf(userRef)).setValue(user);
            }
            return userRef;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A picture in the device's gallery, as another app leaves it. */
    public static android.net.Uri galleryPicture() throws Exception {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /**
     * A gallery picture chosen through the attach button of the screen's chat, then sent from its
     * preview with the caption.
     */
    public static void sendPicture(Activity screen, android.view.View attach, String caption) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.net.Uri picture = galleryPicture();
        attach.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
        settle();
        org.robolectric.shadows.ShadowActivity host = shadowOf(screen);
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        Intent preview = host.getNextStartedActivityForResult().intent;
        Activity upload = open(preview);
        type(upload, R.id.editWriteMessage, caption);
        upload.findViewById(R.id.btnSend).performClick();
        host.receiveResult(preview, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        settle();
    }

    /**
     * Copies of one item of a seed list, numbered from firstRef, which the backend replacement
     * serves until the returned handle is closed.
     */
    public static AutoCloseable seedCopies(String list, int item, String refKey, int firstRef, int count) {
        com.google.gson.JsonArray items = com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication.server.seed.getAsJsonArray(list);
        int seeded = items.size();
        for (int i = 0; i < count; i++) {
            com.google.gson.JsonObject copy = items.get(item).getAsJsonObject().deepCopy();
            copy.addProperty(refKey, firstRef + i);
            items.add(copy);
        }
        return () -> {
            while (items.size() > seeded) items.remove(items.size() - 1);
        };
    }

    /** The value at the path of the chat database, as it is now. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        settle();
        return value[0];
    }

    /** The view of the screen's fragment of the given kind, as its tab shows it. */
    public static android.view.View tab(androidx.fragment.app.FragmentActivity screen, Class<? extends androidx.fragment.app.Fragment> kind) {
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** A paid subscription, as only the tests may set it. */
    public static void subscribe() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MANDALA KIT", 0).edit()
                .putBoolean("billing_subscribed", true).apply();
    }

    /** Runs the main looper until it has had nothing to do for a while (at most ten seconds). */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            boolean busy = !looper.isIdle();
            looper.idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

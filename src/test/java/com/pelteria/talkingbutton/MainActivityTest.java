/*
 * Drives MainActivity and MyOtherAppsActivity under Robolectric and checks speech, sliders,
 * panels, background choice, gallery picks, links, credits, the consent form and the ad banner
 * through their views, stored preferences and started intents. Helpers start an activity and drain
 * the main looper, tap popup-menu items, press the big button, and answer the newest
 * text-to-speech engine's init callback by hand, after which the spoken text is checked. A
 * recording audio-manager shadow notes which stream was asked to show its volume control, and a
 * content provider under the media authority serves a file path for gallery picks. Default
 * preferences persist across start() calls within a test, so a second start checks what the first
 * one stored.
 */
package com.pelteria.talkingbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The Config installs RecordingAudioManager as the AudioManager shadow for every test in the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingAudioManager.class)
public class MainActivityTest {
    /**
     * Expected privacy page; the cookie page is this address plus /cookie-policy.
     */
    private static final String PRIVACY = "https://www.iubenda.com/privacy-policy/12345678";
    /**
     * Handed back as the picker's data; its authority, media, matches the authority Pictures is
     * registered under, so resolving it queries that provider.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/1");

    /**
     * Holds the picture files written by tests and is removed after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Remembers which stream a volume change asked the system to show its control for. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Stays -1 until a volume change asks for the UI; only the latest such stream is kept.
         */
        int shownStream = -1;

        @Implementation
        @Override
        protected void setStreamVolume(int stream, int index, int flags) {
            // speak() passes flags of 0, so only requests for the volume UI, such as the menu's
            // volume item, are recorded.
            if ((flags & AudioManager.FLAG_SHOW_UI) != 0) shownStream = stream;
            // Calling super keeps the shadow's stored volume current, which the zero-volume check
            // depends on.
            super.setStreamVolume(stream, index, flags);
        }
    }

    /** The gallery's media provider: one row holding path in the DATA column, none when path is null. */
    public static class Pictures extends ContentProvider {
        /**
         * When null the query returns an empty cursor, which is how a pick with no resolvable file
         * is played.
         */
        String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The single value fills the first requested column, so callers are expected to ask
            // for just one column.
            MatrixCursor cursor = new MatrixCursor(columns);
            if (path != null) cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void idle() {
        // Runs tasks posted to the main thread, such as consent answers and ad load results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // Application-wide default preferences, shared by every activity started within one test.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume before the looper is
        // drained.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void menu(MainActivity activity, int item) {
        // The pref view opens a popup menu; its newest menu then runs the item by id, as a tap
        // would.
        activity.findViewById(R.id.pref).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void touch(View view, int action) {
        // Event times and coordinates are all zero; only the action matters to the button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Types text, presses and releases the big button at the given media volume. */
    private static void speak(MainActivity activity, String text, int volume) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        ((EditText) activity.findViewById(R.id.talkingText)).setText(text);
        // Pressing swaps the button image and releasing starts the speaking path.
        touch(activity.findViewById(R.id.button), MotionEvent.ACTION_DOWN);
        touch(activity.findViewById(R.id.button), MotionEvent.ACTION_UP);
    }

    /** Plays the engine: reports status to the last engine made, and returns its shadow. */
    private static ShadowTextToSpeech engineReports(int status) {
        // Each press makes a new engine, so the last one made belongs to this press.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric never calls the init listener itself, so the test delivers the status and
        // then runs what it posted.
        engine.getOnInitListener().onInit(status);
        idle();
        return engine;
    }

    private static BitmapDrawable background(MainActivity activity) {
        // The tiled backgrounds sit on patternBack as a bitmap drawable, giving access to the tile
        // width and tile mode.
        return (BitmapDrawable) activity.findViewById(R.id.patternBack).getBackground();
    }

    private static int resId(View imageView) {
        // The resource id the drawable was made from tells which button or circle image is shown.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private static ListView openBackgroundList(MainActivity activity) {
        menu(activity, R.id.back);
        // The background item opens a single-choice list dialog.
        return ((AlertDialog) latestDialog()).getListView();
    }

    /** Picks through the gallery entry and hands data back as the picker's result. */
    private static void pick(MainActivity activity, Intent data) {
        // Position 5 is the gallery entry, the last of the six choices.
        shadowOf(openBackgroundList(activity)).performItemClick(5);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // With the permission held, choosing the gallery starts a pick activity for a result.
        assertEquals(5, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Delivers RESULT_OK with data to the activity's result handling, as the gallery would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void firstStartTilesBack1WithTalkingBoxShownAndSettingsHidden() {
        MainActivity activity = start();
        // A first start stores choice 3 and shows a 64-pixel tile repeated across.
        assertEquals(3, prefs().getInt("back", -1));
        assertEquals(64, background(activity).getBitmap().getWidth());
        assertEquals(Shader.TileMode.REPEAT, background(activity).getTileModeX());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.settingsLayout).getVisibility());
        // Both sliders start at 50 when nothing is stored.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.pitchSeek)).getProgress());
        assertEquals("Speed: 50", ((TextView) activity.findViewById(R.id.speedText)).getText().toString());
    }

    @Test
    public void pressAndReleaseSpeaksTheTypedText() {
        // The controller is kept so the test can later run the activity through destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        View button = activity.findViewById(R.id.button);
        // Pressing alone already shows the down image, before anything is spoken.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.button_down_red, resId(button));
        speak(activity, "hello", 5);
        assertEquals(R.drawable.button_up_red, resId(button));
        assertNotNull(activity.findViewById(R.id.circle).getAnimation());
        assertNotNull(activity.findViewById(R.id.circle2).getAnimation());
        // Speaking waits for the SUCCESS report; QUEUE_FLUSH drops anything still queued.
        ShadowTextToSpeech engine = engineReports(TextToSpeech.SUCCESS);
        assertEquals("hello", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());

        speak(activity, "again", 5);
        // A second press shuts down the previous engine before making a new one.
        assertTrue(engine.isShutdown());
        ShadowTextToSpeech second = engineReports(TextToSpeech.SUCCESS);
        assertEquals("again", second.getLastSpokenText());
        // Destroying the activity shuts down the engine still in use.
        controller.pause().stop().destroy();
        assertTrue(second.isShutdown());
    }

    @Test
    public void speechWarnsOnZeroVolumeEmptyTextAndEngineError() {
        MainActivity activity = start();
        // At zero volume a warning dialog shows and no engine is created at all.
        speak(activity, "hello", 0);
        assertEquals(activity.getString(R.string.volumeZero), dialogMessage());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        speak(activity, "", 5);
        // Empty text still creates an engine, but after a successful init nothing is spoken and a
        // warning shows.
        assertNull(engineReports(TextToSpeech.SUCCESS).getLastSpokenText());
        assertEquals(activity.getString(R.string.myTalkingTextVoid), dialogMessage());

        speak(activity, "hello", 5);
        // An engine reporting ERROR speaks nothing and the activity shows its engine-problem
        // message.
        assertNull(engineReports(TextToSpeech.ERROR).getLastSpokenText());
        assertEquals(activity.getString(R.string.mTTSProblem), dialogMessage());
    }

    @Test
    public void slidersLabelTheirValueAndStoreItWhenTheDragEnds() {
        MainActivity activity = start();
        SeekBar pitch = activity.findViewById(R.id.pitchSeek);
        SeekBar speed = activity.findViewById(R.id.speedSeek);
        // setProgress updates the labels at once, but nothing is stored until the drag-end
        // callback.
        pitch.setProgress(74);
        speed.setProgress(24);
        assertEquals("Pitch: 74", ((TextView) activity.findViewById(R.id.pitchText)).getText().toString());
        assertFalse(prefs().contains("pitchTalk"));
        // Ending the drag is what writes each value to the preferences.
        shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);

        MainActivity restarted = start();
        assertEquals(74, ((SeekBar) restarted.findViewById(R.id.pitchSeek)).getProgress());
        assertEquals("Speed: 24", ((TextView) restarted.findViewById(R.id.speedText)).getText().toString());
        speak(restarted, "hello", 5);
        engineReports(TextToSpeech.SUCCESS);
        // Reads the engine's private parameter bundle, which holds the values passed with the
        // speak request.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        // The engine gets one more than the stored progress: pitch 74 becomes 75 and speed 24
        // becomes 25.
        assertEquals(75, params.getInt("pitch"));
        assertEquals(25, params.getInt("rate"));
    }

    @Test
    public void settingsMenuFlipsPanelsAndTheRestartKeepsThem() {
        MainActivity activity = start();
        // Each item flips its panel: settings becomes visible and the text box hidden.
        menu(activity, R.id.showSettings);
        menu(activity, R.id.showTalkingBox);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textLayout).getVisibility());

        // A restart reads the stored flags and restores the same panels.
        MainActivity restarted = start();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.settingsLayout).getVisibility());
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.textLayout).getVisibility());
        menu(restarted, R.id.showSettings);
        menu(restarted, R.id.showTalkingBox);
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.settingsLayout).getVisibility());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.textLayout).getVisibility());
        // Flipping both back stores the flags as well, so the stored values track the panels.
        assertFalse(prefs().getBoolean("showSettings", true));
        assertTrue(prefs().getBoolean("showTalkingBox", false));
    }

    @Test
    public void volumeItemShowsTheMediaVolumeControl() {
        MainActivity activity = start();
        // The volume item sets the media stream's volume with the UI flag, which the shadow
        // records.
        menu(activity, R.id.volumeTalk);
        RecordingAudioManager audio = Shadow.extract(activity.getSystemService(Context.AUDIO_SERVICE));
        assertEquals(AudioManager.STREAM_MUSIC, audio.shownStream);
    }

    @Test
    public void backgroundChoiceAppliesAndIsStored() {
        MainActivity activity = start();
        ListView choices = openBackgroundList(activity);
        // Six choices, with the stored choice 3 checked when the list opens.
        assertEquals(6, choices.getCount());
        assertEquals(3, choices.getCheckedItemPosition());

        // Choice 0 is a plain white colour on the main layout with a white circle.
        shadowOf(choices).performItemClick(0);
        assertEquals(0, prefs().getInt("back", -1));
        assertEquals(activity.getResources().getColor(R.color.colorWhite),
                ((ColorDrawable) activity.findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(R.drawable.circle_white, resId(activity.findViewById(R.id.circle2)));

        // Choice 2 is a 48-pixel tile with a black circle, and a fresh start keeps it.
        shadowOf(choices).performItemClick(2);
        assertEquals(2, prefs().getInt("back", -1));
        assertEquals(48, background(activity).getBitmap().getWidth());
        assertEquals(R.drawable.circle_black, resId(activity.findViewById(R.id.circle2)));
        assertEquals(48, background(start()).getBitmap().getWidth());
    }

    @Test
    public void galleryAsksForThePermissionBeforeOpeningThePicker() {
        MainActivity activity = start();
        // Without the permission, choosing the gallery only requests it with code 26; Robolectric
        // records that request as a started activity, and no picker follows.
        shadowOf(openBackgroundList(activity)).performItemClick(5);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(26, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A pick that returns no data stores no gallery path.
        pick(activity, null);
        assertFalse(prefs().contains("backGallery"));
    }

    @Test
    public void pickedImageFitsTheScreenWidthAndComesBackAtRestart() throws Exception {
        File picture = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30 by 60 picture, twice as tall as it is wide.
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider under media and gives it the file's path, so resolving PICKED
        // yields that file.
        Robolectric.setupContentProvider(Pictures.class, "media").path = picture.getPath();
        // Granting before start lets the gallery choice open the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        pick(activity, new Intent().setData(PICKED));

        assertEquals(picture.getPath(), prefs().getString("backGallery", null));
        assertEquals(5, prefs().getInt("back", -1));
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // A fresh start reloads the stored path and scales the picture to the screen width,
        // keeping its 1:2 shape, e.g. a 320-pixel-wide screen gives 320 by 640.
        ViewGroup.LayoutParams params = start().findViewById(R.id.patternBack).getLayoutParams();
        assertEquals(screen.x, params.width);
        assertEquals(screen.x * 2, params.height);
    }

    @Test
    public void unusablePicksChangeNothing() throws Exception {
        File notAPicture = folder.newFile("notes.png");
        try (FileWriter out = new FileWriter(notAPicture)) {
            out.write("not a picture");
        }
        // Makes decoding of bytes that are not an image fail instead of yielding a placeholder
        // bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Pictures pictures = Robolectric.setupContentProvider(Pictures.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        // Three picks: no row, a file that isn't an image, then a missing file; none of them
        // changes the stored choice or the tile.
        pick(activity, new Intent().setData(PICKED));
        pictures.path = notAPicture.getPath();
        pick(activity, new Intent().setData(PICKED));
        pictures.path = new File(folder.getRoot(), "gone.png").getPath();
        pick(activity, new Intent().setData(PICKED));
        assertFalse(prefs().contains("backGallery"));
        assertEquals(3, prefs().getInt("back", -1));
        assertEquals(64, background(activity).getBitmap().getWidth());
    }

    @Test
    public void privacyAndCookieOpenTheirPages() {
        MainActivity activity = start();
        menu(activity, R.id.Privacy);
        // Both links open as view intents on the privacy address.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(PRIVACY, page.getDataString());
        menu(activity, R.id.Cookie);
        assertEquals(PRIVACY + "/cookie-policy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherAppsListsEachAppAndOpensItsStorePage() {
        MainActivity main = start();
        menu(main, R.id.otherApp);
        // The other-apps item starts an intent, which then builds the list activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        MyOtherAppsActivity activity = Robolectric.buildActivity(MyOtherAppsActivity.class, started).setup().get();
        idle();
        assertEquals(activity.getString(R.string.myOtherApps), activity.getSupportActionBar().getTitle().toString());
        ListView list = activity.findViewById(R.id.listApp);
        // Twelve apps; the third row is the lock-screen clock, whose link completes the store
        // address.
        assertEquals(12, list.getAdapter().getCount());
        View row = list.getChildAt(2);
        assertEquals(activity.getString(R.string.LockTitle), ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
        assertEquals(activity.getString(R.string.LockDesc), ((TextView) row.findViewById(R.id.appDescription)).getText().toString());
        assertEquals(R.drawable.lock, resId(row.findViewById(R.id.appImage)));
        // Runs the adapter's row listener, which starts the store page intent.
        row.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelteria.hugelockscreenclock", page.getDataString());
    }

    @Test
    public void creditsShowClickableLinks() {
        MainActivity activity = start();
        menu(activity, R.id.credits);
        // The credits dialog holds a custom view whose first child is the message text.
        TextView message = (TextView) ((ViewGroup) latestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(activity.getText(R.string.creditsText).toString(), message.getText().toString());
        // A link movement method plus URL spans are what make the links tappable.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) message.getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
    }

    @Test
    public void consentFormShowsUntilAChoiceIsKept() {
        start();
        // While no consent choice is stored, starting shows a list dialog of consent options.
        android.app.AlertDialog form = (android.app.AlertDialog) latestDialog();
        assertTrue(form.isShowing());
        // Choosing position 1 stores that choice, and the looper run lets its callbacks finish.
        shadowOf(form.getListView()).performItemClick(1);
        idle();
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        // An unchanged count of shown dialogs means the second start showed no form.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adBannerReportsNoAdToTheScreen() {
        // The activity's ad listener prints the failure to standard output, so output is captured
        // and then restored in finally.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            start();
        } finally {
            System.setOut(console);
        }
        // The banner's load fails with its no-fill code 3, posted and run during start's looper
        // drain.
        assertTrue(printed.toString().contains("mAdView error 3"));
    }
}

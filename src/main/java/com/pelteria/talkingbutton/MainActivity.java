/*
 * Shows one large button that speaks the text typed in an edit box through a text-to-speech
 * engine, with pitch and rate taken from two seek bars. onCreate binds the views, restores the
 * panel visibility and seek-bar values from the default shared preferences, starts the ad-consent
 * check and the banner ad, and installs the listeners for the settings popup, the seek bars and
 * the button. Those preferences are the state the callbacks share: listeners write keys such as
 * pitchTalk, speedTalk, back and backGallery, and later code reads the keys back rather than the
 * widgets. onResume measures the screen before calling sfondo, which needs that size to fit a
 * gallery image.
 */
package com.pelteria.talkingbutton;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MainActivity extends AppCompatActivity{
    /**
     * Screen density taken from system resources at construction, so it is ready before onCreate;
     * multiplying a dp value by it gives pixels, e.g. 20 dp at density 2.0 becomes 40 px.
     */
    private final float dp = Resources.getSystem().getDisplayMetrics().density;    //per conversioni DPI
    /**
     * Default shared preferences, assigned in onCreate; every listener reads and writes settings
     * through this one object.
     */
    private SharedPreferences SP;
    /**
     * Current speech engine; replaced on each accepted button release and shut down in onDestroy,
     * so it stays null until the first release.
     */
    private TextToSpeech mTTS;
    private ImageView patternBack,button,circle,circle2;
    private RelativeLayout relativeLayout;
    private LinearLayout textLayout, settingsLayout;
    private EditText talkingText;
    private TextView pitchText, speedText;
    private AudioManager audioManager;
    /**
     * Layout params object of patternBack, fetched once in onCreate; sfondo changes its width and
     * height in place for each background choice.
     */
    private ViewGroup.LayoutParams  params;
    /**
     * Screen size in pixels, allocated anew on each onResume; it is null until the first onResume,
     * and sfondo case 5 and onActivityResult read it.
     */
    private Point size;
    /**
     * Held in a field because the form's own load callback has to reach the instance to show it.
     */
    private ConsentForm consentForm;
    private static final String PUBLISHER_ID = "pub-0000000000000000";
    private static final String PRIVACY_URL = "https://www.iubenda.com/privacy-policy/12345678";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getSupportActionBar()!=null) getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        circle = findViewById(R.id.circle);
        circle2 = findViewById(R.id.circle2);
        final Animation scaleRed = AnimationUtils.loadAnimation(this, R.anim.scale_red);
        final Animation scaleBlack = AnimationUtils.loadAnimation(this, R.anim.scale_black);

        patternBack = findViewById(R.id.patternBack);
        relativeLayout = findViewById(R.id.layout);
        settingsLayout = findViewById(R.id.settingsLayout);
        final SeekBar pitchSeek = findViewById(R.id.pitchSeek);
        final SeekBar speedSeek = findViewById(R.id.speedSeek);
        pitchText = findViewById(R.id.pitchText);
        speedText = findViewById(R.id.speedText);
        talkingText = findViewById(R.id.talkingText);
        textLayout = findViewById(R.id.textLayout);

        //gestisce la mia TextView propria
        if(SP.getBoolean("showTalkingBox", true)) textLayout.setVisibility(View.VISIBLE);
        else textLayout.setVisibility(View.INVISIBLE);

        // Defaults to hidden; the showSettings menu case uses the same false default so view and
        // preference stay in step.
        if(SP.getBoolean("showSettings", false)) settingsLayout.setVisibility(View.VISIBLE);
        else settingsLayout.setVisibility(View.INVISIBLE);


        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {PUBLISHER_ID};
        // The update runs asynchronously; the form is opened only when the library reports an
        // UNKNOWN status, so a stored answer is never asked again.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus==ConsentStatus.UNKNOWN) {
                    displayConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed update is only logged, so the ads below still load without a consent
                // answer.
                System.out.println("onFailedToUpdateConsentInfo " + errorDescription);
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        // Ad loading does not wait for the consent callback above; both run independently.
        MobileAds.initialize(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                System.out.println("tutto ok ad caricato");
            }

            @Override
            public void onAdOpened(){
                System.out.println("tutto ok ad aperto");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                System.out.println("mAdView error "+error);
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final ImageView pref = findViewById(R.id.pref);
        button = findViewById(R.id.button);
        // Cached so sfondo can resize the background view without looking it up again.
        params = patternBack.getLayoutParams();

        //rotazione dell'icona a 60 gradi
        final RotateAnimation rotate = new RotateAnimation(0, 60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setInterpolator(new LinearInterpolator());

        //Creo le impostazioni
        pref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                pref.startAnimation(rotate);

                //menù a tendina
                PopupMenu popup = new PopupMenu(getApplicationContext(), clickedView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_main, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item) {
                        int id =item.getItemId();
                        Intent webpage;
                        AlertDialog.Builder builder;
                        AlertDialog alert;
                        switch (id) {
                            case R.id.showSettings:
                                // Each toggle reads the stored flag, not the view, and flips both
                                // the view and the flag together so they cannot drift apart.
                                if(SP.getBoolean("showSettings", false)){
                                    settingsLayout.setVisibility(View.INVISIBLE);
                                    SP.edit().putBoolean("showSettings", false).apply();
                                }else{
                                    settingsLayout.setVisibility(View.VISIBLE);
                                    SP.edit().putBoolean("showSettings", true).apply();
                                }
                                return true;
                            case R.id.showTalkingBox:
                                if(SP.getBoolean("showTalkingBox", true)) {
                                    textLayout.setVisibility(View.INVISIBLE);
                                    SP.edit().putBoolean("showTalkingBox", false).apply();
                                }else{
                                    textLayout.setVisibility(View.VISIBLE);
                                    SP.edit().putBoolean("showTalkingBox", true).apply();
                                }
                                return true;
                            case R.id.volumeTalk:
                                // Sets the music stream to its current level with FLAG_SHOW_UI,
                                // which shows the system volume panel without changing the level.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
                                return true;
                            case R.id.back:
                                builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2);
                                builder.setTitle(getResources().getString(R.string.background));
                                // Index order matters: positions 0 to 4 map directly to the sfondo
                                // cases, and position 5 is the gallery pick.
                                CharSequence colors[] = new CharSequence[] {getResources().getString(R.string.white), getResources().getString(R.string.black), getResources().getString(R.string.metal), getResources().getString(R.string.Circuit), getResources().getString(R.string.Electronic), getResources().getString(R.string.gallery)};
                                // Preselects the stored background, or index 1 when none has been
                                // saved yet.
                                int checkItem = SP.getInt("back",1);
                                builder.setSingleChoiceItems(colors, checkItem, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Built-in choices are applied and saved at once; the
                                        // dialog stays open and the OK button below only closes
                                        // it.
                                        if(which<5) sfondo(which);

                                        //scelgo dalla memoria interna
                                        else{
                                            // From API 23 the storage permission is checked at run
                                            // time; if it is missing the request is made and this
                                            // call returns without opening the picker.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 26);
                                                    return;
                                                } else {
                                                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    // Request code 5 is the one onActivityResult checks
                                                    // before reading the picked image.
                                                    startActivityForResult(galleryIntent, 5);
                                                }
                                            }else{
                                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                startActivityForResult(galleryIntent, 5);
                                            }
                                        }
                                    }
                                });
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });
                                alert = builder.create();
                                alert.show();
                                return true;
                            case R.id.Privacy:
                                webpage = new Intent(Intent.ACTION_VIEW);
                                webpage.setData(Uri.parse(PRIVACY_URL));
                                startActivity(webpage);
                                return true;
                            case R.id.Cookie:
                                webpage = new Intent(Intent.ACTION_VIEW);
                                // The cookie page is the privacy address with a fixed path added.
                                webpage.setData(Uri.parse(PRIVACY_URL+"/cookie-policy"));
                                startActivity(webpage);
                                return true;
                            case R.id.otherApp:
                                webpage = new Intent(MainActivity.this, MyOtherAppsActivity.class);
                                startActivity(webpage);
                                return true;
                            case R.id.credits:
                                builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2);
                                final TextView message = new TextView(MainActivity.this);
                                message.setText(R.string.creditsText);
                                message.setMovementMethod(LinkMovementMethod.getInstance());
                                // Links in the credits text become tappable through
                                // LinkMovementMethod, coloured with the app's dark primary colour.
                                message.setLinkTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                message.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                                message.setPadding((int)(20*dp), (int)(20*dp), (int)(20*dp), 0);//riempimento in pixel
                                builder.setView(message);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {                                    }
                                });
                                builder.show();
                                return true;
                        }
                        // Items without a case are still reported as handled.
                        return true;
                    }
                });
            }
        });

        //colore seekBars
        pitchSeek.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        pitchSeek.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        speedSeek.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        speedSeek.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

        //adesso setto i valori degli altri seekbar
        pitchSeek.setProgress(SP.getInt("pitchTalk",50));
        // imposto il testo
        pitchText.setText(String.format(getResources().getString(R.string.pitchText), pitchSeek.getProgress()));

        speedSeek.setProgress(SP.getInt("speedTalk",50));
        // imposto il testo
        speedText.setText(String.format(getResources().getString(R.string.speedText), speedSeek.getProgress()));

        //gestisco lo slider
        pitchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                pitchText.setText(String.format(getResources().getString(R.string.pitchText), progresValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {                                //quando finisco il drag
                // The preference is written only when the drag ends, while the label above follows
                // every intermediate value.
                SP.edit().putInt("pitchTalk",seekBar.getProgress()).apply();
            }
        });

        speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                speedText.setText(String.format(getResources().getString(R.string.speedText), progresValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {                                //quando finisco il drag
                SP.edit().putInt("speedTalk",seekBar.getProgress()).apply();
            }
        });

        // Handles raw touches rather than clicks so the pressed and released images follow the
        // finger; returning true consumes every event, so no click listener on the button would
        // fire.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.button_down_red));
                        break;
                    case MotionEvent.ACTION_UP:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.button_up_red));
                        // With the music stream muted a dialog explains why nothing is heard and
                        // no engine is created.
                        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
                            AlertDialog alertDialog=new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(getResources().getString(R.string.volumeZero)).setPositiveButton(android.R.string.ok,null).create();
                            alertDialog.show();
                        }else {
                            // A new engine is created on every release that passes the volume
                            // check, after the previous one is shut down. Language, pitch, rate
                            // and text are applied only inside onInit, once the engine reports
                            // SUCCESS. The last constructor argument selects the engine package.
                            if(mTTS!=null) mTTS.shutdown();
                            mTTS = new TextToSpeech(MainActivity.this, new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    // This callback runs after construction, so the text is read
                                    // from the box at this moment, not at the moment of the tap.
                                    if (status == TextToSpeech.SUCCESS) {
                                        String toSpeak = String.valueOf(talkingText.getText());
                                        mTTS.setLanguage(Locale.getDefault());
                                        // Pitch and rate are the stored progress plus one, divided
                                        // by 100: a stored 50 gives 0.51, a stored 99 gives 1.0,
                                        // the engine's normal value, and 0 gives 0.01, which keeps
                                        // the value above zero.
                                        mTTS.setPitch((float) ((SP.getInt("pitchTalk",50)+1.0)/100));
                                        mTTS.setSpeechRate((float) ((SP.getInt("speedTalk",50)+1.0)/100));
                                        System.out.println("ecco "+(((SP.getInt("pitchTalk",50)+1.0)/100)));
                                        if(toSpeak.equals("")){
                                            AlertDialog alertDialog=new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(getResources().getString(R.string.myTalkingTextVoid)).setPositiveButton(android.R.string.ok,null).create();
                                            alertDialog.show();
                                        }else mTTS.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                                    }else{
                                        AlertDialog alertDialog=new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(getResources().getString(R.string.mTTSProblem)).setPositiveButton(android.R.string.ok,null).create();
                                        alertDialog.show();
                                    }
                                }
                                },
                                    "com.google.android.tts");
                            // The pulse animations start right after the engine is created, before
                            // onInit has run, so they play even if speech later fails or the text
                            // is empty.
                            circle.startAnimation(scaleRed);
                            circle2.startAnimation(scaleBlack);
                        }
                        break;
                    }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size is measured on every resume so a rotated screen gives fresh values; this must
        // happen before sfondo, whose case 5 divides by it.
        getWindowManager().getDefaultDisplay().getSize(size = new Point());
        // Reapplies the saved background on each resume; with no saved choice it falls back to
        // index 3.
        sfondo(SP.getInt("back",3));
        // Resets the button image in case the activity was left while the button was held down.
        button.setImageDrawable(getResources().getDrawable(R.drawable.button_up_red));
    }

    @Override
    protected void onDestroy() {
        // Releases the engine before the activity goes away; the button handler already shuts down
        // any earlier engine when it creates a new one.
        if(mTTS!=null) mTTS.shutdown();
        super.onDestroy();
    }

    /**
     * Returns null when the constant cannot be parsed as a URL, and that null is passed on to the
     * consent form builder.
     */
    private URL getPrivacyUrl() {
        URL url = null;
        try {
            url = new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            System.out.println("MalformedURLException "+ e.toString());
        }
        return url;
    }

    private void resetConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.reset();
    }

    private void displayConsentForm() {
        // The builder result is stored in the field before load() is called, so the loaded
        // callback always finds a form to show.
        consentForm = new ConsentForm.Builder(this, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        System.out.println("onConsentFormError "+ errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    /**
     * Applies background 0 to 5 and saves the index under back; any other value does nothing.
     * Cases 0 to 4 make the pattern view fill its parent, case 0 uses a white layout and white
     * circle, cases 1 to 4 a dark layout and black circle, and cases 2 to 4 tile a bitmap across
     * the view. Case 5 decodes the saved gallery path and scales the view to the screen.
     */
    private void sfondo(int numBack) {
        BitmapDrawable backgroundBitmap;
        Bitmap bitmap;
        switch(numBack){
            case 0:
                SP.edit().putInt("back",0).apply();
                patternBack.setImageDrawable(null);
                patternBack.setBackground(null);
                // The pattern view fills its parent for every built-in background.
                params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                circle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_white));
                break;
            case 1:
                SP.edit().putInt("back",1).apply();
                patternBack.setBackground(null);
                params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                circle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_black));
                break;
            case 2:
                SP.edit().putInt("back",2).apply();

                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back0);
                backgroundBitmap = new BitmapDrawable(getResources(), bitmap);
                // REPEAT on both axes tiles the bitmap to fill the view instead of stretching one
                // copy.
                backgroundBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                patternBack.setImageDrawable(null);
                patternBack.setBackground(backgroundBitmap);
                params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                circle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_black));
                break;
            case 3:
                SP.edit().putInt("back",3).apply();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back1);
                backgroundBitmap = new BitmapDrawable(getResources(), bitmap);
                backgroundBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                patternBack.setImageDrawable(null);
                patternBack.setBackground(backgroundBitmap);
                params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                circle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_black));
                break;
            case 4:
                SP.edit().putInt("back",4).apply();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back2);
                backgroundBitmap = new BitmapDrawable(getResources(), bitmap);
                backgroundBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                patternBack.setImageDrawable(null);
                patternBack.setBackground(backgroundBitmap);
                params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                circle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_black));
                break;
            case 5:
                SP.edit().putInt("back",5).apply();
                // An empty default path is used when nothing was ever picked; the size check below
                // handles any bitmap that failed to decode.
                bitmap = BitmapFactory.decodeFile(SP.getString("backGallery",""));
                backgroundBitmap = new BitmapDrawable(bitmap);
                // Falls back to fill the parent when the image has no positive size, so the
                // divisions below never run with a zero width or height.
                if(backgroundBitmap.getIntrinsicWidth()<=0 || backgroundBitmap.getIntrinsicHeight()<=0){
                    params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                }else if(size.x<size.y){
                    params.width=size.x;
                    params.height=size.x*backgroundBitmap.getIntrinsicHeight()/backgroundBitmap.getIntrinsicWidth();
                }else{
                    // In landscape the height follows the screen: a 1920 by 1080 screen and the
                    // same 2000 by 1000 image give a height of 1080 and a width of 1080*2000/1000
                    // = 2160, wider than the screen.
                    params.height=size.y;
                    params.width=size.y*backgroundBitmap.getIntrinsicWidth()/backgroundBitmap.getIntrinsicHeight();
                }
                patternBack.setImageDrawable(null);
                patternBack.setBackground(backgroundBitmap);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) return;
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) return;
            // An empty cursor is closed before returning so the query does not leak.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // A missing column gives index -1, which is turned into a null path so nothing is
            // saved.
            String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null) return;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
            // The path is stored only after a successful decode, so sfondo case 5 never gets an
            // unreadable path from this method.
            SP.edit().putString("backGallery",picturePath).apply();
            BitmapDrawable backgroundBitmap = new BitmapDrawable(bitmap);

            SP.edit().putInt("back",5).apply();
            ImageView patternBack = findViewById(R.id.patternBack);
            ViewGroup.LayoutParams  paramsDinamic = patternBack.getLayoutParams();
            // Same ratio rule as sfondo case 5; the width and height checked above are positive,
            // so the division is defined.
            if(size.x<size.y){
                paramsDinamic.width=size.x;
                paramsDinamic.height=size.x*backgroundBitmap.getIntrinsicHeight()/backgroundBitmap.getIntrinsicWidth();
            }else{
                paramsDinamic.height=size.y;
                paramsDinamic.width=size.y*backgroundBitmap.getIntrinsicWidth()/backgroundBitmap.getIntrinsicHeight();
            }
            patternBack.setBackground(backgroundBitmap);
        }
    }
}

/*
 * Builds the list of entries shown on this screen and hands it to a ListView. Each entry is a
 * MyOtherApp made from a title string, a drawable, a description string and a fourth plain string,
 * with the texts read from resources. Three entries are added only on newer Android versions. The
 * finished list is kept in a static field and passed to MyOtherAppsAdapter.
 */
package com.pelteria.talkingbutton;

import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;

public class MyOtherAppsActivity extends AppCompatActivity {

	/**
	 * Null until the first onCreate runs, then replaced by a fresh list on every onCreate, so it
	 * always holds the list from the most recent creation.
	 */
	static ArrayList<MyOtherApp> myOtherApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleColor(getResources().getColor(R.color.colorPrimaryDark));
		// Throws NullPointerException at once if the activity's theme provides no action bar.
		Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getText(R.string.myOtherApps));

		// Must come before findViewById below, which would otherwise find no listApp view.
		setContentView(R.layout.activity_myotherapps);

		// A new list on each creation keeps a recreated activity from appending duplicate entries
		// to the old one.
		myOtherApps = new ArrayList<>();
		// The order of these add calls is the order of the list handed to the adapter.
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.ClockTitle),
				R.drawable.clock_eng,
				getResources().getString(R.string.ClockDesc),
				"huge80sclock"));
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.ClockProTitle),
				R.drawable.clock_eng,
				getResources().getString(R.string.ClockProDesc),
				"huge80sclockPro"));
		// Only on API 23 (M) or higher, so the list has 12 entries there and 9 on older devices.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			myOtherApps.add(new MyOtherApp(
					getResources().getString(R.string.LockTitle),
					R.drawable.lock,
					getResources().getString(R.string.LockDesc),
					"hugelockscreenclock"));
			myOtherApps.add(new MyOtherApp(
					getResources().getString(R.string.meteoTitle),
					R.drawable.meteo,
					getResources().getString(R.string.meteDesc),
					"hugedigitalmeteowidget"));
			myOtherApps.add(new MyOtherApp(
					getResources().getString(R.string.tachyTitle),
					R.drawable.tachy,
					getResources().getString(R.string.tachyDesc),
					"digispeedometer"));
		}
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.formularioTitle),
				R.drawable.formulario,
				getResources().getString(R.string.formularioDesc),
				"formulario"));
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.formularioProTitle),
				R.drawable.formulario_pro,
				getResources().getString(R.string.formularioProDesc),
				"formulariopro"));
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.PuzzleKTitle),
				R.drawable.puzzlek,
				getResources().getString(R.string.PuzzleKDesc),
				"misterkthetile"));
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.kkTitle),
				R.drawable.kk,
				getResources().getString(R.string.kkDesc),
				"plus2k48"));
		myOtherApps.add(new MyOtherApp(
				getResources().getString(R.string.teamsTitle),
				R.drawable.team,
				getResources().getString(R.string.teamsDesc),
				"TeamMaker"));
        myOtherApps.add(new MyOtherApp(
                getResources().getString(R.string.VibrationTitle),
                R.drawable.vib,
                getResources().getString(R.string.VibrationDesc),
                "vibratebutton"));
        myOtherApps.add(new MyOtherApp(
                getResources().getString(R.string.UselessTitle),
                R.drawable.useless,
                getResources().getString(R.string.UselessDesc),
                "ultimateuselessbutton"));

		ListView listView = findViewById(R.id.listApp);
		// The adapter gets the same list object that the static field holds.
		listView.setAdapter(new MyOtherAppsAdapter(this, myOtherApps));
	}
}

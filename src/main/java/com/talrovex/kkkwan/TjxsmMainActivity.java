package com.talrovex.kkkwan;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's main activity; the game engine behind it is not part of this project.
 */
public class TjxsmMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QDApplication.setMainActivity(this);
	}
}

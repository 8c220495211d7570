package com.pelnotra.app.becakrace;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the player's name after a high score. OK puts the name and the "score" extra into the
 * table that Surface.loadscore() reads, then goes back to the game's menu.
 */
public class EnterHiscore extends Activity implements View.OnClickListener {

	int score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_hiscore);
		// A missing "score" extra reads as 0, and 0 never beats a stored entry, so it goes into no
		// slot of a table with no negative scores.
		score = getIntent().getIntExtra("score", 0);
		((TextView) findViewById(R.id.score)).setText(getString(R.string.new_highscore, score));
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences hiscores = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor hiscores_editor = hiscores.edit();
		// Index 0 is the highest. The entry goes at the first index whose score it beats strictly.
		for (int i = 0; i < 10; i++) {
			// Keys not yet stored read as 0, so an empty table fills from index 0. A score equal
			// to an entry goes below it.
			if (score > hiscores.getInt("score" + i, 0)) {
				// The entries from here move down one place, and the old 10th drops out.
				for (int j = 9; j > i; j--) {
					hiscores_editor.putInt("score" + j, hiscores.getInt("score" + (j - 1), 0));
					hiscores_editor.putString("name" + j, hiscores.getString("name" + (j - 1), "---"));
				}
				hiscores_editor.putInt("score" + i, score);
				hiscores_editor.putString("name" + i, ((EditText) findViewById(R.id.name)).getText().toString());
				break;
			}
		}
		// This runs even when no slot was beaten. In that case the table is left unchanged.
		hiscores_editor.commit();
		finish();
	}
}

/*
 * Builds the end-of-game alert from its argument bundle: "iswin" picks the title, the message
 * shows both scores, and its one button starts a new game.
 */
package com.prironia.onegigabyte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown when the game ends; its arguments hold "score", "highscore" and "iswin".
 */
public class ResultDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(b.getBoolean("iswin") ? "You reached 1 GB!" : "Game over")
				.setMessage("Score: " + b.getLong("score") + "\nHigh Score: " + b.getLong("highscore"))
				.setPositiveButton("New game", new DialogInterface.OnClickListener() {
					// The cast requires the dialog to be shown from a MainActivity.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity) getActivity()).newGame();
					}
				})
				.create();
	}
}

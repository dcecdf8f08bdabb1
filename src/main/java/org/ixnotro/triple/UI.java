package org.ixnotro.triple;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * The phone game, and the start of the program: the content view is main, holding the GameView.
 */
public class UI extends Activity {
	
	// Preference that keeps the game (Board.toString()) while the app is away
	public static final String BOARD = "board";
	
	protected FrameLayout main;
	protected GameView game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = new FrameLayout(this);
		game = createGameView();
		main.addView(game);
		setContentView(main);
	}
	
	// WearUI overrides this to make a watch GameView
	
	protected GameView createGameView() {
		return new GameView(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		game.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(BOARD, game.board.toString()).apply();
	}

	// The phone leaves with Back
	
	protected void longPress() {
	}
	
	protected void score() {
		Toast.makeText(this, getString(R.string.score, game.score()), Toast.LENGTH_SHORT).show();
	}
	
	protected void onMove() {
		setTitle(getString(R.string.score, game.score()));
	}
	
	protected void gameover() {
		Toast.makeText(this, getString(R.string.gameover, game.score()), Toast.LENGTH_LONG).show();
		game.init();
	}
}

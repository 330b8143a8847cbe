/*
 * Runs a memory alarm game: a touch on the start overlay picks random tiles, flashes them on a
 * square grid and covers them again, and the user must tap each one from memory. Tile states live
 * in an int array shared with MemoryImageAdapter, which this activity writes directly before
 * calling notifyDataSetChanged. Taps count only in the idle state, and postDelayed runnables on
 * the grid move play between the showing and hiding phases.
 */
package com.lorvirio.WakeUpAlarm.games.memory;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

import java.util.ArrayList;
import java.util.Collections;

public class MemoryActivity extends DefaultAlarmActivity implements View.OnTouchListener {

	/**
	 * checkFinish sums these values, so with only TILE_UNCOVERED worth 1 on the board, the sum is
	 * the count of uncovered tiles.
	 */
	public static final int TILE_COVERED = 0;
	public static final int TILE_UNCOVERED = 1;
	public static final int TILE_MISTAKE = 2;
	public static final int TILE_MISTAKE_UNCOVERED = 3;


	int gridSize = 3;
	int correctNum = 5;
	/**
	 * Delays in milliseconds for postDelayed: how long a pattern stays visible, how long a mistake
	 * stays visible, and the blank pause before the new pattern.
	 */
	int show_time = 1000;
	int mistake_time = 1000;
	int mistake_reset_time = 500;

	static int STATE_NOT_STARTED = 0;
	static int STATE_IDLE = 1;
	static int STATE_SHOWING_PATTERN = 2;
	static int STATE_CHECKING_RESULT = 3;
	static int STATE_SHOWING_MISTAKE = 4;

	int gameState = STATE_NOT_STARTED;

	GridView gridview;
	Context myContext;

	boolean[] correctTiles;

	Runnable reset_pattern = new Runnable() {
		public void run() {
			resetPattern();
			gameState = STATE_IDLE;
		}
	};
	MemoryImageAdapter mMemoryAdapter;

	/**
	 * Clears the board and, after mistake_reset_time, shows the new pattern, which hides itself
	 * after show_time and returns play to idle.
	 */
	Runnable mistake_reset_pattern = new Runnable() {
		public void run() {
			resetPattern();
			gameState = STATE_SHOWING_PATTERN;
			gridview.postDelayed(mistake_show_pattern, mistake_reset_time);
		}
	};

	Runnable mistake_show_pattern = new Runnable() {
		public void run() {
			showPattern();
			gameState = STATE_SHOWING_PATTERN;
			gridview.postDelayed(reset_pattern, show_time);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);    
	  myContext = getApplicationContext();
	  setContentView(R.layout.activity_memory);
	  
		int backgroundColor = ColorPickerPreference.getPrimaryBackground(getApplicationContext());
		backgroundColor = ColorPickerPreference.changeColorByFactor(backgroundColor, 0.95f);
		findViewById(R.id.memory_layout).setBackgroundColor(backgroundColor);
		Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock), (int) getResources().getDimension(R.dimen.bottom_text_size));

	  // For example, difficulty 1 gives a 4x4 grid with 8 of 16 tiles to remember; an unknown
	  // value keeps correctNum at 5.
	  switch(difficulty){
		  case (0):
			  gridSize = 3;
			  correctNum = 5;
			  break;
		  case (1):
			  gridSize = 4;
			  correctNum = 8;
			  break;
		  case (2):
			  gridSize = 5;
			  correctNum = 12;
			  break;
		  default:
			  gridSize = 3;
			  break;
	  };

	  TextView tv = (TextView) findViewById(R.id.alertTitle);
	  tv.setText(label);

	  int[] tileStates = new int[gridSize*gridSize];
	  for(int i=0; i<tileStates.length; i++) {
		  tileStates[i] = TILE_COVERED;
	  }
	  
	  gridview = (GridView) findViewById(R.id.gridview);
	  gridview.setNumColumns(gridSize);
	  mMemoryAdapter = new MemoryImageAdapter(this, tileStates);
	  
	  gridview.setAdapter(mMemoryAdapter);
	
	  gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  if (gameState == STATE_IDLE) {
				  // correctTiles is read only in the idle state, which is reached only after
				  // onTouch has built a pattern. A repeat tap on an uncovered tile sets it to 1
				  // again, so the count does not rise.
				  if (correctTiles[position]) {
					  gameState = STATE_CHECKING_RESULT;
					  mMemoryAdapter.buttonState[position] = TILE_UNCOVERED;
		              mMemoryAdapter.notifyDataSetChanged();
		              checkFinish();
		              gameState = STATE_IDLE;
				  }
				  else {
					  gameState = STATE_SHOWING_MISTAKE;
					  // Reveals the picked tiles not yet found; this must run before
					  // createNewPattern replaces correctTiles.
					  for (int i=0; i<mMemoryAdapter.buttonState.length; i++) {
						  if (mMemoryAdapter.buttonState[i] == TILE_COVERED && correctTiles[i]) {
								  mMemoryAdapter.buttonState[i] = TILE_MISTAKE_UNCOVERED;
						  }
					  }
					  mMemoryAdapter.buttonState[position] = TILE_MISTAKE;
					  mMemoryAdapter.notifyDataSetChanged();
					  createNewPattern();
					  gridview.postDelayed(mistake_reset_pattern, mistake_time);
				  }
			  }
		  }
	  });

	  FrameLayout fl = (FrameLayout) findViewById(R.id.memory_layout_start);
	  fl.setOnTouchListener(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    setScreenName("Memory");
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first touch starts the game; returning true consumes it.
		if (gameState == STATE_NOT_STARTED) {
			createNewPattern();
			gameState = STATE_SHOWING_PATTERN;
	    	showPattern();
	    	gridview.postDelayed(reset_pattern, show_time);
			v.setVisibility(View.GONE);
			findViewById(R.id.touchToStart).setVisibility(View.GONE);
	    	return true;
		}
		return false;
	}

	
	public void createNewPattern() {
		int numTiles = gridSize*gridSize;
		 correctTiles = new boolean[gridSize*gridSize];
		 ArrayList<Integer> shuffledTiles;

		 shuffledTiles = new ArrayList<Integer>();
		 for (int i=0; i<numTiles; i++) {
			 shuffledTiles.add(i);
		 }
		 Collections.shuffle(shuffledTiles);

		 // The first correctNum shuffled indices become picked tiles, so exactly that many
		 // distinct cells are true, e.g. 5 of 9 on a 3x3 grid.
		 for (int i=0; i<numTiles; i++) {
			 correctTiles[shuffledTiles.get(i)] = i<correctNum;
		 }
	}


	public void showPattern() {
		 for (int i=0; i<mMemoryAdapter.buttonState.length; i++) {
			  mMemoryAdapter.buttonState[i] = correctTiles[i]? TILE_UNCOVERED: TILE_COVERED;
		 }
		 mMemoryAdapter.notifyDataSetChanged();
	}

	public void resetPattern() {
		 for (int i=0; i<mMemoryAdapter.buttonState.length; i++) {
			  mMemoryAdapter.buttonState[i] = TILE_COVERED;
		 }
		 mMemoryAdapter.notifyDataSetChanged();
	}

	public void checkFinish() {
		int clickedNum = 0;
		// Example: on a 3x3 grid, five uncovered cells sum to 5 and end the game; a mistake resets
		// the board before taps count again.
		for (int i=0; i<mMemoryAdapter.buttonState.length; i++) {
			clickedNum += mMemoryAdapter.buttonState[i];
		}
		if (clickedNum == correctNum) {
			dismiss();
			finish();
		}
	}
	
}

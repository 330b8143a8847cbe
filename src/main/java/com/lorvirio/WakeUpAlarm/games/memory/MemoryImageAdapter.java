/*
 * Draws one square grid cell for each entry of an int state array, picking one of four drawables
 * by the MemoryActivity tile constant stored at that position.
 */
package com.lorvirio.WakeUpAlarm.games.memory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvirio.WakeUpAlarm.R;

public class MemoryImageAdapter extends BaseAdapter {
	  private Context mContext;
	  private Integer gridItemCovered = R.drawable.square_unselected;
	  private Integer gridItemUncovered = R.drawable.square_selected;
	  private Integer gridItemMistake = R.drawable.square_mistake;
	  private Integer gridItemMistakeUncovered = R.drawable.square_unselected_mistake;

	  /**
	   * This is the same array passed to the constructor; MemoryActivity writes tile states into
	   * it and then calls notifyDataSetChanged, and its length fixes the cell count.
	   */
	  public int[] buttonState;

	public MemoryImageAdapter(Context c, int[] tileStates) {
	    mContext = c;
	    buttonState = tileStates;
	}

	@Override
	public int getCount() {
	    return buttonState.length;
	}
	
	/**
	 * Items carry no data or id of their own; each view depends only on buttonState.
	 */
	@Override
	public Object getItem(int position) {
	    return null;
	}
	
	@Override
	public long getItemId(int position) {
	    return 0;
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    SquareGridItemView imageView;
	    if (convertView == null) {  // if it's not recycled, create a new view
	        imageView = new SquareGridItemView(mContext);
	    } else {
	        imageView = (SquareGridItemView) convertView;
	    }
	    // Recycled views keep their old image, so every branch sets a drawable that matches the
	    // current state.
	    switch(buttonState[position]){
	    case MemoryActivity.TILE_COVERED:
	    	imageView.setImageResource(gridItemCovered);
	    	break;
	    case MemoryActivity.TILE_UNCOVERED:
	    	imageView.setImageResource(gridItemUncovered);
	    	break;
	    case MemoryActivity.TILE_MISTAKE:
	    	imageView.setImageResource(gridItemMistake);
	    	break;
	    case MemoryActivity.TILE_MISTAKE_UNCOVERED:
	    	imageView.setImageResource(gridItemMistakeUncovered);
	    	break;
	    default:
	    	//this shouldn't ever be called
	    	imageView.setImageResource(gridItemCovered);
	    	break;
	    };
	    return imageView;
	}
	
}

/*
 * Builds an evenly stepped list of NumberItem values once, in the constructor, and shows each as a
 * centred, coloured TextView sized for a Gallery. The list does not change after construction, and
 * locateNumberposition maps any number back to an index in it.
 */
package br.com.quavirex.library.adaptors;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import br.com.quavirex.library.classes.NumberItem;

import java.util.ArrayList;

public class NumberItemsAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;
    private int mbackgroundcolor;
    private int mtextcolor;
  
    /**
     * Only the constructor fills this list, and every other method reads it; a position is the
     * list index, which getItemId also returns.
     */
    ArrayList<NumberItem> NumberItems = new ArrayList<NumberItem>();

    public NumberItemsAdapter(Context c, double minvalue, double maxvalue, double stepbyvalue, int decimaldigits, int backgroundcolor, int textcolor ){             // application, activity
        mContext = c;
        mbackgroundcolor = backgroundcolor;
        mtextcolor = textcolor;
  

        double actualNumberItem = minvalue;

        // Example: min 1, max 2, step 0.5 gives 1, 1.5, 2. stepbyvalue must be positive or this
        // loop never ends. A minvalue above maxvalue leaves the list empty. The bound allows a
        // millionth of a step, so rounding in the running sum (0.1 + 0.1 + 0.1 > 0.3) keeps maxvalue.
        while (actualNumberItem <= maxvalue + stepbyvalue / 1000000) {
            NumberItems.add(new NumberItem(actualNumberItem, decimaldigits)); 
            actualNumberItem += stepbyvalue;
        }
      
    }
  
    public int getCount() {
        return NumberItems.size();
    }
  
    public NumberItem getItem(int position) {
        return NumberItems.get(position);
    }
  
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvNumberItem = new TextView(mContext);
        tvNumberItem.setText(NumberItems.get(position).toString());
        tvNumberItem.setGravity(Gravity.CENTER);

        // Fixed pixel size passed to Gallery.LayoutParams, the same for every item whatever the
        // text length.
        int itemWidth = 136; 
        int itemHeight = 78;
        Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(itemWidth, itemHeight);
        
        tvNumberItem.setLayoutParams(layoutParams);
 
        tvNumberItem.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);	
        
        tvNumberItem.setBackgroundColor(mbackgroundcolor);
        
        tvNumberItem.setTextColor(mtextcolor);
  
        return tvNumberItem;
    }
    
    /**
     * Returns the index of the last item whose value is at most value, stopping at the first
     * larger item because the values ascend. With items 1, 1.5, 2, the value 1.7 gives 1 and 3
     * gives 2, while 0.5 or an empty list gives 0. A null value throws when it is unboxed.
     */
    public int locateNumberposition(Double value){
    	int position = 0;
    	for (int i = 0; i < NumberItems.size(); i++ ) {
    		if (NumberItems.get(i).value <= value) {
    			position = i;
    		}else{
    			if (NumberItems.get(i).value > value) {
    				return position;
    			}
    		}
    	}
    	return position;
    }
}

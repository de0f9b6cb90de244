/*
 * Shows a ruler-style number slider titled with the label and unit of the tracker config chosen by
 * the "Type", "user_id" and "user_userunit" arguments. When the fragment has no arguments, it
 * returns no view at all. After the view is created, a layout pass is requested.
 */
package br.com.quavirex.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import br.com.quavirex.library.R;
import br.com.quavirex.library.basefragments.BaseFragment;
import br.com.quavirex.library.classes.TrackerConfig;

public class FragmentRuleSlider extends BaseFragment{
	private Gallery numbersgallery = null;
	
	private int user_id;
	private int user_userunit;
	private TrackerConfig trackerConfig;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_ruleslider, null);
		final Bundle extras = getArguments();
		if (extras == null) {
			// Returning null leaves the fragment with no UI.
			return null;
		} else {
			String type = extras.getString("Type");
			user_id = extras.getInt("user_id");
			// Bundle.getInt gives 0 when a key is absent, so missing ids become 0 rather than
			// failing.
			user_userunit = extras.getInt("user_userunit");
			
			trackerConfig = TrackerConfig.get_trackerconfig(getActivity(), type, user_userunit);
			TextView sliderTitle = (TextView) view.findViewById(R.id.ruleslider_tvTitle);
			sliderTitle.setText(trackerConfig._label_and_unit);
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Asks for a fresh measure and layout once the view is attached.
		view.requestLayout();
	}

}

/*
 * Shows one grand prix page from a "type,index" message that newInstance stores in the arguments
 * and onCreateView reads back. The index selects a named string array, and the type picks the
 * layout and circuit image.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyFragment extends Fragment {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	/**
	 * Use this factory so the message lives in the arguments bundle that onCreateView reads.
	 */
	public static final MyFragment newInstance(String message) {
		MyFragment f = new MyFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString(EXTRA_MESSAGE, message);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

 		String message = getArguments().getString(EXTRA_MESSAGE);
		
		View v = inflater.inflate(R.layout.myfragment_layout, container,
				   false);
		
		// message holds the page type and the grand prix index, comma separated
		String[] parts = message.split("\\,");
		// For "F2,3", parts is {"F2", "3"} and gpIndex is 3.
		int gpIndex = Integer.valueOf(parts[1]);
		
		Resources res = getResources();
		
		String[] Gps = res.getStringArray(R.array.gps);
		// Resolves the array named by the gps entry at gpIndex.
		int wGpId = getResources().getIdentifier(Gps[gpIndex], "array", getActivity().getPackageName());	
		
		String[] Gp = res.getStringArray(wGpId);
		
		int wCircuitFull = getResources().getIdentifier(Gp[16], "drawable", getActivity().getPackageName());
		// Element 16 names the full circuit image; element 2 gives the suffix of the "map_" image.
		int wCircuitSmall = getResources().getIdentifier("map_" + Gp[2], "drawable", getActivity().getPackageName());
		
		
		if (parts[0].equals("F1")) {
			v = inflater.inflate(R.layout.myfragment_layout, container,
					   false);
			v.setBackgroundDrawable(getResources().getDrawable(wCircuitFull));
		}
		else if (parts[0].equals("F2")) {
			v = inflater.inflate(R.layout.myfragment_layout1, container,
					   false);
			v.setBackgroundDrawable(getResources().getDrawable(wCircuitSmall));
		}
		// Types other than F1 or F2 get the first inflated layout, without a background.
		return v;
	}
}

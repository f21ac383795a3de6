/*
 * Shows four buttons that each open a web address, taken from a string resource, in whatever app
 * handles ACTION_VIEW for it. onCreateView inflates the layout and makes this fragment the single
 * click listener for all four buttons, and onClick picks the address by the id of the clicked
 * view.
 */
package cz.veldanor.android.kometa.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.veldanor.android.kometa.R;

public class SocialFragment extends Fragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_social, null);

		setListeners(view);
		
		return view;
	}
	
	/**
	 * All four buttons share one listener, so each id used here must match a case in onClick or
	 * its clicks do nothing.
	 */
	private void setListeners(View view) {
		
		view.findViewById(R.id.btnFacebook).setOnClickListener(this);
		view.findViewById(R.id.btnTwitter).setOnClickListener(this);
		view.findViewById(R.id.btnGplus).setOnClickListener(this);
		view.findViewById(R.id.btnYoutube).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// The clicked view's id selects the string resource to open. An id not in the switch falls
		// through with no action.
		final int vid = v.getId();
		
		switch (vid){
		
			case R.id.btnFacebook:
			
				// Each case parses the resource text into a Uri, puts it in an ACTION_VIEW intent
				// and starts it, so the system chooses the app that opens the address.
				Intent intGoSocialFacebook = new Intent(Intent.ACTION_VIEW);
				intGoSocialFacebook.setData(Uri.parse(getText(R.string.url_facebook).toString()));
				startActivity(intGoSocialFacebook);
				break;
				
			case R.id.btnTwitter:
			
				Intent intGoTwitter = new Intent(Intent.ACTION_VIEW);
				intGoTwitter.setData(Uri.parse(getText(R.string.url_twitter).toString()));
				startActivity(intGoTwitter);
				break;
				
			case R.id.btnGplus:
			
				Intent intGoGplus = new Intent(Intent.ACTION_VIEW);
				intGoGplus.setData(Uri.parse(getText(R.string.url_gplus).toString()));
				startActivity(intGoGplus);
				break;
				
			case R.id.btnYoutube:
			
				Intent intGoYoutube = new Intent(Intent.ACTION_VIEW);
				intGoYoutube.setData(Uri.parse(getText(R.string.url_youtube).toString()));
				startActivity(intGoYoutube);
				break;
			
		}
		
	}
	
}

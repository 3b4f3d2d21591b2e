/*
 * Fills the profile screen from the values PreferenceData holds for the signed-in operator, and
 * opens ChangePasswordActivity when the change-password button is tapped. Each preference is read
 * once in onCreateView, so a value changed while the view exists shows only after the view is
 * rebuilt. The fragment keeps no state of its own.
 */
package com.vs2.carspaoperator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vs2.carspaoperator.ChangePasswordActivity;
import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.object.PreferenceData;

/**
 * Shows the signed-in operator's profile as sign-in stored it, and opens ChangePasswordActivity.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    public ProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The phone line joins a plus sign, the stored integer country code and the stored mobile
        // number with no separator; for example, code 44 and number 7000 give +447000.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ((TextView) view.findViewById(R.id.text_name)).setText(PreferenceData.getStringPref(PreferenceData.KEY_OPERATOR_NAME, getActivity()));
        ((TextView) view.findViewById(R.id.text_email)).setText(PreferenceData.getStringPref(PreferenceData.KEY_EMAIL, getActivity()));
        ((TextView) view.findViewById(R.id.text_phone)).setText("+" + PreferenceData.getIntPref(PreferenceData.KEY_COUNTRY_CODE, getActivity())
                + PreferenceData.getStringPref(PreferenceData.KEY_MOBILE_NO, getActivity()));
        ((TextView) view.findViewById(R.id.text_address)).setText(PreferenceData.getStringPref(PreferenceData.KEY_ADDRESSS, getActivity()));

        String imageUrl = PreferenceData.getStringPref(PreferenceData.KEY_IMAGE_URL, getActivity());
        // Picasso is called only when a non-empty URL is stored; otherwise the image view keeps
        // what the layout gives it.
        if (imageUrl != null && imageUrl.length() > 0) {
            Picasso.with(getActivity()).load(imageUrl).into((ImageView) view.findViewById(R.id.image_profile_picture));
        }
        // The fragment is the only click listener it sets, so onClick does not check which view
        // was tapped.
        view.findViewById(R.id.button_change_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }
}

/*
 * Inflates the shared plain layout and sets the account-setting title. The left button finishes
 * the hosting activity. The content text comes from PlainScreenActivity.describe applied to the
 * fragment's arguments.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.PlainScreenActivity;

/** The account-setting screen ("modify" 1: set the password): plain, it shows what it was handed. */
public class ModifySettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_plain, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.modify_setting);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });
        ((TextView) view.findViewById(R.id.tvContent)).setText(PlainScreenActivity.describe(getArguments()));
        return view;
    }
}

package com.elnoren.core;

import android.content.Context;
import android.support.v4.app.Fragment;

/** Base fragment: keeps the host as mContext from attach on. */
public class CoreFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }
}

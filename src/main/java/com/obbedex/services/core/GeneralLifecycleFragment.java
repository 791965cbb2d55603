/*
 * Hosts a LifecycleViewProvider whose class is named in the fragment arguments. newInstance stores
 * the class name, and onCreateView instantiates that class by reflection, attaches it to this
 * fragment and returns its view. Later lifecycle, activity-result and back-press calls are
 * forwarded to it. When the name is missing or instantiation fails, the fragment calls dismiss and
 * returns an empty TextView, leaving instance null.
 */
package com.obbedex.services.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.external.hex.Logger2;

public final class GeneralLifecycleFragment extends BaseFragment implements FragmentBackHandler {

    private static String TAG = "GeneralLifecycleFragment";

    private LifecycleViewProvider instance;

    public static <T extends LifecycleViewProvider> GeneralLifecycleFragment newInstance(Class<T> classname, Bundle data) {
        GeneralLifecycleFragment fragment = new GeneralLifecycleFragment();

        // A null Bundle is replaced with a new one; a non-null one is the caller's own object and
        // gets the class name written into it, replacing any earlier value under that key.
        if (data == null) {
            data = new Bundle();
        }

        data.putString(Const.Param.PARAM_CLASSNAME, classname.getName());

        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return instance.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String name = getArguments().getString(Const.Param.PARAM_CLASSNAME, null);
        if (TextUtils.isEmpty(name)) {
            Logger2.warn(TAG, "IllegalArgumentException"
                    + Log.getStackTraceString(new IllegalArgumentException("classname not found")));

            dismiss();

            return new TextView(getContext());
        }

        try {
            // Needs an accessible no-argument constructor; any Throwable, including a
            // ClassCastException for a class that is not a LifecycleViewProvider, is caught below.
            instance = (LifecycleViewProvider) Class.forName(name).newInstance();

            Logger2.debug(TAG, "created", instance);
        } catch (Throwable e) {
            Logger2.warn(TAG, e);
            dismiss();

            TextView textView = new TextView(getContext());
            return textView;
        }

        // Attach runs first, so the provider already holds this fragment when it builds its view.
        instance.callOnFragmentAttach(this);

        return instance.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (instance != null) {
            instance.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (instance != null) {
            instance.onDestroyView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (instance != null) {
            instance.onStart();
        }
    }
}

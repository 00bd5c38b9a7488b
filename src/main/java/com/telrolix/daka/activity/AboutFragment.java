/*
 * Shows a static about screen: onCreateView inflates the about layout, and onResume fills two text
 * views from string resources and makes their links tappable. Views are looked up through a
 * per-fragment id cache, which onDestroyView empties so that lookups after the view is rebuilt
 * reach the new hierarchy. onAttach requires the host context to implement
 * OnFragmentInteractionListener and stores it, and onDetach drops it again.
 */
package com.telrolix.daka.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;


import java.util.HashMap;

public final class AboutFragment extends android.support.v4.app.Fragment {
    /**
     * Shared factory holder; newInstance is how callers get a fragment whose arguments are a
     * non-null, empty bundle.
     */
    public static final Companion companion = new Companion(null);
    private OnFragmentInteractionListener listener;
    /**
     * Keyed by boxed view id; created lazily on the first findCachedView call and emptied, not
     * dropped, when the view is destroyed.
     */
    private HashMap viewCache;

    public interface OnFragmentInteractionListener {
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AboutFragment newInstance() {
            AboutFragment aboutFragment = new AboutFragment();
            aboutFragment.setArguments(new Bundle());
            return aboutFragment;
        }
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the cached view for id, or looks it up under getView() and caches it. Before a root
     * view exists it returns null and caches nothing. A lookup that finds no view stores null,
     * which reads back as a miss, so that id is searched again on each call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View found = rootView.findViewById(id);
        viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(com.telrolix.daka.R.layout.fragment_about, container, false);
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement the listener fails the attach with a RuntimeException
        // naming the context; rethrow passes that error, and any other, on unchanged.
        try {
            Intrinsics.checkParameterIsNotNull(context, "context");
            super.onAttach(context);
            if (context instanceof OnFragmentInteractionListener) {
                this.listener = (OnFragmentInteractionListener) context;
                return;
            }
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, views cached from the destroyed hierarchy would be returned after the
        // layout is inflated again.
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView icons8Para1 = (TextView) findCachedView(com.telrolix.daka.R.id.icons8_para1);
        Intrinsics.checkExpressionValueIsNotNull(icons8Para1, "icons8_para1");
        // Setting clickable and LinkMovementMethod lets taps on link spans in the text act on
        // them; loading the text through getText keeps the resource's styling and spans.
        icons8Para1.setClickable(true);
        icons8Para1 = (TextView) findCachedView(com.telrolix.daka.R.id.icons8_para1);
        Intrinsics.checkExpressionValueIsNotNull(icons8Para1, "icons8_para1");
        icons8Para1.setMovementMethod(LinkMovementMethod.getInstance());
        icons8Para1 = (TextView) findCachedView(com.telrolix.daka.R.id.icons8_para1);
        Intrinsics.checkExpressionValueIsNotNull(icons8Para1, "icons8_para1");
        Context context = getContext();
        if (context == null) {
            // Reached only while the fragment has no host, and throws a NullPointerException.
            Intrinsics.throwNpe();
        }
        icons8Para1.setText(context.getText(com.telrolix.daka.R.string.icons8_paragraph));
        TextView privacyPara2 = (TextView) findCachedView(com.telrolix.daka.R.id.privacy_para2);
        Intrinsics.checkExpressionValueIsNotNull(privacyPara2, "privacy_para2");
        privacyPara2.setClickable(true);
        privacyPara2 = (TextView) findCachedView(com.telrolix.daka.R.id.privacy_para2);
        Intrinsics.checkExpressionValueIsNotNull(privacyPara2, "privacy_para2");
        privacyPara2.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPara2 = (TextView) findCachedView(com.telrolix.daka.R.id.privacy_para2);
        Intrinsics.checkExpressionValueIsNotNull(privacyPara2, "privacy_para2");
        Context privacyContext = getContext();
        if (privacyContext == null) {
            Intrinsics.throwNpe();
        }
        privacyPara2.setText(privacyContext.getText(com.telrolix.daka.R.string.privacy_para2));
    }

    /**
     * Throws the given throwable as it is, without wrapping it; the cast to T is unchecked, so
     * checked exceptions pass through too. The RuntimeException return type only lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package com.telrolix.daka.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.f.b.g;
import b.f.b.j;

import com.telrolix.daka.ViewIds;

import java.util.HashMap;

/**
 * Shows the about text, with links that can be tapped. The host context must implement
 * OnFragmentInteractionListener.
 */
public final class AboutFragment extends android.support.v4.app.g {
    public static final Companion companion = new Companion((g) null);
    private OnFragmentInteractionListener listener;
    private HashMap viewCache;

    public interface OnFragmentInteractionListener {
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(g gVar) {
            this();
        }

        /**
         * Each new fragment gets an empty Bundle.
         */
        public final AboutFragment newInstance() {
            AboutFragment aboutFragment = new AboutFragment();
            aboutFragment.g(new Bundle());
            return aboutFragment;
        }
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Caches views by id. If the fragment has no view yet, it returns null without caching, so a
     * later call searches again.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = y();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(i);
        viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        j.b(layoutInflater, "inflater");
        return layoutInflater.inflate(com.telrolix.daka.R.layout.fragment_about, viewGroup, false);
    }

    @Override
    public void a(Context context) {
        try {
            j.b(context, "context");
            super.a(context);
            if (context instanceof OnFragmentInteractionListener) {
                this.listener = (OnFragmentInteractionListener) context;
                return;
            }
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        j();
    }

    @Override
    public void e() {
        super.e();
        // The listener reference is dropped here, so the fragment keeps no hold on the context it
        // was given.
        this.listener = null;
    }

    @Override
    public void h() {
        super.h();
        // Cached views belong to a single view hierarchy, so they are cleared here to avoid
        // handing back stale views.
        clearViewCache();
    }

    @Override
    public void z() {
        // Each TextView is made clickable and given LinkMovementMethod before its text is set, so
        // links in the string resources respond to taps.
        super.z();
        TextView icons8Para1 = (TextView) findCachedView(ViewIds.Id.icons8_para1);
        j.a(icons8Para1, "icons8_para1");
        icons8Para1.setClickable(true);
        icons8Para1 = (TextView) findCachedView(ViewIds.Id.icons8_para1);
        j.a(icons8Para1, "icons8_para1");
        icons8Para1.setMovementMethod(LinkMovementMethod.getInstance());
        icons8Para1 = (TextView) findCachedView(ViewIds.Id.icons8_para1);
        j.a(icons8Para1, "icons8_para1");
        Context context = m();
        if (context == null) {
            j.a();
        }
        icons8Para1.setText(context.getText(com.telrolix.daka.R.string.icons8_paragraph));
        TextView privacyPara2 = (TextView) findCachedView(ViewIds.Id.privacy_para2);
        j.a(privacyPara2, "privacy_para2");
        privacyPara2.setClickable(true);
        privacyPara2 = (TextView) findCachedView(ViewIds.Id.privacy_para2);
        j.a(privacyPara2, "privacy_para2");
        privacyPara2.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPara2 = (TextView) findCachedView(ViewIds.Id.privacy_para2);
        j.a(privacyPara2, "privacy_para2");
        Context context2 = m();
        if (context2 == null) {
            j.a();
        }
        privacyPara2.setText(context2.getText(com.telrolix.daka.R.string.privacy_para2));
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Shows the habit records in a RecyclerView with a timeline drawn down its left side. onAttach
 * gets the record and habit services from the application context and requires the host to
 * implement the listener interface. Each onResume reloads the records and, when there are any,
 * installs a fresh layout manager, timeline decoration and adapter built from that one list. View
 * references come from findCachedViewById, whose cache is cleared in onDestroyView.
 */
package com.telrolix.daka.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.HabitRecord;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A simple Fragment subclass.
 * Use the {@link RecordListFragment.Companion#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public final class RecordListFragment extends android.support.v4.app.Fragment {
    /**
     * Set only from a host implementing OnFragmentInteractionListener, and cleared in onDetach().
     */
    private OnFragmentInteractionListener listener;
    /**
     * Assigned in onAttach and read on every onResume to fetch the records.
     */
    private RecordService recordRepository;
    private HabitRepository habitRepository;

    /**
     * Static companion offering newInstance(); the marker constructor only delegates to the
     * private one.
     */
    public static final RecordListFragment.Companion Companion = new RecordListFragment.Companion(null);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager places the view in the container.
        return inflater.inflate(com.telrolix.daka.R.layout.fragment_record_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.recordRepository = RecordService.Companion.obtain(context.getApplicationContext());
        this.habitRepository = HabitRepository.companion.getOrCreate(context.getApplicationContext());

        // A host without the interface fails attach with a RuntimeException naming it; both
        // services are already assigned by then.
        if(context instanceof RecordListFragment.OnFragmentInteractionListener) {
            this.listener = (RecordListFragment.OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    public static  final class Companion {
        public final RecordListFragment newInstance() {
            return new RecordListFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
    /**
     * Maps a view id to the View found for it; created lazily by findCachedViewById and emptied by
     * clearViews.
     */
    private HashMap viewCache;

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        // Cached views are cleared, so later lookups go through getView() again.
        super.onDestroyView();
        this.clearViews();
    }

    @Override
    public void onResume() {
        // Records are reloaded on every onResume() call. An empty result hides the list and shows
        // the empty-state block, and then no decoration or adapter is set.
        super.onResume();

        List<HabitRecord> records = this.recordRepository.getRecords(null, true);
        if(records.isEmpty()) {
            RecyclerView recordList = (RecyclerView)this.findCachedViewById(com.telrolix.daka.R.id.record_list);
            recordList.setVisibility(View.GONE);
            LinearLayout noRecordBlock = (LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.no_record_block);
            noRecordBlock.setVisibility(View.VISIBLE);
        } else {
            RecyclerView recordList = (RecyclerView)this.findCachedViewById(com.telrolix.daka.R.id.record_list);
            recordList.setVisibility(View.VISIBLE);
            LinearLayout noRecordBlock = (LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.no_record_block);
            noRecordBlock.setVisibility(View.GONE);
            recordList = (RecyclerView)this.findCachedViewById(com.telrolix.daka.R.id.record_list);
            // A new vertical LinearLayoutManager is set on every resume, replacing whatever
            // manager the list had before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            recordList.setLayoutManager(layoutManager);
            ((RecyclerView)this.findCachedViewById(com.telrolix.daka.R.id.record_list)).setHasFixedSize(true);
            recordList = (RecyclerView)this.findCachedViewById(com.telrolix.daka.R.id.record_list);
            // Existing decorations are removed before one is added, because onResume runs
            // repeatedly and each pass would otherwise stack another timeline on top of the last.
            Context context = this.getContext();

            while(recordList.getItemDecorationCount() > 0) recordList.removeItemDecorationAt(0);
            // The decoration gets the same records list as the adapter below, and it looks entries
            // up by adapter position.
            recordList.addItemDecoration(new TimelineDecoration(context, records));
            recordList = (RecyclerView)this.findCachedViewById(com.telrolix.daka.R.id.record_list);
            context = this.getContext();

            // Setting a new adapter replaces the previous one, so the cards show the records just
            // loaded.
            recordList.setAdapter(new RecordCardAdapter(context, records));
        }

    }

    /**
     * Caches one lookup per id. If getView() gives null, it returns null without caching, and a cached
     * null is looked up again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View v = (View) viewCache.get(id);
        if (v == null) {
            View view = getView();
            if (view == null)
                return null;
            v = view.findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    /**
     * Called from onDestroyView; the map stays allocated but empty.
     */
    public void clearViews() {
        if (viewCache != null)
            viewCache.clear();
    }

}

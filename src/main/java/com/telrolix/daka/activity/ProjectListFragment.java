/*
 * Shows the active projects as a vertical list of cards and opens a project screen when a card is
 * tapped. onAttach fetches the repositories through the application context and requires the host
 * to implement the listener interface. Each onResume then rebuilds every card from the repository.
 * Views of the layout are reached through findCachedViewById, whose cache is cleared in
 * onDestroyView so a recreated view is not served stale references.
 */
package com.telrolix.daka.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolix.daka.DateUtils;
import com.telrolix.daka.ProjectStatusService;
import com.telrolix.daka.R;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.model.Project;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A simple Fragment subclass.
 * Use the {@link ProjectListFragment.Companion#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public final class ProjectListFragment extends android.support.v4.app.Fragment implements org.jetbrains.anko.AnkoLogger {

    /**
     * Set only from a host context that implements OnFragmentInteractionListener, and reset to
     * null in onDetach().
     */
    private OnFragmentInteractionListener listener;
    /**
     * Assigned in onAttach, so it is set before any onResume refresh reads it.
     */
    private ProjectDao projectRepository;
    private HabitRepository habitRepository;
    private ProjectStatusService statusService;

    /**
     * Static companion offering newInstance(); the null marker only selects the public
     * constructor, which delegates to the private one.
     */
    public static final ProjectListFragment.Companion Companion = new ProjectListFragment.Companion(null);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(com.telrolix.daka.R.layout.fragment_project_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.projectRepository = ProjectDao.companion.getInstance(context.getApplicationContext());
        this.habitRepository = HabitRepository.companion.getOrCreate(context.getApplicationContext());
        this.statusService = new ProjectStatusService();
        // This check runs after the repositories are assigned, and a host without the interface
        // fails attach with a RuntimeException that names the context.
        if(context instanceof ProjectListFragment.OnFragmentInteractionListener) {
            this.listener = (ProjectListFragment.OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public String getLoggerTag() {
        return org.jetbrains.anko.AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    @Override
    public void onDestroyView() {
        // Cached views are dropped here, so findCachedViewById looks them up again through getView()
        // afterwards.
        super.onDestroyView();
        this.clearViews();
    }

    /**
     * Rebuilds the project cards from the active projects. With none, the list is hidden, the
     * empty-state block is shown, and nothing is inflated.
     */
    private void refreshProjectList(){
        final List<Project> projects = this.projectRepository.getActiveProjects(null);
        if(projects.isEmpty()){
            LinearLayout projectListView = (LinearLayout) this.findCachedViewById(com.telrolix.daka.R.id.project_list);
            projectListView.setVisibility(View.GONE);
            LinearLayout noProjectBlock = (LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.no_project_block);
            noProjectBlock.setVisibility(View.VISIBLE);
            return;
        } else {
            LinearLayout projectListView = (LinearLayout) this.findCachedViewById(com.telrolix.daka.R.id.project_list);
            projectListView.setVisibility(View.VISIBLE);
            LinearLayout noProjectBlock = (LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.no_project_block);
            noProjectBlock.setVisibility(View.GONE);
        }
        ((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.project_list)).removeAllViews();


        // Old cards were removed just above, so repeated resumes replace the list rather than
        // append to it; each card is inflated with project_list as parent but added explicitly
        // only after all its fields are filled.
        for (Project project : projects) {
            final View view = this.getLayoutInflater()
                    .inflate(R.layout.project_list_project_card_layout, (LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.project_list), false);
            View projectTitle = view.findViewById(R.id.home_project_title);
            ((TextView)projectTitle).setText(project.getTitle());
            View timeline = view.findViewById(R.id.home_project_timeline);
            // Start and end dates are formatted the same way and joined as "start ~ end"; the
            // default-argument helper is called with mask 2, which leaves formatDate's second
            // parameter at its default.
            String startDate = DateUtils.formatDate$default(project.getStartTime(), null, 2, null);
            ((TextView)timeline).setText(startDate + " ~ " + DateUtils.formatDate$default(project.getEndTime(), null, 2, null));
            View colorBlock = view.findViewById(R.id.color_block);
            Context context = getContext();
            // The color strip is tinted from the status's color resource, and the same status
            // supplies the label text further down.
            org.jetbrains.anko.CustomViewPropertiesKt.setBackgroundColor(colorBlock, context.getResources().getColor(project.getStatus().getColorRes()));
            // Habits fetched for the project id are appended to the project's own list, with the
            // boolean argument left at its default; that list's size drives both the plural form
            // and the number in the summary.
            project.getHabits().addAll(HabitRepository.getProjectHabits$default(this.habitRepository, project.getId(), false, 2, null));
            View habits = view.findViewById(R.id.home_project_habits_summary);
            TextView summary = (TextView)habits;
            // getQuantityText picks the plural form for the habit count, e.g. a count of 1 selects
            // the singular form in English, then String.format inserts the same count into it.
            String format = this.getResources().getQuantityText(R.plurals.number_of_habit, project.getHabits().size()).toString();
            String summaryText = String.format(format, project.getHabits().size());
            summary.setText(summaryText);
            View progress = view.findViewById(R.id.home_project_progress);
            ((TextView)progress).setText(project.getProgress() + "%");
            View status = view.findViewById(R.id.home_project_status);
            TextView statusString = (TextView)status;
            Context statusContext = getContext();

            statusString.setText(String.valueOf(statusContext.getResources()
                    .getString(project.getStatus().getLabelRes())));
            view.setClickable(true);
            // Tapping a card starts ProjectActivity with this Project as the "project" extra; the
            // listener captures the loop's project, so each card opens its own.
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    Pair[] extras = new Pair[]{TuplesKt.to("project", project)};
                    android.support.v4.app.FragmentActivity activity = requireActivity();
                    startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent(activity, ProjectActivity.class, extras));
                }
            });
            ((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.project_list)).addView(view);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the repository each time onResume() runs.
        this.refreshProjectList();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {

    }

    public static  final class Companion {
        public final ProjectListFragment newInstance() {
            return new ProjectListFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Maps a view id to the View found for it; created lazily on the first lookup and emptied by
     * clearViews.
     */
    private HashMap viewCache;


    /**
     * Looks up a view once per id and caches it. If getView() gives null, it returns null and caches
     * nothing, so a later call retries. A null from findViewById is stored but counts as a miss
     * next time.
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

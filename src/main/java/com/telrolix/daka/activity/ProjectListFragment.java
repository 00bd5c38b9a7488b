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

import java.util.Arrays;
import java.util.Collection;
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
     * null in e().
     */
    private OnFragmentInteractionListener listener;
    private ProjectDao projectRepository;
    private HabitRepository habitRepository;
    private ProjectStatusService statusService;

    public static final ProjectListFragment.Companion Companion = new ProjectListFragment.Companion((DefaultConstructorMarker)null);


    /**
     * Inflated with attach false, so the container only supplies layout parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.telrolix.daka.R.layout.fragment_project_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both repositories get the application context, not the host context itself.
        this.projectRepository = ProjectDao.companion.getInstance(context.getApplicationContext());
        this.habitRepository = HabitRepository.companion.getOrCreate(context.getApplicationContext());
        this.statusService = new ProjectStatusService();
        // The host has to implement OnFragmentInteractionListener. Any other context fails here
        // with a RuntimeException naming it.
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
        this.listener = (ProjectListFragment.OnFragmentInteractionListener)null;
    }

    @Override
    public String getLoggerTag() {
        return org.jetbrains.anko.AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    @Override
    public void onDestroyView() {
        // Cached views are dropped here, so findCachedViewById looks them up again through y()
        // afterwards.
        super.onDestroyView();
        this.clearViews();
    }

    /**
     * Rebuilds the project cards from the active projects. With none, the list is hidden (8,
     * View.GONE), the empty-state block is shown (0, View.VISIBLE), and nothing is inflated.
     */
    private void refreshProjectList(){
        final List<Project> projects = this.projectRepository.getActiveProjects((Integer)null);
        if(projects.isEmpty()){
            LinearLayout projectListView = (LinearLayout)((LinearLayout) this.findCachedViewById(com.telrolix.daka.R.id.project_list));
            projectListView.setVisibility(8);
            LinearLayout noProjectBlock = (LinearLayout)((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.no_project_block));
            noProjectBlock.setVisibility(0);
            return;
        } else {
            LinearLayout projectListView = (LinearLayout)((LinearLayout) this.findCachedViewById(com.telrolix.daka.R.id.project_list));
            projectListView.setVisibility(0);
            LinearLayout noProjectBlock = (LinearLayout)((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.no_project_block));
            noProjectBlock.setVisibility(8);
        }
        ((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.project_list)).removeAllViews();


        // The old cards were removed just above, so repeated refreshes don't stack duplicates.
        // Each card is inflated with attach false and added at the end of the loop.
        for (Project project : projects) {
            final View view = this.getLayoutInflater()
                    .inflate((int)R.layout.project_list_project_card_layout, (LinearLayout)((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.project_list)), false);
            View projectTitle = view.findViewById((int)R.id.home_project_title);
            ((TextView)projectTitle).setText((CharSequence)project.getTitle());
            View timeline = view.findViewById((int)R.id.home_project_timeline);
            // The timeline reads "start ~ end", with both dates in DateUtils' default format.
            String startDate = DateUtils.formatDate$default(project.getStartTime(), (String)null, 2, null);
            ((TextView)timeline).setText((CharSequence)(startDate + " ~ " + DateUtils.formatDate$default(project.getEndTime(), (String)null, 2, null)));
            View colorBlock = view.findViewById((int)R.id.color_block);
            Context context = getContext();
            // The color block is tinted with the color resource of the project's status.
            org.jetbrains.anko.CustomViewPropertiesKt.setBackgroundColor(colorBlock, context.getResources().getColor(project.getStatus().getColorRes()));
            // Habits are appended to the project's own list before counting, so the summary counts
            // whatever that list holds after this call.
            project.getHabits().addAll((Collection)HabitRepository.getProjectHabits$default(this.habitRepository, project.getId(), false, 2, null));
            View habits = view.findViewById((int)R.id.home_project_habits_summary);
            TextView summary = (TextView)habits;
            // The count both picks the plural form and fills the format. With 3 habits, the
            // quantity string for 3 is filled with 3.
            String format = this.getResources().getQuantityText(R.plurals.number_of_habit, project.getHabits().size()).toString();
            Object[] args = new Object[]{project.getHabits().size()};
            String summaryText = String.format(format, Arrays.copyOf(args, args.length));
            summary.setText((CharSequence)summaryText);
            View progress = view.findViewById((int)R.id.home_project_progress);
            ((TextView)progress).setText((CharSequence)(project.getProgress() + "%"));
            View status = view.findViewById((int)R.id.home_project_status);
            TextView statusString = (TextView)status;
            Context statusContext = getContext();

            statusString.setText((CharSequence) String.valueOf((Object)statusContext.getResources()
                    .getString(project.getStatus().getLabelRes())));
            view.setClickable(true);
            // Each listener captures its own loop project and passes it under the key "project"
            // together with ProjectActivity.class. A tap therefore opens that card's project.
            view.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                public final void onClick(View it) {
                    ProjectListFragment fragment = ProjectListFragment.this;
                    android.support.v4.app.Fragment host = (android.support.v4.app.Fragment)ProjectListFragment.this;
                    Pair[] extras = new Pair[]{TuplesKt.to("project", project)};
                    android.support.v4.app.FragmentActivity activity = host.requireActivity();
                    fragment.startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent((Context)activity, ProjectActivity.class, (Pair[])extras));
                }
            }));
            ((LinearLayout)this.findCachedViewById(com.telrolix.daka.R.id.project_list)).addView(view);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the repository each time z() runs.
        this.refreshProjectList();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Static holder for the factory. newInstance sets no arguments, so the fragment needs none.
     */
    public static  final class Companion {
        public final ProjectListFragment newInstance() {
            ProjectListFragment it = new ProjectListFragment();
            return it;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    private HashMap viewCache;


    /**
     * Looks up a view once per id and caches it. If y() gives null, it returns null and caches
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

    public void clearViews() {
        if (viewCache != null)
            viewCache.clear();
    }
}

/*
 * Keeps each project's status and progress percentage in step with its habits' punch records.
 * onCreate recomputes every active project once and then listens for project-change and
 * record-change broadcasts. Each broadcast resolves one project, either directly by projectId or
 * through a habit's projectId. The service recomputes that project, saves it and announces
 * PROJECT_FINISHED when it newly becomes finished. The repository fields are shared between
 * onCreate, the receiver and calculateProgress, and they must be set before any progress is
 * calculated.
 */
package com.telrolix.daka

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.database.PunchDatabase
import com.telrolix.daka.model.Project
import com.telrolix.daka.model.ProgressStatus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

class ProjectStatusService : Service(), AnkoLogger {

    /**
     * The receiver is kept so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private var statusReceiver: BroadcastReceiver? = null
    /**
     * This and habitService are dereferenced with !! in calculateProgress, so both are assigned
     * before onCreate's recompute loop and again at the start of each receive.
     */
    var habitStatusService: PunchDatabase? = null
    var habitService: HabitRepository? = null
    private lateinit var projectService: ProjectDao

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    override fun onCreate() {
        super.onCreate()
        val appContext = applicationContext
        projectService = ProjectDao.companion.getInstance(appContext)
        habitStatusService = PunchDatabase.companion.getOrCreate(appContext)
        habitService = HabitRepository.companion.getOrCreate(appContext)
        statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                error { "Calculating project status...." }
                val appContext = context.applicationContext
                projectService = ProjectDao.companion.getInstance(appContext)
                habitStatusService = PunchDatabase.companion.getOrCreate(appContext)
                habitService = HabitRepository.companion.getOrCreate(appContext)

                // A PROJECT_CHANGE broadcast carries projectId, and both record-change actions
                // carry habitId. The trailing ?: applies to the whole if expression, so a lookup
                // that yields null ends handling without saving or broadcasting.
                val project = if (intent.action == "com.telrolix.daka.PROJECT_CHANGE") {
                    projectService.findProject(intent.extras!!.getInt("projectId"))
                } else {
                    val habit = habitService!!.getHabit(intent.extras!!.getInt("habitId"))
                    projectService.findProject(habit?.projectId)
                } ?: return

                // The previous status is captured before it is overwritten, so the finish
                // broadcast fires only on a transition.
                val oldStatus = project.status

                project.status = computeStatus(project)
                project.progress = calculateProgress(project.id)

                // This needs all three conditions. A project marked FINISHED only because its end
                // time has passed, with progress at 60, sends no broadcast.
                if (project.status.equals(ProgressStatus.FINISHED) && !oldStatus.equals(ProgressStatus.FINISHED) && project.progress >= 100) {
                    sendBroadcast(Intent().apply {
                        this.action = "com.telrolix.daka.PROJECT_FINISHED"
                        this.putExtra("projectId", project.id)
                    })
                }
                error { "Project ${project.title} status updated: ${project.status.code}, ${project.progress}" }
                projectService.saveProject(project, false)
            }
        }
        val filter = IntentFilter("com.telrolix.daka.PROJECT_CHANGE")
        filter.addAction("com.telrolix.daka.RECORD_CHANGE")
        filter.addAction("com.telrolix.daka.RECORD_CHANGE_NOTIFICATION")
        registerReceiver(statusReceiver, filter)

        projectService = ProjectDao.companion.getInstance(this.applicationContext)
        // The cast throws if findProject returns null for an id that getActiveProjects just
        // listed.
        projectService.getActiveProjects(null).map { it.id }.forEach { projectId ->
            val project = projectService.findProject(projectId) as Project
            project.status = computeStatus(project)
            project.progress = calculateProgress(project.id)

            projectService.saveProject(project, false)
        }
    }

    /**
     * Sums the (first, second) pairs from getProgress over the project's habits and returns their
     * ratio as a whole percentage. For example, habits with (3, 5) and (2, 5) give 5/10, so the
     * result is 50. With no habits, 0f/0f is NaN, and toInt turns it into 0.
     */
    fun calculateProgress(projectId: Int): Int {
        val habits = habitService!!.getProjectHabits(projectId, false)
        var numerator = 0
        var denominator = 0
        habits.forEach { habit ->
            val progress = habitStatusService!!.getProgress(habit.id)
            numerator += progress.first
            denominator += progress.second
        }
        return (numerator.toFloat() / denominator.toFloat() * 100).toInt()

    }

    /**
     * The checks run in order, so a project whose startTime is later than
     * DateUtils.startOfDay(null) is NOT_STARTED even at 100% progress. An endTime earlier than
     * that value makes the project FINISHED regardless of progress.
     */
    fun computeStatus(project: Project): ProgressStatus {
        return when {
            project.startTime > DateUtils.startOfDay(null) -> ProgressStatus.NOT_STARTED
            project.endTime < DateUtils.startOfDay(null) -> ProgressStatus.FINISHED
            calculateProgress(project.id) >= 100 -> ProgressStatus.FINISHED
            else -> ProgressStatus.IN_PROGRESS
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(statusReceiver)
    }
}

/*
 * A JobService that keeps itself going as a chain of one-off jobs. Each run checks
 * FunctionBAS.DoAlerts on a background thread and calls scheduleJob to queue the next run at least
 * five seconds later. It then reports the current run finished without asking for a retry.
 */
package co.za.valrotra.dynamis;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.concurrent.TimeUnit;

public class DataWorker extends JobService {

    private static final String TAG = DataWorker.class.getSimpleName();
    private TextToSpeech Voice;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(FunctionBAS.DoAlerts.equals("Yes")) {
                    }

                    scheduleJob(DataWorker.this);
                    // No retry is asked for here because the next run has already been scheduled
                    // just above.
                    jobFinished(jobParameters, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // Returning true tells the system the job goes on in the background thread until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job if it is stopped before finishing.
        return true;
    }

    static void scheduleJob(Context context) {
        final int jobId = 123; //A unique id for each job
        final long time = 5; //The time in seconds

        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(context, DataWorker.class);
        // Scheduling with the same job id replaces any pending job with that id, so only one run
        // is queued at a time.
        jobScheduler.schedule(getJobInfo(jobId, time, componentName));
    }

    private static JobInfo getJobInfo(int jobId, long time, ComponentName componentName) {
        // 5 seconds become 5000 ms. This is only a minimum delay, and the system may run the job
        // later. A persisted job survives reboots, which requires the RECEIVE_BOOT_COMPLETED
        // permission.
        final long REFRESH_INTERVAL = TimeUnit.SECONDS.toMillis(time);
        JobInfo info = new JobInfo.Builder(jobId, componentName)
                .setMinimumLatency(REFRESH_INTERVAL)
                .setPersisted(true)
                .build();
        return info;
    }


}

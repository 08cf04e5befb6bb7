/*
 * Checks that opening MainActivity leaves job 123 pending for DataWorker, persisted and with a
 * 5000 ms minimum latency, and that each run of the worker schedules the same job again.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataWorkerTest {

    @Test
    public void appStartSchedulesTheJobAndEachRunSchedulesTheNext() {
        Silo.start();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Robolectric.buildActivity(MainActivity.class).setup();
        Silo.settle();
        JobInfo job = scheduler.getPendingJob(123);
        assertEquals(DataWorker.class.getName(), job.getService().getClassName());
        assertEquals(5000, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());

        // Clearing the scheduler first means the pending job found afterwards can only have come
        // from onStartJob; null parameters are enough for it here, and a true return tells the
        // scheduler the job is still working.
        scheduler.cancelAll();
        assertTrue(Robolectric.buildService(DataWorker.class).create().get().onStartJob(null));
        Silo.settle();
        assertEquals(5000, scheduler.getPendingJob(123).getMinLatencyMillis());
    }
}

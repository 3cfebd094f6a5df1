/*
 * Runs scheduled jobs by posting each one to a main-thread Handler. onStartJob sends a message
 * whose what is the job id. For ids 100 and 101, the handler purges caches when AppUtils allows it
 * and then reports the job finished. onStopJob removes pending messages for that job.
 */
package com.evrizo.mobile.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.cache.FileCacheManager;
import storage.ContactsDatabaseHelper;
import logging.Logger2;
import app.network.VolleyManager;

public class JobSchedulerService extends JobService {

    /**
     * Built on the main looper, so the purge runs on the main thread; returning true marks each
     * message as handled by this callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages carry the job id as their what value
            if (msg.what == 100 || msg.what == 101) {
                runPurge(JobSchedulerService.this);
                // false tells JobScheduler not to reschedule the job after it finishes.
                jobFinished((JobParameters) msg.obj, false);
            }
            return true;
        }
    });

    static void runPurge(JobSchedulerService jobSchedulerService) {
        jobSchedulerService.purgeCaches();
    }

    private boolean canPurge() {
        return AppUtils.canPurgeCaches(EvrizoApplication.getInstance());
    }
    private void purgeCaches() {
        if (canPurge()) {
            Logger2.debug("JobSchedulerService", "Purged volley: " + VolleyManager.getInstance(getApplicationContext()).getRetryCount());
            Logger2.debug("JobSchedulerService", "Purged sql: " + new ContactsDatabaseHelper(getApplicationContext()).purge());
            Logger2.debug("JobSchedulerService", "Purged files: " + FileCacheManager.getInstance(getApplicationContext()).purge());
            // The purge time is stored only when canPurge allowed the purge to run.
            AppSettings.getInstance().setLong(AppSettings.SettingKey.CachePurgedTime, System.currentTimeMillis());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        this.handler.sendMessage(Message.obtain(this.handler, params.getJobId(), params));
        // Returning true tells JobScheduler the work continues after this call, so jobFinished
        // must be called later.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        this.handler.removeMessages(params.getJobId());
        // removeMessages drops only messages not yet handled. Returning false asks JobScheduler
        // not to reschedule the stopped job.
        return false;
    }
}

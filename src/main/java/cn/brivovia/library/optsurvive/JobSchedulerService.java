package cn.brivovia.library.optsurvive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import cn.brivovia.library.stat.log.Logger;

/**
 * The periodic job that wakes the app's process; the job has no work of its own.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    private static final Logger LOG = Logger.getLogger(JobSchedulerService.class.getName());

    @Override
    public boolean onStartJob(JobParameters params) {
        LOG.info("JobSchedulerService#onStartJob %d", params.getJobId());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

/*
 * Logs each run and returns RESCHEDULE, so the job library runs it again afterwards.
 */
package com.cyrovio.cm.service;

import android.util.Log;

import com.evernote.android.job.Job;

public class DemoJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        Log.println(Log.ASSERT, "job applock", "onrunjob");
        return Job.Result.RESCHEDULE;
    }

}

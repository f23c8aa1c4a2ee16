/*
 * Builds a DemoJob for the tag "job_demo_tag". Any other tag returns null, so no job is created
 * for it.
 */
package com.cyrovio.cm.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DemoJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "job_demo_tag":
                return new DemoJob();

            default:
                return null;
        }
    }
}

/*
 * Sends an HTTP GET to each URL in a list, one HttpTask per URL in list order, and has each task
 * destroy itself once its result arrives; a null list sends nothing.
 */
package com.valvonex.sdk.util;

import com.valvonex.sdk.task.HttpTask;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;

import java.util.List;

public class TrackingEventUtil
{
    static public void fireTrackingEvent(List<String> urls)
    {
        if (urls != null)
        {
            for(String url : urls)
            {
                // httpTask is final so the listener below can refer to it and destroy it.
                final HttpTask httpTask = new HttpTask(url, HttpTask.RequestMethod.GET, null, null);
                httpTask.withListener(new TaskListener()
                {
                    @Override
                    public void onTaskResult(TaskResult result)
                    {
                        httpTask.destroy();
                    }
                });

                httpTask.run();
            }
        }
    }

}

/*
 * Keeps a binding to RPPDBindService and forwards download commands to it through IRPPDService.
 * Each public command wraps its remote call in a Task posted to AppExecutor; when run, the task
 * joins pendingTasks, which drainTasks empties one task at a time. A task that finds no service or
 * hits a RemoteException forces a rebind and returns to the head of the queue, for up to four
 * retries one second apart. Binding starts with the singleton and is retried through a 15-second
 * timeout until onServiceConnected registers the remote callback, requests the task list if needed
 * and drains the queue.
 */
package com.pp.sdk.downloader.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pp.sdk.compat.CompatUtil;
import com.pp.sdk.downloader.RPPDBindService;
import com.pp.sdk.downloader.remote.IRPPDService;
import com.pp.sdk.downloader.remote.RemoteTask;
import com.pp.sdk.downloader.info.RPPDTaskInfo;
import com.pp.sdk.main.AppExecutor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class RPPDServiceManager {
    private static volatile RPPDServiceManager instance;

    /**
     * Null whenever no binding is live; isConnected tests only this field. It is cleared on a
     * RemoteException, on disconnect, on unbind and before each task-triggered rebind.
     */
    IRPPDService service;
    /**
     * Failed tasks go back to the front, so commands keep their order; 10 is only the initial
     * capacity.
     */
    private ArrayDeque<Task> pendingTasks = new ArrayDeque<Task>(10);

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rebinds only if the field still held a service; when it was already cleared, for
            // example by unbind, no rebind starts here.
            if (isConnected()) {
                service = null;
                bind();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {
            // service must be set first, because the register call, ensureDTaskInfoList and each
            // drained task all check isConnected.
            service = IRPPDService.Stub.asInterface(b);
            dispatchToService(RPPDTaskInfoManager.getInstance().remoteTask);
            ensureDTaskInfoList();
            drainTasks();
        }

    };
    /**
     * Runs 15 seconds after a bind attempt, or at once when both of scheduleBind's attempts fail;
     * if still unconnected it starts another bind cycle.
     */
    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isConnected()) {
                scheduleBind();
            }
        }
    };

    private RPPDServiceManager() {
        scheduleBind();
    }


    public static RPPDServiceManager getInstance() {
        if (instance == null) {
            synchronized (RPPDServiceManager.class) {
                if (instance == null) {
                    instance = new RPPDServiceManager();
                }
            }
        }
        return instance;
    }

    final void ensureDTaskInfoList() {
        if (!isConnected()) return;
        // Queues a request only while connected and only if RPPDTaskInfoManager has not recorded a
        // fetched list.
        if (!RPPDTaskInfoManager.getInstance().hadDTaskInfoListFetched()) {
            requestDTaskInfoList();
        }
    }

    private void postTask(Task task) {
        AppExecutor.post(task);
    }

    final void drainTasks() {
        // Handles at most one task per call and reschedules itself through AppExecutor until the
        // queue is empty.
        if (pendingTasks.isEmpty()) return;
        long delay = 1000;
        Task t = pendingTasks.removeFirst();
        try {
            t.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Rebind and put the task back in front until its retries run out
            if (t.needsRetry) {
                t.resetAndRebind();
                // Trace: failures with retryCount 0, 1, 2 and 3 each requeue the task, leaving 4;
                // the fifth failure finds 4 > 3, resets the count to 0 and drops the task, so a
                // command gets five attempts in all.
                if (!t.isRetryExhausted()) {
                    pendingTasks.addFirst(t);
                    t.retryCount++;
                } else {
                    t.retryCount = 0;
                }
                t.needsRetry = false;
            }
            // The next drain waits 1000 ms when the task just handled has a non-zero retryCount,
            // which includes one that succeeded after earlier retries; a dropped or never-failed
            // task adds no delay.
            AppExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drainTasks();
                }
            }, t.retryCount > 0 ? delay : 0);
        }
    }

    /**
     * The first bind runs on a new thread; if it throws, one more attempt follows a second later
     * on AppExecutor, and if that fails too the timeout task is posted at once and calls
     * scheduleBind again.
     */
    private void scheduleBind() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!bind()) {
                    AppExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!bind()) {
                                AppExecutor.removeCallbacks(bindTimeoutTask);
                                AppExecutor.post(bindTimeoutTask);
                            }
                        }
                    }, 1000);
                }
            }
        }).start();
    }

    final boolean isConnected() {
        return service != null;
    }

    public void requestDTaskInfoList() {
        postTask(new Task() {
            @Override
            void perform() throws RemoteException {
                service.requestDTaskInfoList();
            }
        });
    }

    public void createDTask(final RPPDTaskInfo task) {
        postTask(new Task() {
            @Override
            public void perform() throws RemoteException {
                service.createDTask(task);
            }
        });
    }

    /**
     * Splits the list into chunks of 100, each posted as its own task, so 250 items give calls of
     * 100, 100 and 50. The trailing call is always posted, so a size that is a multiple of 100
     * ends with an empty-list call.
     */
    public void createBatchDTask(final List<RPPDTaskInfo> tasks) {
        List<RPPDTaskInfo> list = new ArrayList<RPPDTaskInfo>();
        final int maxSize = 100;
        for (int i = 0; i < tasks.size(); i++) {
            list.add(tasks.get(i));
            if (list.size() >= maxSize) {
                // A copy is needed because list is cleared and refilled before the posted task
                // runs.
                final List<RPPDTaskInfo> finalList = new ArrayList<RPPDTaskInfo>(list);
                postTask(new Task() {

                    @Override
                    public void perform() throws RemoteException {
                        service.createBatchDTask(finalList);
                    }
                });
                list.clear();
            }
        }
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.createBatchDTask(list);
            }
        });

    }

    public void startDTask(final long taskId) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.startDTask(taskId, 0);
            }
        });
    }

    public void restartDTask(final long taskId) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.restartDTask(taskId, 0);
            }
        });
    }

    public void restartNewDTask(final RPPDTaskInfo remoteTask) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.restartNewDTask(remoteTask, 0);
            }
        });
    }

    public void stopDTask(final long taskId) {
        postTask(new Task() {
            @Override
            public void perform() throws RemoteException {
                service.stopDTask(taskId, 0);
            }
        });
    }

    public void deleteDTask(final long taskId, boolean reserveFile) {
        deleteDTask(taskId, 0, reserveFile);
    }

    public void deleteDTask(final long taskId, final int reason, final boolean reserveFile) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.deleteDTask(taskId, reason, reserveFile);
            }
        });
    }

    public void deleteBatchDTask(List<RPPDTaskInfo> tasks, boolean reserveFile) {
        deleteBatchDTask(tasks, 0, reserveFile);
    }

    public void deleteBatchDTask(List<RPPDTaskInfo> tasks, final int reason, final boolean reserveFile) {
        List<RPPDTaskInfo> list = new ArrayList<RPPDTaskInfo>();
        final int maxSize = 100;
        for (int i = 0; i < tasks.size(); i++) {
            list.add(tasks.get(i));
            if (list.size() >= maxSize) {
                final List<RPPDTaskInfo> finalList = new ArrayList<RPPDTaskInfo>(list);
                postTask(new Task() {

                    @Override
                    public void perform() throws RemoteException {
                        service.deleteBatchDTask(finalList, reason, reserveFile);
                    }
                });
                list.clear();
            }
        }
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.deleteBatchDTask(list, reason, reserveFile);
            }
        });
    }

    public void setDMaxTask(final int maxTask) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.setDMaxTask(maxTask);
            }
        });
    }

    public void setWifiOnly(final boolean wifiOnly, final boolean alwaysPause, final boolean autoRestart) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.setWifiOnly(wifiOnly, alwaysPause, autoRestart);
            }
        });
    }

    public void restoredDTaskInfoList(final List<RPPDTaskInfo> taskInfoList, final List<String> archivefilePathList) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.restoredDTaskInfoList(taskInfoList, archivefilePathList);
            }
        });
    }

    public void changeDTaskSourceType(final long taskId, final int sourceType) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.changeDTaskSourceType(taskId, sourceType);
            }
        });
    }

    public void changeDTaskScheduleType(final long taskId, final boolean scheduleFirst) {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.changeDTaskScheduleType(taskId, scheduleFirst);
            }
        });
    }

    public void stopBatchDTask(List<RPPDTaskInfo> tasks) {
        List<RPPDTaskInfo> list = new ArrayList<RPPDTaskInfo>();
        final int maxSize = 100;
        for (int i = 0; i < tasks.size(); i++) {
            list.add(tasks.get(i));
            if (list.size() >= maxSize) {
                final List<RPPDTaskInfo> finalList = new ArrayList<RPPDTaskInfo>(list);
                postTask(new Task() {

                    @Override
                    public void perform() throws RemoteException {
                        service.stopBatchDTask(finalList);
                    }
                });
                list.clear();
            }
        }
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.stopBatchDTask(list);
            }
        });
    }

    public void stopAllRunningDTask() {
        postTask(new Task() {

            @Override
            public void perform() throws RemoteException {
                service.stopAllRunningDTask();
            }
        });
    }

    public void exit() {
        removeFromService(RPPDTaskInfoManager.getInstance().remoteTask);
        unbind();
    }

    /**
     * Drops the singleton so the next getInstance builds and binds a new manager. The stop command
     * posted here belongs to the old instance and runs through that instance's queue and service,
     * which is not unbound here.
     */
    public static void onExit(boolean stopAllTask) {
        if (instance != null) {
            if (stopAllTask) {
                instance.stopAllRunningDTask();
            }
            instance = null;
        }
    }

    /**
     * Does nothing while a service is held. Otherwise it replaces any pending timeout with one 15
     * seconds out, binds with BIND_AUTO_CREATE and passes the same intent to
     * CompatUtil.startService. It returns true whenever nothing throws, so true does not mean the
     * connection succeeded.
     */
    final boolean bind() {
        try {
            if (service == null) {
                AppExecutor.removeCallbacks(bindTimeoutTask);
                AppExecutor.postDelayed(bindTimeoutTask, 15 * 1000);
                Context context = AppExecutor.getContext().getApplicationContext();
                Intent intent = new Intent(context, RPPDBindService.class);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                CompatUtil.startService(context, intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void unbind() {
        try {
            if (isConnected()) {
                AppExecutor.getContext().getApplicationContext().unbindService(connection);
                // Cleared by hand because onServiceDisconnected is not called for an explicit
                // unbind.
                service = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchToService(RemoteTask remoteTask) {
        try {
            if (isConnected()) {
                service.register(remoteTask);
            }
        } catch (RemoteException e) {
            // Marks the manager disconnected without rebinding here.
            service = null;
        }

    }

    private void removeFromService(RemoteTask remoteTask) {
        try {
            if (isConnected()) {
                service.unregister(remoteTask);
            }
        } catch (RemoteException e) {
            service = null;
        }
    }

    abstract class Task implements Runnable {
        int retryCount = 0;
        boolean needsRetry = false;

        @Override
        public void run() {
            pendingTasks.addLast(this);
            if (isConnected()) {
                // When not bound yet, the queue is drained once the service connects
                drainTasks();
            }
        }

        /**
         * Only a missing service or a RemoteException sets the flag; other exceptions reach
         * drainTasks, which logs them and drops the task without a retry.
         */
        public void execute() {
            try {
                if (isConnected()) {
                    perform();
                } else {
                    needsRetry = true;
                }
            } catch (RemoteException e) {
                needsRetry = true;
            }
        }

        /**
         * Clearing service first keeps bind from skipping the attempt, so each failed execution
         * starts a fresh bindService call.
         */
        public void resetAndRebind() {
            service = null;
            bind();
        }

        abstract void perform() throws RemoteException;

        boolean isRetryExhausted() {
            return retryCount > 3;
        }
    }
}

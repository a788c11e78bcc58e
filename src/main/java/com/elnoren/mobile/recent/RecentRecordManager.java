/*
 * Keeps each user's recently accessed items in ResourceLogDao. Every record holds a Resource
 * serialized as JSON, plus a pin flag, an order number, a visit count and an update time. Add
 * calls turn resources, groups and downloads into ResourceLog objects through buildResourceLog,
 * then addRecentLogs writes them on a new thread. That write carries over the pin flag and count
 * of an existing row, replaces the row, and trims storage to MAX_RECORD_COUNT. Pin changes go
 * through refreshLogRecord. After either kind of write, ResourceRefresher is notified on the main
 * thread. loadRecentResources reads pinned logs, then recent ones, removes duplicates, and unpins
 * and re-stores pins older than 90 days. addDefaultCourseRecords seeds up to three pinned courses
 * once for each user.
 */
package com.elnoren.mobile.recent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceRefresher;
import com.elnoren.mobile.resource.ResourceTreeBuilder;
import com.elnoren.mobile.resource.ResourceTreeUtils;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.SharedPrefs;
import com.fanzhou.common.GsonHelper;
import com.fanzhou.util.StringUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近访问记录管理类
 */
public class RecentRecordManager {
    /**
     * The per-user cap passed to trimLogs after every insert, both in addRecentLogs and in
     * refreshLogRecord.
     */
    public static final int MAX_RECORD_COUNT = 50;

    private static RecentRecordManager instance = new RecentRecordManager();
    /**
     * Used only by loadRecentResources. The write paths each start a plain new Thread instead.
     */
    private static Executor executor = ThreadPools.getExecutor();

    public static RecentRecordManager getInstance() {
        return instance;
    }

    /**
     * Bound to the main looper so that notifyRefresh runs on the UI thread, even though it is
     * posted from worker threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public void addRecentLog(Context context, ResourceLog resourceLog) {
        List<ResourceLog> resourceLogs = new ArrayList<>();
        resourceLogs.add(resourceLog);
        addRecentLogs(context, resourceLogs);
    }

    /**
     * Processes the whole batch on one background thread, in list order. A log is skipped unless
     * it has a cataid, a key and resource JSON, the user is logged in, and its cataid is not
     * "100000024". That last rule means folder groups recorded by addGroupRecord are never stored.
     */
    public void addRecentLogs(final Context context, final List<ResourceLog> logs) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ResourceLog log : logs) {
                        if (log.getCataid() != null
                                && log.getKey() != null
                                && context != null
                                && LoginManager.getInstance(context).isLoggedIn()
                                && !StringUtils.isEmpty(log.getCataid())
                                && !StringUtils.isEmpty(log.getResourceJson())
                                && !StringUtils.isEqual(log.getCataid(), "100000024")) {
                            ResourceLog existResourceLog = ResourceLogDao.getInstance(appContext).findLog(log.getUserId(), log.getCataid(), log.getKey());
                            if (existResourceLog != null) {
                                //之前已经添加过，记录次数和置顶状态继承
                                log.setTopSign(existResourceLog.getTopSign());
                                if (existResourceLog.getTopSign() == 0) {
                                    //非置顶重新获取排序号
                                    log.setOrderNumber(ResourceLogDao.getInstance(appContext).nextOrderNumber(log.getUserId()));
                                } else {
                                    //置顶订单号与上次保存的保持一致
                                    log.setOrderNumber(existResourceLog.getOrderNumber());
                                }
                                // The visit count carries over and goes up by one. For example, a
                                // stored count of 3 becomes 4, and a new record starts at 1.
                                log.setRecordCount(existResourceLog.getRecordCount() + 1);
                            } else {
                                //没有保存过，新增
                                log.setOrderNumber(ResourceLogDao.getInstance(appContext).nextOrderNumber(log.getUserId()));
                                log.setRecordCount(1);
                            }
                            // The order number above is computed before the old row is deleted.
                            // The delete is needed so the insert that follows replaces the record
                            // instead of adding a second one for the same user, cataid and key.
                            if (existResourceLog != null) {
                                ResourceLogDao.getInstance(appContext).deleteLog(log.getUserId(), log.getCataid(), log.getKey());
                            }
                            ResourceLogDao.getInstance(appContext).insertLog(log);
                            ResourceLogDao.getInstance(appContext).trimLogs(log.getUserId(), MAX_RECORD_COUNT);
                        }
                    }
                    // Posted once per batch after the loop, even if every log was filtered out. If
                    // an exception is thrown partway through, the rest of the batch is skipped and
                    // no refresh is posted.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceRefresher.getInstance().notifyRefresh();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void addResourceRecord(Context context, Resource resource) {
        ResourceLog resourceLog = buildResourceLog(context, resource);
        if (resourceLog != null) {
            addRecentLog(context, resourceLog);
        }
    }

    /**
     * Resources that buildResourceLog rejects are dropped. An empty result list still starts a
     * thread and posts a refresh.
     */
    public void addResourceRecords(Context context, List<Resource> list) {
        List<ResourceLog> resourceLogs = new ArrayList<>();
        for (Resource resource : list) {
            ResourceLog resourceLog = buildResourceLog(context, resource);
            if (resourceLog != null) {
                resourceLogs.add(resourceLog);
            }
        }
        addRecentLogs(context, resourceLogs);
    }

    /**
     * @note 构建ResourceLog对象
     */
    private ResourceLog buildResourceLog(Context context, Resource resource) {
        // Returns null when nobody is logged in, or when the resource is null or has an empty
        // cataid or content. In every path that returns, the caller's parent and child links end
        // up back in place.
        if (context == null || !LoginManager.getInstance(context).isLoggedIn()) {
            return null;
        }
        if (resource == null || StringUtils.isEmpty(resource.getCataid()) || StringUtils.isEmpty(resource.getContent())) {
            return null;
        }
        UserInfo userInfo = LoginManager.getInstance(context).getLoginUser();
        ResourceLog log = new ResourceLog();
        log.setUserId(userInfo.getId());
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        //序列化前暂时去掉父子引用
        Resource parent = resource.getParent();
        List<Resource> subResource = resource.getSubResource();
        // The parent lists this resource among its children, so serializing both links would make
        // Gson walk the cycle without end.
        resource.setParent(null);
        resource.setSubResource(null);
        if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
            Object o = resource.getContents();
            // Before this early return the links are restored, so the caller's tree is unchanged
            // even though no log is built.
            if (o instanceof Clazz && ((Clazz) o).comeFrom == 2) {//此来源的课程资源不保存
                resource.setParent(parent);
                resource.setSubResource(subResource);
                return null;
            }
        }
        log.setResourceJson(GsonHelper.getGson().toJson(resource));
        resource.setParent(parent);
        resource.setSubResource(subResource);
        // This timestamp is what loadRecentResources compares against its 90-day limit for pins.
        log.setUpdateTime(System.currentTimeMillis());
        return log;
    }

    //todo 不支持置顶的额资源考虑是否不需要保存
    public void addGroupRecord(Context context, Group group) {
        // Wraps the group in a Resource keyed by the group id, with the group JSON as its content.
        // A group whose isFolder is 0 gets cataid "100000013", and any other gets "100000024",
        // which addRecentLogs then filters out. The group's parent and child links are detached
        // during serialization for the same reason as in buildResourceLog.
        if (context == null || group == null || !LoginManager.getInstance(context).isLoggedIn()) {
            return;
        }
        Resource resource = new Resource();
        if (group.getIsFolder() == 0) {
            resource.setCataid("100000013");
        } else {
            resource.setCataid("100000024");
        }
        resource.setKey(group.getId());
        Group parent = group.getParent();
        List<Group> list = group.getList();
        group.setParent(null);
        group.setList(null);
        resource.setContent(GsonHelper.getGson().toJson(group));
        group.setParent(parent);
        group.setList(list);
        addResourceRecord(context, resource);
    }

    /**
     * Blank download content records nothing. Malformed JSON is logged and also records nothing.
     */
    public void addDownloadRecord(Context context, DownloadTask downloadTask) {
        if (context == null || downloadTask == null || !LoginManager.getInstance(context).isLoggedIn()) {
            return;
        }
        String content = downloadTask.getContent();
        if (StringUtils.isBlank(content)) {
            return;
        }
        try {
            addResourceRecord(context, ResourceParser.parse(new JSONObject(content)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as a matching record is found. The actual write in refreshLogRecord
     * happens later on a background thread.
     */
    public boolean setLogTopSign(Context context, String cataid, String key, int topSign) {
        String userId = ApiUrls.getUid(context);
        ResourceLog resourceLog = ResourceLogDao.getInstance(context).findLog(userId, cataid, key);
        if (resourceLog != null) {
            applyTopSign(context, resourceLog, topSign);
            return true;
        }
        return false;
    }

    private void applyTopSign(Context context, ResourceLog resourceLog, int topSign) {
        // The analytics event is sent only when pinning, not when unpinning.
        if (topSign == 1) {
            MobclickAgent.onEvent(context, "addRecentToTop");
        }
        resourceLog.setTopSign(topSign);
        resourceLog.setUpdateTime(System.currentTimeMillis());
        refreshLogRecord(context, resourceLog);
    }

    /**
     * Runs on a new thread and silently does nothing if the stored record is gone. The stored
     * visit count is kept. A row that goes from unpinned to pinned gets nextTopOrderNumber, one
     * that goes from pinned to unpinned gets nextOrderNumber, and a row whose pin state is
     * unchanged keeps the caller's order number.
     */
    public void refreshLogRecord(Context context, final ResourceLog resourceLog) {
        if (context == null || resourceLog == null || !LoginManager.getInstance(context).isLoggedIn()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLog oldResourceLog = ResourceLogDao.getInstance(appContext).findLog(resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                if (oldResourceLog == null) {
                    return;
                }
                resourceLog.setRecordCount(oldResourceLog.getRecordCount());
                if (oldResourceLog.getTopSign() == 0) {//置顶
                    if (resourceLog.getTopSign() == 1) {
                        resourceLog.setOrderNumber(ResourceLogDao.getInstance(appContext).nextTopOrderNumber(resourceLog.getUserId()));
                    }
                } else {//非置顶
                    if (resourceLog.getTopSign() == 0) {//重新计数
                        resourceLog.setOrderNumber(ResourceLogDao.getInstance(appContext).nextOrderNumber(resourceLog.getUserId()));
                    }
                }
                // The row is deleted, inserted again, trimmed to the cap, and then a refresh is
                // posted, just like the write step in addRecentLogs.
                ResourceLogDao.getInstance(appContext).deleteLog(resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                ResourceLogDao.getInstance(appContext).insertLog(resourceLog);
                ResourceLogDao.getInstance(appContext).trimLogs(resourceLog.getUserId(), MAX_RECORD_COUNT);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResourceRefresher.getInstance().notifyRefresh();
                    }
                });
            }
        }).start();
    }

    public void onNoteBookChanged(Context context, NoteBook noteBook) {

    }

    /**
     * Pinned logs are read first, followed by up to maxCount recent logs. Because duplicates are
     * removed by cataid and key while keeping the first copy, a pinned entry always wins over its
     * recent copy. The result goes to callback.onPostExecute on the main thread.
     */
    public void loadRecentResources(Context context, final int maxCount, final com.fanzhou.task.TaskListener callback) {
        final Context appContext = context.getApplicationContext();
        // doInBackground and onPostExecute simply hand off to loadInBackground and deliverResult.
        // The task runs on the shared executor.
        new AsyncTask<Void, Void, ArrayList<Resource>>() {
            protected ArrayList<Resource> loadInBackground(Void... params) {
                ArrayList<Resource> resources = new ArrayList<>();
                List<Resource> invalidTops = new ArrayList<>();
                try {
                    UserInfo userInfo = LoginManager.getInstance(appContext).getLoginUser();
                    List<ResourceLog> resourceLogs = new ArrayList<>();
                    ResourceLogDao dao = ResourceLogDao.getInstance(appContext);
                    resourceLogs.addAll(dao.getTopLogs(userInfo.getId()));
                    resourceLogs.addAll(dao.getRecentLogs(userInfo.getId(), maxCount));
                    Gson gson = GsonHelper.getGson();
                    for (ResourceLog log : resourceLogs) {
                        if (log != null && !StringUtils.isEmpty(log.getCataid())
                                && !StringUtils.isEmpty(log.getKey()) && !StringUtils.isEmpty(log.getResourceJson())) {
                            Resource r = gson.fromJson(log.getResourceJson(), Resource.class);
                            if (r != null && !StringUtils.isEmpty(r.getCataid()) && !StringUtils.isEmpty(r.getContent())) {
                                boolean isExist = false;
                                for (Resource resource : resources) {
                                    //去重
                                    if (StringUtils.isEqual(resource.getCataid(), r.getCataid())
                                            && StringUtils.isEqual(resource.getKey(), r.getKey())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (isExist) {
                                    continue;
                                }
                                // The pin check reads the flag stored inside the resource JSON,
                                // not the log's own flag. This is the flag addDefaultCourseRecords
                                // sets on seeded courses.
                                if (r.getTopsign() == 1) {
                                    // The long literal keeps the product out of int range. 90 × 24
                                    // × 3600 × 1000 = 7,776,000,000 ms, which is larger than
                                    // Integer.MAX_VALUE.
                                    if (System.currentTimeMillis() - log.getUpdateTime() > 90L * 24 * 3600 * 1000) {
                                        r.setTopsign(0);
                                        invalidTops.add(r);
                                        dao.deleteLog(log.getUserId(), log.getCataid(), log.getKey());
                                        continue;
                                    } else {
                                        r.setTopsign(log.getTopSign());
                                        resources.add(r);
                                    }
                                } else {
                                    r.setTopsign(log.getTopSign());
                                    resources.add(r);
                                }
                            }
                        }
                    }
                    // Expired pins are written back unpinned through addResourceRecords. Their
                    // rows were deleted above, so they are stored anew with recent order numbers. They
                    // are shown just after the last pinned item, or at the end if every item is
                    // pinned.
                    if (!invalidTops.isEmpty()) {
                        addResourceRecords(appContext, invalidTops);
                        // This finds the first item that is not pinned. For example, with pinned,
                        // pinned, unpinned, the expired items are inserted at index 2.
                        for (int i = 0; i < resources.size(); i++) {
                            if (resources.get(i).getTopsign() != 1) {
                                resources.addAll(i, invalidTops);
                                invalidTops.clear();
                                break;
                            }
                        }
                        if (!invalidTops.isEmpty()) {
                            resources.addAll(invalidTops);
                        }
                    }
                } catch (Exception e) {
                    // If an exception is thrown, whatever was collected up to that point is still
                    // returned.
                    e.printStackTrace();
                }
                return resources;
            }

            protected void deliverResult(ArrayList<Resource> data) {
                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }

            @Override
            protected ArrayList<Resource> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Resource> data) {
                deliverResult(data);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * The prefs file name is this prefix plus the user's puid, so each user has their own seeding
     * flag.
     */
    private static final String ADDED_FLAG_PREFIX = "courseAddRecentRecord_";
    private static final String ADDED_COUNT_KEY = "added_count";
    /**
     * A static flag that makes a call return at once while an earlier seeding run is still in
     * progress. It is reset on every exit path.
     */
    private static boolean courseInitRunning;

    /**
     * 课程添加初始记录
     */
    public void addDefaultCourseRecords(final Context context, int maxCount) {
        if (courseInitRunning) {
            return;
        }
        courseInitRunning = true;
        final Context appContext = context.getApplicationContext();
        final UserInfo info = LoginManager.getInstance(appContext).getLoginUser();
        int added = SharedPrefs.getInt(appContext, ADDED_FLAG_PREFIX + info.getPuid(), ADDED_COUNT_KEY, 0);
        // A stored count above zero means seeding already succeeded for this puid.
        if (added > 0) {//已添加过就不在添加
            courseInitRunning = false;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> courseResources = new ArrayList<>();
                    // Walks the user's resource tree breadth-first. Children with cataid
                    // "100000017" are queued for later levels, and children with "100000002" are
                    // marked as pinned and collected. For example, a root holding one folder that
                    // contains five courses yields the first three of those courses.
                    List<Resource> all = ResourceDao.getInstance(context).getResources(info.getId());
                    Resource root = ResourceTreeBuilder.createRoot();
                    ResourceTreeBuilder.buildTree(root, all);
                    ResourceTreeUtils.prepareTree(root);
                    Queue<Resource> resources = new ArrayDeque<>();
                    resources.add(root);
                    while (resources.size() != 0) {
                        Resource resource = resources.poll();
                        // Leaves get an empty child list so that the loop below needs no null
                        // check.
                        if (resource.getSubResource() == null) {
                            resource.setSubResource(new ArrayList<Resource>());
                        }
                        for (Resource one : resource.getSubResource()) {
                            if (StringUtils.isEqual(one.getCataid(), "100000017")) {
                                resources.add(one);
                            } else if (StringUtils.isEqual(one.getCataid(), "100000002")) {
                                one.setTopsign(1);
                                courseResources.add(one);
                                if (courseResources.size() >= 3) {
                                    break;
                                }
                            }
                        }
                        // The inner break only ends the scan of one node's children. This outer
                        // check stops the whole walk once three courses are found.
                        if (courseResources.size() >= 3) {
                            break;
                        }
                    }
                    if (!courseResources.isEmpty()) {
                        List<ResourceLog> resourceLogs = new ArrayList<>();
                        for (Resource one : courseResources) {
                            ResourceLog log = buildResourceLog(appContext, one);
                            if (log != null) {
                                // Only new records keep this 1. For a course that already has a
                                // log, addRecentLogs replaces the flag with the stored one.
                                log.setTopSign(1);
                                resourceLogs.add(log);
                            }
                        }
                        if (!resourceLogs.isEmpty()) {
                            addRecentLogs(appContext, resourceLogs);
                            // Stores the number of courses found, not the number of logs built.
                            // The flag is only written when at least one log was built, so a run
                            // that finds nothing will try again next time.
                            SharedPrefs.putInt(appContext, ADDED_FLAG_PREFIX + info.getPuid(), ADDED_COUNT_KEY, courseResources.size());
                        }
                    }
                } catch (Throwable e) {

                } finally {
                    // Because the flag is cleared here even after a Throwable, a later call can
                    // retry. No prefs flag is written on failure.
                    courseInitRunning = false;
                }
            }
        }).start();
    }
}

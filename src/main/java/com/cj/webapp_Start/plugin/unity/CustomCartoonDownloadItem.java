/*
 * Exposes one comic download to the web-app bridge as named methods and keeps that download's
 * database record in step with its page downloads. initWithInfo supplies the record and task that
 * most methods read. Bridge calls such as pause, resume and remove drive the task. The
 * FileDownloader listener gets per-page events, updates the record's status, completed count,
 * progress and failed-page list, pushes a StateBean through setState and persists the record with
 * insertOrUpdateCartoon. Replies go through the callback, and most methods reply with an empty
 * string when there is no record or a step throws.
 */
package com.cj.webapp_Start.plugin.unity;

import com.blankj.utilcode.util.GsonUtils;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.ZSpUtils;
import com.cj.mudule_file_download.CartoonFileDownloadTask;
import com.cj.mudule_file_download.data.FileDownloadData;
import com.cj.mudule_file_download.db.DbHelper;
import com.cj.mudule_file_download.model.CartoonFileDao;
import com.cj.webapp_Start.base.BaseUnity;
import com.cj.webapp_Start.listener.FileDownRemove;
import com.cj.webapp_Start.plugin.Base64Utils;
import com.cj.webapp_Start.plugin.bean.StateBean;
import com.cj.webapp_Start.utils.ListkxtKt;
import com.gen.mh.webapps.unity.Unity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;

public class CustomCartoonDownloadItem extends BaseUnity {

    private static final String TAG="FileDownloadItem";

    /**
     * Task that downloads this record's pages. It may be null, so pause and resume check it before
     * use.
     */
    private CartoonFileDownloadTask cartoonFileDownloadTask;
    private FileDownRemove downRemove;
    /**
     * Record shared by every bridge method and listener callback. remove may replace it with the
     * copy it reloads from the database.
     */
    private CartoonFileDao cartoonFileDao;
    /**
     * Holds the JSON that getContent parses. It is set only through setContent.
     */
    private FileDownloadData content;

    /**
     * Must run before the task reports any event, because the listener callbacks use
     * cartoonFileDao without a null check.
     */
    public void initWithInfo(CartoonFileDao cartoonFileDao, CartoonFileDownloadTask cartoonFileDownloadTask) {
        this.cartoonFileDao=cartoonFileDao;
        this.cartoonFileDownloadTask=cartoonFileDownloadTask;
    }
    /**
     * Field initializers run before this body, so each Unity.Method passed here is already built.
     * The string is the name the bridge calls.
     */
    public CustomCartoonDownloadItem() throws NoClassDefFoundError{
        registerMethod("pause", pause);//暂停
        registerMethod("remove", remove);//删除
        registerMethod("setUrl", setUrl);//仅返回成功
        registerMethod("getProgress", getProgress);//获取进度
        registerMethod("getState", getState);//获取状态
        registerMethod("resume", resume);//恢复
        registerMethod("getContent", getContent);//获取参数id。方法名
        registerMethod("getUrl", getUrl);//获取url集合
        registerMethod("getPath", getPath);//获取文件名与图片Base64内容
        registerMethod("getImgADdr", getImgADdr);//获取img地址
        registerMethod("getHorizontalImgADdr", getHorizontalImgADdr);//获取img地址
    }
    /**
     * Replies success even when there is no task to pause.
     */
    private Unity.Method pause = new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(cartoonFileDownloadTask != null) {
              cartoonFileDownloadTask.pause();
            }
            callback.run("success");
        }
    };
    private Unity.Method remove= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            // The shared-user check below reads the stored row rather than the in-memory record,
            // so it sees other users' changes.
            DbManager db= DbHelper.getDbManager();

            // Current user id from preferences, defaulting to an empty string.
            String userId= ZSpUtils.INSTANCE.getString("appUserId","");

            try {
                List<CartoonFileDao> cartoonFileDaos=  db.selector(CartoonFileDao.class)
                            .where("id","=",cartoonFileDao.getId())
                            .and("infoId","=",cartoonFileDao.getInfoId()).findAll();

                if(cartoonFileDaos!=null&&cartoonFileDaos.size()>0){
                    CartoonFileDao cartoonFileDao=cartoonFileDaos.get(0);
                    // customaryInfo is JSON. Its optional "userId" entry is a comma-separated list
                    // of the users sharing this download.
                    HashMap map=GsonUtils.fromJson(cartoonFileDao.getCustomaryInfo(),HashMap.class);

                    // 多个用户共享该下载时，只移除当前用户
                    if(map.containsKey("userId")) {
                        String userIds = (String) map.get("userId");

                        String []users=userIds.split(",");

                        // A download is kept only when more than one user shares it and the
                        // current one is among them. A single user, or a user not listed, falls
                        // through to full removal.
                        if (users.length>1&&Arrays.asList(users).contains(userId)){
                            StringBuilder newUserId=new StringBuilder();
                            for (String u:users) {
                                if(!u.equals(userId)){
                                    newUserId.append(u+",");
                                }
                            }

                            // Drops the trailing comma. For example, "a,b,c" with current user "b"
                            // becomes "a,c". If every entry equals the current user, the builder
                            // is empty, substring throws, and the catch leads to full removal.
                            map.put("userId",newUserId.substring(0, newUserId.length()-1));

                            cartoonFileDao.setCustomaryInfo(GsonUtils.toJson(map));
                            db.saveOrUpdate(cartoonFileDao);
                            // Keeps the in-memory record equal to the row just saved, then returns
                            // without touching the task or files.
                            CustomCartoonDownloadItem.this.cartoonFileDao=cartoonFileDao;
                            callback.run("success");
                            return;
                        }
                    }


                }
            } catch (Throwable throwable) {
                // A failed lookup or parse is only printed, and the code goes on to remove the
                // download completely.
                throwable.printStackTrace();
            }

            // Full removal stops the task, passes the record to removeCartoonFile, and then tells
            // the owner that this item is gone.
            if(cartoonFileDownloadTask != null) {
                cartoonFileDownloadTask.remove();
            }
            List<CartoonFileDao> list=new ArrayList<>();
            list.add(cartoonFileDao);
            removeCartoonFile(list);

            if(null != downRemove){
                downRemove.downItemRemove(null,CustomCartoonDownloadItem.this,null);
            }
            callback.run("success");
        }
    };
    private Unity.Method setUrl= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            try {
                // The casts only check the argument shape. A missing argument or a wrong type is
                // printed and the reply is still success.
                ArrayList arrayList= (ArrayList) args[0];

                List<String> urls= (List<String>) arrayList.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.run("success");

        }
    };
    private Unity.Method getProgress= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDao){
                callback.run("");
                return;
            }
            // Progress is the whole-number percentage that completed stores, sent as a float.
            callback.run((float) cartoonFileDao.getProgress());
        }
    };
    private Unity.Method getState= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDao){
                callback.run("");
                return;
            }
            // checkState turns the numeric status set by the listener into the value reported to
            // the bridge.
            callback.run(checkState(cartoonFileDao.getStatus()));
        }
    };
    private Unity.Method resume= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDownloadTask){
                callback.run("");
                return;
            }
            // With no failed-page list, resume just starts the task again.
            if(cartoonFileDao.getErrorListString()==null){
                cartoonFileDownloadTask.start();
                callback.run("success");
                return;
            }
            int size=cartoonFileDao.getErrorListString().size();
            // When completed plus failed pages reach the total, only failed pages remain, so only
            // those are retried. For example, 10 URLs with seq 7 and 3 errors gives restartFail.
            // With seq 5 and 2 errors, pages are still pending, so the task starts.
            if(cartoonFileDao.getSeq()+size >=cartoonFileDao.getUrlList().size()){
                cartoonFileDownloadTask.restartFail(cartoonFileDao.getErrorListString());
            }else{
                cartoonFileDownloadTask.start();
            }

            callback.run("success");
        }
    };
    private Unity.Method getContent= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            try {
                // Any failure, including content never having been set, gives an empty-string
                // reply.
                Map map=GsonUtil.jsonToMap(content.getDownloadData());
                callback.run(map);
            } catch (Exception e) {
                callback.run("");
            }
        }
    };
    private Unity.Method getUrl= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDao){
                callback.run("");
                return;
            }
            try {
                // Replies with the record's list of page URLs.
                callback.run(cartoonFileDao.getUrlList());
            } catch (Exception e) {
                callback.run("");
            }
        }
    };
    private Unity.Method getPath= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDao){
                callback.run("");
                return;
            }
            try {
                // Maps each file name, meaning the text after the last "/" or the whole path if
                // there is none, to the file's Base64 content. Pages that share a file name
                // overwrite one another.
                Map<String,Object> files=new HashMap<>();
                List<String> pathList=cartoonFileDao.getPathList();
                for(int i=0;i<pathList.size();i++){
                    String path=pathList.get(i);
                    files.put(path.substring(path.lastIndexOf("/")+1),Base64Utils.encode(KtxKt.decodeIMGFileToString(pathList.get(i))));
                }
                callback.run(files);
            } catch (Exception e) {
                // One unreadable file makes the whole reply an empty string.
                callback.run("");
            }
        }
    };
    private Unity.Method getImgADdr= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDao){
                callback.run("");
                return;
            }
            try {
                // Reply comes from ListkxtKt.queryCover for this record's infoId with the flag
                // false.
                callback.run(ListkxtKt.queryCover(cartoonFileDao.getInfoId(), 1,false));
            } catch (Exception e) {
                callback.run("");
            }
        }
    };
    private Unity.Method getHorizontalImgADdr= new Unity.Method() {
        @Override
        public void call(Unity.MethodCallback callback, Object... args) {
            if(null == cartoonFileDao){
                callback.run("");
                return;
            }
            try {
                // Same query as getImgADdr, but the last argument is true.
                callback.run(ListkxtKt.queryCover(cartoonFileDao.getInfoId(), 1,true));
            } catch (Exception e) {
                callback.run("");
            }
        }
    };
    /**
     * Receives events for every page task of this record. Each callback ignores a null task.
     */
    FileDownloadListener listener = new FileDownloadSampleListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if(task == null){
                return;
            }
            // Events from tasks whose listener is not this item's are dropped, so this item never
            // updates a record for another item's task.
            if (task.getListener() != CustomCartoonDownloadItem.this.listener) {
                return;
            }
            // Status codes set by this listener: 0 on pending, 1 while downloading, 2 on pause, 3
            // on failure, 4 when every page is done without errors, and 5 on warn.
            cartoonFileDao.setStatus(0);
            setState(new StateBean(checkState(cartoonFileDao.getStatus()),cartoonFileDao.getInfoId(),cartoonFileDao.getId()));
            insertOrUpdateCartoon(cartoonFileDao);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if(task == null){
                return;
            }
            if (task.getListener() != CustomCartoonDownloadItem.this.listener) {
                return;
            }
            int speed = (int) task.getSpeed();
            // setSpeed is called with the record's ids on every progress event. The task's speed
            // read above is not passed to it.
            setSpeed(cartoonFileDao.getInfoId(),cartoonFileDao.getId());
            cartoonFileDao.setStatus(1);
            setState(new StateBean(checkState(cartoonFileDao.getStatus()),cartoonFileDao.getInfoId(),cartoonFileDao.getId()));
            insertOrUpdateCartoon(cartoonFileDao);
        }
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if(task == null){
                return;
            }
            if (task.getListener() != CustomCartoonDownloadItem.this.listener) {
                return;
            }
            // Any status other than the library's completed leaves the record unchanged, and so
            // does a page that a resume finds already downloaded (it was counted then).
            if (task != null && task.getStatus() == FileDownloadStatus.completed && !task.isReusedOldFile()) {
                // seq counts pages that have finished downloading.
                cartoonFileDao.setSeq(cartoonFileDao.getSeq() + 1);
                // Integer percentage of finished pages, truncated. For example, seq 3 of 12 URLs
                // gives 25, and seq 1 of 3 gives 33.
                int progress = (int) ((cartoonFileDao.getSeq() * 1.0 / cartoonFileDao.getUrlList().size() * 1.0) * 100);
                setSpeed(cartoonFileDao.getInfoId(),cartoonFileDao.getId());
                setProgress(cartoonFileDao.getInfoId(),cartoonFileDao.getId());
                cartoonFileDao.setProgress(progress);
                List<String> errors=cartoonFileDao.getErrorListString();
                // A page that now succeeds after an earlier failure is removed from the failed
                // list. Ids are stored as strings, so the id is converted before comparing.
                if(errors!=null&&errors.size()>0){
                    for(int i=0;i<errors.size();i++){
                        if(errors.get(i).equals(task.getId()+"")){
                            errors.remove(i);
                            break;
                        }
                    }
                    cartoonFileDao.setErrorList(errors);
                }
                int errorCount = errors == null ? 0 : errors.size();

                // 已完成数加失败数达到总数时，整体结束
                if(cartoonFileDao.getUrlList().size()<= cartoonFileDao.getSeq()+errorCount){
                    // A finished run with failures gets type 1 and status 3. Without failures it
                    // gets type 2 and status 4. For example, 10 URLs with seq 8 and 2 errors ends
                    // with status 3, while seq 10 and no errors ends with status 4.
                    if(errorCount>0){
                        cartoonFileDao.setType(1);
                        cartoonFileDao.setStatus(3);
                    }else {
                        cartoonFileDao.setType(2);
                        cartoonFileDao.setStatus(4);
                    }
                    setState(new StateBean(checkState(cartoonFileDao.getStatus()),cartoonFileDao.getInfoId(),cartoonFileDao.getId()));
                }else{
                    // Pages remain, so the record stays in progress with no new state pushed.
                    cartoonFileDao.setType(1);
                    cartoonFileDao.setStatus(1);
                }
                insertOrUpdateCartoon(cartoonFileDao);
            }
        }
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            if(task == null){
                return;
            }
            if (task.getListener() != CustomCartoonDownloadItem.this.listener) {
                return;
            }
            // Starts from the stored failed list when there is one, so earlier failures are kept.
            List<String> list=new ArrayList<>();
            if(cartoonFileDao.getErrorListString()!=null&&cartoonFileDao.getErrorListString().size()>0){
                list=cartoonFileDao.getErrorListString();
            }
            // Each task id is recorded once, even if the same page fails repeatedly.
            if(!list.contains(task.getId()+"")){
                list.add(task.getId()+"");
                cartoonFileDao.setErrorList(list);
            }
            // Any single page failure marks the whole record as failed, even while other pages are
            // still downloading.
            cartoonFileDao.setType(1);
            cartoonFileDao.setStatus(3);
            setState(new StateBean(checkState(cartoonFileDao.getStatus()),cartoonFileDao.getInfoId(),cartoonFileDao.getId()));
            insertOrUpdateCartoon(cartoonFileDao);
        }
        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            if(task == null){
                return;
            }
            if (task.getListener() != CustomCartoonDownloadItem.this.listener) {
                return;
            }
            // A warn event sets status 5, reports it, and persists it like the other events.
            cartoonFileDao.setStatus(5);
            setState(new StateBean(checkState(cartoonFileDao.getStatus()),cartoonFileDao.getInfoId(),cartoonFileDao.getId()));
            insertOrUpdateCartoon(cartoonFileDao);
        }
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if(task == null){
                return;
            }
            if (task.getListener() != CustomCartoonDownloadItem.this.listener) {
                return;
            }
            // A paused page event marks the whole record paused.
            cartoonFileDao.setStatus(2);
            setState(new StateBean(checkState(cartoonFileDao.getStatus()),cartoonFileDao.getInfoId(),cartoonFileDao.getId()));
            insertOrUpdateCartoon(cartoonFileDao);
        }
    };

    /**
     * Supplies the JSON that getContent returns.
     */
    public void setContent(FileDownloadData content) {
        this.content = content;
    }

    public CartoonFileDao getCartoonFileDao() {
        return cartoonFileDao;
    }

    /**
     * The owner notified when remove deletes this download completely.
     */
    public void setDownRemove(FileDownRemove downRemove) {
        this.downRemove=downRemove;
    }

    public CartoonFileDownloadTask getFileDownloadTask() {
        return cartoonFileDownloadTask;
    }
}
